/*
 * Writes a byte range to the log as lines of " 0x" hex fields followed by a text column showing
 * the same bytes as characters. The logLevel value picks which ErrorReportLogger method receives
 * each line.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * バイト配列を16進数と文字でログに出力する。
 * 
 */
public class AdHostCallbackImpl {

    /**
     * The width the five-argument overload passes on, giving 16 bytes per log line.
     */
    public static final int DEFAULT_BYTES_PER_LINE = 16;

    public static void hexDump(String tag, int logLevel, byte[] buffer, int offset, int length) {
        hexDump(tag, logLevel, buffer, offset, length, DEFAULT_BYTES_PER_LINE);
    }

    public static void hexDump(String tag, int logLevel, byte[] buffer, int offset, int length,
            int bytesPerLine) {
        // Invalid input logs nothing: a null or empty buffer, a negative offset or length, or a
        // range past the end. A zero length on a valid buffer also logs nothing, because the loop
        // never runs.
        if (buffer == null || buffer.length == 0 || offset < 0 || length < 0
                || (offset + length) > buffer.length) {
            return;
        }
        String logLine = "";
        String textDump = "  ";
        for (int i = offset; i < (offset + length); i++) {
            logLine += " 0x" + String.format("%2x", buffer[i]);
            // Newline and carriage-return bytes are shown as "." so the text column cannot break
            // the log line; every other byte is cast straight to char.
            if (buffer[i] == '\n' || buffer[i] == '\r') {
                textDump += " .";
            } else {
                textDump += " " + (char) buffer[i];
            }
            // Emits once per full group and once for a trailing partial group: with offset 4 and
            // 16 per line, lines are flushed at i = 19, 35 and so on, and at the last byte.
            if ((i != offset && (i - offset) % bytesPerLine == (bytesPerLine - 1))
                    || i == (offset + length - 1)) {
                logLine += textDump + "\n";
                // logLevelはandroid.util.Logのレベル値 (2:VERBOSE, 4:INFO, 5:WARN, 6:ERROR、その他はDEBUG)
                switch (logLevel) {
                    case 2:
                        ErrorReportLogger.logVerbose(tag, logLine);
                        break;
                    case 4:
                        ErrorReportLogger.logInfo(tag, logLine);
                        break;
                    case 5:
                        ErrorReportLogger.logWarn(tag, logLine);
                        break;
                    case 6:
                        ErrorReportLogger.logError(tag, logLine);
                        break;
                    default:
                        ErrorReportLogger.logDebug(tag, logLine);
                        break;
                }
                // Both buffers restart empty so the next group begins a new line.
                logLine = "";
                textDump = "  ";
            }
        }
    }
}
