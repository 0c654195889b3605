package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class ArrayIds {

    private ArrayIds() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int l = R.array.l;
    public static final int server_time_list = R.array.server_time_list;
    public static final int user_agent_escape_chars = R.array.user_agent_escape_chars;
}
