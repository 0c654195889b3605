package jp.co.welrirel.exapps.cloudshelf;

/**
 * Result of one cloud shelf request: success flag, error code ("Bnnnn") and response body.
 */
public class HttpResult {
	private final boolean result;
	private final String errorCode;
	private final String body;

	public HttpResult(boolean result, String errorCode, String body) {
		this.result = result;
		this.errorCode = errorCode;
		this.body = body;
	}

	public boolean isSuccess() {
		return result;
	}

	public boolean getResult() {
		return result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getBody() {
		return body;
	}
}
