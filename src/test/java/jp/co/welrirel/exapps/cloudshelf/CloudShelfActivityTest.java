package jp.co.welrirel.exapps.cloudshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

/**
 * The cloud shelf as the desk's shelf button starts it (explicit MAIN intent, no data): the page
 * comes from the activity's own loopback server, and the page's calls are driven through the
 * server's /api and the JS bridge objects, as the page would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfActivityTest {

    private Application app;
    private CloudShelfActivity shelf;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        ContentValues book = new ContentValues();
        book.put("contents_id", "'B1'");
        book.put("title", "'Alpha 1'");
        book.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book));
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, CloudShelfActivity.class.getName())
                .putExtra("Mode", "TitleList").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shelf = Robolectric.buildActivity(CloudShelfActivity.class, intent).setup().get();
    }

    /** GET (or another method) on the shelf's server; returns {status, content type, body}. */
    private String[] request(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + shelf.serverPort + path).openConnection();
        c.setRequestMethod(method);
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
        }
        return new String[] {String.valueOf(status), c.getContentType(), out.toString("UTF-8")};
    }

    @Test
    public void probe() throws Exception {
        WebView web = (WebView) shelf.findViewById(jp.co.welrirel.util.ViewIds.web_view);
        System.out.println("C1 " + shadowOf(web).getLastLoadedUrl() + " port " + shelf.serverPort);
        String[] r = request("GET", "/assets/shelf.html");
        System.out.println("C2 " + r[0] + " " + r[1] + " " + r[2].length());
        System.out.println("C3 " + request("GET", "/assets/../x.html")[0] + " " + request("POST", "/assets/shelf.html")[0] + " " + request("GET", "/assets/nothing.png")[0]);
        for (String m : new String[] {"TITLE", "UNREAD", "ALLBM", "PURCHASE"}) {
            System.out.println("C4 " + m + " " + request("GET", "/api/x?func=bklist&mode=" + m)[2]);
        }
        System.out.println("C5 " + request("GET", "/api/x?func=favorite&flag=true&param=%5B%22B1%22%5D")[2] + " " + ContentManager.getContentsWithBookmarks(app, 0).length);
        System.out.println("C6 " + request("GET", "/api/x?func=bkdetail&param=B1")[2]);
        JsObjAppAccessUtil appUtil = (JsObjAppAccessUtil) shadowOf(web).getJavascriptInterface("AppWebAccessUtil");
        JsObjDbAccessUtil dbUtil = (JsObjDbAccessUtil) shadowOf(web).getJavascriptInterface("DbWebAccessUtil");
        System.out.println("C7 " + appUtil.hasExpiredContents() + " " + appUtil.getHostInfo("AppSetting"));
        System.out.println("C8 " + dbUtil.getCategory("[\"B1\"]") + " " + ContentManager.getByKey(app, "B1"));
        new CloudShelfChromeClient(shelf).onJsAlert(web, "", "B0002", null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("C9 " + ShadowDialog.getLatestDialog() + " " + shelf.dialogTitle + " / " + shelf.dialogMessage);
        new CloudShelfWebViewClient(shelf).shouldOverrideUrlLoading(web, "browser://example.com/a");
        System.out.println("C10 " + shadowOf(app).getNextStartedActivity());
        shelf.onBackPressed();
        System.out.println("C11 " + shadowOf(app).getNextStartedActivity() + " " + shelf.isFinishing());
    }
}
