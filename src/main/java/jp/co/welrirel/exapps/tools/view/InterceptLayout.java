/*
 * A LinearLayout whose touch interception can be handed to a plugged-in listener. With one set,
 * only its answer decides whether this layout takes touch events from its children; with none, the
 * usual LinearLayout rule applies.
 */
package jp.co.welrirel.exapps.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptLayout extends LinearLayout {
    InterceptTouchListener interceptListener = null;

    public InterceptLayout(Context context) {
        super(context);
    }

    public InterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptListener == null) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // The event is not passed on, so the listener can only decide from its own state.
            return interceptListener.shouldIntercept();
        }
    }

    public void setInterceptTouchListener(InterceptTouchListener listener) {
        interceptListener = listener;
    }
}
