package jp.co.welrirel.exapps.cloudshelf.http;

import org.apache.http.HttpResponse;

/**
 * ステータス・レスポンス情報
 * 
 */
class StatusResponse {

	/**
	 * レスポンス情報
	 */
	HttpResponse		response;

	/**
	 * ステータス・コード
	 */
	int			statusCode;

	/**
	 * コンストラクタ
	 * 
	 * @param response レスポンス
	 * @param statusCode ステータス・コード
	 */
	public StatusResponse(HttpResponse response, int statusCode) {
		// statusCode is stored separately because buildResponse may normalise the code. It matches
		// the status line of the response.
		this.response = response;
		this.statusCode = statusCode;
	}

	/**
	 * 
	 * @return レスポンス
	 */
	public HttpResponse getResponse() {
		return response;
	}

	/**
	 * 
	 * @return ステータス・コード
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
