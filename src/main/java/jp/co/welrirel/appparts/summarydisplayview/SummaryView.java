/*
 * Shows a bordered block of text cells described by a SummaryStyle. Each SummaryItem becomes a
 * TextView; the TextViews are grouped into horizontal rows stacked in a vertical LinearLayout,
 * optionally inside a ScrollView, with optional divider lines between rows. A style passed to the
 * constructor or to setStyle is checked, then resetViews rebuilds the containers and background
 * and populateRows fills the rows. The border is painted either through padding over a
 * border-colored frame or by a drawn bitmap, which is redrawn in onSizeChanged. The setters by id
 * update both the stored SummaryItem and the live TextView found by that id, so a later rebuild
 * keeps the changes.
 */
package jp.co.welrirel.appparts.summarydisplayview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.welrirel.util.CodeTables;

/**
 * Summary display view.
 */
public class SummaryView extends FrameLayout {

    /**
     * <p>
     * Constant value in substance of summary display API.
     * </p>
     */
    public static final int DEFAULT_ID = 0x7f860001;

    /**
     * <p>
     * Mode of divide line for vertical direction between rows (none).
     * </p>
     */
    public static final byte DIVIDER_NONE = 0;

    /**
     * <p>
     * Mode of divide line for vertical direction between rows (thin).
     * </p>
     */
    public static final byte DIVIDER_THIN = 1;

    private static final byte DEFAULT_TEXT_SIZE = 15;

    /**
     * Constructor
     * 
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public SummaryView(Context context, AttributeSet attrs, int defStyle){

        super(context, attrs, defStyle);

        // This constructor builds a SummaryStyle from XML attributes but no rows, because its
        // items stay null until setStyle is called.
        scrollView = null;
        contentLayout = null;
        style = null;
        useBitmapBackground = false;

        TypedArray ta = context.obtainStyledAttributes(attrs, CodeTables.summaryViewAttrs, defStyle, 0);

        /* TypedArray */
        style = new SummaryStyle();
        style.width = ta.getDimensionPixelSize(CodeTables.summaryViewWidth, LayoutParams.WRAP_CONTENT);
        style.height = ta.getDimensionPixelSize(CodeTables.summaryViewHeight, LayoutParams.WRAP_CONTENT);
        // The pixel size is cast to byte, so a border wider than 127 px wraps around.
        style.borderWidth = (byte)ta.getDimensionPixelSize(CodeTables.summaryViewBorderWidth, 0);
        style.borderColor = ta.getColor(CodeTables.summaryViewBorderColor, 0);
        style.backgroundColor = ta.getColor(CodeTables.summaryViewColor, 0);
        ta.recycle();

        /* Layout */
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.getLayoutParams();
        // Existing layout params are reused and resized; otherwise new ones are created with the
        // style's size.
        if (lp != null) {
            lp.width = style.width;
            lp.height = style.height;
        }
        else
            lp = new FrameLayout.LayoutParams(style.width, style.height);
        setLayoutParams(lp);

        /* background */

