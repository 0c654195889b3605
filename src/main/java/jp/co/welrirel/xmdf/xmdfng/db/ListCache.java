/*
 * Keeps ArrayLists in memory keyed by id; getTableRows is another name for getList, and unknown
 * ids give null.
 */
package jp.co.welrirel.xmdf.xmdfng.db;

import java.util.ArrayList;
import java.util.HashMap;

public class ListCache {

	HashMap entries = new HashMap();

	public ArrayList getList(String cid) {
		return (ArrayList)entries.get(cid);
	}

	public ArrayList getTableRows(String cid) {
		return getList(cid);
	}

	public void putList(String cid, ArrayList cache) {
		entries.put(cid, cache);
	}
			
}
