/*
 * convert returns null for every input, including null and empty strings.
 */
package jp.co.welrirel.android.ipc.service.aidl;

public class TextConverter {
    public static String convert(String input) {
        return null;
    }
}
