/*
 * Builds the PNG, JPEG and GIF list exposed as ServerConfig.IMAGE_MIME_TYPES; each also has an
 * extension mapping.
 */
package jp.co.welrirel.bsfw.serversync;

import java.util.ArrayList;

/**
 * サーバ通信で使用されるMimeTypeのリストを保持するクラスです。<br><br>
 *
 */
final class ImageMimeTypes extends ArrayList {
	
	/**
	 * サーバ通信で使用されるMimeTypeのリストのコンストラクタです。<br>
	 */
	ImageMimeTypes() {
		add(ServerConfig.MIME_PNG);	//image/png
		add(ServerConfig.MIME_JPEG);	//image/jpeg
		add(ServerConfig.MIME_GIF);	//image/gif
	}
}
