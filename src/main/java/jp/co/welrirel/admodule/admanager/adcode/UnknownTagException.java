/*
 * Checked exception for element or attribute names the AdParser state machine refuses in its
 * current state.
 */
package jp.co.welrirel.admodule.admanager.adcode;

/**
 * 未知のタグを検出した時にスローされる例外
 *
 */
public final class UnknownTagException extends Exception {
    private static final long serialVersionUID = 3L;

    public UnknownTagException(final String inTxt) {
        super(inTxt);
    }
}