        setPadding(style.borderWidth, style.borderWidth, style.borderWidth, style.borderWidth);
        // Padding of borderWidth on every side leaves the border area free of children. With no
        // border or a zero border color, a plain background color is used; otherwise the bitmap is
        // drawn once the size is known in onSizeChanged.
        if (style.borderWidth <= 0 || style.borderColor == 0) {
            useBitmapBackground = false;
            setBackgroundColor(style.backgroundColor);
        }
        else
            useBitmapBackground = true;
    }

    /**
     * Constructor
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public SummaryView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * 
     * @param context Context
     */
    public SummaryView(Context context){
        // Builds an empty view with no style, so setStyle must be called before any setter by id,
        // since those setters read style.items.
        super(context);
        scrollView = null;
        contentLayout = null;
        style = null;
        useBitmapBackground = false;
    }

    /**
     * Constructor
     * 
     * @param context Context 
     * @param  summaryInfo SummaryStyle
     */
    public SummaryView(Context context, SummaryStyle summaryInfo) {
        super(context);
        scrollView = null;
        contentLayout = null;
        style = null;
        useBitmapBackground = false;

        // A null style, or missing or empty items, leaves the view empty with style still null.
        if (summaryInfo == null || summaryInfo.items == null || summaryInfo.items.length == 0)
            return;

        int numItems = summaryInfo.items.length;
        // Any item whose id is -1, the SummaryItem default, ends construction before anything is
        // built.
        for (int i = 0; i < numItems; i++) {
            if (summaryInfo.items[i].id == -1)
                return;
        }

        useBitmapBackground = shouldUseBitmapBackground(summaryInfo);
        this.style = summaryInfo;
        rebuildViews();
    }

    /**
     * Identifies information search in SummaryItem.
     * 
     * @param  items  SummaryItem array
     * @param  itemID int
     * @return index of the item with the given id, or -1 if not found
     */
    private int findItemIndex(SummaryItem[] items, int itemID) {
        // A linear scan returns the first match, so with duplicate ids only the first item is
        // updated; a null array gives -1.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].id == itemID)
                    return i;
            }
            return -1;
        }
        else
            return -1;
    }

    /**
     * Create TextView.
     * 
     * @param  item SummaryItem
     * @return TextView
     */
    private TextView createTextView(SummaryItem item) {
        TextView v = new TextView(this.getContext());
        // A repeat limit of -1 makes a marquee scroll without end; MARQUEE is the default
        // ellipsize in SummaryItem.
        v.setMarqueeRepeatLimit(-1);
        v.setSingleLine(item.singleLine);
        v.setEllipsize(item.ellipsize);
        // The item id becomes the view id, which the setters later pass to findViewById.
        v.setId(item.id);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.textSize);
        // Zero, which is also the default Color.TRANSPARENT, keeps the TextView's default color
        // instead of making the text invisible.
        if (item.textColor != 0)
            v.setTextColor(item.textColor);
        v.setBackgroundColor(item.backgroundColor);
        // The typeface comes from the shared style; only the style flag is set per item.
        v.setTypeface(style.typeface, item.textStyle);
        v.setText(item.text);
        // A hideWhenEmpty of 0 with empty text starts the view as GONE; a null text also reads
        // back as empty from getText.
        if (item.hideWhenEmpty == 0 && "".equals(v.getText()))
            v.setVisibility(GONE);
        v.setGravity(item.textGravity);

        return v;
    }

    /**
     * Border draw.
     * 
     * @param width  Width of Bitmap
     * @param height Height of Bitmap
     */
    private void drawBitmapBackground(int width, int height) {

        // Every pixel is set one at a time, so the cost grows with width times height.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Pixels within borderWidth of any edge get the border color and the rest get the
        // background. Example: width 100 and borderWidth 2 give right 98, so columns 0, 1, 98 and
        // 99 are border.
        int right = width - style.borderWidth;
        int bottom = height - style.borderWidth;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (x < style.borderWidth || x >= right || y < style.borderWidth || y >= bottom)
                    bitmap.setPixel(x, y, style.borderColor);
                else
                    bitmap.setPixel(x, y, style.backgroundColor);
            }
        }

        Drawable d = (new BitmapDrawable(bitmap)).getCurrent();
        setBackgroundDrawable(d);
    }

    /**
     * View reconstruction.
     */
    private void rebuildViews() {
        // The containers must exist before populateRows runs, because it adds rows into
        // contentLayout.
        resetViews();
        populateRows();
    }

    /**
     * Decides whether to display of the recommendation Bitmap.
     * 
     * @param  summaryInfo SummaryStyle
     * @return if true, Use Bitmap Background. if false, Not use Bitmap Background
     */
    private boolean shouldUseBitmapBackground(SummaryStyle summaryInfo) {
        // A bitmap is used only when there is a visible border and no background color; any
        // nonzero background color falls back to the padding-and-colors approach in
        // createContainers.
        if (summaryInfo.borderWidth > 0 && summaryInfo.borderColor != 0
                && summaryInfo.backgroundColor == 0)
            return true;
        else
            return false;
    }

    /**
     * Reset settings view.
     */
    private void resetViews() {
        // Clearing the background first stops an old bitmap or color from staying when the new
        // style paints none.
        removeAllViews();
        setBackgroundColor(0);
        scrollView = null;
        contentLayout = null;

        createContainers();
        // Before the first layout the size is 0, so the first bitmap is left to onSizeChanged.
        if (useBitmapBackground && getWidth() > 0 && getHeight() > 0)
            drawBitmapBackground(getWidth(), getHeight());
    }

    /**
     * Create ViewGroup(LinearLayout, FrameLayout etc).
     */
    private void createContainers()
    {
        // The outer size comes from the style, and the inner container is smaller by the border on
        // both sides.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = style.width;
            params.height = style.height;
        }
        else
            params = new ViewGroup.LayoutParams(style.width, style.height);

        setLayoutParams(params);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(style.width - style.borderWidth * 2, style.height - style.borderWidth * 2);
        // Non-positive results fall back to FILL_PARENT. Example: WRAP_CONTENT is -2, so with
        // borderWidth 2 the width is -6 and becomes FILL_PARENT, while a width of 200 gives 196.
        if (lp.width <= 0)
        {
            lp.width = LayoutParams.FILL_PARENT;
        }
        if (lp.height <= 0)
        {
            lp.height = LayoutParams.FILL_PARENT;
        }

        setPadding(style.borderWidth, style.borderWidth, style.borderWidth, style.borderWidth);
        // With scrolling on, contentLayout sits inside a ScrollView as its only child.
        if (style.scrollable) {
            scrollView = new ScrollView(getContext());
            addView(scrollView, lp);
        }

        contentLayout = new LinearLayout(getContext());
        // Orientation 1 is vertical, so rows stack from top to bottom.
        contentLayout.setOrientation(1);
        if (scrollView == null)
            addView(contentLayout, lp);
        else
            scrollView.addView(contentLayout);

        // Without the bitmap, the frame's own color shows through the padding as the border, while
        // the inner container paints the background over the rest.
        if (!useBitmapBackground) {
            if (style.borderWidth > 0) {
                if (style.borderColor != 0)
                    setBackgroundColor(style.borderColor);
                else
                    setBackgroundColor(style.backgroundColor);
            }

            if (scrollView != null)
                scrollView.setBackgroundColor(style.backgroundColor);
            else
                contentLayout.setBackgroundColor(style.backgroundColor);

        }
    }

    /**
     * Create the rows of TextViews.
     */
    private void populateRows() {
        // Items are scanned in order; each row is added only when the next row starts, or after
        // the loop ends.
        contentLayout.removeAllViews();
        if (style.items == null)
            return;

        LinearLayout group = null;
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < style.items.length; i++)
        {
            // Null items and ids of 0 or below are skipped and get no view.
            if (style.items[i] == null || style.items[i].id <= 0)
                continue;

            // The first kept item always opens a row even if its newRow is false; later items with
            // newRow false join the current row.
            if (style.items[i].newRow == true || group == null) {
                if (group != null) {
                    contentLayout.addView(group, rowParams);
                    // A divider View follows each row when dividerHeight is positive. setText
                    // relies on this order, treating a non-LinearLayout child right after a row as
                    // that row's divider.
                    if(style.dividerHeight > 0)
                    {
                        View divider = new View(getContext());
                        divider.setBackgroundColor(style.dividerColor);
                        FrameLayout.LayoutParams height = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, style.dividerHeight);
                        contentLayout.addView(divider, (ViewGroup.LayoutParams)height);
                    }
                }
                group = new LinearLayout(getContext());
                // Orientation 0 is horizontal, so the cells in a row sit side by side.
                group.setOrientation(0);
            }

            TextView t = createTextView(style.items[i]);
            if (t != null)
            {
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(style.items[i].width, style.items[i].height);
                // Gravity values 0 and -1 leave the cell's default gravity.
                if (style.items[i].layoutGravity != 0 && style.items[i].layoutGravity != -1)
                    cellParams.gravity = style.items[i].layoutGravity;

                cellParams.setMargins(style.items[i].marginLeft, style.items[i].marginTop, style.items[i].marginRight, style.items[i].marginBottom);
                group.addView(t, cellParams);
            }
        }

        // Adds the last row, which the loop never adds itself, followed by its divider.
        if (group != null)
        {
            contentLayout.addView(group, rowParams);
            if(style.dividerHeight > 0)
            {
                View divider = new View(getContext());
                divider.setBackgroundColor(style.dividerColor);
                LinearLayout.LayoutParams height = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, style.dividerHeight);
                contentLayout.addView(divider, (ViewGroup.LayoutParams)height);
            }
        }
    }

    /**
     * <p>
     * Method of acquisition SummaryStyle object.
     * </p>
     */
    public SummaryStyle getStyle() {
        return style;
    }

    /**
     * <p>
     * Method of setting SummaryStyle object.
     * </p>
     */
    public void setStyle(SummaryStyle summaryInfo) {
        useBitmapBackground = shouldUseBitmapBackground(summaryInfo);
        this.style = summaryInfo;

        // The new style is stored even when it is rejected here; the old views stay until a valid
        // style arrives.
        if (this.style == null || this.style.items == null || this.style.items.length == 0)
            return;

        // Any item whose id is -1 stops the rebuild, as in the constructor.
        for (SummaryItem item : this.style.items)
        {
            if (item.id == -1)
                return;
        }

        resetViews();
        populateRows();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The bitmap matches the view's pixel size, so it is redrawn on every size change; this is
        // also where it is first drawn.
        if (useBitmapBackground && w > 0 && h > 0)
            drawBitmapBackground(w, h);
    }

    /**
     * <p>
     * Method of setting text to TextView.
     * </p>
     */
    public void setText(int id, String text) {
        // The item's stored flag decides: 1 keeps the view shown, and any other value hides it on
        // empty text. An id that is not among the items is passed on with hiding off.
        int index = findItemIndex(style.items, id);
        if (index != -1)
        {
            style.items[index].text = text;
            if (style.items[index].hideWhenEmpty == 1)
                setText(id, text, false);
            else
                setText(id, text, true);

            return;
        }
        setText(id, text, false);
    }

    /**
     * <p>
     * Method of setting text to TextView.
     * </p>
     */
    public void setText(int id, String text, boolean hideWhenEmpty) {
        // A matching item records the text and the flag, converted to its 0/1 form, so a rebuild
        // shows the same state.
        int index = findItemIndex(style.items, id);
        if (index != -1) {
            style.items[index].text = text;
            if (hideWhenEmpty)
                style.items[index].hideWhenEmpty = 0;
            else
                style.items[index].hideWhenEmpty = 1;
        }
        
        // The lookup searches this view's children by id, so an id with no built TextView changes
        // only the stored item.
        TextView controlID = (TextView) findViewById(id);
        if (controlID != null) {
            ViewGroup parent = (ViewGroup) controlID.getParent();
            controlID.setText(text);
            /* hideWhenEmpty */
            if (hideWhenEmpty == true && (text == null || "".equals(text))) {

                // Only a view that was visible triggers the row check.
                if (controlID.getVisibility() != GONE) {
                    controlID.setVisibility(GONE);

                    // Counts the TextViews still shown in the row; when none remain, the row
                    // itself is hidden.
                    int visibleElement = 0;
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if ((parent.getChildAt(i) instanceof TextView) &&
                            parent.getChildAt(i).getVisibility() != GONE) {
                            visibleElement++;
                        }
                    }
                    if (visibleElement <= 0) {
                        // Finds the row among contentLayout's children and hides it, and also
                        // hides the next child when that child is a divider rather than another
                        // row. Past the last child getChildAt returns null, so nothing more is
                        // hidden.
                        for (int i = 0; i < ((ViewGroup) parent.getParent()).getChildCount(); i++) {
                            if (((ViewGroup) parent.getParent()).getChildAt(i) == parent) {
                                parent.setVisibility(GONE);
                                if (((ViewGroup) parent.getParent()).getChildAt(i + 1) instanceof LinearLayout) {
                                    // Nothing
                                }
                                else if (((ViewGroup) parent.getParent()).getChildAt(i + 1) != null) {
                                    ((ViewGroup) parent.getParent()).getChildAt(i + 1).setVisibility(GONE);
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Nonempty text, or hiding not requested, shows the view again, along with a row
                // hidden earlier and its divider.
                controlID.setVisibility(VISIBLE);
                // The row and its divider come back only if the row was hidden, mirroring the hide
                // path.
                if (parent.getVisibility() == GONE) {
                    parent.setVisibility(VISIBLE);
                    ViewGroup rows = (ViewGroup) parent.getParent();
                    View next = rows.getChildAt(rows.indexOfChild(parent) + 1);
                    if (next != null && !(next instanceof LinearLayout))
                        next.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * <p>
     * Method of setting text color to TextView.
     * </p>
     */
    public void setTextColor(int id, int color) {
        // Storing the color in the item keeps it across a rebuild; a stored 0 means the default
        // color in createTextView.
        int index = findItemIndex(style.items, id);
        if (index != -1)
            style.items[index].textColor = color;

        TextView controlID = (TextView) findViewById(id);
        if (controlID != null)
            controlID.setTextColor(color);
    }

    /**
     * <p>
     * Method of setting text color to TextView.
     * </p>
     */
    public void setTextColor(int[] ids, int color) {
        // Applies the single-id setter to each id in turn.
        int c = ids.length;
        for (int i = 0; i < c; i++)
            setTextColor(ids[i], color);
    }

    /**
     * <p>
     * Method of setting text size to TextView.
     * </p>
     */
    public void setTextSize(int id, int size) {
        // The size is in pixels, as in createTextView.
        int itemid = findItemIndex(style.items, id);
        if (itemid != -1)
            style.items[itemid].textSize = size;

        TextView controlID = (TextView) findViewById(id);

        if (controlID != null)
            controlID.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * <p>
     * Method of setting text size to TextView.
     * </p>
     */
    public void setTextSize(int[] ids, int size) {
        int c = ids.length;
        for (int i = 0; i < c; i++)
            setTextSize(ids[i], size);
    }

    /**
     * <p>
     * Method of TextView of setting typeface and style.
     * </p>
     */
    public void setTextTypeface(int id, Typeface typeface, int style) {
        // Only the style flag is kept in the item; after a rebuild the typeface comes from the
        // SummaryStyle again.
        int index = findItemIndex(this.style.items, id);
        if (index != -1)
            this.style.items[index].textStyle = style;

        TextView controlID = (TextView) findViewById(id);
        if (controlID != null)
            controlID.setTypeface(typeface, style);
    }

    /**
     * <p>
     * Method of TextView of setting typeface and style.
     * </p>
     */
    public void setTextTypeface(int ids[], Typeface typeface, int style) {
        int c = ids.length;
        for (int i = 0; i < c; i++)
            setTextTypeface(ids[i], typeface, style);
    }

    /**
     * <p>
     * Event-Listener setting of VIEW.
     * </p>
     */
    public void setTextViewOnClickListenerById(int id, OnClickListener l) {
        // The listener is set only on the built TextView and is not kept in the item, so a rebuild
        // drops it.
        TextView container = (TextView) findViewById(id);

        if (container != null)
            container.setOnClickListener(l);
    }

    /* member */
    private ScrollView scrollView;
    /**
     * contentLayout holds the rows; scrollView is null when the style is not scrollable.
     */
    private LinearLayout contentLayout;
    private SummaryStyle style;
    /**
     * Set from the style in the constructors and in setStyle, and read by resetViews and
     * onSizeChanged.
     */
    private boolean useBitmapBackground;
}
