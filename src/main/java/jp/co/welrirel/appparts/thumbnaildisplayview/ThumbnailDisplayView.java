/*
 * Shows a row or column of ThumbnailMergeView thumbnails inside a bordered frame, optionally
 * wrapped in a horizontal or vertical scroll view. Options come from XML attributes or a
 * ThumbnailDisplayOptions object. refresh and applyOptions rebuild the view tree through reset,
 * createLayout and addThumbnails in that order; setMergeLayout re-adds only the thumbnails. A
 * child's index in the container matches its index in options.items, which the release and
 * setImageInfo methods rely on. When only a border is wanted, the background is painted as a
 * bitmap sized to the view; otherwise plain background colours are set.
 */
package jp.co.welrirel.appparts.thumbnaildisplayview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView;
import jp.co.welrirel.util.CodeTables;

@SuppressWarnings("deprecation")
public class ThumbnailDisplayView extends FrameLayout {
    /**
     * Values 1 and 2 are also what the orientation attribute is read as.
     */
    public static final byte ORIENTATION_HORIZONTAL = 1;
    public static final byte ORIENTATION_VERTICAL = 2;
    /**
     * These are package-visible so SnapTouchListener can measure and scroll them. At most one
     * scroll view is non-null, and reset rebuilds all three.
     */
    HorizontalScrollView horizontalScroll = null;
    ScrollView verticalScroll = null;
    LinearLayout thumbnailContainer = null;
    ThumbnailDisplayOptions options = null;
    /**
     * True selects the bitmap-painted border instead of the background colours set in
     * createLayout.
     */
    private boolean borderOnly = false;

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Only thumbnails that already exist get the listener; views built later by refresh or
        // setMergeLayout do not inherit it. Calling this before the container is built (for
        // example through the Context-only constructor) does nothing.
        if (thumbnailContainer == null) {
            return;
        }
        for (int i = 0; i < thumbnailContainer.getChildCount(); i++) {
            thumbnailContainer.getChildAt(i).setOnClickListener(listener);
        }
    }

    /**
     * Applies the flag to the frame, each existing thumbnail and whichever scroll view exists.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);

        if(thumbnailContainer != null){
            for (int i = 0; i < thumbnailContainer.getChildCount(); i++) {
                thumbnailContainer.getChildAt(i).setFocusable(focusable);
            }
        }

        if(verticalScroll != null) {
            verticalScroll.setFocusable(focusable);
        }

        if(horizontalScroll != null){
            horizontalScroll.setFocusable(focusable);
        }
    }

    /**
     * Leaves options and the container null; applyOptions has to be called before the methods that
     * use the container.
     */
    public ThumbnailDisplayView(final Context context) {
        super(context);
    }

    public ThumbnailDisplayView(final Context context, final AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * コンストラクタ<br>
     * <br>
     * 属性セットからオプションを読み込み、レイアウトとサムネイルを構築する。
     * @param context コンテキスト
     * @param attrs   属性セット
     * @param defStyle デフォルトのスタイル
     */
    public ThumbnailDisplayView(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);
        // The attribute set supplies only layout settings; items stays null, so refresh builds an
        // empty container.
        TypedArray attributes
                = context.obtainStyledAttributes(attrs, CodeTables.thumbnailDisplayViewAttrs, defStyle, 0);
        ThumbnailDisplayOptions thumbOptions = new ThumbnailDisplayOptions();
        thumbOptions.padding = (byte)
                attributes.getDimensionPixelSize(CodeTables.thumbnailDisplayViewBorderWidth, 0);
        thumbOptions.borderColor = attributes.getColor(CodeTables.thumbnailDisplayViewBorderColor, 0);
        thumbOptions.fillColor = attributes.getColor(CodeTables.thumbnailDisplayViewFillColor, 0);
        thumbOptions.width
                = attributes.getDimensionPixelSize(CodeTables.thumbnailDisplayViewWidth, LayoutParams.WRAP_CONTENT);
        thumbOptions.height
                = attributes.getDimensionPixelSize(CodeTables.thumbnailDisplayViewHeight, LayoutParams.WRAP_CONTENT);
        thumbOptions.scrollable = attributes.getBoolean(CodeTables.thumbnailDisplayViewScrollable, true);
        thumbOptions.orientation = (byte) attributes.getInt(CodeTables.thumbnailDisplayViewOrientation, ORIENTATION_HORIZONTAL);
        thumbOptions.itemsPerLine = (byte) attributes.getInt(CodeTables.thumbnailDisplayViewItemsPerLine, 1);
        // itemsPerLine is a divisor in addThumbnails and SnapTouchListener, so zero or negative
        // values become 1.
        if (thumbOptions.itemsPerLine <= 0) {
            thumbOptions.itemsPerLine = 1;
        }

        // The TypedArray is recycled once every value has been copied out.
        attributes.recycle();
        borderOnly = isBorderOnly(thumbOptions);

        options = thumbOptions;
        refresh();
    }

    public ThumbnailDisplayView(final Context context, final ThumbnailDisplayOptions options) {
        super(context);
        // A null options object builds nothing, as with the Context-only constructor.
        if (options != null) {
            borderOnly = isBorderOnly(options);
            this.options = options;
            refresh();
        }
    }

    /**
     * Pixels within padding of any edge take borderColor and the rest take fillColor; for example,
     * width 100 with padding 4 paints columns 0-3 and 96-99 as border. Under borderOnly, fillColor
     * is 0, a fully transparent ARGB value.
     */
    private void drawBorderBitmap(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int right = width - options.padding;
        int bottom = height - options.padding;

        for(int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (i >= options.padding && i < right &&
                        j >= options.padding && j < bottom) {
                    bmp.setPixel(i, j, options.fillColor);
                } else {
                    bmp.setPixel(i, j, options.borderColor);
                }
            }
        }

        setBackgroundDrawable(new BitmapDrawable(bmp).getCurrent());
    }

    /**
     * 枠線のみ（塗りつぶし色なし）で描画するかどうかを判定する。
     */
    private boolean isBorderOnly(ThumbnailDisplayOptions displayOptions){
        return displayOptions.padding > 0 &&
                displayOptions.borderColor != 0 &&
                displayOptions.fillColor == 0;
    }

    private void refresh() {
        // reset must run first, since addThumbnails adds into the container that createLayout
        // makes.
        reset();
        addThumbnails();
    }

    /**
     * 初期状態に戻す。
     */
    private void reset() {
        // Clearing the fields first lets the null checks in createLayout see only the views it
        // creates.
        horizontalScroll = null;
        verticalScroll = null;
        thumbnailContainer = null;
        removeAllViews();

        createLayout();
    }

    private void createLayout(){
        ViewGroup.LayoutParams thumbLytParams = getLayoutParams();
        if (thumbLytParams == null) {
            // When the view has no parent params yet, FrameLayout.LayoutParams is created.
            // addThumbnails later updates the width and height of getLayoutParams().
            thumbLytParams = new LayoutParams(options.width, options.height);
        }
        else{
            thumbLytParams.width = options.width;
            thumbLytParams.height = options.height;
        }

        // Setting the params here makes sure getLayoutParams is non-null when addThumbnails reads
        // it.
        setLayoutParams(thumbLytParams);

        // The inner view is inset by the padding on each side: width 300 with padding 5 gives 290,
        // while WRAP_CONTENT (-2) gives -12 and falls back to MATCH_PARENT below.
        LayoutParams scrLayParam = new LayoutParams(
                options.width - (options.padding * 2),
                options.height - (options.padding * 2));

        // サイズが0以下の場合はMATCH_PARENTにする
        if (scrLayParam.width <= 0) {
            scrLayParam.width = LayoutParams.MATCH_PARENT;
        }
        if (scrLayParam.height <= 0) {
            scrLayParam.height = LayoutParams.MATCH_PARENT;
        }

        // The frame's padding keeps the inner view off the border strip, so the frame's own
        // background shows there.
        setPadding(options.padding, options.padding, options.padding, options.padding);

        // Without scrolling, or with an unknown orientation, no scroll view exists and the
        // container goes straight into the frame.
        if (options.scrollable) {
            if (options.orientation == ORIENTATION_HORIZONTAL) {
                horizontalScroll = new HorizontalScrollView(getContext());
                horizontalScroll.setOnTouchListener(
                        new SnapTouchListener(this, options.orientation));
                addView(horizontalScroll, scrLayParam);
            } else if (options.orientation == ORIENTATION_VERTICAL) {
                verticalScroll = new ScrollView(getContext());
                verticalScroll.setOnTouchListener(
                        new SnapTouchListener(this, options.orientation));
                addView(verticalScroll, scrLayParam);
            }
        }

        thumbnailContainer = new LinearLayout(getContext());
        // An unknown orientation leaves LinearLayout's default horizontal layout.
        if (options.orientation == ORIENTATION_HORIZONTAL) {
            thumbnailContainer.setOrientation(LinearLayout.HORIZONTAL);
        } else if (options.orientation == ORIENTATION_VERTICAL) {
            thumbnailContainer.setOrientation(LinearLayout.VERTICAL);
        }

        if (horizontalScroll == null && verticalScroll == null) {
            addView(thumbnailContainer, scrLayParam);
        } else if (horizontalScroll != null) {
            horizontalScroll.addView(thumbnailContainer);
        } else if (verticalScroll != null) {
            verticalScroll.addView(thumbnailContainer);
        }

        // With a border, the frame's background is borderColor (or fillColor if borderColor is 0)
        // and shows only in the padding. The inner scroll view or container gets fillColor.
        if (!borderOnly){
            if (options.padding > 0) {
                if (options.borderColor != 0) {
                    setBackgroundColor(options.borderColor);
                } else {
                    setBackgroundColor(options.fillColor);
                }
            }
            if (horizontalScroll == null && verticalScroll == null) {
                thumbnailContainer.setBackgroundColor(options.fillColor);
            } else if (horizontalScroll != null) {
                horizontalScroll.setBackgroundColor(options.fillColor);
            } else if (verticalScroll != null) {
                verticalScroll.setBackgroundColor(options.fillColor);
            }
        }
    }

    /**
     * 与えられた情報に従ってThumbnailMergeViewを生成し、<br>
     * コンテナに追加する。<br>
     * サイズが決まらない場合は画像の大きさから自身のサイズを求める。<br>
     */
    private void addThumbnails() {
        int childItemWidth = 0;
        int childItemHeight = 0;

        if (options.items != null && options.items.length > 0) {

            // Scrolling shows every item; otherwise at most itemsPerLine are shown, so 5 items
            // with itemsPerLine 3 gives 3.
            int numItems = options.scrollable ? options.items.length :
                    options.items.length > options.itemsPerLine ? options.itemsPerLine :
                            options.items.length;

            if (options.orientation == ORIENTATION_HORIZONTAL) {

                // Each slot takes an equal share along the orientation: width 300, padding 5 and
                // itemsPerLine 2 give slots 145 wide and the height minus 10 tall.
                childItemWidth = (options.width - (options.padding * 2)) / options.itemsPerLine;
                childItemHeight = options.height - (options.padding * 2);

            } else if (options.orientation == ORIENTATION_VERTICAL) {
                childItemWidth = options.width - (options.padding * 2);
                childItemHeight = (options.height - (options.padding * 2)) / options.itemsPerLine;
            }

            // A non-positive size, such as from WRAP_CONTENT or an unknown orientation, falls back
            // to the largest cover image width and height across all items. The view is then
            // resized to fit them.
            if(childItemWidth <= 0 || childItemHeight <= 0){
                for(int i = 0; i < options.items.length; i++){
                    if(options.items[i] != null &&
                            options.items[i].mergeParams != null &&
                            options.items[i].mergeParams.coverImage != null){
                        int tmpWidth =  options.items[i].mergeParams.coverImage.getWidth();
                        int tmpHeight = options.items[i].mergeParams.coverImage.getHeight();

                        if(tmpWidth > childItemWidth){
                            childItemWidth = tmpWidth;
                        }

                        if(tmpHeight > childItemHeight){
                            childItemHeight = tmpHeight;
                        }
                    }
                }

                ViewGroup.LayoutParams lytParams = getLayoutParams();
                if(options.orientation == ORIENTATION_HORIZONTAL){
                    // For example, a largest cover of 120 by 80 with itemsPerLine 2 and padding 5
                    // gives 250 by 90 horizontally.
                    lytParams.width = (options.itemsPerLine * childItemWidth) + (options.padding * 2);
                    lytParams.height = (childItemHeight) + (options.padding * 2);
                }
                else{
                    lytParams.width = (childItemWidth) + (options.padding * 2);
                    lytParams.height = (options.itemsPerLine * childItemHeight) + (options.padding * 2);
                }

                setLayoutParams(lytParams);
            }

            // Unlike the scan above, this loop needs every shown item and its mergeParams to be
            // non-null. The chosen size is written into each mergeParams before the view is built.
            for (int i = 0; i < numItems; i++) {
                options.items[i].mergeParams.width = childItemWidth;
                options.items[i].mergeParams.height = childItemHeight;

                jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView thumbnailMerge
                        = new jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView(
                        getContext(), options.items[i].mergeParams, options.items[i].imageInfo);

                // flags carries the item index, matching the child's position in the container.
                thumbnailMerge.flags = i;

                thumbnailContainer.addView(thumbnailMerge);
            }
        }
    }

    public ThumbnailDisplayOptions getOptions() {
        return options;
    }

    public void releaseImageAt(int index) {
        // An index at or past the child count does nothing. Otherwise the thumbnail is cleared and
        // redrawn, and the item at the same index drops its imageInfo.
        if (index < thumbnailContainer.getChildCount()) {
            jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView mrgView = (jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView) thumbnailContainer
                    .getChildAt(index);
            mrgView.clearThumbnails();
            mrgView.refreshMerged();

            options.items[index].imageInfo = null;
        }
    }

    /**
     * オプションを更新し画面再構築を行う。
     * @param newOptions 新しいオプション
     */
    public void applyOptions(final ThumbnailDisplayOptions newOptions) {
        this.options = newOptions;
        borderOnly = isBorderOnly(newOptions);
        // 一旦クリア
        reset();
        // サムネイル再設定
        addThumbnails();
        // onSizeChanged fires only when the size changes, so a view that is already laid out gets
        // its border bitmap painted here.
        if (borderOnly && getWidth() > 0 && getHeight() > 0) {
            drawBorderBitmap(getWidth(), getHeight());
        }
    }

    public void releaseImages() {
        // options.items must have at least as many entries as the container has children.
        int count = thumbnailContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            ThumbnailMergeView mrgView = (ThumbnailMergeView) thumbnailContainer.getChildAt(i);

            mrgView.clearThumbnails();
            mrgView.refreshMerged();

            options.items[i].imageInfo = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The border bitmap has fixed pixel dimensions, so it is rebuilt at each new size.
        if(borderOnly && w > 0 && h > 0){
            drawBorderBitmap(w, h);
        }
    }

    public void setImageInfo(jp.co.welrirel.appparts.thumbnailmerge.ThumbnailItem info) {
        // The same info goes to every thumbnail and is stored in each item, so the options reflect
        // what is shown.
        int count = thumbnailContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView mrgView = (jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView) thumbnailContainer
                    .getChildAt(i);

            mrgView.setTextThumbnail(info);
            mrgView.refreshMerged();

            options.items[i].imageInfo = info;
        }
    }

    public void setImageInfoAt(final int pageNo,
                               final jp.co.welrirel.appparts.thumbnailmerge.ThumbnailItem info) {
        int count = thumbnailContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            // Only the child at pageNo changes; a pageNo outside the children leaves everything as
            // it is.
            if (i == pageNo) {
                jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView mrgView
                        = (jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView) thumbnailContainer
                        .getChildAt(i);

                mrgView.setTextThumbnail(info);
                mrgView.refreshMerged();

                options.items[i].imageInfo = info;
            }
        }
    }

    public void setMergeLayout(final ThumbnailDisplayItem[] items) {
        // Only the thumbnails are rebuilt; the scroll view, layout params and backgrounds stay.
        // addThumbnails may still resize the view from the new cover images.
        options.items = items;

        thumbnailContainer.removeAllViews();

        addThumbnails();
    }
}
