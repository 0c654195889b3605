package jp.co.welrirel.logmodule.common;

/**
 * ログモジュールの例外クラスです。
 */
public class LogFormatException extends Exception {

    /** シリアル識別 */
    private static final long serialVersionUID = 1L;
}
