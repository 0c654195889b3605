/*
 * Checked exception for null tag names and for invalid zone id, aggId or displayType values.
 */
package jp.co.welrirel.admodule.admanager.adcode;

/**
 * zoneタグのフォーマット不正を見つけた時にスローされる例外
 *
 */
public final class ZoneFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public ZoneFormatException(final String inTxt) {
        super(inTxt);
    }
}
