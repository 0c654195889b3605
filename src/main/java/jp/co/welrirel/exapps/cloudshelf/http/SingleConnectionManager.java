/*
 * Serves each socket on the accepting thread itself, so requests run one at a time. stop() closes
 * the socket last handed in, if it is still open.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import java.io.IOException;
import java.net.Socket;

/**
 * 單一のスレッドで接続の処理を行うクラス。
 */
class SingleConnectionManager extends ConnectionManager {
	private Socket readingSocket = null;

	@Override
	public void stop() {
		if (readingSocket != null && !readingSocket.isClosed()) {
			try {
				readingSocket.close();
			} catch (IOException e) {
				// IGNORE
			}
			readingSocket = null;
		}
	}

	@Override
	public void handleSocket(Socket socket) {
		readingSocket = socket;
		new ServerProcess(server, readingSocket).run();
	}
}
