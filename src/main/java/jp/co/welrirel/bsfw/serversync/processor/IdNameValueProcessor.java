/*
 * Holds the id, name and nameKana text found under one XML element whose root tag is given at
 * construction, and turns them into an ItemInfo. The shared parse loop calls resetValues first,
 * which seeds the three keys so text for those element names gets stored. The loop stops at the
 * end tag matching getRootTag. getInfo then builds its result from the map.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.Context;

import java.util.HashMap;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;

/**
 * id/name/nameKanaを解析するxml解析処理クラス
 * 
 */
public class IdNameValueProcessor extends XmlProcessor {
	protected static final String TAG = "SCXmlIdNameValueProcessor";
	/**
	 * xmlのタグ名
	 */
	protected String type;
	/**
	 * xmlのタグID
	 */
	protected int typeId;
	/**
	 * パースした値保持するHashMap
	 */
	protected HashMap values = new HashMap();
	private ItemInfo info;

	/**
	 * コンストラクタ
	 * @param type xmlのタグ名
	 * @param typeId xmlのタグID
	 */
	IdNameValueProcessor(String type, int typeId) {
		// getRootTag returns this value, and the parse loop stops only at an end tag equal to a
		// non-null root tag.
		if (type == null)
			throw new NullPointerException();

		this.type = type;
		this.typeId = typeId;
	}

	@Override
	public boolean process(Context context, DownloadCallbackList callback) {
		return false;
	}

	@Override
	public void reset() {
		super.clearValues(this.values);
	}

	@Override
	public HashMap getValues() {
		return values;
	}

	@Override
	public boolean onChildParsed(String elementName, XmlProcessor processor) {
		return true;
	}

	@Override
	public void resetValues() {
		// Dropping the cached ItemInfo makes getInfo rebuild it from the newly parsed values.
		info = null;
		// The keys must exist even with null values, because the parse loop stores text only under
		// keys already in the map.
		values.put("id", null);
		values.put("name", null);
		values.put("nameKana", null);
	}

	@Override
	public int getType() {
		return typeId;
	}

	/**
	 * id/name/nameKanaを取得するメソット
	 * @return 取得した値を保持するItemInfo
	 */
	public ItemInfo getInfo() {
		// Built once from the values at first call; a reset clears it for the next parse.
		if (info == null) {
			info = new ItemInfo((String) values.get("id"),
					(String) values.get("name"), (String) values.get("nameKana"));
		}
		return info;
	}

	@Override
	public String getRootTag() {
		return this.type;
	}

}
