/*
 * Mutable holder for one ad creative; AdBaseWebView.getCreativeInfo fills it from a provider row
 * or a guest asset, and AdJsBind serializes it to JSON. Every field starts null, and AdJsBind
 * writes the four fields under creativeUrl, linkTargetUrl, mime_type and logParam.
 */
package jp.co.welrirel.admodule.adwebview;

/**
 * クリエイティブ情報を表現するためのクラス
 *
 */
public class CreativeInfo {
	private String linkTargetUrl = null;
	private String creativeUrl = null;
	private String mimeType = null;
	/**
	 * Guest creatives set the guest name here, the same value that AdBaseWebView.writeLog checks
	 * to skip logging.
	 */
	private String logParam = null;

	/**
	 * LinkTargetUrlを取得します。
	 *
	 * @return LinkTargetUrl
	 */
	public String getLinkTargetUrl() {
		return linkTargetUrl;
	}

	/**
	 * LinkTargetUrlを設定します。
	 *
	 * @param linkTargetUrl
	 *            linkTargetUrl
	 */
	public void setLinkTargetUrl(final String linkTargetUrl) {
		this.linkTargetUrl = linkTargetUrl;
	}

	/**
	 * CreativeUrlを取得します。
	 *
	 * @return CreativeUrl
	 */
	public String getCreativeUrl() {
		return creativeUrl;
	}

	/**
	 * CreativeUrlを設定します。
	 *
	 * @param creativeUrl
	 *            creativeUrl
	 */
	public void setCreativeUrl(final String creativeUrl) {
		this.creativeUrl = creativeUrl;
	}

	/**
	 * MimeTypeを取得します。
	 *
	 * @return MimeType
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * MimeTypeを設定します。
	 *
	 * @param mimeType
	 *            mimeType
	 */
	public void setMimeType(final String mimeType) {
		this.mimeType = mimeType;
	}

	public String getLogParam() {
		return logParam;
	}

	public void setLogParam(final String logParam) {
		this.logParam = logParam;
	}
}
