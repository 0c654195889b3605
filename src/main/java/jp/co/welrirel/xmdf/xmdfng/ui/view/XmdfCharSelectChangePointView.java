package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.co.welrirel.xmdf.xmdfng.listener.ErrorListener;

/**
 * One drag handle of a text selection. The change mode says which end it moves, and errors are
 * reported to the listener.
 */
public class XmdfCharSelectChangePointView extends ImageView {
    /**
     * 0 means no end is set. The owning view assigns its start or end mode.
     */
    int changeMode = 0;
    ErrorListener changePointListener = null;

    private View.OnTouchListener touchListener = new CharSelectTouchListener(this);

    /**
     * @param context
     *            a context
     */
    public XmdfCharSelectChangePointView(Context context) {
        super(context);
        setupTouch();
    }

    /**
     * Constructor
     *
     * @param context
     *            a context
     * @param attrs
     *            AttributeSet
     */
    public XmdfCharSelectChangePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouch();
    }

    /**
     * Constructor
     *
     * @param context
     *            a context
     * @param attrs
     *            AttributeSet
     * @param defStyle
     *            the style
     */
    public XmdfCharSelectChangePointView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setupTouch();
    }

    /**
     * Set up touch listener.
     */
    private void setupTouch() {
        this.setOnTouchListener(touchListener);
    }

    /**
     * Setting change point mode.
     *
     * @param changeMode
     *            change point mode
     */
    public void setChangeMode(int changeMode) {
        this.changeMode = changeMode;
    }

    /**
     * Setting change char select point error listener.
     *
     * @param listener
     *            Exception listener
     */
    public void setCharSelectChangePointListener(ErrorListener listener) {
        this.changePointListener = listener;
    }
}
