/*
 * Bridge object whose @JavascriptInterface methods let WebView JavaScript read and change local
 * data. Each method forwards its arguments to one DbWebAccessUtil static method, using the
 * ContentResolver or Context captured in the constructor, and converts the result to a String
 * where needed. A JSONException is printed and turned into -1, null or false. The JavaScript-side
 * name does not always match the operation run, so read each body before changing a caller.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.webkit.JavascriptInterface;

import android.content.ContentResolver;
import android.content.Context;

import org.json.JSONException;

public class JsObjDbAccessUtil {

	private final static String TAG = "JsObjDBAccessUtil";
	private ContentResolver resolver;
	private Context context;
	
	public JsObjDbAccessUtil(Context context) {
		this.context = context;
		// The resolver is fetched once and reused by the table-level methods.
		this.resolver=context.getContentResolver();
	}
	
	@JavascriptInterface
	public int setValue(String table,String selection,String selectionArgs){
		int result=-1;
		try {
			result=DbWebAccessUtil.deleteRows(resolver,table, selection, selectionArgs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@JavascriptInterface
	public int setValueWithKey(String table, String variable, String key,
			String selection) {
		int result = -1;
		try {
			result = DbWebAccessUtil.updateRows(resolver, table, variable, key,
					selection);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@JavascriptInterface
	public String getOptions() {
		String options = DbWebAccessUtil.getLocalContents(context).toString();
		return options;
	}
	
	@JavascriptInterface
	public String getItem(String contentId) {
		String options = null;
		try {
			options = DbWebAccessUtil.getBookDetailInfo(context,contentId).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return options;
	}
	
	@JavascriptInterface
	public String getItemByKey(String contentId,String key) {
		String options = null;
		try {
			options = DbWebAccessUtil.getBookDetailInfoByKey(context,contentId,key).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return options;
	}

	@JavascriptInterface
	public String saveItem(String table, String field, String key,
			String selection, String selectionArgs) {
		String result = null;
		try {
			result = DbWebAccessUtil.queryRows(resolver, table, field, key,
					selection, selectionArgs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@JavascriptInterface
	public String getList() {
		String list=null;
		try {
			list = DbWebAccessUtil.getAuthorList(context).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	  }
	
	@JavascriptInterface
	public String getListItem(String contentId) {
		String list=null;
		try {
			list = DbWebAccessUtil.getBookmarkMarkerList(context,contentId).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	@JavascriptInterface
	public String getListItemByKey(String contentId,String key) {
		String list=null;
		try {
			list = DbWebAccessUtil.setFavorite(context,contentId,key).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@JavascriptInterface
	public String getHistory() {
		String his=null;
		try {
			his = DbWebAccessUtil.getTagList(context).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return his;
	}
	
	@JavascriptInterface
	public String getCategory(String key) {
		String his=null;
		try {
			his = DbWebAccessUtil.deleteBooks(context,key).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return his;
	}
	@JavascriptInterface
	public String getCategoryByKey(String contentId,String key) {
		String his=null;
		try {
			his = DbWebAccessUtil.setSecret(context,contentId,key).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return his;
	}
	
	@JavascriptInterface
	public boolean removeEntry(String entry,String _existflag) {
		boolean bRet = false;
		try {
			bRet = DbWebAccessUtil.insertRow(resolver, entry, _existflag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
