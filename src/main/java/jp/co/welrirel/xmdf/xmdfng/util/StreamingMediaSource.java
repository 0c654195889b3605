package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.IOException;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.Mp4Atoms;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.DownloadState;
import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyServer;
import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyVideoView;

/**
 * Stream MediaFile
 *
 */
public class StreamingMediaSource {
    private String streamUrl;
    private String fileName;
    private BvaSession manager;
    private ContentEventListener contentInfo;
    private FlagHolder sourceInfo;
    LocalProxyServer localProxy;
    DownloadState downloadState;
    private FileProxyHandle cachedSource;
    /**
     * Created per instance and attached to players by setDataSource and PreparedListenerWrapper.
     */
    MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private boolean cacheable;
    private boolean useLocalProxy;
    /**
     * This is true between construction and the first startLocalProxy call, which consumes it
     * instead of restarting the server.
     */
    private boolean proxyPending;

    public StreamingMediaSource(final String fileName, final BvaSession manager,
            final ContentEventListener contentInfo, final FlagHolder sourceInfo,
            final boolean cacheable) {
        this.fileName = fileName;
        this.manager = manager;
        this.contentInfo = contentInfo;
        this.sourceInfo = sourceInfo;
        bufferingListener = new StreamingBufferingListener(this);
        this.cacheable = cacheable;
        // The moov check decides the route. useLocalProxy is set only if startLocalProxy returns
        // normally; otherwise prepare falls back to the temporary file.
        if (Mp4Atoms.hasMoovAtom(manager, fileName)) {
            try {
                startLocalProxy();
                useLocalProxy = true;
                proxyPending = true;
            } catch (Exception e) {
                // Fall back to the temporary file if the local proxy fails
            }
        }
    }

    private void startLocalProxy() throws IOException {
        // The constructor sets proxyPending, so the first prepareVideoView call returns here. A
        // second call stops the server and creates a new one.
        if (proxyPending) {
            proxyPending = false;
            return;
        }

        if (localProxy != null) {
            // The old server is stopped before it is replaced, so each source has at most one
            // server.
            localProxy.stop();
        }

        // A fresh DownloadState is shared by the new server and, through prepareProxyVideoView, by
        // the view.
        downloadState = new DownloadState();
        localProxy = new LocalProxyServer(manager, "xmdf://" + fileName, true,
                downloadState, cacheable);
        localProxy.open();
        // streamUrl is taken from the server only after open, and replaces any earlier URL.
        streamUrl = localProxy.getUrl();
        Logger.debug("streaming server url: " + streamUrl + ", file=" + fileName);
        new Thread(localProxy).start();
        // The server runs on its own thread; yield only hints that it should get a chance to run
        // before the player connects.
        Thread.yield();
    }

    private boolean hasSource() {
        // The proxy route counts as a source whatever the server's state; the temporary-file route
        // needs a handle that still holds its source.
        return useLocalProxy || (cachedSource != null && cachedSource.getSource() != null);
    }

    /**
     * Sets the stream as the data source of the given player.
     *
     * @param player
     * @throws IOException
     */
    public void setDataSource(final MediaPlayer player) throws IOException {
        if (useLocalProxy) {
            // Download state is reset before each attach.
            downloadState.reset();
            player.setOnBufferingUpdateListener(bufferingListener);
            // Unlike the view methods, this does not restart the proxy, so it uses the current
            // server's URL.
            player.setDataSource(streamUrl);
        } else if (cachedSource != null) {
            // The temporary-file route passes the file descriptor, not the content URL. When
            // neither route is ready, no data source is set.
            player.setDataSource(cachedSource.getFileDescriptor());
        }
    }

    /**
     * Attaches the stream to a VideoView.
     *
     * @param videoView
     * @param listener
     * @throws IOException
     */
    public void prepareVideoView(final VideoView videoView,
            final MediaPlayer.OnPreparedListener listener) throws IOException {
        if (useLocalProxy) {
            startLocalProxy();
            downloadState.reset();
            videoView.setOnPreparedListener(new PreparedListenerWrapper(this, listener));
        } else {
            videoView.setOnPreparedListener(listener);
        }

        videoView.setVideoPath(streamUrl);
    }

    /**
     * Attaches the stream to a LocalProxyVideoView.
     *
     * @param videoView
     * @param listener
     * @throws IOException
     */
    public void prepareProxyVideoView(final LocalProxyVideoView videoView,
                                 final MediaPlayer.OnPreparedListener listener) throws IOException {
        if (useLocalProxy) {
            startLocalProxy();
            videoView.setOnPreparedListener(new ProxyPreparedListener(this, listener, videoView));
        } else {
            videoView.setOnPreparedListener(listener);
            // The temporary-file route creates a DownloadState here so that the view always
            // receives a non-null one.
            if (downloadState == null) {
                downloadState = new DownloadState();
            }
        }
        videoView.setDownloadState(downloadState);

        videoView.setVideoPath(streamUrl);
    }


    /**
     * Whether playback goes through the local proxy.
     *
     * @return boolean
     */
    public boolean isLocalProxy() {
        return this.useLocalProxy;
    }

    public boolean prepare(Context context) throws IOException, XmdfException2 {
        if (!this.useLocalProxy) {
            cachedSource = ViewerUtil.loadSoundFile(fileName, manager, context,
                    contentInfo, sourceInfo);
            if (cachedSource != null) {
                // The URL embeds the handle id, so id 7 gives ".../xmdfulid/7".
                streamUrl = "content://jp.co.welrirel.xmdf.xmdfng.util.ulcp/xmdfulid/" +
                        Integer.toString(cachedSource.getId());
            }
            Logger.debug("tmp file: " + streamUrl + ", file=" + fileName);
        }

        if (!hasSource()) {
            // Failure releases the source, which also drops the session and listeners.
            release();
            return false;
        }
        return true;
    }

    public void release() {
        // Only one route is torn down: the proxy if present, otherwise the temporary handle. After
        // this, getManager returns null.
        if (localProxy != null) {
            localProxy.stop();
            localProxy = null;
        } else if (cachedSource != null) {
            cachedSource.close();
            cachedSource = null;
        }
        manager = null;
        contentInfo = null;
        sourceInfo = null;
    }

    public BvaSession getManager() {
        return this.manager;
    }

    public String getFileName() {
        return this.fileName;
    }

    public boolean isReleased() {
        // This is also true before prepare on the temporary-file route, since both fields start
        // null.
        return localProxy == null && cachedSource == null;
    }

    /**
     * Same as getFileName.
     */
    public String getPath() {
        return getFileName();
    }

    /**
     * Same as getFileName.
     */
    public String getMoviePath() {
        return getFileName();
    }

    public boolean isCached() {
        // On the proxy route this stays true even after release, because useLocalProxy is never
        // cleared.
        return hasSource();
    }

    /**
     * Same as prepareProxyVideoView.
     */
    public void bind(final LocalProxyVideoView videoView,
            final MediaPlayer.OnPreparedListener listener) throws IOException {
        prepareProxyVideoView(videoView, listener);
    }
}
