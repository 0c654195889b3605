package jp.co.welrirel.appparts.commonbutton;

/**
 * Listener interface of text indicator.
 */
public interface OnTextIndicatorClickListener {

    void onTextIndicatorClick();

}
