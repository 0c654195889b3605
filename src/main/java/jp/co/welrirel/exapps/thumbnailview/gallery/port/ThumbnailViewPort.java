/*
 * Renders a vertically scrolling portrait grid of thumbnails and turns touch, D-pad and key input
 * into scrolling and item selection. initialize stores the session and database and creates the
 * loader; releaseResources builds the image list and requests layout; onLayout then derives
 * column, row and scroll-range geometry and creates the ImageBlockManager that onDraw uses, so
 * nothing draws or reacts to keys or touches until both hasLayout and attached are set. The
 * selection is kept as an on-screen cell index in selectedIndex; in reversed mode each row is
 * mirrored, and mirrorIndex and mapToGrid translate cells to list positions before items are
 * looked up or reported to the listener. Every scroll goes through scrollTo, which clamps to
 * 0..contentHeight, and is animated either by a PageScroller (scrollAnimator) or by a relative
 * Scroller while autoScrolling, both advanced in computeScroll. After a drag or a pending row
 * request, snapping aligns the view to a row boundary.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.exapps.thumbnailview.ThumbnailView;
import jp.co.welrirel.exapps.thumbnailview.gallery.GalleryFactory;
import jp.co.welrirel.exapps.thumbnailview.gallery.ImageLoader;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageList;
import jp.co.welrirel.exapps.thumbnailview.gallery.scroller.PageScroller;
import jp.co.welrirel.util.log.LogUtil;

public class ThumbnailViewPort extends ThumbnailView {
    /**
     * Marks scrollFraction as not yet recorded; scrollTo replaces it once a cell layout exists.
     */
    private static final float UNSET_FRACTION = -1;
    private static final int INITIAL_STATE = 0;
    /**
     * Milliseconds used for the fast scrollToItem animation and as the fixed base of every
     * startScroll duration, to which smoothScrollStepTime per pixel is added.
     */
    private static final int SCROLL_DURATION = 200;

    private static final float MAX_FLING_VELOCITY = 2500;
    private GestureDetector gestureDetector;
    /**
     * Receives message 0 from refocus; refreshContents removes pending messages and nulls it, and
     * also sets detached, which makes refocus skip sending.
     */
    Handler scrollHandler = new PortShowHandler(this);
    // 縦画面のときの各項目のサイズ(レイアウト)
    public PortraitSize cellLayout;

    // Scroll direction flags used when snapping to a row
    boolean forwardScroll;

    /**
     * Set by ACTION_MOVE when the finger moves up, which scrolls toward later rows; read by
     * scrollToSelection when snapping with the slow rule.
     */
    boolean backwardScroll;
    // Tap mode
    boolean tapMode = true;
    /**
     * Gates touch handling: ACTION_MOVE scrolls, and ACTION_UP treats the touch as a tap, only
     * while this is set; resetTouchState clears it at each ACTION_UP.
     */
    boolean scrollLocked;

    /**
     * Set to 1 by initialize through setPortraitMode and passed to GalleryFactory.createImageList.
     */
    private int orientation;
    /**
     * Starts as an empty list so lookups work before releaseResources builds the real one;
     * refreshContents and releaseResources set it to null after releasing it.
     */
    private ImageList items = GalleryFactory.emptyList();

    /**
     * Created in initialize; requestRelayout enables layout only once it exists, and releaseLoader
     * and refreshContents use it.
     */
    private ImageLoader loader;

    /**
     * Grid geometry derived in onLayout; every index-to-position calculation divides by
     * columnCount or rowHeight, so these are only meaningful after the first layout pass.
     */
    int columnCount;
    int rowCount;
    int rowHeight;
    /**
     * Largest scroll offset: total row height minus the view height, possibly extended by bottom
     * space; scrollTo clamps to it, and a negative value pins scrolling at 0.
     */
    int contentHeight;
    /**
     * Chooses MODE_SINGLE or MODE_DOUBLE in buildItems.
     */
    boolean singlePage = true;

    /**
     * Item count of the current list, set in releaseResources; every clamp on selection and key
     * movement uses itemCount - 1 as the last valid list index.
     */
    int itemCount;
    /**
     * Reused by drawItemBitmap on every call so no rectangles are allocated while drawing.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * Main-thread handler shared with the ImageLoader and the renderer, and used to post and
     * cancel the long-press task.
     */
    private final Handler handler = new Handler();

    /**
     * Lazily created white bitmap shared by every item that needs a placeholder; its size is taken
     * once from the cell layout at first use.
     */
    private Bitmap placeholderBitmap;
    /**
     * Recreated on each onLayout with the new geometry and recycled by clearState; onDraw reaches
     * it only when isReady, and hasLayout is cleared where it is nulled.
     */
    private ImageBlockManager renderer;
    private boolean attached = false;
    /**
     * True at construction and after refreshContents, false after releaseResources; refocus acts
     * only while it is false.
     */
    private boolean detached = true;
    /**
     * Selection candidate computed in restoreSelection and selectItem before it is applied through
     * setSelectedIndex or setSelectedIndexWhenInit.
     */
    private int pendingIndex = NO_ITEM;
    /**
     * Last scroll position as a fraction of contentHeight, written by scrollTo.
     */
    private float scrollFraction = UNSET_FRACTION;

    private boolean hasPendingState = false;

    /**
     * Handed to each ImageBlockManager created in onLayout, along with handler.
     */
    private final Runnable refreshTask = new PortInvalidateRunnable(this);

    private static final String LOG_TAG = "ThumbnailViewPort";

    private static final int MODE_SINGLE = 1;

    private static final int MODE_DOUBLE = 2;

    private final PortraitSize[] presetLayouts = {
            // 0:MVGA
            new PortraitSize(CELL_WIDTH, 190, 48, 40, 0),
            // 1:QVGA
            new PortraitSize(CELL_WIDTH, 190, 48, 40, 0),
            // 2:QHD
            new PortraitSize(CELL_WIDTH, 190, 34, 40, 0), };

    // 各解像度ごとのヘッダーサイズ情報 0:MVGA 1:QVGA 2:QHD
    private final int[] headerHeights = { 22, 22, 22, };

    /**
     * Sentinel for no item or no pending request; mirrorIndex also returns it for negative input.
     */
    public final static int NO_ITEM = -1;

    // By default the widget is not in a special state
    static final int PRESSED_STATE = 0;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;

    public static final int GRID_GAP = 20;
    public static final int MAX_COLUMNS2 = 4;

    /**
     * Size option passed to createImageList; setSizeChoice changes it only while no layout exists.
     */
    int sizeChoice = 1;
    /**
     * On-screen cell index of the highlighted item, or NO_ITEM; in reversed mode it differs from
     * the list index, which mapToGrid recovers.
     */
    private int selectedIndex = -1;

    /**
     * Bit 1 is set while a touch is down and bit 2 while DPAD_CENTER is held; since PRESSED_STATE
     * is 0, drawSelection picks the pressed frame whenever either bit is set.
     */
    int keyState = PRESSED_STATE;
    /**
     * Set by requestRelayout and cleared by clearState; onLayout recomputes geometry only while it
     * is true, and isReady requires it.
     */
    private boolean hasLayout = false;

    /**
     * Absolute-position animation started by scrollToItem; computeScroll follows it to the end and
     * then may chain a correction scroll.
     */
    PageScroller scrollAnimator = null;
    /**
     * Relative animation from startScroll running from 0 to dy; continueScroll applies only the
     * change since lastScrollY, so it moves the view by dy from wherever it is.
     */
    private Scroller scroller = null;
    private int lastScrollY = 0;

    /**
     * Slot width used by computeCellLayout to count how many cells fit across the display;
     * CELL_WIDTH is the drawn cell width inside that slot.
     */
    private final static int CELL_SLOT_WIDTH = 200;
    private final static int CELL_WIDTH = 168;

    /**
     * Number of highlight frames: one pressed, one normal.
     */
    public final static int BUFFER_COUNT = 2;

    /**
     * Index 0 holds the pressed highlight frame and index 1 the normal focused frame, both redrawn
     * by createHighlightBitmaps.
     */
    public Bitmap[] highlightBitmaps = new Bitmap[BUFFER_COUNT];
    // If touch scrolling is enabled
    boolean touchScrolling;
    // Set by a long press; blocks scroll and fling until the touch ends
    boolean longPressed;
    // Set when a selection was cancelled; the next fling clears it
    boolean selectionCancelled;
    // True for the page layout, where a tapped cell is mapped to its page
    boolean pageLayout;

    /**
     * Height of the strip above each image inside a cell, looked up from headerHeights by device
     * type in releaseResources and onLayout; the image area height is cellLayout.height minus
     * this.
     */
    int headerHeight;

    // Point where ACTION_DOWN event was received
    int downX = 0;
    /**
     * downY moves to the latest y on each scrolling ACTION_MOVE so the next offset is incremental,
     * while downX stays at the ACTION_DOWN point.
     */
    int downY = 0;

    // Pending row scroll request; NO_ITEM when there is none.
    int pendingFocusIndex = NO_ITEM;

    /**
     * Posted when DPAD_CENTER goes down and removed on key up or in clearState, so it runs only if
     * the key is held past the long-press timeout.
     */
    private final Runnable longPressTask = new PortContextMenuRunnable(this);
    /**
     * True while a Scroller snap or correction runs; computeScroll then drives continueScroll, and
     * handleTap ignores taps.
     */
    boolean autoScrolling = false;

    public ThumbnailViewPort(final Context context, int slotId) {
        super(context, slotId);
        init(context);
    }

    public ThumbnailViewPort(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Scrolls only when the item's cell rectangle, gaps included, extends past the viewport. When
     * it is below, fast mode adds getHeight() - rowHeight, and because r.bottom is r.top +
     * rowHeight the distance reduces to r.top - scrollY, putting the row at the top of the view;
     * otherwise the row's bottom is aligned with the view's bottom. When it is above, the row's
     * top is aligned with the view's top. Fast mode passes SCROLL_DURATION, otherwise 0.
     */
    private void scrollToItem(final int itemNumber, boolean fast) {
        Rect r = getItemRect(itemNumber);
        int top = getScrollY();
        int bottom = top + getHeight();
        int duration = 0;
        if (fast) {
            duration = SCROLL_DURATION;
        } else {
            duration = 0;
        }
        if (r.bottom > bottom) {
            scrollAnimator = new PageScroller(getContext());
            if (fast) {
                scrollAnimator.startScrollWithDuration(getScrollX(), getScrollY(), 0, r.bottom - getHeight()
                        - getScrollY() + (getHeight() - rowHeight), duration);
            } else {
                scrollAnimator.startScrollWithDuration(getScrollX(), getScrollY(), 0, r.bottom - getHeight()
                        - getScrollY(), duration);
            }
            // Runs the first animation step at once instead of waiting for the next draw.
            computeScroll();
        } else if (r.top < top) {
            scrollAnimator = new PageScroller(getContext());
            scrollAnimator.startScrollWithDuration(getScrollX(), getScrollY(), 0, r.top - getScrollY(), duration);
            computeScroll();
        }
    }

    /**
     * Set through setReversedFlag; when true each row is shown mirrored, so on-screen column c
     * holds the item of column columnCount - 1 - c.
     */
    transient boolean reversed = false;

    /**
     * 初期化のための共通処理
     */
    private void init(final Context context) {
        setVerticalScrollBarEnabled(true);

        // The listener is given this view, so gesture callbacks work on the same touch state
        // fields used below.
        gestureDetector = new GestureDetector(context, new ThumbnailGestureListener(this));

        // Must call this, and requestFocus(), else it won't respond to the f/w
        // key event
        setFocusableInTouchMode(true);
        setBackgroundColor(0xFF000000); // Color.BLACK
    }

    /**
     * Converts the visible row range to item indices and walks them left to right, wrapping after
     * columnCount cells. Example: scrollY 300, height 800, rowHeight 230, 3 columns and 20 items
     * give rows 1 to 5 (rowCount is 7), so items 3 through 14 are visited. The loop runs only when
     * isDrawable returns true.
     */
    private void drawGrid(final Canvas canvas) {
        if (isDrawable()) {
            final int top = getScrollY() + 0;
            final int bottom = top + getHeight() + 0;
            final int firstVisibleRow = top / rowHeight;
            // Exclusive end row: the row holding the last visible pixel, plus one.
            final int lastVisibleRow = (bottom - 1) / rowHeight + 1;

            final int startItemIndex = Math.max(Math.min(firstVisibleRow, rowCount - 1), 0);
            final int endItemIndex = Math.max(Math.min(lastVisibleRow, rowCount), 0);
            final int startIndex = startItemIndex * columnCount;
            final int endIndex = Math.min(endItemIndex * columnCount, itemCount);

            int x = cellLayout.leftMargin;
            // y starts one vertical gap below the first visible row's top, matching rows of height
            // verticalGap + height.
            int y = cellLayout.verticalGap + startItemIndex * rowHeight;
            int idx = 0;
            for (int i = startIndex; i < endIndex; ++i) {
                ImageInfo item = items.getImage(i);
                drawItemFrame(canvas, item, x, y, cellLayout.width, cellLayout.height);
                ++idx;
                if (idx == columnCount) {
                    x = cellLayout.leftMargin;
                    y += rowHeight;
                    idx = 0;
                } else {
                    x += (cellLayout.width + cellLayout.horizontalGap);
                }
            }
        }
    }

    /**
     * Stores the text in the inherited viewName, which selectItem reports to the listener.
     */
    private void setLabel(final String s) {
        this.viewName = s;
    }

    /**
     * Handles a tap on an item.
     * 
     * @param ev
     *            The touch event.
     * @return True if it handled the tap, false otherwise
     */
    boolean handleTap(final MotionEvent ev) {
        // Taps are ignored while a snap or correction scroll runs. The touched cell comes from
        // indexAt; in reversed mode it must map through mirrorIndex to an existing list item. A
        // tap on a valid cell is consumed even when the cell fails the visibility test; a miss,
        // including NO_ITEM, clears the selection and returns false.
        if (isReady() && !autoScrolling) {
            // Calculate which item it would be based on the touch coordinates
            final int index = indexAt(ev.getX(), ev.getY());
            final boolean isReversed = isReversed();
            if (isReversed) {
                int rIndex = mirrorIndex(index);
                if (rIndex >= 0 && rIndex < itemCount) {

                    // Check if item is fully visible
                    if (isItemVisible(index)) {
                        requestSelection(index);
                    }
                    return true;
                }
            } else {
                if (index >= 0 && index < itemCount) {

                    // Check if item is fully visible
                    if (isItemVisible(index)) {
                        requestSelection(index);
                    }
                    return true;
                }

            }
            setSelectedIndex(NO_ITEM);
        }
        return false;
    }

    /**
     * Sizes both frames to the item's image, falling back to the cell's image area when a
     * dimension is 0 or negative, plus galleryOutlinePadding on every side, and renders the
     * platform gallery_thumb drawable into them in two states. New bitmaps are allocated on each
     * call, and drawSelection calls it on every draw that has a selection.
     */
    private void createHighlightBitmaps(final int width, final int height) {
        int w = (width > 0) ? width : cellLayout.width;
        int h = (height > 0) ? height : (cellLayout.height - headerHeight);
        for (int i = 0; i < highlightBitmaps.length; i++) {
            highlightBitmaps[i] = Bitmap.createBitmap((galleryOutlinePadding * 2) + w, (galleryOutlinePadding * 2) + h,
                    Bitmap.Config.ARGB_8888);
        }
        Drawable d = getResources().getDrawable(android.R.drawable.gallery_thumb);
        d.setBounds(0, 0, galleryOutlinePadding * 2 + w, galleryOutlinePadding * 2 + h);

        // フォーカス時の選択枠(押下時)
        final Canvas canvas = new Canvas();
        canvas.setBitmap(highlightBitmaps[0]);
        d.setState(PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        d.draw(canvas);

        // フォーカス時の選択枠(通常)
        canvas.setBitmap(highlightBitmaps[1]);
        d.setState(ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        d.draw(canvas);

    }

    /**
     * Snaps so the row cut by the top edge is either fully shown or scrolled away. cellHeight is
     * the y of the middle of that row's image area (header plus half the image area, rounded up).
     * If that middle is still below the view top, dy scrolls back to the row's top; otherwise
     * forward to the next row's top. Every direction branch applies this rule. Example: rowHeight
     * 230, cell height 190, headerHeight 22, row 1, scrollY 300: middle 230 + 22 + 84 = 336 > 300,
     * so dy = -70.
     */
    private void scrollToSelection(int row, boolean fast) {
        int rowTop = row * rowHeight + 0;
        int top = getScrollY();
        int diff = (cellLayout.height - headerHeight) / 2;
        int cellHeight = rowTop + headerHeight + diff + (cellLayout.height - headerHeight) % 2;
        int dy = 0;
        if (fast) {
            if (forwardScroll) {
                if (cellHeight > top) {
                    dy = rowTop - top;
                } else {
                    dy = rowTop + rowHeight - top;
                }
            } else {
                if (cellHeight > top) {
                    dy = rowTop - top;
                } else {
                    dy = rowTop + rowHeight - top;
                }
            }
        } else {
            if (backwardScroll) {
                if (cellHeight > top) {
                    dy = rowTop - top;
                } else {
                    dy = rowTop + rowHeight - top;
                }
            } else {
                if (cellHeight > top) {
                    dy = rowTop - top;
                } else {
                    dy = rowTop + rowHeight - top;
                }
            }

        }
        // autoScrolling is set before startScroll so computeScroll drives the Scroller rather than
        // the PageScroller; the snap also drops the highlight.
        if (dy != 0) {
            autoScrolling = true;
            startScroll(dy);
            setSelectedIndex(NO_ITEM);
        }
    }

    /**
     * Places the highlight over the item's image rather than the whole cell: starting below the
     * header, it is centered vertically when the image fills the cell width and horizontally when
     * it fills the image-area height. The item is looked up through mapToGrid, so in reversed mode
     * the size comes from the list item shown in that cell. The frame is offset by
     * galleryOutlinePadding up and left so it surrounds the image.
     */
    private void drawSelection(final Canvas canvas) {
        if (selectedIndex != NO_ITEM) {
            int row = selectedIndex / columnCount;
            int column = selectedIndex - row * columnCount;
            int gap = cellLayout.horizontalGap;
            int padding = cellLayout.verticalGap;
            int x = cellLayout.leftMargin + column * (gap + cellLayout.width);
            int y = 0 + row * rowHeight + headerHeight;
            // Any set keyState bit selects the pressed frame at index 0.
            int index = keyState != PRESSED_STATE ? 0 : 1;
            ImageInfo item = items.getImage(mapToGrid(selectedIndex));
            int w = item.getWidth();
            int h = item.getHeight();
            createHighlightBitmaps(w, h);
            if (w == cellLayout.width) {
                y = y + ((cellLayout.height - headerHeight) - item.getHeight()) / 2;
            }
            if (h == cellLayout.height - headerHeight) {
                x = x + (cellLayout.width - item.getWidth()) / 2;
            }
            canvas.drawBitmap(highlightBitmaps[index], x - galleryOutlinePadding, y - galleryOutlinePadding, null);

        }
    }

    /**
     * Converts an on-screen cell index to a list index. Unreversed, the two are equal; reversed,
     * the column within the row is mirrored exactly as mirrorIndex does, so with 3 columns cell 3
     * maps to 5 and cell 4 stays 4.
     */
    int mapToGrid(final int index) {
        int newIndex = index;
        final boolean isReversed = isReversed();
        if (isReversed) {
            if (isReversed) {
                // 9 10 11
                // 6 7 8
                // 3 4 5
                // 0 1 2
                int hIdx = newIndex % columnCount - (columnCount - 1);
                int idx = hIdx < 0 ? hIdx * -1 : hIdx;
                newIndex = (newIndex / columnCount * columnCount) + idx;
            } else {
                // 9 10 11
                // 6 7 8
                // 3 4 5
                // 0 1 2
                int hIdx = newIndex % columnCount - (columnCount - 1);
                int idx = hIdx < 0 ? hIdx * -1 : hIdx;
                newIndex = ((newIndex / columnCount * columnCount) * 2) + (idx * 2);

            }
        }
        return newIndex;
    }

    /**
     * A zero distance just ends the auto-scroll. Otherwise a new Scroller runs from 0 to dy and
     * lastScrollY restarts at 0, because continueScroll applies only differences. The duration
     * grows with distance: with a step time of 2, a 70-pixel snap lasts 200 + 140 = 340 ms.
     */
    private void startScroll(final int dy) {
        if (dy == 0) {
            autoScrolling = false;
        } else {
            scroller = new Scroller(getContext());
            int duration = SCROLL_DURATION + Math.abs(dy) * smoothScrollStepTime;
            scroller.startScroll(0, 0, 0, dy, duration);
            lastScrollY = 0;
        }
    }

    /**
     * 画像キャッシュのクリア
     */
    private void releaseLoader() {
        // Requires initialize to have created the loader.
        loader.clearCache();
    }

    private void setPortraitMode() {
        orientation = 1;
    }

    /**
     * headerHeight and sizeChoice must be set beforehand because they are passed into the list,
     * and computeCellLayout needs an Activity context. Reversed mode asks for RIGHT alignment,
     * otherwise LEFT.
     */
    private ImageList buildItems() {
        String align = "LEFT";
        if (isReversed()) {
            align = "RIGHT";
        } else if (!isReversed()) {
            align = "LEFT";
        }

        int pageViewMode = MODE_SINGLE;
        if (!singlePage) {
            pageViewMode = MODE_DOUBLE;
        }
        return GalleryFactory.createImageList(cmcManager, database, "PORT", orientation, pageViewMode, align,
                contentsViewId, ImageInfo.SEPARATOR, null, computeCellLayout(), sizeChoice, headerHeight);
    }

    /**
     * 位置情報のレイアウトを生成
     */
    private PortraitSize computeCellLayout() {
        // レイアウト用のサイドマージンを計算
        int width = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
        // rowSlot counts how many 200-pixel slots fit across the display, and padding splits the
        // width left after that many 168-pixel cells into rowSlot + 1 equal gaps. Example: a
        // 720-pixel display gives 3 slots and (720 - 504) / 4 = 54.
        int rowSlot = width / CELL_SLOT_WIDTH;
        int padding = (width - rowSlot * CELL_WIDTH) / (rowSlot + 1);
        return new PortraitSize(CELL_WIDTH, 190, padding, 40, 0);
    }

    /**
     * Passes the visible row range, first inclusive and last exclusive, clamped to the grid, to
     * the renderer; it runs after each draw and layout so loading follows the scroll position.
     * With no rows, both ends clamp to 0.
     */
    private void prefetchVisible() {
        final int top = getScrollY() + 0;
        final int bottom = top + getHeight() + 0;

        final int firstVisibleRow = top / rowHeight;
        final int lastVisibleRow = (bottom - 1) / rowHeight + 1;

        final int startItemIndex = Math.max(Math.min(firstVisibleRow, rowCount - 1), 0);
        final int endItemIndex = Math.max(Math.min(lastVisibleRow, rowCount), 0);

        renderer.setVisibleRange(startItemIndex, endItemIndex);
    }

    /**
     * Advances the Scroller and scrolls by the change since the previous step; once the Scroller
     * reports it is finished, the auto-scroll flag is cleared and the Scroller discarded.
     */
    private void continueScroll() {

        boolean more = scroller.computeScrollOffset();
        int newy = scroller.getCurrY();
        if (!more) {
            autoScrolling = false;
            stopScroll();
        } else {
            int amount = newy - lastScrollY;
            lastScrollY = newy;
            scrollBy(0, amount);
            invalidate();
        }
    }

    /**
     * Reinitializes the touch-related member variables and state
     */
    private void resetTouchState() {
        // Runs at every ACTION_UP so the next gesture starts with no pending row request, drag,
        // scroll lock or long press.
        pendingFocusIndex = NO_ITEM;
        touchScrolling = false;
        scrollLocked = false;
        longPressed = false;
    }

    private void stopScroll() {
        scroller = null;
        lastScrollY = 0;
    }

    /**
     * Returns the row cut by the top edge of the view, or NO_ITEM if a row starts exactly there.
     */
    private int findScrollRow() {
        // row starts at the row containing the top edge, so the first loop pass already decides: a
        // row starting exactly at the top yields NO_ITEM, otherwise that row is the cut one. When
        // that row is the last, the loop does not run and it is returned as is. Example with
        // rowHeight 230 and more than three rows: scrollY 300 gives row 1, scrollY 460 gives
        // NO_ITEM.
        int bottom = 0;
        int y = 0;
        int row = (getScrollY() + 0) / rowHeight;
        int top = getScrollY();

        while (row != rowCount - 1) {
            y = 0 + row * rowHeight;
            bottom = y + rowHeight;
            if (y < top && bottom > top) {
                break;
            }
            if (y == top) {
                row = NO_ITEM;
                break;
            }
            ++row;
        }
        return row;
    }

    /**
     * Returns true if the widget is currently in a state where it is ready to draw itself.
     * 
     * @return True if it is ready to draw and respond to gestures.
     */
    final boolean isReady() {
        // hasLayout comes from requestRelayout and attached from restoreSelection or onLayout, so
        // drawing, keys and touches are ignored until a layout pass has built the renderer.
        return hasLayout && attached;

    }

    /**
     * 指定座標のセルインデックス取得
     * 
     * @param x
     *            タッチX座標
     * @param y
     *            タッチY座標
     * @return　セルインデックス
     */
    int indexAt(final float x, final float y) {
        final int touchX = (int) x;
        final int touchY = (int) y;
        int gap, padding, margin;
        gap = cellLayout.horizontalGap;
        padding = cellLayout.verticalGap;
        margin = cellLayout.leftMargin;
        // Hit-tests in content coordinates by adding the scroll offset; the row divisor equals
        // rowHeight. Example: verticalGap 40, height 190, scrollY 300 and touchY 100 give row 400
        // / 230 = 1. The column is capped at the last column, and the candidate rectangle is the
        // item's image, placed as in drawSelection, with 5 pixels of slack above and below. The
        // result is the on-screen cell index, not the list index.
        int row = (getScrollY() + touchY + 0) / (padding + cellLayout.height);
        int column = Math.min(columnCount - 1, (touchX - margin) / (gap + cellLayout.width));
        final int leftX = cellLayout.leftMargin + column * (cellLayout.width + cellLayout.horizontalGap);
        final int itemTop = 0 + row * rowHeight + headerHeight;
        final int index = row * columnCount + column;
        ImageInfo item = items.getImage(mapToGrid(index));
        // A position with no item counts as a miss.
        if (item == null) {
            return NO_ITEM;
        }
        int newTop = itemTop;
        int newLeftX = leftX;
        if (item.getWidth() == cellLayout.width) {
            newTop = itemTop + ((cellLayout.height - headerHeight) - item.getHeight()) / 2;
        }

        if (item.getHeight() == cellLayout.height - headerHeight) {
            newLeftX = leftX + (cellLayout.width - item.getWidth()) / 2;
        }
        int w = item.getWidth();
        int h = item.getHeight();
        // A missing image size falls back to the full image area so the cell still accepts taps.
        if (w <= 0) {
            w = cellLayout.width;
        }

        if (h <= 0) {
            h = cellLayout.height - headerHeight;
        }
        Rect r = new Rect(newLeftX, newTop - 5, newLeftX + w, newTop + h + 5);
        if (r.contains(touchX, getScrollY() + touchY)) {
            return row * columnCount + column;
        } else {
            return NO_ITEM;
        }
    }

    public Bitmap getPlaceholder(final ImageInfo item) {
        // Returns null for items GalleryFactory says need no placeholder; drawItemBitmap uses the
        // result only when no bitmap was loaded.
        if (GalleryFactory.needsPlaceholder(item)) {
            if (placeholderBitmap == null) {
                placeholderBitmap = Bitmap.createBitmap(cellLayout.width, cellLayout.height - headerHeight,
                        Bitmap.Config.RGB_565);
                final Canvas c = new Canvas(placeholderBitmap);
                // Fills the placeholder opaque white.
                c.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
            }
            return placeholderBitmap;
        }
        return null;
    }

    /**
     * Stores the current scroll position as a fraction of the content height.
     */
    public void setScrollFraction(final float fraction) {
        scrollFraction = fraction;
    }

    /**
     * Ignores indices outside the list; in reversed mode the cell index is checked after
     * mirroring. A valid cell becomes the selection, the item shown there is found through
     * mapToGrid, its mime type and modified time are stored as viewName and the contents view id,
     * and the mirrored list index is stored in index and reported to the listener, which must be
     * set.
     */
    public void selectItem(final int index) {

        boolean isReversed = isReversed();
        if (isReversed) {
            int rIndex = mirrorIndex(index);
            if (rIndex < 0 || rIndex >= items.getCount()) {
                return;
            }
        } else if (index < 0 || index >= items.getCount()) {
            return;
        }

        pendingIndex = index;
        setSelectedIndex(pendingIndex);
        ImageInfo item = items.getImage(mapToGrid(index));
        setLabel(item.getMimeType());
        setContentsViewId(item.getModifiedTime());
        int contentsIndex = pendingIndex;
        if (isReversed) {
            // Same column mirroring as mirrorIndex, turning the cell index into the list index
            // reported below.
            int hIdx = contentsIndex % columnCount - (columnCount - 1);
            int idx = hIdx < 0 ? hIdx * -1 : hIdx;
            contentsIndex = (contentsIndex / columnCount * columnCount) + idx;
        }
        this.index = contentsIndex;
        listener.onItemSelected(viewName, contentsViewId, this.index);
    }

    public void drawItemFrame(final Canvas canvas, final ImageInfo item, final int x, final int y, final int w,
            final int h) {

    }

    /**
     * Centers the bitmap horizontally in the cell width and vertically in the image area below the
     * header. Example: w 168, h 190, headerHeight 22 and a 160x120 bitmap at (x, y) draw at (x +
     * 4, y + 22 + 24). When bm is null the shared placeholder is centered the same way.
     */
    public void drawItemBitmap(final Canvas canvas, final ImageInfo item, final Bitmap bm, final int x, final int y,
            final int w, final int h) {
        if (bm != null) {
            final int bitmapWidth = bm.getWidth();
            final int bitmapHeight = bm.getHeight();
            int padding = (h - headerHeight) - bitmapHeight;
            final int paddingX = (w - bitmapWidth) / 2;
            final int paddingY = padding / 2;
            srcRect.set(0, 0, bitmapWidth, bitmapHeight);
            final int dstX = x + paddingX;
            final int dstY = y + headerHeight + paddingY;
            dstRect.set(dstX, dstY, bitmapWidth + dstX, bitmapHeight + dstY);
            canvas.drawBitmap(bm, srcRect, dstRect, null);
        } else {
            final Bitmap placeholder = getPlaceholder(item);
            final int bitmapWidth = placeholder.getWidth();
            final int bitmapHeight = placeholder.getHeight();
            srcRect.set(0, 0, bitmapWidth, bitmapHeight);
            final int dstX = x + (w - bitmapWidth) / 2;
            int padding = (h - headerHeight) - bitmapHeight;
            final int dstY = y + padding / 2 + headerHeight;
            dstRect.set(dstX, dstY, bitmapWidth + dstX, bitmapHeight + dstY);
            canvas.drawBitmap(placeholder, srcRect, dstRect, null);
        }
    }

    /**
     * Must run before releaseResources: it supplies the session and database that buildItems
     * passes on, and the loader that releaseLoader clears and requestRelayout requires. The view
     * stays invisible here.
     */
    @Override
    public void initialize(final BvaSession manager, final SQLiteDatabase database) {
        this.cmcManager = manager;
        this.database = database;
        setPortraitMode();
        setVisibility(INVISIBLE);
        setHorizontalScrollBarEnabled(true);
        setScrollbarFadingEnabled(true);
        loader = new ImageLoader(handler);
        loadReversedFlag();
    }

    /**
     * Turns the stored list index back into a cell index (the mirror is its own inverse), drops it
     * when out of range, applies it with setSelectedIndexWhenInit, and then jumps so the item's
     * row is at the top, subject to scrollTo's clamp. It also marks the view attached.
     */
    public void restoreSelection(final boolean changed) {
        attached = true;
        if (index >= 0 && index < itemCount) {
            pendingIndex = index;
        } else {
            pendingIndex = NO_ITEM;
        }

        if (pendingIndex != NO_ITEM && isReversed()) {
            int hIdx = index % columnCount - (columnCount - 1);
            int idx = hIdx < 0 ? hIdx * -1 : hIdx;
            pendingIndex = (pendingIndex / columnCount * columnCount) + idx;
        }
        setSelectedIndexWhenInit(pendingIndex);
        if ((pendingIndex != NO_ITEM)) {
            scrollToItemTop(pendingIndex);
        }
    }

    /**
     * Scrolls to the given position.
     * 
     * @param fraction
     *            The desired position to scroll to as a fraction of the content height.
     */
    public void scrollToFraction(float fraction) {

        // Example: contentHeight 1000 and fraction 0.25 scroll to 250; scrollTo clamps results
        // outside the range.
        int top = Math.round(contentHeight * fraction);
        scrollTo(0, top);

    }

    public void requestSelection(final int index) {
        selectItem(index);
    }

    /**
     * Tears the view down: stops the loader, drops layout state and the list, and disconnects the
     * listener, session and handler. Setting detached makes refocus do nothing afterwards.
     */
    @Override
    public void refreshContents() {
        detached = true;
        if (loader != null) {
            loader.shutdown();
        }
        clearState();
        if (items != null) {
            items.release();
            items = null;
        }
        listener = null;
        cmcManager = null;
        if (scrollHandler != null) {
            scrollHandler.removeMessages(0);
            scrollHandler = null;
        }
    }

    /**
     * NO_ITEM is ignored; any other index goes to the renderer, which exists only between onLayout
     * and the next clearState.
     */
    public void refreshItem(final int index) {
        if (index != NO_ITEM) {

            renderer.clearItemFlag(index);
        }
    }

    /**
     * A finger drag owns the scroll position, so nothing animates while touchScrolling. A running
     * Scroller snap takes priority over the PageScroller; the PageScroller sets absolute positions
     * and, when finished, may start a relative correction scroll through startScroll before being
     * dropped. With neither active, the superclass handles the call.
     */
    @Override
    public void computeScroll() {
        if (!touchScrolling) {
            if (autoScrolling) {
                continueScroll();
            } else if (scrollAnimator != null) {
                boolean hasNext = scrollAnimator.computeScrollOffset();
                scrollTo(0, scrollAnimator.getCurrY());
                if (hasNext) {
                    invalidate();
                } else {
                    if (scrollAnimator.hasCorrection) {
                        autoScrolling = true;
                        startScroll(scrollAnimator.correction);
                        invalidate();
                    }
                    scrollAnimator = null;
                }
            } else {
                super.computeScroll();
            }
        }
    }

    /**
     * contentHeight already has the view height subtracted, so adding it back gives the full
     * scrollable extent for the scrollbar.
     */
    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight + getHeight();
    }

    /**
     * Swaps column c with column columnCount - 1 - c in the same row and keeps the row; negative
     * input returns NO_ITEM. Applying it twice gives back the original index. Example with 3
     * columns: 3 becomes 5, 4 stays 4, 9 becomes 11.
     */
    public int mirrorIndex(final int index) {
        int newIndex = NO_ITEM;
        if (index >= 0) {
            newIndex = index;
            // 9 a b
            // 6 7 8
            // 3 4 5
            // 0 1 2
            int hIdx = newIndex % columnCount - (columnCount - 1);
            int idx = hIdx < 0 ? hIdx * -1 : hIdx;
            newIndex = (newIndex / columnCount * columnCount) + idx;

        }
        return newIndex;
    }

    /**
     * Rebuilds the content: the cache, layout state and old list are discarded, a new list is
     * built for the current display, the stored index is dropped if it no longer fits, and
     * requestRelayout lets onLayout recompute geometry. setSizeChoice at the start reads the
     * inherited deviceType field; the local of the same name is declared further down.
     */
    @Override
    public void releaseResources() {
        setSizeChoice(deviceType);
        requestFocus();

        detached = false;
        releaseLoader();
        clearState();
        if (items != null) {
            items.release();
            items = null;
        }
        int deviceType = detectDeviceType(((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth(),((Activity) getContext()).getWindowManager().getDefaultDisplay().getHeight());
        // Must precede buildItems, which receives headerHeight.
        headerHeight = headerHeights[deviceType];
        items = buildItems();
        int count = items.getCount();
        this.itemCount = count;
        if (index < 0 || index >= itemCount) {
            index = NO_ITEM;
        }
        requestRelayout();
    }

    /**
     * Jumps without animation so the item's row top is at the view top, subject to scrollTo's
     * clamp.
     */
    public void scrollToItemTop(final int index) {
        Rect r = getItemRect(index);
        scrollTo(0, r.top);
    }

    /**
     * Returns false, so the loop in drawGrid does not run.
     */
    public boolean isDrawable() {
        return false;
    }

    /**
     * Acts only while content is loaded (not detached) and the view is not shown: it sends message
     * 0 to scrollHandler and asks for focus.
     */
    public void refocus() {
        if (!detached && !isShown()) {
            scrollHandler.sendEmptyMessage(0);
            requestFocus();
        }
    }

    /**
     * Tests overlap, not containment: true when the span from below the header to above the bottom
     * gap of the item's cell rectangle reaches into the viewport. Example: viewport 300 to 1100, a
     * cell at y 230 with bottom 460, gap 40 and header 22 passes because 420 >= 300 and 252 <=
     * 1100.
     */
    boolean isItemVisible(final int itemNumber) {
        Rect r = getItemRect(itemNumber);
        int top = getScrollY();
        int bottom = top + getHeight();
        return r.bottom - cellLayout.verticalGap >= top && r.top + headerHeight <= bottom;
    }

    /**
     * Returns the cell rectangle in content coordinates, including the horizontal gap on the right
     * and the vertical gap at the bottom; rows are rowHeight apart and row 0 starts at 0. The
     * index is not checked against itemCount.
     */
    Rect getItemRect(final int itemNumber) {

        final int row = itemNumber / columnCount;
        final int column = itemNumber - row * columnCount;
        final int x = cellLayout.leftMargin + column * (cellLayout.width + cellLayout.horizontalGap);
        int y;

        if (row == 0) {
            y = 0;
        } else {
            y = 0 + row * rowHeight;
        }
        return new Rect(x, y, x + cellLayout.width + cellLayout.horizontalGap,
                y + cellLayout.height + cellLayout.verticalGap);

    }

    public boolean isReversed() {
        return reversed;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * ローダーが生成済みであればリレイアウトを要求する。
     */
    public void requestRelayout() {
        // hasLayout is set only once the loader exists, because onLayout builds the renderer with
        // it.
        if (loader != null) {
            hasLayout = true;
            requestLayout();
        }
    }

    /**
     * Cancels a pending long press and any PageScroller, recycles the renderer and clears
     * hasLayout, so isReady turns false and onLayout skips recomputing until requestRelayout. The
     * selection is cleared directly, without setSelectedIndex and its scrolling.
     */
    public void clearState() {
        handler.removeCallbacks(longPressTask);
        scrollAnimator = null;
        if (renderer != null) {
            renderer.recycle();
            renderer = null;
        }
        hasLayout = false;
        selectedIndex = NO_ITEM;
    }

    /**
     * Snaps to a row boundary after a touch scroll.
     */
    public void snapRowUp() {
        // After a drag, snaps the row cut by the top edge with the slow rule and ends the drag
        // state; if a row already starts at the top, nothing scrolls.
        if (touchScrolling) {
            int rowIndex = findScrollRow();
            if (rowIndex != NO_ITEM) {
                scrollToSelection(rowIndex, false);

            }
            touchScrolling = false;
        }
    }

    /**
     * Snaps to a row boundary when a row scroll was requested.
     */
    public void snapRowDown() {
        // When a row request is pending, snaps the row cut by the top edge with the fast rule and
        // consumes the request.
        if (pendingFocusIndex != NO_ITEM) {
            int rowIndex = findScrollRow();
            if (rowIndex != NO_ITEM) {
                scrollToSelection(rowIndex, true);
            }
            pendingFocusIndex = NO_ITEM;
        }
    }

    /**
     * Draw order matters: the renderer's blocks first, then the grid pass, then the highlight on
     * top; prefetchVisible runs last so loading tracks the position just drawn.
     */
    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (isReady()) {

            renderer.drawBlocks(canvas, getWidth(), getHeight(), getScrollY());
            drawGrid(canvas);
            drawSelection(canvas);
            prefetchVisible();
        }
    }

    /**
     * With no selection, an arrow key picks a starting cell from what is on screen; with a
     * selection it moves the highlight one cell, respecting row ends and, in reversed mode, the
     * empty cells on the left of a partial last row. Every handled key ends in setSelectedIndex,
     * which clamps and scrolls the cell into view.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (!isReady()) {
            return false;
        }

        // This local holds the on-screen cell index and shadows the inherited index field.
        int index = selectedIndex;
        if (index == NO_ITEM) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // bottom row and next
                int end = (((getScrollY() + getHeight() + 0 - 1) / rowHeight + 1) * columnCount) - 1;
                // end is the last cell of the row holding the view's last visible pixel. Example:
                // scrollY 0, height 800, rowHeight 230 and 3 columns give row 3 and end 11; if
                // that cell fails the visibility test, the previous row's last cell is used.
                Rect bottomRect = getItemRect(end);
                boolean isInsideEnd = isItemVisible(end);
                if (!isInsideEnd) {
                    end -= columnCount;
                }
                // If the bottom item is partially visible move up
                if (bottomRect.top < getScrollY() && isInsideEnd) {
                    end += columnCount;
                }
                end = Math.min(itemCount - 1, end);
                // for 逆順Gallery
                if (isReversed()) {
                    index = mirrorIndex(end);
                } else {
                    index = end;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Last column of the row at the top edge, or of the next row when the top row is
                // cut. In reversed mode with fewer items than one row, the rightmost cell is used,
                // which is where item 0 sits.
                index = ((getScrollY() + 0) / rowHeight) * columnCount + (columnCount - 1);
                Rect leftRect = getItemRect(index);
                if (leftRect.top < getScrollY()) {
                    // If left is partially visible move up
                    index += columnCount;
                }
                if (isReversed() && itemCount < columnCount) {
                    index = columnCount - 1;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int rightRow = ((getScrollY() + 0) / rowHeight);
                index = rightRow * columnCount;
                Rect rightRect = getItemRect(index);
                if (rightRect.top < getScrollY()) {
                    // If left is partially visible move up
                    index += columnCount;
                }

                // In reversed mode with fewer items than one row, filled cells sit at the right,
                // so the index skips the empty ones. Example: 3 columns and 2 items move from cell
                // 0 to cell 1, which shows item 1.
                if (isReversed() && itemCount < columnCount) {
                    index += columnCount - Math.min(columnCount, itemCount - (rightRow * columnCount));
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // First cell of the first row not cut by the top edge, clamped to the last list
                // index and mirrored in reversed mode.
                int start = ((getScrollY() + 0) / rowHeight * columnCount);
                Rect topRect = getItemRect(start);
                if (topRect.top < getScrollY()) {
                    // If top-row is partially visible move down
                    start += columnCount;
                }
                start = Math.min(itemCount - 1, start);
                // for 逆順Gallery
                if (isReversed()) {
                    index = mirrorIndex(start);
                } else {
                    index = start;
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
            }
        } else {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isReversed()) {
                    // In reversed mode the left end of a partial last row is the cell showing item
                    // itemCount - 1; with 3 columns and 4 items that item is in cell 5, and LEFT
                    // stops there because cells 3 and 4 are empty.
                    if (index > 0 && index % columnCount != 0 && mirrorIndex(index) != itemCount - 1)
                        --index;
                } else if (index > 0 && index % columnCount != 0) {
                    --index;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 逆順Galleryの場合
                if (isReversed()) {
                    if (index >= 0 && (index % columnCount < columnCount - 1)) {
                        ++index;
                    }
                } else if (index != itemCount - 1 && (index % columnCount < columnCount - 1)) {
                    ++index;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Moves one row up unless already in the first row.
                if (index >= columnCount) {
                    // Not the first row
                    index -= columnCount;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 逆順Galleryの場合
                if (isReversed()) {
                    // Not the last row or last column
                    if (mirrorIndex(index + columnCount) > itemCount - 1) {
                        // When the cell below is empty, any row above the last moves to the cell
                        // of the last item; in the last row the key leaves the index unchanged.
                        if (index < (rowCount - 1) * columnCount) {
                            index = mirrorIndex(itemCount - 1);
                        }
                    } else {
                        index += columnCount;
                    }
                } else {
                    // Not the last row or last column
                    if (index + columnCount > itemCount - 1) {
                        // If the cell below is past the end, rows above the last move to the last
                        // item; Math.min clamps the same way when that cell exists.
                        if (index < (rowCount - 1) * columnCount) {
                            index = Math.min(itemCount - 1, index + columnCount);
                        }
                    } else {
                        index = Math.min(itemCount - 1, index + columnCount);
                    }

                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Schedule the long press handling
                keyState |= 2;
                handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;
            default:
                return super.onKeyDown(keyCode, event);
            }
        }
        setSelectedIndex(index);
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (!isReady()) {
            return false;
        }

        // Releasing the center key clears bit 2, cancels a long press that has not fired yet, and
        // selects the highlighted cell whether or not the long-press task already ran.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            keyState = keyState & ~2;
            invalidate();
            handler.removeCallbacks(longPressTask);
            selectItem(selectedIndex);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Skipped until requestRelayout sets hasLayout. It rebuilds the cell layout, fits as many
     * columns as the width allows, centers the grid with leftMargin, derives rows and the scroll
     * range, recreates the renderer and restores the selection. Example: width 720, cell width 168
     * and a horizontal gap of 20 give 552 / 188 + 1 = 3 columns and leftMargin (720 - 40 - 504) /
     * 2 = 88.
     */
    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (hasLayout) {
            int deviceType = detectDeviceType(getWidth(), getHeight());
            cellLayout = computeCellLayout();
            headerHeight = headerHeights[deviceType];
            int measuredSurfaceWidth = right - left;
            if (measuredSurfaceWidth <= 0) {
                LogUtil.debug(LOG_TAG, "right:" + right + " left :" + left);
                measuredSurfaceWidth = Math.abs(measuredSurfaceWidth);
            }
            columnCount = ((measuredSurfaceWidth - cellLayout.width) / (cellLayout.width + cellLayout.horizontalGap)) + 1;
            cellLayout.leftMargin = (measuredSurfaceWidth - ((columnCount - 1) * cellLayout.horizontalGap)
                    - (columnCount * cellLayout.width)) / 2;
            cellLayout.marginLeft = cellLayout.leftMargin;

            // Ceiling division: 7 items in 3 columns give 3 rows.
            rowCount = (itemCount + (columnCount - 1)) / columnCount;
            rowHeight = cellLayout.verticalGap + cellLayout.height;
            contentHeight = 0 + rowCount * rowHeight;
            int surfaceHeight = bottom - top;

            // contentHeight becomes the largest scroll offset; it is negative when all rows fit,
            // and scrollTo then pins the view at 0.
            contentHeight = contentHeight - surfaceHeight;

            // For device type 0, the space left below four rows is added to the scroll range,
            // letting the last rows scroll further up.
            if (deviceType == 0) {
                int row = 4;
                int rowsHeight = 0 + row * rowHeight;
                int bottomSpace = getHeight() - rowsHeight;
                if (bottomSpace > 0) {
                    contentHeight = contentHeight + bottomSpace;
                }
            }

            // The previous renderer is recycled before its replacement is built with the new
            // geometry.
            if (renderer != null) {
                renderer.recycle();
            }
            renderer = new ImageBlockManager(handler, refreshTask, items, loader, this, cellLayout, columnCount,
                    measuredSurfaceWidth);

            restoreSelection(changed);
            prefetchVisible();
            // With no items, restoreSelection selects nothing and refocus is asked to send its
            // message.
            if (itemCount == 0)
                refocus();
            attached = true;
        }
    }

    /**
     * ACTION_DOWN records the point and sets bit 1 of keyState. ACTION_MOVE scrolls only while
     * scrollLocked is set, once the finger has moved 16 pixels on either axis; it then scrolls by
     * each move's vertical delta and drops the highlight. ACTION_UP either treats the touch as a
     * tap or snaps to a row, then resets the touch state. The gesture detector sees every event
     * except a tap's ACTION_UP and a move below the threshold.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isReady()) {
            return false;
        }

        final float x = event.getX();
        final float y = event.getY();
        final int touchX = (int) x;
        final int touchY = (int) y;
        final int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:

            keyState |= 1;
            invalidate();
            downX = touchX;
            downY = touchY;
            break;
        case MotionEvent.ACTION_UP:
            if (scrollLocked && !touchScrolling) {
                // Only process it if we're not scrolling
                handleTap(event);
                resetTouchState();
                keyState = keyState & ~1;
                invalidate();
                return false;
            }

            // True while a row scroll request is pending. A drag with a pending request snaps with
            // the fast rule only while tapMode is set, which ACTION_MOVE clears; a drag alone
            // snaps with the slow rule; a pending request without a drag snaps with the fast rule.
            boolean shouldTap = pendingFocusIndex != NO_ITEM;

            if (touchScrolling && shouldTap) {

                if (tapMode) {
                    snapRowDown();

                } else {
                    snapRowUp();
                }
            } else if (touchScrolling && !shouldTap) {
                snapRowUp();
            } else if (!touchScrolling && shouldTap) {
                snapRowDown();
            }

            resetTouchState();

            keyState = keyState & ~1;
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            // See if we need to start scrolling if a touch lock is engaged
            if (scrollLocked) {
                int offsetX = downX - touchX;
                int offsetY = downY - touchY;
                // Movements under 16 pixels on both axes do not start a drag; once a drag has
                // started the threshold no longer applies.
                if (Math.abs(offsetX) < 16 && Math.abs(offsetY) < 16 && !touchScrolling) {
                    return false;
                }
                downY = touchY;
                // offsetY is positive when the finger moves up, which scrolls the content toward
                // later rows.
                if (offsetY > 0) {
                    backwardScroll = true;
                } else {
                    backwardScroll = false;
                }
                touchScrolling = true;
                tapMode = false;

                // Defocus the highlighted item when scrolling
                setSelectedIndex(NO_ITEM);

                scrollBy(0, offsetY);

                invalidate();
            }
            break;

        }
        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Routed through scrollTo so every relative scroll is clamped too.
     */
    @Override
    public void scrollBy(final int x, final int y) {
        scrollTo(getScrollX() + x, getScrollY() + y);
    }

    /**
     * Clamps y to 0..contentHeight before scrolling. The stored fraction uses getScrollY() before
     * super.scrollTo, so it holds the position prior to this call; it is skipped before the first
     * layout, while cellLayout is still null.
     */
    @Override
    public void scrollTo(final int x, int y) {
        int height = contentHeight;
        y = Math.max(0, Math.min(height, y));
        if (cellLayout != null)
            setScrollFraction((float) getScrollY() / height);
        super.scrollTo(x, y);
    }

    @Override
    public void setReversedFlag(final boolean reverse) {
        reversed = reverse;
    }

    /**
     * Does nothing when the index is already selected. Otherwise it clamps, stores the cell's list
     * index in the inherited index, and scrolls the cell fully into view with the non-fast rule.
     * Non-reversed, NO_ITEM stays NO_ITEM because it is below every valid index.
     */
    public void setSelectedIndex(final int index) {
        int selectIndex = index;
        if (this.selectedIndex == selectIndex) {
            return;
        }
        // Clamps to the last item; in reversed mode, a position whose list index is past the end
        // falls back to the on-screen cell of item itemCount - 1.
        if (isReversed()) {
            if (mirrorIndex(selectIndex) > itemCount - 1) {
                this.selectedIndex = mirrorIndex(itemCount - 1);
            } else {
                this.selectedIndex = selectIndex;
            }
        } else {
            this.selectedIndex = Math.min(selectIndex, itemCount - 1);
        }

        if (this.selectedIndex != NO_ITEM) {
            selectIndex = mapToGrid(this.selectedIndex);
            this.index = selectIndex;
            scrollToItem(this.selectedIndex, false);
        }
        invalidate();
    }

    /**
     * ギャラリーの初回表示時の選択
     * 
     * @param index
     */
    public void setSelectedIndexWhenInit(final int index) {
        int selectIndex = index;
        if (this.selectedIndex == selectIndex) {
            return;
        }
        // Unlike setSelectedIndex, the reversed fallback stores itemCount - 1 itself, and the
        // inherited index is left as it is.
        if (isReversed()) {
            if (mirrorIndex(selectIndex) > itemCount - 1) {
                this.selectedIndex = itemCount - 1;
            } else {
                this.selectedIndex = selectIndex;
            }
        } else {
            this.selectedIndex = Math.min(selectIndex, itemCount - 1);
        }

        // Uses the fast scroll, which passes SCROLL_DURATION and, for a cell below the view,
        // brings its row to the top.
        if (this.selectedIndex != NO_ITEM)
            scrollToItem(this.selectedIndex, true);
        invalidate();
    }

    public void setSizeChoice(final int ch) {
        // The size choice is frozen once a layout exists; it changes only while hasLayout is
        // false.
        if (!hasLayout && sizeChoice != ch) {
            sizeChoice = ch;
        }
    }
}
