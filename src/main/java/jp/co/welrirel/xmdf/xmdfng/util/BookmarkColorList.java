/*
 * The raw list holds autoboxed Integers added in ascending order, so callers read each entry back
 * as Integer.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import java.util.ArrayList;

/**
 * しおり色の色番号 0～5 を、一覧に並べる順に持ちます(BookmarkColorTable と同じ番号)。
 */
final class BookmarkColorList extends ArrayList {
	private static final long serialVersionUID = 1L;

	BookmarkColorList() {
		for (int i = 0; i < 6; i++) {
			add(i);
		}
	}
}
