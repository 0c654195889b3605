/*
 * Serves the time-check stub calls through ServerTimeChecker: getTime and getLastTime each build a
 * new checker from the owning service's context, the first running the auth-fallback check and the
 * second the plain one, while getTimeAt only truncates its argument.
 */
package jp.co.welrirel.bsfw.serversync.service;

import jp.co.welrirel.bsfw.serversync.CheckTimeServiceStub;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;

class CheckTimeCallback extends CheckTimeServiceStub {

	final SCCheckTimeService service;
	CheckTimeCallback(final SCCheckTimeService service) {
		this.service = service;
	}
	
	@Override
	public int getTime() {
		final ServerTimeChecker checker = new ServerTimeChecker(this.service.serviceContext);
		return checker.checkWithAuthFallback();
	}

	@Override
	public int getTimeAt(final int timeInMillis) {
		return ServerTimeChecker.truncateToThousand(timeInMillis);
	}
		
	@Override
	public int getLastTime() {
		final ServerTimeChecker checker = new ServerTimeChecker(this.service.serviceContext);
		return checker.checkTime();
	}
}
