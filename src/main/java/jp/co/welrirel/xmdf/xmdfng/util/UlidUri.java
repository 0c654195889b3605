/*
 * Content URI for the xmdfulid path under the authority that is also held in
 * TempFileDescriptor.AUTHORITY.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.net.Uri;

public final class UlidUri {

    public static final Uri ULID_URI = Uri.parse("content://jp.co.welrirel.xmdf.xmdfng.util.ulcp/xmdfulid");
}
