/*
 * A content provider whose only working operation is openAssetFile, which turns a URI under
 * UlidUri.ULID_URI into a descriptor from TempFileDescriptor.openZeroDevice. query, insert,
 * update, delete and getType return null or 0.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public class UlProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returns false, the value a provider uses to report that it did not load.
        return false;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        // The URI must have exactly two path segments and start with ULID_URI followed by a slash;
        // anything else raises FileNotFoundException.
        if (uri.getPathSegments().size() != 2
                || !uri.toString().startsWith(UlidUri.ULID_URI + "/")) {
            throw new FileNotFoundException();
        }

        // The second segment is read as a long and narrowed to int, so a segment of 42 passes 42;
        // non-numeric text throws NumberFormatException instead.
        int fileDescriptor = Long.valueOf(uri.getPathSegments().get(1))
                .intValue();
        ParcelFileDescriptor parcelFileDescriptor = TempFileDescriptor
                .openZeroDevice(fileDescriptor);

        // Create AssetFileDescriptor which has length potentially unknown
        AssetFileDescriptor assetFileDescriptor = new AssetFileDescriptor(
                parcelFileDescriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        return assetFileDescriptor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        // Defers to ContentProvider, whose base openFile throws FileNotFoundException.
        return super.openFile(uri, mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
