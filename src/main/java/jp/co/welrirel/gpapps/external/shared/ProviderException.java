/*
 * Checked exception carrying a numeric error code and a string, taken from the constructor's tag
 * argument, besides the message; provider methods catch it to build error cursors.
 */
package jp.co.welrirel.gpapps.external.shared;

public class ProviderException extends Exception {
    private int errorCode = 0;
    private String errorString = null;

    public ProviderException(final String tag, final String message,
                final int errorCode) {
        super(message);
        this.errorCode = errorCode;
        this.errorString = tag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

}
