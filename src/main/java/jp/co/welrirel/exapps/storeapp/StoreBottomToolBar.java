package jp.co.welrirel.exapps.storeapp;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.welrirel.appparts.bottomtoolbar.BottomToolBar;

public class StoreBottomToolBar extends BottomToolBar {

    /**
     * pickup an BottomToolBar custom view.
     * 
     * @param context
     *            : context
     */
    public StoreBottomToolBar(Context context) {
        super(context);
    }

    /**
     * @param context
     *            : context
     * @param attrs
     *            attr
     */
    public StoreBottomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     *            : context
     * @param attrs
     *            attr
     * @param defStyle
     *            defStyle
     */
    public StoreBottomToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
