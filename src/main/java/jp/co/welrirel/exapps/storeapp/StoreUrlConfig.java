/*
 * Builds absolute store page URLs once, at construction, by prefixing each relative path field
 * with a scheme and the host that ActivationServer returns for the given context.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.Context;

import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.util.log.LogUtil;

public class StoreUrlConfig
{

    /**
     * String TAG
     */
	public static final String TAG = "StoreConfig";

	/**
	 * String topPagePath
	 */
    public String	topPagePath			= "/web/top";
	/**
	 * String searchPagePath
	 */
    public String	searchPagePath		= "/device/book/search/simple";
	/**
	 * String activatePagePath
	 */
    public String	activatePagePath	= "/common/web/static/activate.html";

	/**
	 * No separator is added between host and path, so each path's own leading slash divides them.
	 */
	private static final String PREFIX = "http://";

    /**
     * コンストラクタ
     * @param context context
     */
    public StoreUrlConfig( Context context )
	{
        String host = ActivationServer.getHost( context );
        // Overwrites the relative defaults, so every field holds a full URL after construction.
        topPagePath = PREFIX + host + topPagePath;
        searchPagePath = PREFIX + host + searchPagePath;
        activatePagePath = PREFIX + host + activatePagePath;
		LogUtil.debug( TAG, "registerPage =", activatePagePath );
	}

}
