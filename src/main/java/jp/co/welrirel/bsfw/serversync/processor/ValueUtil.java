/*
 * Static helpers for server values. They parse ISO dates through ServerConfig's shared GMT format,
 * check for lowercase hex strings of an exact length, and accept URIs only with an http or https
 * scheme.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.net.Uri;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

import jp.co.welrirel.bsfw.serversync.ServerConfig;

public class ValueUtil {
    
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";

    public static Date parseDate(String dateStr) throws ParseException {
        // This sets the zone on the shared static format, which RecommendProcessor also uses.
        // DateFormat.parse(String) throws ParseException when no date can be read at the start.
        ServerConfig.ISO_DATE_FORMAT.setTimeZone( ServerConfig.TIMEZONE_GMT );
        return ServerConfig.ISO_DATE_FORMAT.parse( dateStr );
    }

    public static boolean isHexOfLength(int len, String value) {
        boolean result = false;
        if(len >= 0 && value != null) {
            // The class admits a to f and 0 to 9 only, and matches() needs the whole string.
            // Example: len 4 accepts "0a9f" but rejects "0A9F" and "0a9".
            Pattern ptn = Pattern.compile("[[a-f][0-9]]{"+len+"}");
            result = ptn.matcher(value).matches();
        }
        return result;
    }

    public static Uri parseHttpUri(String strUrl) {
        Uri uri = null;
        try {
            uri = Uri.parse(strUrl);

            if ( !SCHEME_HTTP.equals(uri.getScheme()) && !SCHEME_HTTPS.equals(uri.getScheme())) {
                uri = null;
            }
        } catch (Exception e) {
            uri = null;
            e.printStackTrace();
        }
        return uri;
    }

}
