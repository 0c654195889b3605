/*
 * Collects constants shared by the provider: URI segment indices, command names, error codes,
 * two-column labels for each command and fixed class names. It also provides hex conversion
 * helpers. bytesToHex and hexToBytes convert between byte arrays and two-digit hex, the form in
 * which the session id travels in URIs and is compared in query().
 */
package jp.co.welrirel.gpapps.external.shared;

public class ProviderUtil {

    /**
     * Indices into the URI path segments; segments 0 to 3 hold flag, session number, command and
     * id, so command arguments start at 4, and several names share the same index.
     */
    public static final int PARAM_INDEX_PATH = 4;
    public static final int PARAM_INDEX_START = 4;
    public static final int PARAM_INDEX_SIZE = 5;
    public static final int PARAM_INDEX_DATA = 6;
    public static final int PARAM_INDEX_ID = 4;
    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_79012 = 79012;
    public static final int ERROR_CODE_79016 = 79016;
    public static final int ERROR_CODE_71004 = 71004;
    public static final int FLAG_NONE = 0;
    public static final int ERROR_CODE_90104 = 90104;
    public static final int ERROR_CODE_90101 = 90101;
    public static final int ERROR_CODE_90102 = 90102;
    public static final int ERROR_CODE_90103 = 90103;
    public static final int ERROR_CODE_92008 = 92008;
    public static final int ERROR_CODE_90001 = 90001;
    public static final int ERROR_CODE_92001 = 92001;
    public static final int ERROR_CODE_92002 = 92002;
    public static final int ERROR_CODE_92003 = 92003;

    public static final String EMPTY_STRING = "";
    public static final String FIELD_SEPARATOR_TRIPLE = ":::";
    /**
     * Size in bytes of the session key and of the processBlocks result; its hex form is the 32
     * characters query() requires of a session number.
     */
    public static final int BUFFER_SIZE_HEX_KEY = 16;
    public static final String DESK_APP_CLASS_NAME = "jp.co.welrirel.exapps.deskapp.DeskApp";

    public static final int FLAG_ONE = 1;
    /**
     * Equals Integer.MIN_VALUE, so only the top bit 0x80000000 is set; it is tested in a request
     * flag to choose the plain file listing and cleared from the flag before session start.
     */
    public static final int MIN_INT_FLAG = -Integer.MAX_VALUE - 1;
    public static final String PROVIDER_CLASS_NAME = "jp.co.welrirel.gpapps.external.provider.LEAProvider";
    /**
     * Used as a String.split pattern for GET_FILE_LIST names; a single colon has no special
     * meaning as a regular expression.
     */
    public static final String FIELD_SEPARATOR = ":";
    /**
     * Command names are matched against path segment 2 with equals, so case matters.
     */
    public static final String CMD_SESSION_START = "SESSION_START";
    public static final String CMD_GET_FILE_LIST = "GET_FILE_LIST";
    public static final String CMD_GET_FILE_PARTS = "GET_FILE_PARTS";
    public static final String CMD_GET_FILE_SIZE = "GET_FILE_SIZE";
    public static final String CMD_CLOSE_FILE = "CLOSE_FILE";
    public static final String CMD_ADD_AUTO_BOOKMARK = "ADD_AUTO_BOOKMARK";
    public static final String CMD_GET_AUTO_BOOKMARK = "GET_AUTO_BOOKMARK";
    public static final String CMD_ADD_BOOKMARK = "ADD_BOOKMARK";
    public static final String CMD_GET_BOOKMARK = "GET_BOOKMARK";
    public static final String CMD_LOAD_FONT = "LOAD_FONT";
    public static final String CMD_GET_DESK_PACKAGE = "GET_DESK_PACKAGE";
    public static final String CMD_RESUME = "RESUME";

    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;

    public static final int SLOT_FOUR = 4;
    public static final int SLOT_FIVE = 5;
    public static final int SLOT_SIX = 6;
    public static final int SLOT_FOUR_Z = 4;


