/*
 * A LinearLayout that adds only a single-argument constructor and no behaviour of its own.
 */
package jp.co.welrirel.exapps.tools.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 設定画面の本体を包むレイアウト
 */
public class SettingsLayout extends LinearLayout {

    public SettingsLayout(Context context) {
        super(context);
    }
}
