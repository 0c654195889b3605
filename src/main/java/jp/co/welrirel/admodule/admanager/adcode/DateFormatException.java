/*
 * Checked exception that parseDateTime throws for a null, wrongly sized or unparsable date text.
 */
package jp.co.welrirel.admodule.admanager.adcode;

/**
 * 日付フォーマットに不正を見つけた時にスローされる例外
 */
public final class DateFormatException extends Exception {
    private static final long serialVersionUID = 4L;

    public DateFormatException(final String inTxt) {
        super(inTxt);
    }

}
