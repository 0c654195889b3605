/*
 * A raw ArrayList holding the single boxed code 2 for SingleCodeFilter.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import java.util.ArrayList;

class SingleCodeList extends ArrayList {
	final SingleCodeFilter owner;
	SingleCodeList(SingleCodeFilter outer) {
		super();
		owner = outer;
		add(ErrorCodes.CODE_2);
	}
}
