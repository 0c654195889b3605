package jp.co.welrirel.xmdf.xmdfng.js;

/**
* Jsから渡されたログの受け取りインターフェース
*/
public interface JsLogListener {

	/**
	 *  INFOログ用コールバック
	 * @param tag			タグ
	 * @param logString		ログ文字列
	 */
	public void outputInfo(String tag, String logString);

	/**
	 *  Warningログ用コールバック
	 * @param tag			タグ
	 * @param logString		ログ文字列
	 */
    public void outputWarning(String tag, String logString);

	/**
	 *  Errorログ用コールバック
	 * @param tag			タグ
	 * @param logString		ログ文字列
	 */
    public void outputError(String tag, String logString);
	
	
}
