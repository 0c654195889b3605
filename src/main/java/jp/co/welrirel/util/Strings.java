package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class Strings {

    private Strings() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int account_id_prefix = R.string.account_id_prefix;
    public static final int account_id_title = R.string.account_id_title;
    public static final int account_not_registered = R.string.account_not_registered;
    public static final int bold_summary = R.string.bold_summary;
    public static final int cancel = R.string.cancel;
    public static final int columns_display_summary = R.string.columns_display_summary;
    public static final int contents_folder_dialog_title = R.string.contents_folder_dialog_title;
    public static final int delivery_summary = R.string.delivery_summary;
    public static final int error_title = R.string.error_title;
    public static final int ok = R.string.ok;
    public static final int setting_failed_message = R.string.setting_failed_message;
    public static final int storage_full_message = R.string.storage_full_message;
}
