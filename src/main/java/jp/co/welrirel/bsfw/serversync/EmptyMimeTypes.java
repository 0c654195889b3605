package jp.co.welrirel.bsfw.serversync;

import java.util.ArrayList;

/**
 * サーバ通信で使用されるMimeTypeの空のリストを保持するクラスです。<br><br>
 */
final class EmptyMimeTypes extends ArrayList {
	/**
	 * サーバ通信で使用されるMimeTypeのリストのコンストラクタです。<br>
	 */
	EmptyMimeTypes() {
		// empty
	}
}
