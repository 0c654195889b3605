/*
 * Serves files over one accepted client socket. run loops: parseRequest reads a request,
 * buildResponse chooses the status and headers and stores the target file in currentFile,
 * writeResponseHeaders sends them, and for a GET with 200 or 206 sendData2 streams the body from
 * currentFile. That shared field means buildResponse must run before sendData2 for each request.
 * The loop repeats while the client asks for keep-alive and keepAliveCount is above zero, then
 * close() shuts the socket. status ends as 0 for success or a socket-level end, and 1 for an error
 * response or IOException.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.message.BasicLineParser;

import jp.co.welrirel.util.log.LogUtil;

/**
 * サーバ動作を実装するスレッド.
 * 
 */
public class ServerProcess {

	/**
	 * ソケットのタイムアウト（ミリ秒）
	 */
	public static final int SOCKET_TIMEOUT_MS = 2000;

	/**
	 * persistent HTTP接続のタイムアウト（秒）
	 */
	public static final int KEEP_ALIVE_TIMEOUT_SEC = 2;

	private static final String		LOG_TAG			= ServerProcess.class.getSimpleName();
	private static final boolean	DEBUG			= true;
	
	// ////////////////////////////////////////////////////////////////////////////
	// メンバ変数
	// ////////////////////////////////////////////////////////////////////////////
	private static final int		COPY_BUFFER_SIZE = 16 * 1024;	//  16KB
	private static final int		READER_BUFFER_SIZE = 1024;
	private static final int		WRITER_BUFFER_SIZE = 512;
	/**
	 * Starting value of keepAliveCount; each reused request lowers it by one, capping requests per
	 * connection.
	 */
	private static final int		MAX_KEEP_ALIVE = 100;

	/**
	 * ネットワーク通信用のコピー・バッファ
	 */
	private byte[]			copyBuffer		= null;

	/**
	 * HTTPクライアントとのソケット
	 */
	private Socket			socket			= null;

	/**
	 * 現在処理中のファイル・リソース
	 */
	private LocalFileReader			currentFile		= null;

	/**
	 * プロセスからのステータス
	 */
	private int					status			= -1;

	/**
	 * サーバ構成
	 */
	private LocalHttpServer		config			= null;

	/**
	 * keep-aliveの残り回数
	 */
	private int				keepAliveCount			= MAX_KEEP_ALIVE;

	/**
	 * データ（レスポンス・ボディ）送信完了フラグ
	 */
	private boolean dataSent		= false;

	/**
	 * デバッグ用シーケンス番号
	 */
	private int sequenceNo;

	/**
	 * デバッグ用スレッドID
	 */
	private long threadId;

	/**
	 * コンストラクタ
	 * 
	 * @param config サーバ構成的なもの
	 * @param socket 接続ソケット
	 */
	public ServerProcess(LocalHttpServer config, Socket socket) {
		this.config = config;
		this.socket = socket;
		// sequenceNo is used only in log output; threadId is filled in by run on the serving
		// thread.
		this.sequenceNo = config.getSequenceNo();
		this.threadId = 0L;
	}

	/**
	 * 値を引数の最小値と最大値の範囲に収めます.
	 * 
	 * @param value 判定対象の値
	 * @param min   最小値
	 * @param max   最大値
	 * @return      範囲に収まった値
	 */
	private long clamp(long value, long min, long max) {
		// Values below min give min, values above max give max; for example clamp(-5, 0, 9) is 0
		// and clamp(Long.MAX_VALUE, 0, 9) is 9.
		long result = min;
		if (value >= min) {
			result = (value > max ? max : value);
		}
		return result;
	}

	/**
	 * リクエスト内容を解析します.
	 * 
	 * @param requestStream HTTPリクエストを読み出すストリーム
	 * @return HTTPリクエスト解析結果（モデル）
	 * @throws IOException
	 */
	private HttpRequestInfo parseRequest(InputStream requestStream) throws IOException {
		HttpRequestInfo			result			= null;
		BasicHttpRequest		request			= null;

		boolean isKeepAlive = false;
		boolean hasIfModifiedSince = false;
		Date ifModifiedDate = null;

		LogUtil.trace(LOG_TAG,
				String.format("parseRequest: Th=%d, PORT=%d, KAcnt=%d: Waiting request ...", this.threadId, socket.getPort(), keepAliveCount));
		// Reset per request so close() only drains input after the latest body was fully sent.
		dataSent = false;

		BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(requestStream,
				"US-ASCII"), READER_BUFFER_SIZE);

