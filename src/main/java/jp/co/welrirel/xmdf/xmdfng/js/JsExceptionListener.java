package jp.co.welrirel.xmdf.xmdfng.js;

/**
* Jsから渡されたエラーの受け取りインターフェース
*/
public interface JsExceptionListener {
	
    /**
     * Severity levels passed as the first argument of the error callback, from 1 (information) up
     * to 3 (error).
     */
    public final int ERROR_LEVEL_INFO    = 1;	// 情報
    public final int ERROR_LEVEL_WARNING = 2;	// 警告
    public final int ERROR_LEVEL_ERROR   = 3;	// エラー

    /**
	 *  ログ用コールバック
	 *
	 * @param 	level		:  ログ重要度
	 * @param 	logString	:  ログ文字列
	 * @param 	e			:  Exception
	 */
    public void onErrorException(int level, String logString, Exception e);
}
