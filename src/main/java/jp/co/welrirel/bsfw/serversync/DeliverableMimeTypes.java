/*
 * Builds the nine MIME types exposed as ServerConfig.DELIVERABLE_MIME_TYPES, in insertion order.
 * The EPUB, neo-XMDF dictionary and neo-XMDF update types here have no entry in
 * MIME_EXTENSION_MAP, so an extension lookup for them finds nothing.
 */
package jp.co.welrirel.bsfw.serversync;

import java.util.ArrayList;

/**
 * サーバ通信で使用されるMimeTypeのリストを保持するクラスです。<br><br>
 *
 */
final class DeliverableMimeTypes extends ArrayList {
	
	/**
	 * サーバ通信で使用されるMimeTypeのリストのコンストラクタです。<br>
	 */
	DeliverableMimeTypes() {
		add(ServerConfig.MIME_PLAIN);//text/plain
		add(ServerConfig.MIME_ZBK);	//application/x-zaurus-zbk
		add(ServerConfig.MIME_PDF);	//application/pdf
		add(ServerConfig.MIME_EPUB);	//application/epub+zip
		add(ServerConfig.MIME_XMDF); //application/x-sharp-xmdf
		add(ServerConfig.MIME_NEO_XMDF);	//application/x-sharp-neo-xmdf
		add(ServerConfig.MIME_NEO_XMDF_DICT); //application/x-sharp-neo-xmdf-dict
		add(ServerConfig.MIME_NEO_XMDF_UPDATE);//application/x-sharp-neo-xmdf-update
		add(ServerConfig.MIME_DOTBOOK);  //application/x-sharp-dotbook
	}
}
