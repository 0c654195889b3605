/*
 * Builds a dictionary editing strip of four status icons and a text box inside a FrameLayout, with
 * sizes and margins scaled from base values through FontInfoManager. setViewMode switches between
 * the inflated strip, a second copy of the same layout where only the transparent text box shows,
 * and a state that hides both. setSearchInfo stores an entry and picks each icon's on or off
 * drawable from its flags. drawWithSearchInfo shows another entry's icons for one bitmap snapshot
 * and then restores the stored entry's icons. Icon drawables are cleared by releaseIcons at once
 * when the view has no parent, otherwise on detach.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.welrirel.android.xmdf.FontInfoManager;

/**
 * Palette window editing view.
 */
/**
 * Manages the editing area for the dictionary palette window.
 * Holds normal and overlapped modes, 4 icons of normal mode, an EditText.
 */
public class DictAppEditAreaView extends FrameLayout {

    /**Normal mode*/
    public static final int MODE_NORMAL = 0;
    /**Secondary mode*/
    public static final int MODE_SECONDARY = 1;
    /**Hidden mode*/
    public static final int MODE_HIDDEN = 2;

    /** size of icons displayed in edit area*/
    private static final int ICON_SIZE = 40;

    /** Layout id for Edit Area Layout*/
    private static final int EDIT_AREA = jp.co.welrirel.util.LayoutIds.EDIT_AREA;

    /** View id for the word search text box of palette layout*/
    private static final int EDIT_TEXT = jp.co.welrirel.util.ViewIds.EDIT_TEXT;
    /** View id for first image of palette layout*/
    private static final int ICON_FIRST = jp.co.welrirel.util.ViewIds.ICON_FIRST;
    /** View id for second image of palette layout*/
    private static final int ICON_SECOND = jp.co.welrirel.util.ViewIds.ICON_SECOND;
    /** View id for third image of palette layout*/
    private static final int ICON_THIRD = jp.co.welrirel.util.ViewIds.ICON_THIRD;
    /** View id for fourth image of palette layout*/
    private static final int ICON_FOURTH = jp.co.welrirel.util.ViewIds.ICON_FOURTH;

    /** Drawable resource id for first icons on state */
    private static final int RES_ICON_FIRST_ON = jp.co.welrirel.util.DrawableIds.DICT_ICON_FIRST_ON;

    /** Drawable resource id for first icons off state */
    private static final int RES_ICON_FIRST_OFF = jp.co.welrirel.util.DrawableIds.DICT_ICON_FIRST_OFF;

    /** Drawable resource id for second icons off state */
    private static final int RES_ICON_SECOND_OFF = jp.co.welrirel.util.DrawableIds.DICT_ICON_SECOND_OFF;

    /** Drawable resource id for second icons on state */
    private static final int RES_ICON_SECOND_ON = jp.co.welrirel.util.DrawableIds.DICT_ICON_SECOND_ON;

    /** Drawable resource id for third icons off state */
    private static final int RES_ICON_THIRD_OFF = jp.co.welrirel.util.DrawableIds.DICT_ICON_THIRD_OFF;

    /** Drawable resource id for third icons on state */
    private static final int RES_ICON_THIRD_ON = jp.co.welrirel.util.DrawableIds.DICT_ICON_THIRD_ON;

    /** Drawable resource id for fourth icons off state */
    private static final int RES_ICON_FOURTH_OFF = jp.co.welrirel.util.DrawableIds.DICT_ICON_FOURTH_OFF;

    /** Drawable resource id for fourth icons on state */
    private static final int RES_ICON_FOURTH_ON = jp.co.welrirel.util.DrawableIds.DICT_ICON_FOURTH_ON;

    // Info: Margin values
    /** LayoutParams margin for regular */
    private static final int MARGIN_LARGE = 16;
    /** LayoutParams margin for small */
    private static final int MARGIN_SMALL = 6;

    /**Id of current icon resource in use*/
    private int currentIconRes;
    /** Current display mode */
    private int viewMode = MODE_NORMAL;

