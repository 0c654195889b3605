/*
 * Holds what the server uses from one parsed HTTP request: the request itself, the byte range from
 * its Range header, and the keep-alive and If-Modified-Since settings that the caller sets after
 * construction. The constructor reads only the first Range header and fills the range fields.
 * isModified then compares a file date against the stored If-Modified-Since date to choose between
 * a full response and 304.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * リクエスト情報モデル
 * 
 */
class HttpRequestInfo {

		
		/**
		 * リクエスト情報
		 */
		HttpRequest request;

		/**
		 * rangeリクエストがあるかどうかを示すフラグ
		 */
		boolean rangeRequested;

		/**
		 * 既存コネクションを保持するかどうかのフラグ
		 */
		boolean keepAlive;
		/**
		 * If-Modified-Since判定有無
		 */
		boolean modifiedSinceChecked;
		/**
		 * If-Modified-Sinceの日付
		 */
		Date ifModifiedSince;

		/**
		 * Rangeリクエストのstart（開始バイト位置）
		 */
		long rangeStart;

		/**
		 * Rangeリクエストのend（終了バイト位置）
		 */
		long rangeEnd;



		/**
		 * コンストラクタ
		 * 
		 * @param request リクエスト
		 */
		public HttpRequestInfo(HttpRequest request) {
			this.request = request;
			rangeRequested = false;
			rangeStart = 0;
			// -1 is the end value when there is no range; callers check isRangeRequested before
			// using it.
			rangeEnd = -1;
			this.keepAlive = false;
			this.modifiedSinceChecked = false;
			this.ifModifiedSince = null;
			String value = null;
			Header rangeHeader;
			rangeHeader = request.getFirstHeader("Range");
			if (rangeHeader != null) {
				value = rangeHeader.getValue();
				// find() takes the first match, so in "bytes=0-99,200-299" only 0-99 is used; a
				// suffix form such as "bytes=-500" does not match because group 1 needs a digit,
				// so no range is recorded.
				Pattern pattern = Pattern.compile("\\s*bytes\\s*=\\s*([0-9]+)-([0-9]*)");
				Matcher matcher = pattern.matcher(value);

				if (matcher.find()) {
					rangeStart = Long.parseLong(matcher.group(1));
					try {
						// For "bytes=100-" group 2 is empty, parsing fails, and the end becomes
						// Long.MAX_VALUE, which buildResponse later clamps to the last byte.
						rangeEnd = Long.parseLong(matcher.group(2));
					} catch (NumberFormatException e) {
						// 終了位置の指定がない場合は最大値とする
						rangeEnd = Long.MAX_VALUE;
					}
					rangeRequested = true;
				}
			}
		}

		/**
		 * 
		 * @return rangeリクエストの開始バイト位置
		 */
		public long getRangeStart() {
			return rangeStart;
		}

		/**
		 * 
		 * @param isKeepAlive 既存コネクションを保持するかどうか
		 */
		public void setKeepAlive(boolean isKeepAlive) {
			keepAlive = isKeepAlive;
		}


		/**
		 * If-Modified-Since判定有無
		 */
		public void setIfModifiedSince(boolean checked, Date before) {
			modifiedSinceChecked = checked;
			ifModifiedSince = before;
		}

		/**
		 * @param date 変更日付
		 * @return サーバと異なり変更があればtrue
		 */
		public boolean isModified(Date date) {
			// Without a usable check date or file date, the file counts as modified, so the full
			// response is sent.
			if (!modifiedSinceChecked || ifModifiedSince == null || date == null) {
				return true;
			}

			// If-Modified-Sinceの日時より新しい場合のみ変更ありとみなす
			if (date.compareTo(ifModifiedSince) > 0) {
				return true;	// 新しいのでtrue
			}
			
			return false;
		}

		/**
		 * 
		 * @return rangeリクエストの終了バイト位置
		 */
		public long getRangeEnd() {
			return rangeEnd;
		}

		/**
		 * 
		 * @return rangeリクエストがあるかどうか
		 */
		public boolean isRangeRequested() {
			return rangeRequested;
		}

		/**
		 * 
		 * @return HTTPリクエストの内容
		 */
		public HttpRequest getRequest() {
			return request;
		}

		/**
		 * 
		 * @return HTTPメソッド
		 */
		public String getMethod2() {
			return request.getRequestLine().getMethod();
		}

		/**
		 * 
		 * @return 既存コネクションを保持するかどうか
		 */
		public boolean isKeepAlive() {
			return keepAlive;
		}
	}
