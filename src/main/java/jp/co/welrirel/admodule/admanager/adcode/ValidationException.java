/*
 * Checked exception for required, malformed or out-of-range attribute values that AdParser rejects
 * while building records.
 */
package jp.co.welrirel.admodule.admanager.adcode;

/**
 * 有効範囲外の値を見つけた時にスローされる例外
 *
 */
public final class ValidationException extends Exception {
    private static final long serialVersionUID = 2L;

    public ValidationException(final String inTxt) {
        super(inTxt);
    }

}
