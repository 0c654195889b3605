package jp.co.welrirel.xmdf.xmdfng.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Inverse of BookmarkControl.levelColors; two entries sharing a key would let the later one win.
 */
final class ColorIndexMap extends HashMap {

	private static final long serialVersionUID = 1378520798315855863L;

	// maps each color entry's key back to its color index
	ColorIndexMap() {
		
		Integer ix;
		// put runs as the loop update, after ix is assigned in the body.
		for (Iterator i = BookmarkControl.levelColors.keySet().iterator(); i.hasNext(); put(((ColorEntry) BookmarkControl.levelColors.get(ix)).getKey(), ix)) {
			ix = (Integer) i.next();
		}
		
	}
}
