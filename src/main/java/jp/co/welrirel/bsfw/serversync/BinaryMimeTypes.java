/*
 * Builds a fixed one-entry list holding application/octet-stream, exposed as
 * ServerConfig.BINARY_MIME_TYPES.
 */
package jp.co.welrirel.bsfw.serversync;

import java.util.ArrayList;

/**
 * サーバ通信で使用されるMimeTypeのリストを保持するクラスです。<br><br>
 */
final class BinaryMimeTypes extends ArrayList {
	
	/**
	 * サーバ通信で使用されるMimeTypeのリストのコンストラクタです。<br>
	 */
	BinaryMimeTypes() {
		add(ServerConfig.MIME_OCTET_STREAM);  //application/octet-stream
	}
}