    /**
     * Strip inflated by initViews; while its width or height is 0, both draw methods return false
     * without drawing.
     */
    private View normalView;
    private EditText editText;
    /**
     * Text box of the second layout; stays null until the first switch into MODE_SECONDARY.
     */
    private EditText paletteEditText;
    private ImageView iconFirst;
    private ImageView iconSecond;
    private ImageView iconThird;
    private ImageView iconFourth;
    /**
     * One params object is set on the first icon of both layouts, so changing its size or margin
     * changes both.
     */
    private LinearLayout.LayoutParams firstIconParams;
    /**
     * Shared by the second, third and fourth icons of both layouts.
     */
    private LinearLayout.LayoutParams otherIconParams;
    /**
     * The normal EditText's own params object, also set on paletteEditText so both text boxes get
     * the same margins.
     */
    private LinearLayout.LayoutParams editParams;

    /** Size for icon, */
    private int iconSize = ICON_SIZE;

    /**SearchInfo for display*/
    private DictEntry searchInfo;

    /**Release icons when detached from the window*/
    private boolean iconsDetachPending = false;

    /**
     * Notified from onLayout only when the bounds changed.
     */
    private BoundsChangeListener layoutChangeListener;

    /**
     * Params are created before initViews, because initViews writes the scaled sizes into them and
     * assigns them to the icons.
     */
    public DictAppEditAreaView(Context context) {
        super(context);
        firstIconParams = new EditAreaLayoutParams(this, ICON_SIZE, ICON_SIZE);
        otherIconParams = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
        initViews();
    }

