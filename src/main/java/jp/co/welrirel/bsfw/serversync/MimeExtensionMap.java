package jp.co.welrirel.bsfw.serversync;

import java.util.HashMap;

/**
 * サーバ通信で使用されるMimeTypeのマップを保持するクラスです。<br><br>
 *
 */
final class MimeExtensionMap extends HashMap {

	/**
	 * サーバ通信で使用されるMimeTypeのMap（key:MimeType, value:拡張子）のコンストラクタです。<br>
	 */
	MimeExtensionMap() {
		// Maps MIME type to file extension. EPUB, the dictionary and update XMDF types, and fonts
		// have no entry, so lookups for them return null.
		put(ServerConfig.MIME_PLAIN, ".txt");//text/plain -> .txt
		put(ServerConfig.MIME_ZBK, ".zbk");	//application/x-zaurus-zbk -> .zbk
		put(ServerConfig.MIME_PDF, ".pdf");	//application/pdf -> .pdf
		put(ServerConfig.MIME_NEO_XMDF, ".lvf");	//application/x-sharp-neo-xmdf -> .lvf
		put(ServerConfig.MIME_XMDF, ".zbf"); //application/x-sharp-xmdf -> .zbf
		put(ServerConfig.MIME_OCTET_STREAM, ".bin"); //application/octet-stream -> .bin
		
		// Repeats the octet-stream entry. HashMap keeps one value per key, so the map is
		// unchanged.
		put(ServerConfig.MIME_OCTET_STREAM, ".bin"); //application/octet-stream -> .bin
		
		put(ServerConfig.MIME_PNG, ".png");	//image/png -> .png
		put(ServerConfig.MIME_JPEG, ".jpg");	//image/jpeg -> .jpg
		put(ServerConfig.MIME_GIF, ".gif");	//image/gif -> .gif
		put(ServerConfig.MIME_DOTBOOK, ".gvf");	//application/x-sharp-dotbook -> .gvf
	}
}
