/*
 * Receives movie, sound and stop commands from the XMDF engine and runs playback on the view's
 * media manager. Short sounds use the view's drawThread and drawTask pair, background music the
 * loadThread and loadTask pair; each new request first sets the running worker's FlagHolder and
 * joins it, so a new worker of a kind starts only after the previous one ends. A BvaSession is
 * opened on the first sound with a path and shared by later sources.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.MovieControlCommandInfo;
import jp.co.welrirel.android.xmdf.SoundControlCommandInfo;
import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.FlagHolder;
import jp.co.welrirel.xmdf.xmdfng.util.LocatorInfo;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

class MediaCommandHandler implements MediaControlCommandListener {

    final XMDFView view;

    MediaCommandHandler(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override
    public int playMovie(String path, long time, int type, MovieControlCommandInfo movieControlCommandInfo) {
        return view.playMovie(new LocatorInfo(path), time, type, movieControlCommandInfo);
    }

    @Override // jp.co.welrirel.android.xmdf.MediaControlCommandListener
    public int playSound(String path, long time, int type, SoundControlCommandInfo soundControlCommandInfo) {
        int result = 0;
        // Plays when the view is unmasked or no orientation alert is showing; otherwise only types
        // 4 and 5 are remembered and other sounds are dropped, with 0 returned either way.
        if (!view.isMasked || view.getOrientationAlert() == 0) {
            if (path != null) {
                if (view.bvaSession == null) {
                    view.bvaSession = new BvaSession(view.getContext().getContentResolver());
                    view.bvaSession.open(view.filePath, DeviceCompat.getModelGroupIndex(view.getContext()));
                }
                // Type 0 goes to the sound worker and types 4 and 5 to the BGM worker; type 7 and
                // any other value return -1 without playing.
                switch (type) {
                    case 0:
                        startSound(path, type);
                        break;
                    case 4:
                    case 5:
                        startBgm(path, type);
                        break;
                    case 7:
                    default:
                        result = -1;
                        break;
                }
            }
        } else if ((type == 4 || type == 5) && path != null) {
            // Save path and mode for later playback
            view.pendingSound = path;
            view.pendingSoundMode = type;
        }
        return result;
    }

    private void startSound(String path, int type) {
        // A request for the path still stored in soundPath is ignored, so repeating a sound while
        // it plays does not restart it; a null on either side counts as different.
        if (!equalsNullSafe(view.soundPath, path)) {
            // Stops and waits for the previous sound worker before drawTask and drawThread are
            // replaced.
            joinThread(view.drawThread, view.drawTask);

            view.soundPath = path;
            view.drawTask = new FlagHolder();
            StreamingMediaSource streamingMediaSource = new StreamingMediaSource(path, view.bvaSession, null, view.drawTask, false);
            view.drawThread = new Thread(new SoundPlayTask(this, streamingMediaSource, type));
            view.drawThread.start();
        }
    }

    /**
     * Asks a live worker to stop by setting its flag to true, then blocks the caller until it
     * ends; a null or finished thread returns at once, and an interrupt ends the wait early.
     */
    private void joinThread(Thread thread, FlagHolder flagHolder) {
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
        return first != null && second != null ? first.equals(second) : false;
    }

    private void startBgm(String path, int type) {
        // Unlike startSound there is no same-path check: each BGM request stops the current BGM
        // worker and starts a new one.
        joinThread(view.loadThread, view.loadTask);

        view.loadTask = new FlagHolder();
        StreamingMediaSource streamingMediaSource = new StreamingMediaSource(path, view.bvaSession, null, view.loadTask, false);
        view.loadThread = new Thread(new BgmPlayTask(this, streamingMediaSource, type));
        view.loadThread.start();
    }

    @Override // jp.co.welrirel.android.xmdf.MediaControlCommandListener
    public int stop(String path, int type, SoundControlCommandInfo soundControlCommandInfo) {
        // Type 1 stops the sound worker and type 6 the BGM worker, each joined before the media
        // manager stop call whose result is returned; other types return -1.
        switch (type) {
            case 1:
                joinThread(view.drawThread, view.drawTask);
                return view.mediaManager.stopSound();
            case 6:
                joinThread(view.loadThread, view.loadTask);
                return view.mediaManager.stopBgm();
            default:
                return -1;
        }
    }
}