    /**
     * Each label set has two entries, and a handler returns null unless the caller's projection
     * has that same length; the first column holds data or an error code and the second holds data
     * or an error string.
     */
    public static final String[] ERROR_LABELS_SESSION = { "RESPONSE DATA(Error Code)", "Error String" };
    public static final String[] ERROR_LABELS_FILE_LIST = { "FILE_NAME (Error Code)", "FILE_SIZE (Error String)" };
    public static final String[] ERROR_LABELS_FILE_PARTS = { "DATA_SIZE (Error Code)", "DATA (Error String)" };
    public static final String[] ERROR_LABELS_FILE_SIZE = { "FILE_SIZE (Error Code)", "Error String" };
    public static final String[] ERROR_LABELS_CLOSE_FILE = { "Error Code", "Error String" };
    public static final String[] ERROR_LABELS_AUTO_BOOKMARK = { "Error Code", "Error String" };
    public static final String[] ERROR_LABELS_GET_AUTO_BOOKMARK = { "Position (Error Code)", "Error String" };
    public static final String[] ERROR_LABELS_ADD_BOOKMARK = { "Error Code", "Error String" };
    public static final String[] ERROR_LABELS_GET_BOOKMARK = { "Position (Error Code)", "Error String" };
    public static final String[] ERROR_LABELS_DESK_PACKAGE = { "PackageName (Error Code)", "ClassName(Error String)" };

    public static final String[] ERROR_LABELS_FILE_SIZE_ALT = { "FILE_SIZE(Error Code)", "Error String" };

    public static final String[] ERROR_LABELS_RESUME = { "Error Code", "Error String" };

    public static final int ERROR_CODE_71108 = 71108;
    public static final int ERROR_CODE_71109 = 71109;

    public static final int ERROR_CODE_71100 = 71100;
    public static final int ERROR_CODE_71110 = 71110;
    public static final int ERROR_CODE_71101 = 71101;
    public static final int ERROR_CODE_71102 = 71102;
    public static final int ERROR_CODE_92009 = 92009;
    public static final int ERROR_CODE_92010 = 92010;
    public static final int ERROR_CODE_92011 = 92011;
    public static final int ERROR_CODE_92012 = 92012;
    public static final int ERROR_CODE_92013 = 92013;

    /**
     * Returns an empty string for null or empty input; otherwise gives two lowercase hex digits
     * per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String bytesToHex(final byte[] data) {
        if (data == null) {
            return EMPTY_STRING;
        }

        return bytesToHexRange(data, STATE_ZERO, data.length);
    }

    /**
     * Converts length bytes starting at index; any invalid argument, including an index at or past
     * the end, gives an empty string instead of an exception.
     */
    public static String bytesToHexRange(final byte[] data,
            final int index, final int length) {
        String result = "";

        if (data != null && data.length != 0 && index >= 0
                && index < data.length && length >= 0
                && index + length <= data.length) {
            StringBuffer buffer = new StringBuffer(length * 2);

            for (int i = index; i < index + length; i++) {
                // Masking with 0xFF maps a negative byte to 0..255, e.g. -1 becomes 255 ("ff");
                // values below 16 get a leading zero so each byte takes exactly two digits.
                int digit = data[i] & 0x00FF;
                if (digit < 0x10) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(digit));
            }
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Parses each two-character pair in base 16, accepting either letter case, e.g. "0aff" gives
     * {10, -1}. Null or odd-length input returns null, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(final String data) {
        if (data == null) {
            return null;
        }
        byte[] result = null;
        final int length = data.length();
        final int arraySize = length / 2;

        if (arraySize * 2 == length) {
            result = new byte[arraySize];
            for (int i = 0; i < arraySize; i++) {
                result[i] = (byte) Integer.parseInt(data.substring((i * 2),
                        ((i + 1) * 2)), 16);
            }
        }
        return result;
    }
}
