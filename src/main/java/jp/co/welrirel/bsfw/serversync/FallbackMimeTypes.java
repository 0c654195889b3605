/*
 * Builds the one-entry octet-stream list exposed as ServerConfig.FALLBACK_MIME_TYPES, separate
 * from BINARY_MIME_TYPES.
 */
package jp.co.welrirel.bsfw.serversync;

import java.util.ArrayList;

/**
 * サーバ通信で使用されるMimeTypeのリストを保持するクラスです。<br><br>
 */
final class FallbackMimeTypes extends ArrayList {

	/**
	 * サーバ通信で使用されるMimeTypeのリストのコンストラクタです。<br>
	 */
	FallbackMimeTypes() {
		add(ServerConfig.MIME_OCTET_STREAM);  //application/octet-stream
	}
}
