package jp.co.welrirel.appparts.commonbutton;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Stack;

import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;

/**
 * Title bar with a return button at the left, a centered title and an optional right view; the
 * title is shifted in onLayout so it centers on the screen, not on the space left between the side
 * views.
 */
public class CommonButton extends LinearLayout {

    private static final int DEFAULT_BAR_WIDTH = 600;
    private static final int DEFAULT_BUTTON_BACKGROUND = DrawableIds.defaultReturnButtonBackground;
    private static final int DEFAULT_BAR_BACKGROUND = DrawableIds.defaultBarBackground;
    private static final int DEFAULT_TEXT_SIZE = 32;
    private static final int UNSET = -1;

    /**
     * Creates a CommonButton instance.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public CommonButton(Context context) {
        this(context, null);
    }

    /**
     * Creates a CommonButton instance.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public CommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Creates a CommonButton instance.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied.
     */
    public CommonButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The fourth argument is the default style resource and the third is 0, so defStyle here
        // is a style resource, not a theme attribute.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                CodeTables.commonButtonAttrs, 0, defStyle);
        // UNSET (-1) is also the int value of opaque white, so an absent color still paints the
        // text white.
        int textColor = ta.getColor(CodeTables.commonButtonTextColor, UNSET);
        // A dimension attribute is read in pixels; the 32 default is raw pixels, not
        // density-scaled.
        int textSize = ta.getDimensionPixelOffset(CodeTables.commonButtonTextSize, DEFAULT_TEXT_SIZE);

        int return_button_background = ta.getResourceId(CodeTables.commonButtonReturnBackground, DEFAULT_BUTTON_BACKGROUND);
        int bar_background = ta.getResourceId(CodeTables.commonButtonBackground, DEFAULT_BAR_BACKGROUND);
        CharSequence text = ta.getText(CodeTables.commonButtonText);
        int id = ta.getInteger(CodeTables.commonButtonReturnId, 0);
        // These defaults are raw pixels and feed both the layout params and computeTextOffset, so
        // they must match what is actually laid out.
        returnButtonWidth = ta.getDimensionPixelOffset(CodeTables.commonButtonReturnWidth, 80);
        rightViewWidth = ta.getDimensionPixelOffset(CodeTables.commonButtonRightViewWidth, 120);
        buttonLeftMargin = ta.getDimensionPixelOffset(CodeTables.commonButtonReturnLeftMargin, 8);
        textMargin = ta.getDimensionPixelOffset(CodeTables.commonButtonTextMargin, 16);
        rightViewMargin = ta.getDimensionPixelOffset(CodeTables.commonButtonRightViewMargin, 4);
        barHeight = ta.getDimensionPixelOffset(CodeTables.commonButtonHeight, 60);

        // Recycle only after every attribute is read; the TypedArray cannot be used afterwards.
        ta.recycle();

        backStack = new Stack();

        setOrientation(LinearLayout.HORIZONTAL);
        // This replaces any layout params taken from XML, so a parent that is not a LinearLayout
        // gets params of this type regardless.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, barHeight));
        setBackgroundResource(bar_background);
        setVerticalGravity(Gravity.CENTER);

        returnButton = new Button(getContext());
        returnButton.setBackgroundResource(return_button_background);
        returnButton.setText(ResourceIds.menu_back);
        returnButton.setId(id);

        // The listener only forwards to handleReturnClick so the pop-or-finish logic stays in one
        // place.
        returnButton.setOnClickListener(new ReturnButtonListener(this));

        
        textContainer = new RelativeLayout(getContext());
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        textIndicator = new TextView(getContext());
        textIndicator.setGravity(Gravity.CENTER);
        textIndicator.setSingleLine();
        textIndicator.setEllipsize(TextUtils.TruncateAt.END);
        textIndicator.setFocusable(false);
        // Selected state is what lets a marquee ellipsize run; with END truncation it only keeps
        // the view selected.
        textIndicator.setSelected(true);

        // Runs after textIndicator is created because these setters write straight to it.
        setTextColor(textColor);
        setTextSize(textSize);

        textContainer.addView(textIndicator, new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textContainer.setOnClickListener(new TextIndicatorClickListener(this));

        
        // Empty text is skipped so the view keeps whatever default it has.
        if (text != null && !"".equals(text)) {
            setTextIndicator(text);
        }

        LinearLayout.LayoutParams returnParams =
            new LinearLayout.LayoutParams(returnButtonWidth, LayoutParams.FILL_PARENT);
        returnParams.leftMargin = buttonLeftMargin;
        addView(returnButton, returnParams);
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Weight 1 lets the title area take all width left after the fixed-width return button and
        // right view.
        params.weight = 1f;
        params.leftMargin = textMargin;
        params.rightMargin = textMargin;
        
        addView(textContainer, params);
    }

