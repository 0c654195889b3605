/*
 * A filter that passes only code 2, held in a SingleCodeList; every other code fails.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import java.util.ArrayList;

public class SingleCodeFilter extends IntFilter {
	ArrayList allowedCodes = new SingleCodeList(this);

	@Override
	public boolean isAllowed(int code) {
		return allowedCodes.contains(code);
	}
}
