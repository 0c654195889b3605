/*
 * Declares the userData root tag and seeds a map with six keys (updated, status, openCount,
 * purchased, extra, revision) set to null. getValues hands out that same map object. process
 * always returns false and ignores its context and listener, so this processor stores nothing
 * itself.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.Context;

import java.util.HashMap;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;

public class UserDataProcessor extends XmlProcessor {
    
	private static final String LOG_TAG = "SCUserDataProcessor";

    private static final String TAG_USER_DATA = "userData";

    private HashMap userDataMap = new HashMap();
    
    @Override
    public void reset() {
        super.clearValues( userDataMap );
    }
    @Override
    public boolean process(Context context, DownloadCallbackList listener) {
        // Always false, with no database work, whatever values were collected.
        return false;
    }

    @Override
    public int getType() {
        return 14;
    }
    @Override
    public void resetValues() {
        // Each key is put with a null value so that it exists in the map before any value is read.
        userDataMap.put( "updated", null );
        userDataMap.put( "status", null );
        userDataMap.put( "openCount", null );
        userDataMap.put( "purchased", null );
        userDataMap.put( "extra", null );
        userDataMap.put( "revision", null );
    }
    @Override
    public HashMap getValues() {
        return userDataMap;
    }
    @Override
    public String getRootTag() {
        return TAG_USER_DATA;
    }
}