    public DictAppEditAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        firstIconParams = new EditAreaLayoutParams(this, ICON_SIZE, ICON_SIZE);
        otherIconParams = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
        initViews();
    }

    public DictAppEditAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        firstIconParams = new EditAreaLayoutParams(this, ICON_SIZE, ICON_SIZE);
        otherIconParams = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
        initViews();
    }

    private void initViews() {
        // Inflated with a null root, so the layout's root layout_* attributes are not applied; the
        // view gets default FrameLayout params when added.
        normalView = LayoutInflater.from(getContext()).inflate(EDIT_AREA, null);
        addView(normalView);
        // findViewById searches this view's children, so the lookups only work after normalView
        // has been added.
        editText = (EditText)findViewById(EDIT_TEXT);
        iconFirst = (ImageView)findViewById(ICON_FIRST);
        iconSecond = (ImageView)findViewById(ICON_SECOND);
        iconThird = (ImageView)findViewById(ICON_THIRD);
        iconFourth = (ImageView)findViewById(ICON_FOURTH);
        // Info: Margin values
        iconSize = (int)FontInfoManager.getSizeFromBaseFontSize(getContext(), ICON_SIZE);
        // Width and height use iconSize, the base ICON_SIZE of 40 converted by FontInfoManager;
        // the first icon also gets the scaled MARGIN_LARGE on its left.
        firstIconParams.width = iconSize;
        firstIconParams.height = iconSize;
        firstIconParams.leftMargin = (int)FontInfoManager.getSizeFromBaseFontSize(getContext(), MARGIN_LARGE);

        otherIconParams.width = iconSize;
        otherIconParams.height = iconSize;

        // Precondition: the EditText's parent in the layout must be a LinearLayout, or this cast
        // throws ClassCastException.
        editParams = (LinearLayout.LayoutParams)editText.getLayoutParams();
        editParams.leftMargin = (int)FontInfoManager.getSizeFromBaseFontSize(getContext(), MARGIN_SMALL);
        editParams.rightMargin = (int)FontInfoManager.getSizeFromBaseFontSize(getContext(), MARGIN_LARGE);

        iconFirst.setLayoutParams(firstIconParams);
        iconSecond.setLayoutParams(otherIconParams);
        iconThird.setLayoutParams(otherIconParams);
        iconFourth.setLayoutParams(otherIconParams);
        editText.setLayoutParams(editParams);
    }

    /**
     * While the view still has a parent, the drawables are not cleared here; the flag defers the
     * clearing to onDetachedFromWindow.
     */
    public void releaseIcons() {
        if (getParent() == null) {
            iconFirst.setImageDrawable(null);
            iconSecond.setImageDrawable(null);
            iconThird.setImageDrawable(null);
            iconFourth.setImageDrawable(null);
        } else {
            iconsDetachPending = true;
        }
    }

    /**
     * Snapshots the strip through its drawing cache and draws it at the top-left of its global
     * visible rectangle; disabling the cache afterwards drops the bitmap. Returns true even when
     * getDrawingCache gave null and nothing was drawn.
     */
    public boolean drawToCanvas(Canvas canvas) {
        boolean consumed = true;
        if (normalView.getWidth() == 0 || normalView.getHeight() == 0) {
            consumed = false;
        } else {
            normalView.setDrawingCacheEnabled(true);
            normalView.setWillNotCacheDrawing(false);
            Bitmap bitmap = normalView.getDrawingCache();
            if (bitmap != null) {
                Rect rect = new Rect();
                normalView.getGlobalVisibleRect(rect);
                Paint paint = new Paint();
                canvas.drawBitmap(bitmap, rect.left, rect.top, paint);
            }
            normalView.setDrawingCacheEnabled(false);
        }
        return consumed;
    }

    /**
     * Requires a non-null info, since its bounds give the y position; x is always 0. The icons
     * show info's flags only for the snapshot and are then reset from searchInfo; if searchInfo is
     * null, updateIcons does nothing and info's icons stay visible.
     */
    public boolean drawWithSearchInfo(Canvas canvas, DictEntry info) {
        boolean consumed = true;
        if (normalView.getWidth() == 0 || normalView.getHeight() == 0) {
            consumed = false;
        } else {
            updateIcons(info);

            normalView.setDrawingCacheEnabled(true);
            normalView.setWillNotCacheDrawing(false);
            Bitmap bitmap = normalView.getDrawingCache();
            if (bitmap != null) {
                Paint paint = new Paint();
                canvas.drawBitmap(bitmap, 0.0f, info.getBounds().top, paint);
            }
            normalView.setDrawingCacheEnabled(false);

            updateIcons(searchInfo);
        }
        return consumed;
    }

    /**
     * Gets active EditText view for current view mode.
     */
    public EditText getActiveEditText() {
        // MODE_HIDDEN and any unknown mode fall through to default and return the normal text box.
        switch (viewMode) {
            case MODE_NORMAL:
            default:
                return editText;
            case MODE_SECONDARY:
                return paletteEditText;
        }
    }

    /**
     * Hides every context menu item except the input method switch.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // Items are hidden rather than removed, so the index loop over menu.size() stays valid.
        for (int i = 0; i < menu.size(); ++i) {
            if (menu.getItem(i).getItemId() != android.R.id.switchInputMethod) {
                menu.getItem(i).setVisible(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the icons only if releaseIcons was called while the view was attached.
        if (iconsDetachPending) {
            iconFirst.setImageDrawable(null);
            iconSecond.setImageDrawable(null);
            iconThird.setImageDrawable(null);
            iconFourth.setImageDrawable(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs before super.onLayout, so the children are positioned after the text size
        // adjustment.
        FontInfoManager.setTexSizeFit(editText);
        super.onLayout(changed, l, t, r, b);
        if (changed && layoutChangeListener != null) {
            layoutChangeListener.onBoundsChanged(l, t, r, b);
        }
    }

    /**
     * Attaches event listener on layout change.
     */
    public void setOnLayoutChangeListener(BoundsChangeListener listener) {
        layoutChangeListener = listener;
    }

    /**
     * The stored entry is what drawWithSearchInfo restores after a snapshot; a null entry leaves
     * the current icons unchanged.
     */
    public void setSearchInfo(DictEntry info) {
        searchInfo = info;
        updateIcons(searchInfo);
    }

    /**
     * Changes view mode
     *
     * @param mode same as view mode.
     */
    public void setViewMode(int mode) {
        // Calling with the current mode does nothing, so a repeated call never inflates a second
        // palette layout.
        if (viewMode != mode) {
            viewMode = mode;
            switch (viewMode) {
                case MODE_NORMAL:
                    normalView.setVisibility(View.VISIBLE);
                    if (paletteEditText != null) {
                        paletteEditText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MODE_SECONDARY:
                    // The secondary layout is built only on the first switch into secondary mode;
                    // every switch into it hides the normal view and shows the palette text box.
                    if (paletteEditText == null) {
                        // The second layout is the same inflated strip with its icons made
                        // invisible but still occupying space with the shared params, so its text
                        // box sits where the normal one does.
                        View layout = LayoutInflater.from(getContext()).inflate(EDIT_AREA, null);
                        layout.findViewById(ICON_FIRST)
                            .setVisibility(View.INVISIBLE);
                        layout.findViewById(ICON_SECOND)
                            .setVisibility(View.INVISIBLE);
                        layout.findViewById(ICON_THIRD)
                            .setVisibility(View.INVISIBLE);
                        layout.findViewById(ICON_FOURTH)
                            .setVisibility(View.INVISIBLE);
                        // Colour 0 is fully transparent ARGB, so the normal strip's area shows
                        // through behind this layout.
                        layout.setBackgroundColor(0);
                        layout.findViewById(ICON_FIRST)
                            .setLayoutParams(firstIconParams);
                        layout.findViewById(ICON_SECOND)
                            .setLayoutParams(otherIconParams);
                        layout.findViewById(ICON_THIRD)
                            .setLayoutParams(otherIconParams);
                        layout.findViewById(ICON_FOURTH)
                            .setLayoutParams(otherIconParams);

                        paletteEditText = (EditText)layout.findViewById(EDIT_TEXT);
                        paletteEditText.setBackgroundColor(Color.TRANSPARENT);
                        paletteEditText.setLayoutParams(editParams);

                        // Added after normalView, so it is drawn above it.
                        addView(layout);
                    }
                    normalView.setVisibility(View.INVISIBLE);
                    paletteEditText.setVisibility(View.VISIBLE);
                    break;
                case MODE_HIDDEN:
                    // In MODE_HIDDEN getActiveEditText still returns the normal text box, though
                    // it is invisible.
                    normalView.setVisibility(View.INVISIBLE);
                    if (paletteEditText != null) {
                        paletteEditText.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * The first icon is inverted: flag1 true selects the OFF drawable, while for the others a true
     * flag (flag8, flag2, flag4) selects ON. Afterwards each icon's current params are resized to
     * the scaled 40; shared params objects are simply written several times. A null entry changes
     * nothing.
     */
    private void updateIcons(DictEntry info) {
        if (info != null) {
            currentIconRes = info.isFlag1() ? RES_ICON_FIRST_OFF : RES_ICON_FIRST_ON;
            iconFirst.setImageDrawable(getContext().getResources().getDrawable(currentIconRes));

            currentIconRes = info.isFlag8() ? RES_ICON_SECOND_ON : RES_ICON_SECOND_OFF;
            iconSecond.setImageDrawable(getContext().getResources().getDrawable(currentIconRes));

            currentIconRes = info.isFlag2() ? RES_ICON_THIRD_ON : RES_ICON_THIRD_OFF;
            iconThird.setImageDrawable(getContext().getResources().getDrawable(currentIconRes));

            currentIconRes = info.isFlag4() ? RES_ICON_FOURTH_ON : RES_ICON_FOURTH_OFF;
            iconFourth.setImageDrawable(getContext().getResources().getDrawable(currentIconRes));

            // Recomputed on each update instead of reusing iconSize.
            int dimension = (int)FontInfoManager.getSizeFromBaseFontSize(getContext(), ICON_SIZE);
            ViewGroup.LayoutParams iconParams = iconFirst.getLayoutParams();
            iconParams.height = dimension;
            iconParams.width = dimension;

            iconFirst.setLayoutParams(iconParams);
            iconParams = iconSecond.getLayoutParams();

            iconParams.height = dimension;
            iconParams.width = dimension;

            iconSecond.setLayoutParams(iconParams);
            iconParams = iconThird.getLayoutParams();

            iconParams.height = dimension;
            iconParams.width = dimension;

            iconThird.setLayoutParams(iconParams);
            iconParams = iconFourth.getLayoutParams();

            iconParams.height = dimension;
            iconParams.width = dimension;
            iconFourth.setLayoutParams(iconParams);
        }
    }
}
