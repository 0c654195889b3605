/*
 * Fixed lookup from colour index 0 to 5 to a ColorEntry, which bundles the index with four
 * resource ids named for that slot's icons and colour.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import java.util.HashMap;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;

/**
 * Raw HashMap with autoboxed Integer keys, so lookups need an Integer or an int; a Long key of the
 * same value misses.
 */
final class BookmarkColorTable extends HashMap {

	private static final long serialVersionUID = 8083145887867681098L;

	BookmarkColorTable() {

		// Each key repeats the first ColorEntry argument, so a new colour needs both set to the
		// same value, plus its own resource ids.
		put(0, new ColorEntry(0, DrawableIds.bookmarkIcon0, DrawableIds.bookmarkIconSelected0, DrawableIds.bookmarkListIcon0, ResourceIds.bookmarkColor0));
		put(1, new ColorEntry(1, DrawableIds.bookmarkIcon1, DrawableIds.bookmarkIconSelected1, DrawableIds.bookmarkListIcon1, ResourceIds.bookmarkColor1));
		put(2, new ColorEntry(2, DrawableIds.bookmarkIcon2, DrawableIds.bookmarkIconSelected2, DrawableIds.bookmarkListIcon2, ResourceIds.bookmarkColor2));
		put(3, new ColorEntry(3, DrawableIds.bookmarkIcon3, DrawableIds.bookmarkIconSelected3, DrawableIds.bookmarkListIcon3, ResourceIds.bookmarkColor3));
		put(4, new ColorEntry(4, DrawableIds.bookmarkIcon4, DrawableIds.bookmarkIconSelected4, DrawableIds.bookmarkListIcon4, ResourceIds.bookmarkColor4));
		put(5, new ColorEntry(5, DrawableIds.bookmarkIcon5, DrawableIds.bookmarkIconSelected5, DrawableIds.bookmarkListIcon5, ResourceIds.bookmarkColor5));
	}
}
