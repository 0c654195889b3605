/*
 * Serves files from a BvaSession as read-only content through a ContentProvider; every other
 * provider operation returns null or 0. setContentManagerConnector must run first. It stores the
 * session, its state and the base content path in static fields that openAssetFile reads on each
 * request, and freeContentManagerConnector clears them all. A request is mapped to an archive file
 * name and read from the session. HTML gets a viewport meta tag unless html2.settings sets
 * viewport to true, and the bytes are copied into a ProviderMemoryFile and returned as an
 * AssetFileDescriptor. Because this state is static, one session serves every provider instance.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.DataBuffer;
import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

public class XmdfFileProvider extends ContentProvider {
    public static final String PROVIDER_CONTENT_STRING =
            "content://jp.co.welrirel.xmdffileprovider/";

    /**
     * Shared by every request; while it is null, openAssetFile returns null.
     */
    private static BvaSession mContentManagerConnector = null;
    
    /**
     * Session state captured when the session is set; openAssetFile serves files only when it is
     * 1.
     */
    private static int mCType = 0;
    
    /**
     * The provider prefix plus the session's path, with repeated slashes collapsed; getArcFileName
     * strips it from request URIs.
     */
    private static String mContentStringPath = null;
    
    private static ExceptionHandler mErrDialogListener = null;
    
    /* default */ static Constructor mParcelFileDescriptorConstructor = null;
    /* default */ static Method mGetFileDescriptorMethod = null;

    public static void freeContentManagerConnector() {
        mContentManagerConnector = null;
        mCType = 0;
        mContentStringPath = null;
        mErrDialogListener = null;
    }
    
    
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // not supported
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        // not supported
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // not supported
        return null;
    }

    @Override
    public boolean onCreate() {
        // Reports success only if a session was set before the provider was created; creation
        // itself does not set one.
        if (mContentManagerConnector != null) {
            return true;
        }
        return false;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) {

      AssetFileDescriptor ret = null;

      ProviderMemoryFile mf = null;
      ParcelFileDescriptor fd = null;
      int length = -1;

      if(mContentManagerConnector != null)
      {
        try {
            // Only state 1 serves files; any other state falls through and returns null.
            if(1 == mCType) {
                String arcfileName = getArcFileName(uri);
                  DataBuffer d = mContentManagerConnector.readFile(arcfileName);
                  // Only an exact lowercase <head> tag is matched, and the page is re-encoded as
                  // UTF-8 with the length updated to the new byte count. html2.settings is read
                  // and discarded on each HTML request.
                  if (d != null && (uri.toString().endsWith(".html") || uri.toString().endsWith(".htm")) && !checkViewportSettings()) {
                      String str =
                              new String(d.getData(), "UTF-8").replaceFirst(
                                      "<head>",
                                      "<head>\n<meta name=\"viewport\" content=\"target-densitydpi=device-dpi\">");
                      byte[] ba_data = str.getBytes("UTF-8");
                      d.setData(ba_data);
                      d.setLength(ba_data.length);
                  }
                // A failed read is logged with the session's error value. When that value is -17,
                // the handler is notified and all static state is cleared, so later requests
                // return null until a new session is set.
                if(d == null) {
                    Logger.warn( "Failed to get File name="+ arcfileName +
                            " errorCode=" + mContentManagerConnector.getMaxSize() );

                    if(mContentManagerConnector.getMaxSize() == -17) {
                        mErrDialogListener.handle(new XmdfException2(79015));
                        freeContentManagerConnector();
                    }

                    return ret;
                }
                  length = d.getLength();
                  // The data is copied into a memory file sized to the buffer length.
                  mf = new ProviderMemoryFile(null, length);

                  mf.writeBytes(d.getData(), 0, 0, length);
                  fd = mf.createParcelFileDescriptor();
            }

        }
        catch(Exception e)
        {
            // On any failure, the memory file made for this request is closed and null is
            // returned.
            Logger.warn( e );
            if(mf != null) {
                mf.close();
            }
            return ret;
        }
        if(fd != null) {
            // The descriptor covers the copy from offset 0 for its full length; without a
            // descriptor the result stays null.
            ret = new AssetFileDescriptor(fd, 0, length);
        }
      }

      return ret;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        // not supported
        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        // not supported
        return 0;
    }

    /**
     * Reads the settings text line by line, removing spaces and splitting at "=". The last
     * viewport line decides, and only the value true yields true; a file that is not found gives
     * false. The file is discarded from the session after parsing.
     */
    private boolean checkViewportSettings(){
        DataBuffer dbSettings = mContentManagerConnector.readFile("html2.settings");
        boolean blnResult = false;
        if(dbSettings != null){
            BufferedReader br = new BufferedReader(new StringReader(dbSettings.toString()));
            String strLine;
            try {
                while((strLine = br.readLine()) != null){
                    String[] split = strLine.replace(" ","").split("=");
                    if(split[0].equals("viewport")){
                        if(split[1].equals(String.valueOf(true))){
                            blnResult = true;
                        }else if(split[1].equals(String.valueOf(false))){
                            blnResult = false;
                        }
                    }
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mContentManagerConnector.discard("html2.settings");
        }
        return blnResult;
    }

    public static void setContentManagerConnector(BvaSession contentManagerConnector,
            ExceptionHandler erDialogListener) {
        try {
            mContentManagerConnector = contentManagerConnector;
            // The state is read once here; a later change in the session is not seen until this
            // method is called again.
            mCType = mContentManagerConnector.getState();
            // Empty path segments ("//" after an absolute path) are collapsed, as the framework
            // collapses them in a request before openAssetFile sees it.
            mContentStringPath = ("content://jp.co.welrirel.xmdffileprovider/"
                    + mContentManagerConnector.getPath()).replaceAll("(?<!:)//+", "/");
            mErrDialogListener = erDialogListener;
        } catch (Exception e) {
            // Any failure, such as a null session, clears all static state.
            Logger.warn(e);
            freeContentManagerConnector();
        }
    }
    
    /**
     * Drops the fragment, decodes escapes and collapses repeated slashes, except the pair after
     * the scheme colon. It then strips the session prefix plus a slash, or otherwise the bare
     * provider prefix. With session path book, a request for that prefix followed by
     * /book/a/b.html#p2 becomes a/b.html.
     */
    private String getArcFileName(final Uri uri) {
        String strUri = uri.toString();

        String frag = uri.getFragment();
        if( frag != null ) {
            strUri = strUri.replaceFirst( "#" + frag, "" );
        }

        String strOnlyZipName = Uri.decode( strUri ).replaceAll( "(?<!:)//+", "/" );

        if( strOnlyZipName.startsWith( mContentStringPath ) ) {
            strOnlyZipName = strOnlyZipName.replaceFirst(mContentStringPath+"/", "");
        }
        else
        {
            strOnlyZipName = strOnlyZipName.replaceFirst(PROVIDER_CONTENT_STRING, "");
        }
        
        return strOnlyZipName;
    }
}
