/*
 * Runs the accept loop of the app's local HTTP server. The constructor binds port 52613 with
 * address reuse and falls back to any free port. run() creates a ConnectionManager for the chosen
 * mode, hands each accepted socket to it until the server socket closes, and then calls close().
 * close() may run on another thread to end the loop: it sets closed, stops the manager and closes
 * the socket so accept() throws. The enabled, paused, ready and root-directory values are only
 * stored here for other code to read.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.welrirel.util.log.LogUtil;

public class LocalHttpServer implements Runnable {

	private static final String TAG = "LocalHttpServer";
	static final boolean VERBOSE = true;// デバッグログ出力
	public static final int DEFAULT_PORT = 52613;
	static final boolean PROFILING = false;

	// スレッドの生成戦略
	public static final int MODE_SINGLE = 0;
	/**
	 * Passed to the constructor as mode. ConnectionManager.create treats any value other than 0 or
	 * 1 like MODE_POOL.
	 */
	public static final int MODE_PER_CONNECTION = 1;
	public static final int MODE_POOL = 2;

	// パスのエイリアス定義
	static final String[][] PATH_ALIASES = {
			{ LocalFileReader.API_PREFIX, LocalFileReader.API_PREFIX },
			{ LocalFileReader.SDCARD_PREFIX + "/snd",
					LocalFileReader.SDCARD_PREFIX + "/SND" },
			{ "/assets", LocalFileReader.ASSET_PREFIX + "/cloudshelf" },
			{ "/files", LocalFileReader.FILES_PREFIX + "/cloudshelf" },
			{ "/system/dictionary", "/system/dictionary" }
	};

	// 画像 MIME TYPE
	static final String[] IMAGE_MIME_TYPES = { "image/png", "image/jpg", };

	private ServerSocket mServerSocket = null;// サーバーソケット
	/**
	 * Set by close() and cleared by tryBind. The accept loop checks it after each accept to drop a
	 * connection that arrives during shutdown.
	 */
	private boolean closed = false;// サーバー状態

	/**
	 * Reset to 0 when run starts and increased once per accepted socket, so it counts connections
	 * handed off in the current run.
	 */
	private int mSequenceNo = 0;

	private int mode;
	private ConnectionManager mConManager = null;
	private Context context = null;
	private boolean enabled = false;
	private boolean paused = false;
	private boolean ready = false;
	private String rootDir = null;

	/**
	 * Sets up the GMT date formatter and binds the server socket. It throws IOException only if
	 * the free-port fallback also cannot be opened.
	 */
	public LocalHttpServer(Context context, int mode) throws IOException {
		this.context = context;
		this.mode = mode;

		// 日付形式指定
		formatter = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		// HTTP dates use GMT with English day and month names, hence Locale.US and the GMT zone.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		// サーバーソケット生成(ポート固定)

		try {
			mServerSocket = new ServerSocket();
			// ソケット解放を待たずに再bind可能
			mServerSocket.setReuseAddress(true);
			mServerSocket.bind(new InetSocketAddress(DEFAULT_PORT));
		} catch (IOException e) {
			LogUtil.error("LocalHttpServer", "Cannot bind default port="+DEFAULT_PORT);

		}
		// A socket whose bind failed is neither null nor closed, only unbound.
		if (null == mServerSocket || mServerSocket.isClosed() || !mServerSocket.isBound()) {
			// Port 0 lets the system pick any free port. Clients must learn it from getLocalPort
			// rather than assume DEFAULT_PORT.
			mServerSocket = null;
			// エラーの場合、空きポート使用
			mServerSocket = new ServerSocket(0);
			LogUtil.error("LocalHttpServer", "Use free port="+mServerSocket.getLocalPort());
		}

	}

	/**
	 * Returns -1 once the socket is closed, cleared or unbound; run() treats this as having no
	 * server socket.
	 */
	public int getLocalPort() {
		int port = -1;
		if (mServerSocket != null && !mServerSocket.isClosed()) {
			port = mServerSocket.getLocalPort();
		}
		return port;
	}

	SimpleDateFormat formatter;

	/**
	 * Synchronized because a shared SimpleDateFormat keeps internal parse state that concurrent
	 * connection threads would corrupt.
	 */
	public synchronized Date parseDate(String date) throws ParseException {
		return formatter.parse(date);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Replaces mServerSocket with a new socket bound to the given port. If binding fails it
	 * returns false and leaves that unbound socket in place, so getLocalPort gives -1 and run()
	 * reports no server socket.
	 */
	public boolean tryBind(int port) {
		boolean ret = true;
		try {
			mServerSocket = new ServerSocket();
			// ソケット解放を待たずに再bind可能
			mServerSocket.setReuseAddress(true);
			mServerSocket.bind(new InetSocketAddress(port));
			// Bound again: the accept loop must not drop sockets as after close().
			closed = false;
		} catch (IOException e) {
			LogUtil.error(TAG, "Cannot bind. port=" + port);
			ret = false;
		}
		return ret;
	}

	/**
	 * サーバを停止する
	 */
	public synchronized void close() {

		LogUtil.trace(TAG, "call close()");

		// Set before anything is closed, so a socket accepted concurrently is closed by the run
		// loop instead of being dispatched.
		closed = true;
		// スレッド処理
		if (mConManager != null) {
			mConManager.stop();
			LogUtil.trace(TAG, "mConManager.stop()");
			mConManager = null;
		}
		// サーバーソケットの停止
		try {
			if (mServerSocket != null && !mServerSocket.isClosed()) {
				// Errors while closing are only logged; mServerSocket is cleared below either way.
				mServerSocket.close();
				LogUtil.trace(TAG, "mServerSocket.close()");
			}
		} catch (IOException e) {
			LogUtil.error(TAG, "IOException in close()");
			e.printStackTrace();
		}
		// After this, getLocalPort returns -1 and isStopped returns true. A second close only
		// logs.
		mServerSocket = null;

		LogUtil.trace(TAG, "end of close()");
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isClosed() {
		return closed;
	}

	public int getSequenceNo() {
		return mSequenceNo;
	}

	public Context getContext() {
		return context;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isReady() {
		return ready;
	}

	public String getRootDir() {
		return rootDir;
	}

	// サーバーが停止しているかを判定
	public boolean isStopped() {
		return mServerSocket == null || mServerSocket.isClosed();
	}

	/**
	 * リクエスト待機を行う
	 */
	@Override
	public void run() {
		long threadId = Thread.currentThread().getId();
		int port = getLocalPort();

		// A negative port means no open bound socket, as after close() or a failed tryBind. run
		// then returns without creating a manager.
		if (port < 0) {
			LogUtil.error(TAG,
					"Error: not exist server socket.");

		} else {

			LogUtil.trace(TAG, String.format(
					"run(): threadId=%d, port=%d", threadId, port));

			// 接続スレッド制御を生成
			mConManager = ConnectionManager.create(this, mode);

			if (mConManager == null) {
				LogUtil.trace(TAG, "run(): error: mConManager == null.");

			} else {

				Socket socket;

				try {
					mSequenceNo = 0;
					do {
						LogUtil.trace(TAG, String.format(
										"run(): [%d]:waiting to accept client socket...",mSequenceNo));

						// サーバーソケット状態確認。クローズ済みならwhileループを抜ける。
						if (mServerSocket == null || mServerSocket.isClosed()) {
							break;
						}

						// Blocks until a client connects. A close() from another thread ends the
						// wait with a SocketException, caught below.
						socket = mServerSocket.accept();

						// A connection accepted just as close() ran is closed here instead of
						// being handed to the manager.
						if (isClosed()) {
							if (socket != null) {
								socket.close();
							}
							break;
						}

						// 接続を処理するスレッドを開始
						mSequenceNo++;
						LogUtil.trace(TAG, "run(): startServerProc: mSequenceNo=" + mSequenceNo);
						// Depending on mode, this serves the request inline, starts a thread, or
						// queues the socket for a pool worker. In single mode the next accept
						// waits until the request is done.
						mConManager.handleSocket(socket);

					} while (true);
				} catch (SocketException se) {
					LogUtil.trace(TAG, "SocketException: Server socket is closed!");
				} catch (IOException e) {
					LogUtil.error(TAG, "IOException in run()");
					e.printStackTrace();
				}

				LogUtil.trace(TAG, "end of LocalHttpServer#run()");
				// Every exit from the loop, normal or by exception, shuts down the manager and
				// socket. To serve again, bind with tryBind and start run() anew.
				close();
			}
		}
	}

}
