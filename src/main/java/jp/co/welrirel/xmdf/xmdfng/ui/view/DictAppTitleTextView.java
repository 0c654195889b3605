/*
 * Displays a one-line, end-ellipsized, vertically centred title on a fixed background, with a left
 * padding scaled from a base of 32 that is applied once, either by the one-argument constructor or
 * on the first changed layout. setLayoutParamsHeight pins the height and derives the text size
 * from it. drawToCanvas copies the view into another canvas through its drawing cache, but only
 * while the actual height matches the pinned one. Changed bounds are reported to an optional
 * listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.welrirel.android.xmdf.FontInfoManager;

/**
 * A single-line title TextView that can draw itself onto another canvas.
 */
public class DictAppTitleTextView extends TextView {
   
    private static final int TITLE_PADDING_LEFT = 32;
    private boolean paddingApplied = false;
   
    /**
     * WRAP_CONTENT here means no pinned height; any other value must equal getHeight() before
     * drawToCanvas will draw.
     */
    private int fixedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private BoundsChangeListener layoutChangeListener;

    public DictAppTitleTextView(Context context) {
        super(context);
        configureView();
        applyPadding();
    }

    public DictAppTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView();
    }

    public DictAppTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView();
    }

    private void configureView() {
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(jp.co.welrirel.util.DrawableIds.DICT_TITLE_BACKGROUND);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * The flag makes this run at most once per view. Params are created only when none exist,
     * using FILL_PARENT width and the pinned height; setPadding sets top, right and bottom to 0.
     */
    private void applyPadding() {
        if (!paddingApplied) {
            paddingApplied = true;
            if (getLayoutParams() == null) {
                setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, fixedHeight));
            }
            setPadding((int)FontInfoManager.getSizeFromBaseFontSize(getContext(), TITLE_PADDING_LEFT), 0, 0, 0);
        }
    }
    /**
     * Draws this view onto the given canvas. Nothing is drawn while the view
     * has no size or its height differs from the fixed height set.
     */
    public boolean drawToCanvas(Canvas canvas) {
        boolean consumed = true;
        // && binds tighter than ||, so a height mismatch only blocks drawing when a height is
        // pinned; for example, fixedHeight 60 with getHeight() 58 returns false.
        if (getWidth() == 0 || getHeight() == 0 || fixedHeight != ViewGroup.LayoutParams.WRAP_CONTENT && fixedHeight != getHeight()) {
            consumed = false;
        } else {
            setDrawingCacheEnabled(true);
            setWillNotCacheDrawing(false);
            Bitmap bitmap = getDrawingCache();
            if (bitmap != null) {
                Paint paint = new Paint();
                // Drawn at the canvas origin, not at this view's position.
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
            setDrawingCacheEnabled(false);
        }
        return consumed;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Views built by the two- and three-argument constructors get their padding here on
            // the first changed layout.
            if (!paddingApplied) {
                applyPadding();
            }
            if (changed && layoutChangeListener != null) {
                layoutChangeListener.onBoundsChanged(l, t, r, b);
            }
        }
    }

    /**
     * Sets layout params height.
     */
    public void setLayoutParamsHeight(int height) {
        // Stored even when no params exist yet; applyPadding then uses it as the height of the
        // params it creates.
        fixedHeight = height;
        if (getLayoutParams() != null) {
            getLayoutParams().height = height;
            setLayoutParams(getLayoutParams());
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX and integer arithmetic gives height*32/60
            // pixels, so 60 gives 32 and 45 gives 24.
            setTextSize(0, height * 32 / 60);
        }
    }

    public void setOnLayoutChangeListener(BoundsChangeListener listener) {
        layoutChangeListener = listener;
    }
}
