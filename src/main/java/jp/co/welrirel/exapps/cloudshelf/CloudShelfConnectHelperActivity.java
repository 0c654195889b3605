/*
 * Handles an incoming intent whose URI path names a command and a content id, starts the matching
 * bookshelf action, and finishes at once without showing anything. onCreate and onNewIntent both
 * pass the intent to handleIntent and then call finish, so each launch handles one URI. The path
 * is read as segments. The first segment is the command, matched case-insensitively, and the
 * second is the content id. Later segments carry extra arguments for some commands.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import jp.co.welrirel.exapps.bookshelfapp.MarkerListApp;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 外部より呼ばれた場合に処理を行うActivity
 *
 *
 */
public class CloudShelfConnectHelperActivity extends Activity {
	
	private static final String TAG = "CloudShelfConnectHelperActivity";
    
	/**
	 * Set to this in onCreate before handleIntent runs. Every action uses it as its context.
	 */
	private Context activity;

    private void handleIntent(Intent intent)
    {
    	LogUtil.trace(TAG, "selectiveLaunch, intent="+intent);
    	String scheaem = null;
    	String host = null;
    	String command = null;
    	String contentid = null;
    	
        Uri uri = intent.getData();
        // An intent without a data URI is ignored.
        if (uri != null) {
        	//パラメータ取得
        	scheaem = uri.getScheme();
        	host = uri.getHost();
        	List<String> pathSegments = uri.getPathSegments();
        	// At least a command and a content id are needed, so a path with only one segment is
        	// logged and dropped.
        	if (pathSegments == null || pathSegments.size() < 2) {
        		LogUtil.trace(TAG, "scheme:"+scheaem+", host:"+host+", path segments are insufficient: "+pathSegments);
        		return;
        	}
        	command = pathSegments.get(0);
        	contentid = pathSegments.get(1);
        	LogUtil.trace(TAG, "scheme:"+scheaem+", host:"+host+", command:"+command+", contentId: "+contentid);
        	
        	// Commands other than share, series, markerlist and seriesfromserver do nothing.
        	if(command.equalsIgnoreCase("share") == true) {
        		String beforeContentId = null;
        		// An optional third segment is passed as beforeContentId; without it, null is
        		// passed.
        		if(pathSegments.size()>=3) {
        			beforeContentId = pathSegments.get(2);
        		}
        		BookAppUtil.shareBookText(activity, contentid, beforeContentId);
        	}
        	else if(command.equalsIgnoreCase("series") == true) {
        		BookAppUtil.openBookSearchById(activity, contentid);
        	}
        	else if(command.equalsIgnoreCase("markerlist") == true ) {
	            Intent intentMarkerList = new Intent();
	            intentMarkerList.setClass(activity, MarkerListApp.class);
	            intentMarkerList.putExtra("", contentid);
	            // MarkerListApp reads the content id from "ID" only.
	            intentMarkerList.putExtra("ID", contentid);
	            // Started with FLAG_ACTIVITY_NEW_TASK; this activity finishes right after the
	            // launch.
	            intentMarkerList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intentMarkerList.putExtra("FromBookShelf",true);
	            activity.startActivity(intentMarkerList);
        	}
        	else if (command.equalsIgnoreCase("seriesfromserver")) {
            	String author = "";
            	String title = "";
            	// The third segment is the author and the fourth is the title. Missing ones stay
            	// empty, so a three-segment path searches with an author and an empty title.
            	if(pathSegments.size()>=3) {
            		author = pathSegments.get(2);
            	}
            	if(pathSegments.size()>=4) {
            		title = pathSegments.get(3);
            	}
            	try {
					// Both values are URL-decoded as UTF-8 before the search.
					title = URLDecoder.decode(title, "UTF-8");
					author = URLDecoder.decode(author, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e("selectiveLaunch", "author,seriesが不正です: author:"+author+" series:"+title);
				}
            	
            	BookAppUtil.openBookSearch(activity, title, author);
        	}
        }
    }

    @Override   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        LogUtil.trace(TAG, "onCreate, intent=" + intent);
        if(intent != null)
        {
        	handleIntent(intent);
        }
        finish();
    }

    @Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	LogUtil.trace(TAG, "onNewIntent, intent=" + intent);

        if(intent != null)
        {
        	handleIntent(intent);
        }
    	finish();
	}
}
