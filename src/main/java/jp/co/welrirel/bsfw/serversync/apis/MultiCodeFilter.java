/*
 * A filter that passes only codes 8, 2, 1 and 4, which are held in a MultiCodeList.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import java.util.ArrayList;

public class MultiCodeFilter extends IntFilter {
	ArrayList allowedCodes = new MultiCodeList(this);

	@Override
	public boolean isAllowed(int code) {
		return allowedCodes.contains(code);
	}
}
