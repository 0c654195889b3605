/*
 * Serves the book engine's media commands for the search-result view. A movie request only raises
 * an alert with code 78024 and reports 0. A sound request opens a shared BvaSession on first use
 * and, for type 0, starts a thread that streams the file through the owner's media manager, after
 * stopping any earlier sound thread. Stop with type 1 ends that thread and the manager's sound.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.MovieControlCommandInfo;
import jp.co.welrirel.android.xmdf.SoundControlCommandInfo;
import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.FlagHolder;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

class XmdfMediaControlListener implements MediaControlCommandListener {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = -1;
    final SearchResultXMDFView owner;
    private BvaSession soundManager;
    /**
     * Path of the sound being played. The play task clears it when playback returns, so a repeat
     * request for the same path is ignored only while it plays.
     */
    String playingSound;
    public Thread soundThread;
    /**
     * stopThread sets it to true before waiting for the thread, and a new one is created for each
     * started sound.
     */
    public FlagHolder soundCancelToken;

    XmdfMediaControlListener(SearchResultXMDFView searchResultXMDFView) {
        this.owner = searchResultXMDFView;
        this.soundManager = null;
        this.playingSound = null;
        this.soundThread = null;
        this.soundCancelToken = null;
    }

    private void startSound(String path, int type) {
        // A null on either side never counts as equal, so once the previous sound has finished,
        // any path starts again, including the same one.
        if (!equalsNullSafe(this.playingSound, path)) {
            stopThread(this.soundThread, this.soundCancelToken);
            this.playingSound = path;
            this.soundCancelToken = new FlagHolder();
            StreamingMediaSource streamingMediaSource = new StreamingMediaSource(path, this.soundManager, null, this.soundCancelToken, false);
            this.soundThread = new Thread(new XmdfSoundPlayTask(this, streamingMediaSource, type));
            this.soundThread.start();
        }
    }

    /**
     * Blocks the caller until the thread ends. An interrupt during the wait is caught, and the
     * method just returns.
     */
    private void stopThread(Thread thread, FlagHolder flagHolder) {
        if (thread != null && thread.isAlive()) {
            if (flagHolder != null) {
                flagHolder.setFlag(true);
            }
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    private boolean equalsNullSafe(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        return first.equals(second);
    }

    @Override // jp.co.welrirel.android.xmdf.MediaControlCommandListener
    public int playMovie(String path, long time, int type, MovieControlCommandInfo movieControlCommandInfo) {
        if (this.owner.contentEventListener != null) {
            this.owner.contentEventListener.onShowAlertDialog(78024, this.owner.searchFlowClickListener, 1);
        }
        return RESULT_OK;
    }

    @Override // jp.co.welrirel.android.xmdf.MediaControlCommandListener
    public int playSound(String path, long time, int type, SoundControlCommandInfo soundControlCommandInfo) {
        int result = RESULT_OK;
        if (path != null) {
            if (this.soundManager == null) {
                this.soundManager = new BvaSession(this.owner.getContext().getContentResolver());
                // Created and opened once, on the first non-null path, with the owner's current
                // book path and the device's model group index.
                this.soundManager.open(this.owner.currentBookPath, DeviceCompat.getModelGroupIndex(this.owner.getContext()));
            }
            // Type 0 starts playback, types 4 and 5 are accepted with no action, and 7 and any
            // other type return -1.
            switch (type) {
                case 0:
                    startSound(path, type);
                    break;
                case 4:
                case 5:
                    break;
                case 7:
                    result = RESULT_ERROR;
                    break;
                default:
                    result = RESULT_ERROR;
                    break;
            }
        }
        return result;
    }

    @Override // jp.co.welrirel.android.xmdf.MediaControlCommandListener
    public int stop(String path, int type, SoundControlCommandInfo soundControlCommandInfo) {
        int result;
        // Type 1 waits for the sound thread before stopping the manager's sound and returns that
        // call's result. Type 6 returns 0, and other types return -1.
        switch (type) {
            case 1:
                stopThread(this.soundThread, this.soundCancelToken);
                result = this.owner.mediaManager.stopSound();
                break;
            case 6:
                result = RESULT_OK;
                break;
            default:
                result = RESULT_ERROR;
                break;
        }
        return result;
    }
}
