/*
 * Unchecked exception carrying a numeric result code, so callers need not declare it and can
 * branch on getCode(). The constants are negative error codes from -1 to -20 plus -99; the
 * constructors accept any int without checking it against them.
 */
package jp.co.welrirel.android.xmdf;

public class XmdfException extends RuntimeException {
    public static final int XMDF_EXEC_ERROR_PARAM = -1;

    public static final int XMDF_EXEC_ERROR_COMMAD = -2;

    public static final int XMDF_EXEC_ERROR_API = -3;

    public static final int XMDF_EXEC_ERROR_VERSION = -10;

    public static final int XMDF_EXEC_ERROR_PASSWORD = -11;

    public static final int XMDF_EXEC_ERROR_EXPIRATION = -12;

    public static final int XMDF_EXEC_ERROR_MODEL = -13;

    public static final int XMDF_EXEC_ERROR_UNSUPPORT = -14;

    public static final int XMDF_EXEC_ERROR_ALLOCATE = -15;

    public static final int XMDF_EXEC_ERROR_FILE_ALLOCATE = -16;

    public static final int XMDF_EXEC_ERROR_PASSWORD_CANCEL = -17;

    public static final int XMDF_EXEC_ERROR_KEYFILE = -18;

    public static final int XMDF_EXEC_ERROR_CCS = -19;

    public static final int XMDF_EXEC_ERROR_TICKET = -20;

    public static final int XMDF_EXEC_ERROR_OTHER = -99;

    private int _code;

    /**
     * This form leaves the message null, so getMessage() returns null and only the code identifies
     * the error.
     */
    public XmdfException(int code) {
        this._code = code;
    }

    public XmdfException(int code, String string) {
        super(string);
        this._code = code;
    }

    public int getCode() {
        return _code;
    }
}