		String requestLine = null;
		requestLine = inputStreamReader.readLine();
		// A null line means the client closed before sending a request; run treats the null result
		// as an IOException.
		if (requestLine == null) {
			return result;
		}

		try {
			BasicLineParser parser = new BasicLineParser();

			request = new BasicHttpRequest(BasicLineParser.parseRequestLine(requestLine, parser));

			String line;

			// Headers end at the blank line or at end of stream; each is added to the request so
			// HttpRequestInfo can find Range later.
			while (((line = inputStreamReader.readLine()) != null) && line.length() != 0) {
				try {
					Header header = BasicLineParser.parseHeader(line, parser);
					request.addHeader(header);

					if (header.getName() != null && header.getValue() != null) {
						// Keep-alive is recognised only when config.isEnabled() and the value is
						// exactly "Keep-Alive" ignoring case; a list such as "keep-alive, Upgrade"
						// does not match.
						if (config.isEnabled() && header.getName().equalsIgnoreCase("Connection")
								&& header.getValue().equalsIgnoreCase("Keep-Alive")) {
							isKeepAlive = true;
						}

						// An unparsable date only prints a stack trace and leaves
						// hasIfModifiedSince false, so the file is treated as modified.
						if (config.isReady() && header.getName().equalsIgnoreCase("If-Modified-Since")) {
							try {
								ifModifiedDate = config.parseDate(header.getValue());
								hasIfModifiedSince = true;
							} catch (java.text.ParseException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (ParseException e) {
					// 解析できないヘッダ行は無視する
				}
			}

			// Built after all headers are added because the constructor reads the Range header
			// from the request.
			result = new HttpRequestInfo(request);
			if (isKeepAlive) {
				result.setKeepAlive(isKeepAlive);
			}
			if (hasIfModifiedSince) {
				result.setIfModifiedSince(hasIfModifiedSince, ifModifiedDate);
			}

			// ログ出力
			String method = request.getRequestLine().getMethod();
			String uri = request.getRequestLine().getUri();
			String version = request.getRequestLine().getProtocolVersion().toString();

			LogUtil.trace(LOG_TAG,
					String.format("[TID:%d,PORT:%d]**** HTTP request header begin ****", this.threadId, socket.getPort()));
			LogUtil.trace(LOG_TAG, String.format("Connection SequenceNo: %d\n", sequenceNo));
			LogUtil.trace(LOG_TAG, method + ": " + uri + ": " + version);
			LogUtil.trace(LOG_TAG, "isKeepAlive: " + result.isKeepAlive());
			LogUtil.trace(LOG_TAG, "ifModifiedSince: " + hasIfModifiedSince);
			logHeaders(LOG_TAG, request.getAllHeaders());
			LogUtil.trace(LOG_TAG, "**** HTTP request header end   ****");

		} catch (ParseException e) {
			// リクエスト行を解析できない場合はnullを返す
		}

		// Null also results when the request line cannot be parsed.
		return result;
	}

	/**
	 * リクエストに対するレスポンスを生成します.
	 * 
	 * @param req
	 *            HTTPリクエスト解析結果（モデル）
	 * @return HTTPレスポンス解析結果（モデル）
	 */
	private StatusResponse buildResponse(HttpRequestInfo req) {
		StatusResponse response = null;

		// 404 is the default; a failure before a status is chosen, or any code not handled by the
		// switch below, ends as Not Found.
		int resStatusCode = 404;
		long contentLength = 0;
		long start = 0;
		long end = 0;
		long writeSize = 0;

		try {
			// Cleared first so every failure path leaves currentFile null and sendData2 sends
			// nothing.
			currentFile = null;

			if (!(req.getMethod2().equalsIgnoreCase("GET") || req.getMethod2().equalsIgnoreCase("HEAD"))) {
				resStatusCode = 405;
				throw new FileNotFoundException();

			} else if (!socket.getLocalAddress().getHostAddress().equals("127.0.0.1")) {
				resStatusCode = 403;
				throw new FileNotFoundException();
			} else {
				String target;
				String uri = req.getRequest().getRequestLine().getUri();
				if (uri.equals("/favicon.ico")) {
					target = "/assets" + uri;	// アセット置き場に変更
				} else {
					target = uri;
				}

				boolean isAliased = false;
				// The first alias whose prefix plus "/" starts the lowercased target wins; that
				// prefix is replaced by the mapped path while the rest of the target keeps its
				// original case.
				for (int i = 0; i < LocalHttpServer.PATH_ALIASES.length; i++) {
					if (target.toLowerCase().startsWith(LocalHttpServer.PATH_ALIASES[i][0] + "/")) {
						target = LocalHttpServer.PATH_ALIASES[i][1]
								+ target.substring(LocalHttpServer.PATH_ALIASES[i][0].length());
						isAliased = true;
						break;
					}
				}

				// Paths matching no alias, or containing a ".." segment, are refused with 403
				// before any file is opened.
				if (!isAliased || hasParentSegment(target)) {
					resStatusCode = 403;
					throw new FileNotFoundException();
				}
	
				currentFile = new LocalFileReader(config.getContext(), target);

				contentLength = currentFile.getLength();
				// An empty or missing file whose MIME type is in IMAGE_MIME_TYPES is replaced by
				// the file at the configured root path; if that is empty too the result is 404.
				if (contentLength <= 0 && config.getRootDir() != null && isDefaultPage(currentFile.getMimeType())) {
					currentFile = new LocalFileReader(config.getContext(), config.getRootDir());
					contentLength = currentFile.getLength();
				}
				if (contentLength <= 0) {
					throw new FileNotFoundException();
				}
				if (contentLength > 0) {
					end = contentLength - 1;
				}

				resStatusCode = 200;
				// Example with a 1000-byte file: "bytes=100-" gives start 100, end clamped from
				// Long.MAX_VALUE to 999, writeSize 900 and 206; "bytes=500-100" gives writeSize
				// -399 and 400.
				if (req.isRangeRequested()) {
					start = req.getRangeStart();
					end = req.getRangeEnd();

					start = clamp(start, 0, contentLength - 1);
					end = clamp(end, 0, contentLength - 1);
					writeSize = end - start + 1;

					if (writeSize <= contentLength && writeSize > 0) {
						resStatusCode = 206;
					} else {
						resStatusCode = 400;
						LogUtil.error(LOG_TAG, String.format(
								"Bad Request: contentLength=%d, bodyLength=%d, start=%d, end=%d", contentLength,
								writeSize, req.getRangeStart(), req.getRangeEnd()));
					}
				} else {
					writeSize = contentLength;
					start = 0;
				}

				// 304 replaces any status already chosen here, including 400, when the file is not
				// newer than If-Modified-Since.
				if (currentFile != null && !req.isModified(currentFile.getLastModified())) {
					resStatusCode = 304;
				}
			}

		} catch (NullPointerException e) {
			currentFile = null;
		} catch (FileNotFoundException e) {
			currentFile = null;
		}

		String reason = null;
		switch (resStatusCode) {
		case 200:
			reason = "OK";
			break;
		case 206:
			reason = "Partial Content";
			break;
		case 304:
			reason = "Not Modified";
			break;
		case 400:
			reason = "Bad Request";
			break;
		case 403:
			reason = "Forbidden";
			break;
		case 405:
			reason = "Method not allowed";
			break;
		case 406:
			reason = "Not Acceptable";
			break;
		default:
			resStatusCode = 404;
			reason = "Not Found";
		}

		HttpResponse result = new BasicHttpResponse(HttpVersion.HTTP_1_1, resStatusCode, reason);

		// Error and 304 responses get only Connection: Close, with no Content-Length, and run
		// closes the connection after them.
		if (resStatusCode != 200 && resStatusCode != 206) {
			result.addHeader("Connection", "Close");
		} else {
			result.addHeader("Date", DateUtils.formatDate(new Date()));
			result.addHeader("Content-Type", currentFile.getMimeType());
			result.addHeader("Last-Modified", currentFile.getLastModifiedHeader());
			if (resStatusCode == 206) {
				result.addHeader("Accept-Ranges", "bytes");
			}
			result.addHeader("Access-Control-Allow-Origin", "*");
			result.addHeader("Content-Length", Long.toString(writeSize));
			// For the 1000-byte example above this writes "bytes 100-999/1000".
			if (req.isRangeRequested()) {
				result.addHeader("Content-Range",
						"bytes " + Long.toString(start) + "-" + Long.toString(end) + "/" + contentLength);
			}
			// The max value advertised is the remaining count before run decrements it.
			if (req.isKeepAlive() && keepAliveCount > 0) {
				result.addHeader("Keep-Alive",
						String.format("timeout=%d, max=%d", KEEP_ALIVE_TIMEOUT_SEC, keepAliveCount));
				result.addHeader("Connection", "Keep-Alive");
			} else {
				result.addHeader("Connection", "Close");
			}
		}

		response = new StatusResponse(result, resStatusCode);
		return response;
	}

	/**
	 * レスポンスの内容をストリームへ書き出します
	 * 
	 * @param outputStream レスポンスを書き出すストリーム
	 * @param sres レスポンス解析結果（モデル）
	 * @throws IOException
	 */
	private void writeResponseHeaders(OutputStream outputStream, StatusResponse sres) throws IOException {
		HttpResponse response = sres.getResponse();
		// Each line ends with CR (13) and LF (10), and an empty CRLF line ends the header block as
		// HTTP requires.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "US-ASCII"), WRITER_BUFFER_SIZE);

		String line;
		BasicLineFormatter formatter = new BasicLineFormatter();
		line = BasicLineFormatter.formatStatusLine(response.getStatusLine(), formatter);
		LogUtil.trace(LOG_TAG,
				String.format("[TID:%d,PORT:%d]**** HTTP response header begin ****", this.threadId, this.socket.getPort()));
		LogUtil.trace(LOG_TAG, line);

		writer.write(line);
		writer.write(13);
		writer.write(10);

		HeaderIterator it = response.headerIterator();
		while (it.hasNext()) {
			line = BasicLineFormatter.formatHeader(it.nextHeader(), formatter);
			LogUtil.trace(LOG_TAG, line);
			writer.write(line);
			writer.write(13);
			writer.write(10);
		}

		writer.write(13);
		writer.write(10);

		// For codes 400 and above a short HTML body follows the headers; no Content-Length is
		// sent, so the client reads until the connection closes.
		if (response.getStatusLine().getStatusCode() >= 400) {
			writer.write("<html>" + response.getStatusLine().getStatusCode() + " "
					+ response.getStatusLine().getReasonPhrase() + "</html>");
			writer.write(13);
			writer.write(10);
		}

		// Flushed but not closed, because closing the writer would close the socket's output
		// stream.
		writer.flush();
		LogUtil.trace(LOG_TAG, "**** HTTP response header end   ****");
	}

	/**
	 * パスに親ディレクトリを指すセグメントが含まれるかどうかを判定します.
	 *
	 * @param path 判定対象のパス
	 * @return 含まれる（または判定できない）場合はtrue
	 */
	private static boolean hasParentSegment(String path) {
		String decoded;
		try {
			// A malformed percent escape throws IllegalArgumentException, and the path is then
			// refused as if it had a parent segment.
			decoded = URLDecoder.decode(path, "UTF-8");
		} catch (IllegalArgumentException e) {
			return true;
		} catch (UnsupportedEncodingException e) {
			return true;
		}
		// Both the raw and the decoded forms are split, with backslashes treated as separators, so
		// "%2e%2e" and "..\\x" are both caught.
		for (String p : new String[] { path, decoded }) {
			for (String segment : p.replace('\\', '/').split("/")) {
				if (segment.equals("..")) {
					return true;
				}
			}
		}
		return false;
	}

	private static void logHeaders(String tag, Header[] headers) {

		LogUtil.trace(tag, "---- HTTP HEADER START ----");
		for (Header header : headers) {
			LogUtil.trace(tag, header.getName() + ": " + header.getValue());
		}
		LogUtil.trace(tag, "---- HTTP HEADER END   ----");
	}

	/**
	 * MIMEタイプが既定ページの対象かどうかを判定します.
	 *
	 * @param mimeType MIMEタイプ
	 * @return 対象であればtrue
	 */
	private boolean isDefaultPage(String mimeType) {
		if (mimeType != null) {
			// Exact, case-sensitive match against each entry of IMAGE_MIME_TYPES.
			for (String def : LocalHttpServer.IMAGE_MIME_TYPES) {
				if (def.equals(mimeType)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * 
	 * @return ステータス
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * メディア・ファイルの内容をレスポンス・ボディとして送信します
	 * 
	 * @param outputStream レスポンスを書き出すストリーム
	 * @param req
	 *            HTTPリクエスト解析結果（モデル）
	 * @param requestStream
	 *            HTTPリクエストを読み出すストリーム
	 * @throws IOException 
	 */
	public void sendData2(OutputStream outputStream, HttpRequestInfo req, InputStream requestStream)
			throws IOException {

		long writeSize = 0;
		InputStream in = null;


		if (currentFile != null && outputStream != null && req != null && requestStream != null) {

			LogUtil.trace(LOG_TAG, String.format("[TID:%d] sendData()", this.threadId));
			if (currentFile.getLength() > 0) {
				try {
					// Allocated once and reused across keep-alive requests on this connection;
					// close() releases it.
					if (this.copyBuffer == null) {
						this.copyBuffer = new byte[COPY_BUFFER_SIZE];
					}
					byte[] buffer = this.copyBuffer;
					writeSize = 0;
					in = currentFile.openStream();
					if (req.getRangeStart() > 0) {
						// writeSize counts the skipped bytes too, so the logged total includes the
						// range offset.
						writeSize += in.skip(req.getRangeStart());
					}
					int length;
					long remaining = currentFile.getLength();
					if (req.isRangeRequested()) {
						// Same clamping as buildResponse, so the byte count sent matches the
						// Content-Length header; for "bytes=100-" on 1000 bytes this is 999 - 100
						// + 1 = 900.
						remaining = clamp(req.getRangeEnd(), 0, currentFile.getLength() - 1)
								- clamp(req.getRangeStart(), 0, currentFile.getLength() - 1) + 1;
					}

					// The loop copies until the range end or end of file. It
					// also stops early when the server reports itself closed.
					while (remaining > 0 && (length = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
						// Checked after each read, so on early exit the body is shorter than
						// Content-Length.
						if (config.isClosed()) {
							LogUtil.trace(LOG_TAG,
									String.format("Detect KillFlag: TID=%d, PORT=%d: socket is closed.: writeSize=%d",
											threadId, socket.getPort(), writeSize));
							break;
						}

						outputStream.write(buffer, 0, length);
						writeSize += length;
						remaining -= length;
					}
					outputStream.flush();
					// Set even after an early stop; it stays false only when a SocketException
					// skips this line.
					dataSent = true;
					LogUtil.trace(LOG_TAG, String.format("[TID:%d] sendData: end of output.write. total = %d", this.threadId, writeSize));
				} catch (SocketException e) {
					LogUtil.trace(LOG_TAG,
							String.format("SocketException: TID=%d, PORT=%d: socket is closed.: writeSize=%d", threadId,
									socket.getPort(), writeSize));
				}
				// The stream is closed after normal completion and after a caught SocketException.
				if (in != null) {
					in.close();
				}
				LogUtil.trace(LOG_TAG,
						String.format("[TID:%d] End of sendData(): send total size = %d", this.threadId, writeSize));
			}
		}
	}

	/**
	 * ソケットを閉じます
	 * 
	 */
	public void close() {
		// Remaining input is drained only when config.isPaused() and a body was sent; each read
		// waits at most the socket timeout, after which the socket is just closed.
		if (config.isPaused()) {
			LogUtil.trace(LOG_TAG,
					String.format("close: KAcnt=%d: closing socket gracefully ...", keepAliveCount));
			
			if (dataSent) {
				// 残っている受信データを読み捨てる
				try {
					InputStream in = socket.getInputStream();
					
					int count = 0;
					int c;
					while ((c = in.read()) != -1) {
						LogUtil.error(LOG_TAG,
								String.format("close: droppedData(%d) = %c[%d]", count, c, c));
						count++;
					}
				} catch (SocketTimeoutException e) {
					LogUtil.trace(LOG_TAG,
							String.format("close: SocketTimeoutException"));
					// タイムアウトの場合は閉じるだけ
					
				} catch (IOException e) {
				}
			}
		}

		// Output and input are shut down before close, and each failure is ignored so the close is
		// still attempted.
		try {
			socket.shutdownOutput();
		} catch (IOException e1) {
		}
		 try {
		    socket.shutdownInput();
		 } catch (IOException e) {
		 }
		
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (copyBuffer != null)
			copyBuffer = null;
	}

	/**
	 * 内部スレッド本体。ファイルを配信するプロセスです
	 */
	public void run() {
		status = -1;
		// Recorded for log messages only.
		this.threadId = Thread.currentThread().getId();

		if (socket != null) {

			try {
				// The read timeout applies to every request on this connection, so an idle
				// keep-alive connection ends with SocketTimeoutException, counted as a normal end.
				socket.setSoTimeout(SOCKET_TIMEOUT_MS);

				LogUtil.trace(LOG_TAG, "mClientSocket.getKeepAlive(): " + socket.getKeepAlive());
				LogUtil.trace(LOG_TAG, "mClientSocket.getSoLinger(): " + socket.getSoLinger());
				OutputStream outputStream = socket.getOutputStream();
				InputStream inputStream = socket.getInputStream();

				while (true) {
					HttpRequestInfo req = parseRequest(inputStream);
					// No request, from end of stream or an unparsable request line, is turned into
					// an IOException that ends the loop with status 1.
					if (req == null) {
						throw new IOException();
					}

					StatusResponse statusResponse = buildResponse(req);

					writeResponseHeaders(outputStream, statusResponse);

					// HEAD requests get the same headers as GET but no body.
					if (req.getMethod2().equalsIgnoreCase("GET")
						&& (statusResponse.getStatusCode() == 200 || statusResponse.getStatusCode() == 206)) {
						sendData2(outputStream, req, inputStream);
					}

					if (statusResponse.getStatusCode() == 200 || statusResponse.getStatusCode() == 206) {
						status = 0;
					} else {
						status = 1;
					}

					// Only a successful response on a keep-alive request with count left reuses
					// the connection; after 100 reused requests the count reaches zero and the
					// next response closes it.
					if (status == 0 && req.isKeepAlive() && keepAliveCount > 0) {
						LogUtil.trace(LOG_TAG, String.format("keep-alive: count=%d", keepAliveCount));
						keepAliveCount--;
						continue;	//ループ処理
					}
					LogUtil.trace(LOG_TAG, String.format("Socket closed: TID=%d, PORT=%d. keep-alive-count=%d, socket.isClosed=%b",
							this.threadId, socket.getPort(), keepAliveCount, socket.isClosed()));
					break;
				}

			} catch (SocketException e) {
				LogUtil.trace(LOG_TAG,
						String.format("SocketException: TID=%d, PORT=%d. keep-alive-count=%d, socket.isClosed=%b",
								this.threadId, socket.getPort(), keepAliveCount, socket.isClosed()));
				// A socket error, such as the client disconnecting, counts as a normal end.
				status = 0;	// normal end
			} catch (SocketTimeoutException e) {
				LogUtil.trace(LOG_TAG,
						String.format("SocketTimeoutException: TID=%d, PORT=%d. keep-alive-count=%d, socket.isClosed=%b",
								this.threadId, socket.getPort(), keepAliveCount, socket.isClosed()));
				status = 0;
			} catch (IOException e) {
				LogUtil.error(LOG_TAG, "IOException in start()");
				e.printStackTrace();
				status = 1;	// Error end
			}
			close();

			LogUtil.trace(LOG_TAG, String.format(
					"start: End of ServerProcess: Th=%d, PORT=%d, Socket.isClosed=%b, sequenceNo=%d", this.threadId,
					socket.getPort(), socket.isClosed(), sequenceNo));
		}

	}

}
