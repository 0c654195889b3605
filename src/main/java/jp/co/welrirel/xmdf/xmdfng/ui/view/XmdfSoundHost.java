/*
 * Gives callers a host's BvaSession and playback state, and lets them add or remove a
 * BookmarkRecord callback.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

public interface XmdfSoundHost {
    BvaSession getSoundManager();

    int getPlaybackState();

    void setCallback(BookmarkRecord bookmarkRecord);

    boolean removeCallback(BookmarkRecord bookmarkRecord);
}
