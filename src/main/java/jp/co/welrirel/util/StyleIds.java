package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class StyleIds {

    private StyleIds() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int DIALOG_WINDOW_ANIMATION = R.style.DIALOG_WINDOW_ANIMATION;
    public static final int optionMenuText = R.style.optionMenuText;
    public static final int optionMenuTitle = R.style.optionMenuTitle;
    public static final int option_menu_style = R.style.option_menu_style;
}