    /**
     * Calculate the offset from the center to the screen center.
     * 
     */
    private int computeTextOffset() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // If no window service is returned, screenWidth keeps its last value, first
            // DEFAULT_BAR_WIDTH.
            screenWidth = metrics.widthPixels;
        }
        int rightMargin = 0;
        if (rightViewAdded) {
            rightMargin = rightViewMargin;
            int offset =
                (screenWidth - textIndicator.getWidth()) / 2 - returnButtonWidth - buttonLeftMargin - rightMargin;
            // With a right view, offset also becomes 0 when centering would overlap the right
            // view.
            int boundary = (screenWidth - textIndicator.getWidth()) / 2 - rightViewWidth - rightMargin;
            if (offset < 0 || boundary < 0) {
                offset = 0;
            }
            return offset;
        } else {
            rightMargin = textMargin;
            int offset =
                (screenWidth - textIndicator.getWidth()) / 2 - returnButtonWidth - buttonLeftMargin - rightMargin;
            return (offset < 0) ? 0 : offset;
        }
    }
    
    /**
     * Internal implementation of onClick() for return button listener.
     */
    final void handleReturnClick() {
        if (returnListener != null) {
            Bundle state = backStack.empty() ? null : (Bundle) backStack.pop();
            returnListener.onReturnClick(state);
        } else {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Obtain the text of text indicator.
     * 
     * @return text indicator's text
     */
    public CharSequence getText() {
        return textIndicator.getText();
    }

    /**
     * Add object status to stack
     * 
     * @param state : object status
     */
    public void pushState(Bundle state) {
        backStack.push(state);
    }

    /**
     * Obtain the font color of text indicator.
     * 
     * @return font color
     */
    public int getTextColor() {
        return textIndicator.getCurrentTextColor();
    }

    /**
     * Obtain the font size of text indicator.
     * 
     * @return font size
     */
    public float getTextSize() {
        return textIndicator.getTextSize();
    }

    public int getButtonBarHeight(){
        return getLayoutParams().height;
    }

    /**
     * Remove object status from stack
     * 
     * @return : object status
     */
    public Bundle popState() {
        return (Bundle) backStack.pop();
    }

    /**
     * Clear all status-saved-stack.
     */
    public void clearStack() {
        backStack.clear();
    }

    /**
     * The live stack is returned, so callers' changes affect later return clicks.
     */
    public Stack getStack(){
        return backStack;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The offset is applied to the unshifted left edge of the container, so each pass starts
        // again from the unshifted position and the shift does not add up.
        super.onLayout(changed, l, t, r, b);
        int offset = computeTextOffset();
        int left = textContainer.getPaddingLeft() + offset;
        textIndicator.layout(
                left,
                textIndicator.getTop(),
                left + textIndicator.getWidth(),
                textIndicator.getBottom()
        );
    }

    public void setButtonBarHeight(int height){
        // Changes the params in place without requesting a layout, so the new height shows only on
        // the next layout pass.
        getLayoutParams().height = height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        returnButton.setFocusable(focusable);
        textIndicator.setFocusable(focusable);
    }

    /**
     * Register the listener of return button.
     * 
     * @param l : listener class
     */
    public void setOnReturnClickListener(OnReturnClickListener l) {
        returnListener = l;
    }

    /**
     * Register the listener of text indicator.
     * 
     * @param l : listener class
     */
    public void setOnTextIndicatorClickListener(OnTextIndicatorClickListener l) {
        textIndicatorListener = l;
    }

    /**
     * Set enables-disables of the return-button.
     * 
     * @param enabled : Enables-disables designation (true: Enable / false:Disable)
     */
    public void setReturnEnabled(boolean enabled) {
        returnButton.setEnabled(enabled);
    }

    /**
     * Set right view.
     * 
     * @param view : right view
     */
    public void setRightView(View view) {
        // Only one right view is allowed because rightViewAdded switches the offset arithmetic to
        // a single right-view width.
        if (rightViewAdded) {
            throw new java.lang.IllegalArgumentException("Right view has been already added in the bar.");
        }
        rightViewAdded = true;
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.weight = 1;
        params.leftMargin = rightViewMargin;
        params.rightMargin = rightViewMargin;
        // The title margins change from textMargin to rightViewMargin, matching the rightMargin
        // used in computeTextOffset.
        textContainer.setLayoutParams(params);
        addView(view, new LinearLayout.LayoutParams(rightViewWidth, LayoutParams.FILL_PARENT));
    }

    /**
     * Set the font color of text indicator.
     * 
     * @param color : font color 
     */
    public void setTextColor(int color) {
        textIndicator.setTextColor(color);
    }

    /**
     * Set the text of text indicator.
     * 
     * @param text : text indicate text 
     */
    public void setTextIndicator(CharSequence text) {
        textIndicator.setText(text);
    }

    /**
     * Set the size of text indicator.
     * 
     * @param size : text indicate size 
     */
    public void setTextSize(float size) {
        // Sizes are taken in pixels, matching the pixel value read in the constructor.
        textIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public Button returnButton;

    /** View for text indication */
    private TextView textIndicator;

    /**
     * Package-private so TextIndicatorClickListener can read it; null means title clicks do
     * nothing.
     */
    OnTextIndicatorClickListener textIndicatorListener;

    private OnReturnClickListener returnListener;

    /** Pile for status-save */
    private Stack backStack;


    /**
     * Container for title view
     */
    private RelativeLayout textContainer;

    private boolean rightViewAdded = false;
    private int screenWidth = DEFAULT_BAR_WIDTH;
    private int returnButtonWidth;
    private int rightViewWidth;
    private int buttonLeftMargin;
    private int textMargin;
    private int rightViewMargin;
    private int barHeight;
}
