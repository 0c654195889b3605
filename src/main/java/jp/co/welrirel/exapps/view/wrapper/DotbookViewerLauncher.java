package jp.co.welrirel.exapps.view.wrapper;

import android.content.Intent;

import java.security.SecureRandom;

import jp.co.welrirel.gpapps.external.provider.LEAProvider;

/**
 * DOTBOOK ビューアを起動する為の Intent を構築する。<br>
 */
public class DotbookViewerLauncher {

    /**
     * Supported MIME type.
     */
    private static final String MIME_TYPE_DOTBOOK = "application/x-sharp-dotbook";

    /**
     * Session ID length
     */
    private static final int SESSION_ID_LENGTH = 16;

    /**
     * Viewer application name.
     */
    private static final String[] viewerComponents = {
        "jp.co.welrirel.android.gp.dotbookviewer",
        "jp.co.welrirel.android.gp.dotbookviewer.LaplaceViewer"
    };

    /**
     * サポートしている MIME Types。<br>
     */
    private static final String[] supportedMimeTypes = {
        MIME_TYPE_DOTBOOK,
    };

    /**
     * DOTBOOK ビューア を起動する為の Intent を構築する。<br>
     *
     * @param mimeType MIME Type
     * @param contentId コンテンツID
     * @param bookmark ブックマーク
     * @return Intent
     */
    public static Intent createViewerIntent(String mimeType, String contentId,  String bookmark) {
        // The component must be non-null; this is only called for MIME types that pass
        // isSupportedMimeType, which returns the DOTBOOK pair.
        Intent intent = new Intent();

        String[] component = getViewerComponent(mimeType);
        intent.setClassName(component[0], component[1]);
        intent.putExtra("uri", "jp.co.welrirel.gpapps.external.provider.LEAProvider");
        intent.putExtra("content id", contentId);
        // Each launch gets a fresh session id, which replaces the provider's key, so only the most
        // recently launched viewer session matches.
        intent.putExtra("session id", generateSessionId());
        intent.putExtra("auto bookmark", bookmark);
        intent.putExtra("viewer kind", getViewerKind(mimeType));

        return intent;
    }

    /**
     * Generate session ID.
     * @return generated session id
     */
    private static byte[] generateSessionId() {
        // 16 random bytes from SecureRandom, shared by the provider and the viewer intent.
        byte[] sessionId = new byte[SESSION_ID_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(sessionId);

        LEAProvider.setSessionKey(sessionId);

        return sessionId;
    }

    /**
     * 指定されたMIMETypeに対応する起動ビューアアプリケーションを取得する。<br>
     * @param mimeType MIMEタイプ
     * @return Package name and Activity name list
     */
    public static String[] getViewerComponent(String mimeType) {
        String[] ViewerComponent = null;
        // A MIME type other than DOTBOOK returns null, and the caller would then fail on indexing.
        if (mimeType.equals(MIME_TYPE_DOTBOOK)) {
            ViewerComponent = viewerComponents;
        }
        return ViewerComponent;
    }

    /**
     * 指定されたMIMETypeの対応をしているかを返す。<br>
     * @param mimeType MIMEタイプ
     * @return 対応の有無
     */
    public static boolean isSupportedMimeType(String mimeType) {
        boolean result = false;
        for (int i = 0; i < supportedMimeTypes.length; i++) {
            // Comparing from the constant side makes a null MIME type simply return false.
            if (supportedMimeTypes[i].equals(mimeType)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * コンテンツの種類をintに変換して取得する。<br>
     *
     * @param mimeType コンテンツの種類を表すMIME Type
     * @return intで表現されたコンテンツの種類
     */
    private static int getViewerKind(String mimeType) {
    	int type = 0;

    	// DOTBOOK maps to 1; any other type maps to 0.
    	if (mimeType.equals(MIME_TYPE_DOTBOOK)) {
    		type = 1;
    	}

    	return type;

    }

}
