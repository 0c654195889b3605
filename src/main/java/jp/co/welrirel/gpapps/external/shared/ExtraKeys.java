/*
 * Declares string keys for a URI, content id, session id, viewer kind and auto bookmark, plus a
 * viewer flag mask.
 */
package jp.co.welrirel.gpapps.external.shared;

public class ExtraKeys {

    public static final String KEY_URI = "uri";

    public static final String KEY_CONTENT_ID = "content id";

    public static final String KEY_SESSION_ID = "session id";

    public static final String KEY_VIEWER_KIND = "viewer kind";

    public static final String KEY_AUTO_BOOKMARK = "auto bookmark";

    public static final int FLAG_VIEWER_MASK = 0x80000;
}
