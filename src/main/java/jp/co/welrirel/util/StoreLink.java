/*
 * An activity with no UI that takes a VIEW intent for an http URL on the store host, rewrites it
 * as a store-app jump URL, starts it, and finishes. URLs under the web path are moved to the
 * device path, and any other path is wrapped unchanged. onCreate and onNewIntent each run
 * handleIntent and then finish.
 */
package jp.co.welrirel.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.welrirel.util.log.LogUtil;

/**
 * Create jump intent URL to launch store app.
 */
public class StoreLink extends Activity {

   /** Log Tag */
   private static final String TAG = "StoreLink";

   /** URL */
   private static final String STORE_HOST = "store.example";
   private static final String WEB_PATH = "/web/";
   private static final String DEVICE_PATH = "/device/";
   private static final String JUMP_URL_PREFIX
       = AppInfo.STORE_APP_SCHEME + "/?url=";

   private void handleIntent(Intent intent) {

      String action = intent.getAction();
      String urlString = intent.getDataString();

      try {
         Uri uri = Uri.parse(urlString);
         // A null data string, a missing scheme or a missing host ends in a NullPointerException
         // caught below, so such intents are dropped with only a trace.
         if (Intent.ACTION_VIEW.equals(action) &&
             uri.getScheme().compareToIgnoreCase("http") == 0 &&
             uri.getHost().compareToIgnoreCase(STORE_HOST) == 0) {
            launchStoreUrl( urlString );
         }
      } catch (NullPointerException e) {
         LogUtil.trace(TAG, "null pointer exeption.");
      }
      return;
   }

   private void launchStoreUrl(String URL){
      int len = ("http://" + STORE_HOST + WEB_PATH).length();
      String newUrl;
      try {
         Uri uri = Uri.parse(URL);
         /* web URL を device URL に変換 */
         if (uri.getPath().startsWith(WEB_PATH)) {
            newUrl = JUMP_URL_PREFIX
                + "http://" + STORE_HOST
                + DEVICE_PATH + URL.substring(len);
         } else {
            newUrl = JUMP_URL_PREFIX + URL;
         }
      } catch (NullPointerException e) {
         LogUtil.trace(TAG, "null pointer exeption.");
         return;
      }

      LogUtil.trace(TAG, "Url:" + newUrl);

      /* launch store app. */
      Intent intent = null;
      try {
         intent = new Intent(Intent.ACTION_VIEW);
         intent.setData(Uri.parse(newUrl));
         startActivity(intent);
      } catch (Exception e) {
         LogUtil.trace(TAG, "Error! cannot start intent.");
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      handleIntent(getIntent());

      finish() ;
   }

   @Override
   protected void onNewIntent(Intent intent) {

      LogUtil.trace(TAG, "onNewIntent:");

      handleIntent( intent );

      finish() ;
   }

}
