/*
 * Deletes one content item through a BookmarkDownloader in start and runs its sync in endSession,
 * mapping each integer result to a SyncState the same way. The client created by start is kept
 * until endSession uses and clears it. endSession without a prior start returns 270/70032.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;

import jp.co.welrirel.exapps.cloudshelf.BookmarkDownloader;

public class SyncSession {
    static public final int STATE_IDLE = 0;
    static public final int STATE_BUSY = 1;
    /**
     * STATE_DONE has the same value 1 as STATE_BUSY, so adding either one sets the bit that
     * isFlagSet tests.
     */
    static public final int STATE_DONE = 1;
    private int flags = 0;
    private BookmarkDownloader shelfClient = null;

    int getFlags() {
        return flags;
    }

    SyncState start(Context context, DownloadItem request) {

        shelfClient = new BookmarkDownloader(context);
        // Mapping examples: 0 gives SyncState(0); −1303 gives (111, 10001, 40301); −5 gives (230,
        // 30005); 7 gives (230, 32007).
        int result = shelfClient.deleteContent(request.contentsId);
        // map the shelf result code to a sync state
        if (result == 0)
            return new SyncState(0);
        else if (result == -1303)
            return new SyncState(111, 10001, 40301);
        else if (result < 0)
            return new SyncState(230, 30000 - result);
        else
            return new SyncState(230, 32000 + result);
    }

    /**
     * Bits are only ORed in; nothing in this class clears them.
     */
    void addFlag(int mode) {
        flags |= mode;
    }

    boolean isFlagSet() {
        return ((flags & STATE_BUSY) == STATE_BUSY);
    }

    SyncState endSession() {
        if (shelfClient != null) {
            int result = shelfClient.executeSync();
            shelfClient = null;

            if (result == 0)
                return new SyncState(0);
            else if (result == -1303)
                return new SyncState(111, 10001, 40301);
            else if (result < 0)
                return new SyncState(230, 30000 - result);
            else
                return new SyncState(230, 32000 + result);

        } else {
            return new SyncState(270, 70032);

        }
    }
}
