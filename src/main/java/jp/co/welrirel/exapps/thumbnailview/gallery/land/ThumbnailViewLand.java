package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.exapps.thumbnailview.ThumbnailView;
import jp.co.welrirel.exapps.thumbnailview.gallery.GalleryFactory;
import jp.co.welrirel.exapps.thumbnailview.gallery.ImageLoader;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageList;
import jp.co.welrirel.exapps.thumbnailview.gallery.scroller.FlingScroller;

/**
 * Thumbnail view for landscape.
 */
public class ThumbnailViewLand extends ThumbnailView {
    /** No item is selected. */
    public static final int NO_SELECTION = -1;

    /** Normal display mode. */
    public static final int MODE_NORMAL = 0;

    /** Alternative display mode. */
    public static final int MODE_ALT = 1;

    private static final String TAG = "ThumbnailViewLand";

    /**
     * This option is used to indicate that the {@link #setScrollRatio} method
     * has not been called.
     */
    private static final float DEFAULT_SCROLL_RATIO = -1f;

    /**
     * The position of the scroll bar is set to coordinates origin.
     */
    private static final int ZERO_OFFSET = 0;

    /**
     * Time chunk
     */
    private static final int SCROLL_DURATION_BASE = 200;

    /**
     * Fling frick factor.
     */
    private static final float MAX_FLING_VELOCITY = 2500;

    /** Key bit set while the screen is touched. */
    private static final int KEY_PRESS = 1;

    /** Key bit set while the center key is held. */
    private static final int KEY_LONG = 2;

    public static final int ITEM_SPACING = 30;

    public static final int SELECTION_STATE_COUNT = 2;

    private ImageList provider = GalleryFactory.create();

    /**
     * The image loader.
     */
    private ImageLoader loader;

    /**
     * Use small size mode.
     */
    boolean useSmallSize = true;

    /**
     * This value is used to determine allocation of bitmap size.
     */
    int sizeChoice = 1;

    /**
     * Manager's internal handler to call some methods.
     */
    private final Handler mainHandler = new Handler();
    /** The flag to check whether Came to background or not */
    private boolean destroyed = true;

    /** Whether the layout has been calculated. */
    private boolean isReady;

    /**
     * Index of the item to be selected.
     */
    private int pendingIndex = NO_SELECTION;

    /**
     * The option value for retaining the scroll ratio.
     */
    private float scrollRatio = DEFAULT_SCROLL_RATIO;

    /** The flag to check whether right edge reached or not */
    boolean hitRightEdge;

    /** The flag to check whether left edge reached or not */
    boolean hitLeftEdge;

    /** The flag to check whether draggin or not */
    boolean dragging;

    /** Flag for the reserved area */
    private boolean flagReserved = false;

    /** Constants of reserved */
    private static final int RESERVED_NUM = 60;

    /** Constants of reserved */
    private static final int RESERVED_DEN = 600;

    /** Constants of reserved */
    private static final int RESERVED_HEIGHT = 340;

    /** Prefer the right edge or not */
    boolean preferRight = true;

    /** The flag to keep scroll position */
    int pendingRightScroll = NO_SELECTION;

    /** The flag to keep scroll position */
    int pendingLeftScroll = NO_SELECTION;

    /** The flag to keep scroll position */
    int dragStartScroll = NO_SELECTION;

    /** The flag to show pending event or not */
    boolean touchActive;

    /** The flag to check auto scroll or not */
    boolean autoScrolling;

    /**
     * The source area of a bitmap to draw.
     */
    private final Rect srcRect = new Rect();

    /**
     * The rectangle which is used for drawing a thumbnail on the window.
     */
    private final Rect dstRect = new Rect();

    /** Handler for update */
    Handler refreshHandler = new LandShowHandler(this);

    /**
     * The flag to display reversed or not.
     */
    transient boolean reversed = false;

    /**
     * Mode passed to GalleryFactory.create; initialize sets it to MODE_ALT.
     */
    private int pendingMode;

    /**
     * The bitmap to use when the information or image is not ready.
     */
    private Bitmap placeholderBitmap;

    /**
     * Landscape position specification list
     */
    private final LandscapeSize[] layoutPresets = new LandscapeSize[] {
            new LandscapeSize(300, 300, 50, 86, 46),
            new LandscapeSize(300, 300, 50, 86, 46),
            new LandscapeSize(300, 300, 50, 158, 118), };

    /** Current layout configuration */
    public LandscapeSize layout;

    /**
     * Determine the item currently selected.
     */
    private int focusedIndex = NO_SELECTION;

    /** Key bit field. */
    int keyFlags;

    /**
     * Detector for touch gestures.
     */
    private GestureDetector gestureDetector;

    /**
     * Determines whether this object has been initialized and can draw items.
     */
    private boolean active = false;

    /**
     * Reference to the {@link ImageBlockManager} object.
     */
    private ImageBlockManager renderer;

    /**
     * Scroller used to move to a particular item.
     */
    FlingScroller flingScroller = null;
    
    /** Scroller used for smooth scrolling. */
    private Scroller scroller = null;

    /** Last X for fling */
    private int lastScrollX = 0;

    /* the number of rows in a column */
    int rowCount;

    /**
     * Number of items in the current list, refreshed by releaseResources; columnCount and all
     * range checks derive from it.
     */
    int itemCount;

    /** Flag to be set when image list is shorter than the view width */
    boolean shortList = false;

    /**
     * Each column is "cellWidth" pixels apart.
     */
    int cellWidth;

    /** The maximum for scrolling horizontally */
    int maxScrollX;

    /* the number of visible column */
    int visibleColumnCount;

    /* the total number of column */
    int columnCount;

    /**
     * Callback passed to the block manager.
     */
    private final Runnable prefetchCallback = new LandInvalidateRunnable(this);

    /** Drawing bitmaps for Selection */
    public Bitmap[] dragBitmaps = new Bitmap[2];

    /**
     * The X-coordinate of the previous touch event.
     */
    private int lastTouchX;

    /**
     * The Y-coordinate of the previous touch event.
     */
    private int lastTouchY;

    /**
     * The runnable to display context menu.
     */
    private final Runnable longPressTask = new LandContextMenuRunnable(this);

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param attrs
     *            attribute set
     */
    public ThumbnailViewLand(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param defStyle
     *            def style
     */
    public ThumbnailViewLand(final Context context, final int defStyle) {
        super(context, defStyle);
        initView(context);
    }

    /**
     * Adjust scrolling to show an particular index.
     * 
     * @param index
     *            idx
     * @param includeNeighbour
     *            if you want to display the adjacent image pass 'true'
     */
    private void scrollToIndex(final int index, final boolean includeNeighbour) {
        final Rect r = getItemRect(index);

        final int currentScroll = getScrollX();
        final int rightEdge = currentScroll + getWidth();
        final int margin = getLeftMargin();

        // Duration 0 when no neighbour is wanted, so the move completes on the first computeScroll
        // step.
        int duration = 0;
        if (includeNeighbour) {
            duration = SCROLL_DURATION_BASE;
        }

        if (r.right + margin > rightEdge) {
            flingScroller = new FlingScroller(getContext());
            if (!reversed && includeNeighbour) {
                // With margin equal to layout.leftMargin and cellWidth equal to itemWidth plus
                // leftMargin, this reduces to r.left - leftMargin - scrollX, so the item ends up
                // leftMargin from the left edge rather than at the right edge.
                final int dx = r.right - margin - getWidth() - getScrollX() + (getWidth() - cellWidth + layout.leftMargin);
                flingScroller.startScrollWithDuration(getScrollX(),
                                           getScrollY(), dx, 0, duration);
            } else {
                // Target scroll is r.right + margin - width, which leaves the item's right edge
                // margin pixels inside the right edge of the view.
                final int dx = r.right + margin - getWidth() - getScrollX();
                flingScroller.startScrollWithDuration(getScrollX(),
                        getScrollY(), dx, 0, duration);
            }
            // Called directly so the first scroller step is applied now rather than on the next
            // frame.
            computeScroll();
        } else if (r.left - margin < currentScroll) {
            flingScroller = new FlingScroller(getContext());
            // Target scroll is r.left - margin, which leaves the item margin pixels inside the
            // left edge.
            final int dx = r.left - getScrollX() - margin;
            flingScroller.startScrollWithDuration(getScrollX(),
                    getScrollY(), dx, 0, duration);
            computeScroll();
        } else if (includeNeighbour) {
            int hopThreshold = visibleColumnCount;

            if (!reversed) {
                final int dx = r.left - margin;
                final int numFollowing = itemCount - index - 1;

                if (dx != currentScroll) {
                    // The pre-decrement compares the number of items after index with
                    // visibleColumnCount - 1; for example, with 3 visible columns the item is
                    // aligned left only when at least 2 items follow it.
                    if (numFollowing >= --hopThreshold) {
                        flingScroller = new FlingScroller(getContext());
                        flingScroller.startScrollWithDuration(getScrollX(),
                                getScrollY(), dx - currentScroll, 0, duration);
                        computeScroll();
                    } else {
                        scrollToItem(index, margin);
                    }
                }
            } else {
                scrollToItem(index, margin);
            }
        }
    }

    /**
     * Do initialization of the view.
     * 
     * @param context
     *            context
     */
    private void initView(final Context context) {
        setHorizontalScrollBarEnabled(true);
        gestureDetector = new GestureDetector(context, new LandGestureListener(this));
        setFocusableInTouchMode(true);

        setBackgroundColor(Color.BLACK);
    }

    /**
     * Draw the items
     * 
     * @param canvas
     *            Canvas object to draw
     */
    private void drawItems(final Canvas canvas) {
        // isTrackingEnabled always returns false in this class, so nothing is drawn here unless a
        // subclass overrides it.
        if (!isTrackingEnabled()) {
            return;
        }

        // calculate the visible columns
        final int scroll = getScrollX();
        // end is exclusive; for example, scroll 0, width 1000, leftMargin 100 and cellWidth 400
        // give columns 0 to 3.
        final int start = (scroll - layout.leftMargin) / cellWidth;
        final int end = ((scroll + getWidth() - layout.leftMargin - 1) / cellWidth) + 1;

        // calculate the beginning position and draw the items
        final int firstColumn = Math.max(Math.min(start, columnCount - 1), 0);
        final int endColumn = Math.max(Math.min(end, columnCount), 0);
        int rowCounter = 0;
        int currentIndex = rowCount * firstColumn;
        final int finalRow = Math.min(endColumn * rowCount, itemCount);
        int y = layout.topMargin;
        int x = layout.leftMargin + firstColumn * cellWidth;
        // Items fill each column from top to bottom before moving to the next column; with no
        // columns, finalRow is 0 and nothing is drawn.
        while (currentIndex < finalRow) {
            drawThumbnail(canvas, provider.getImage(currentIndex), x, y, layout.itemWidth,
                          layout.itemHeight);
            rowCounter++;

            if (rowCounter == rowCount) {
                rowCounter = 0;
                y = layout.topMargin;
                x += cellWidth;
            } else {
                y += layout.itemHeight + layout.rowGap;
            }

            currentIndex++;
        }
    }

    /**
     * Set the list label.
     * 
     * @param tag
     *            tag
     */
    private void setLabel(final String tag) {
        viewName = tag;
    }

    /**
     * Handle single tap
     * 
     * @param event
     *            event
     * @return whether handled or not
     */
    boolean handleTap(final MotionEvent event) {
        // Taps are ignored while an edge snap is animating.
        if (!isReady() || autoScrolling) {
            return false;
        }

        final int hitItem = indexAt(event.getX(), event.getY());
        final boolean inView = isItemVisible(hitItem);
        final int tappedIndex = checkIndex(hitItem);

        // The mirrored index decides validity, but selectItem receives the raw grid position.
        if (tappedIndex >= 0 && tappedIndex < itemCount && inView) {
            selectItem(hitItem);
            return true;
        } else {
            // tap was outside a visible item
            setSelectedIndex(NO_SELECTION);
            resetTouchState();
            return false;
        }
    }

    /**
     * Find a column cut by the edge of the screen.
     * 
     * @param rightEdge
     *            true if right edge
     * @return the column index, or -1 if a column ends exactly on the edge
     */
    private int findEdgeIndex(final boolean rightEdge) {
        int i;
        boolean found = false;

        final boolean outside = rightEdge ? hitRightEdge : hitLeftEdge;

        // find visible column near the edge of the screen
        final int leftEdge = getScrollX();
        final int filteredLeft = getScrollX();
        final int filteredRight = filteredLeft + getWidth();

        // Right edge: looks for a column that starts before the right edge and ends after it,
        // scanning forward up to visibleColumnCount columns and then backward.
        if (outside) {
            int cellRight;
            final int startColumn = (getScrollX() + getWidth() - layout.leftMargin) / cellWidth;

            i = startColumn;
            while (i != columnCount - 1 && i <= startColumn + visibleColumnCount) {
                final int cellX = layout.leftMargin + i * cellWidth;
                cellRight = cellX + cellWidth;
                if (cellX < filteredRight && cellRight > filteredRight) {
                    found = true;
                    break;
                }

                // A column ending exactly on the edge means nothing is cut, so -1 tells the
                // callers not to snap.
                if (cellRight == filteredRight) {
                    return -1;
                }

                i++;
            }

            if (found) {
                return i;
            }

            for (i = startColumn; i >= 0 && i >= Math.max(0, startColumn - visibleColumnCount);
                 i--) {
                final int cellX = layout.leftMargin + i * cellWidth;
                cellRight = cellX + cellWidth;
                if (cellX < filteredRight && cellRight > filteredRight) {
                    return i;
                }

                if (cellRight == filteredRight) {
                    return -1;
                }
            }

            return i;
        }

        /* not outside */
        final int startColumn = getScrollX() / cellWidth;
        i = startColumn;
        while (i != 0) {
            final int cellX = i * cellWidth;
            final int cellRight = cellX + cellWidth;
            if (cellX < leftEdge && cellRight > leftEdge) {
                found = true;
                break;
            }

            if (cellX == leftEdge) {
                return -1;
            }

            i--;
        }

        if (found) {
            return i;
        }

        while (i != columnCount - 1 && i <= startColumn + visibleColumnCount) {
            final int cellX = i * cellWidth;
            final int cellRight = cellX + cellWidth;
            if (cellX < leftEdge && cellRight > leftEdge) {
                break;
            }

            if (cellX == leftEdge) {
                return -1;
            }

            i++;
        }

        // When no straddling column is found, the index where the scan stopped is returned.
        return i;
    }

    /**
     * Snap to an edge
     * 
     * @param idx
     *            index.
     * @param hitEdge
     *            if edge has been reached pass 'true'
     */
    private void snapToEdge(final int idx, final boolean hitEdge) {
        final boolean outside = hitEdge ? hitRightEdge : hitLeftEdge;

        int diff = 0;
        final int margin = getLeftMargin();
        final int cellX = layout.leftMargin + idx * cellWidth;
        final int cellRight = cellX + cellWidth;
        // Midpoint of the item rounded up, for example cellX + 151 for an itemWidth of 301.
        final int midWidth = cellX + (layout.itemWidth / 2) + layout.itemWidth % 2;

        if (outside) {
            final int filteredRight = getScrollX() + getWidth();
            if (midWidth > filteredRight) {
                // getLeftMargin returns layout.leftMargin, so the bracketed term is zero here;
                // when the item's middle is past the right edge, the view scrolls until the cell
                // starts at the right edge.
                diff = cellX - filteredRight - (layout.leftMargin - margin);
            } else {
                // Otherwise the view scrolls until the whole cell shows at the right edge.
                diff = cellRight - filteredRight - (layout.leftMargin - margin);
            }
        } else {
            final int filteredLeft = getScrollX();
            if (midWidth < filteredLeft) {
                // When the middle is left of the view, the cell is pushed out to the left, leaving
                // margin pixels; otherwise it is aligned margin pixels from the left edge.
                diff = cellRight - filteredLeft - margin;
            } else {
                diff = cellX - filteredLeft - margin;
            }
        }

        // A zero distance leaves the scroll and the selection untouched.
        if (diff != 0) {
            autoScrolling = true;
            startSmoothScroll(diff);
            setSelectedIndex(NO_SELECTION);
        }
    }

    /**
     * Create bit maps.
     * 
     * @param bitmapWidth
     *            bitmap width
     * @param bitmapHeight
     *            bitmap height
     */
    private void createBitmaps(final int bitmapWidth, final int bitmapHeight) {
        int bmW = bitmapWidth;
        int bmH = bitmapHeight;
        // Zero or negative sizes fall back to the cell size.
        if (bmW <= 0) {
            bmW = layout.itemWidth;
        }
        if (bmH <= 0) {
            bmH = layout.itemHeight;
        }
        for (int i = 0; i < dragBitmaps.length; i++) {
            // Each bitmap is padded by galleryOutlinePadding on every side, so the outline
            // surrounds the image.
            dragBitmaps[i] = Bitmap.createBitmap(galleryOutlinePadding * 2 + bmW,
                                                 galleryOutlinePadding * 2 + bmH,
                                                 Bitmap.Config.ARGB_8888);
        }
        final int paddedW = bmW + galleryOutlinePadding * 2;
        final int paddedH = bmH + galleryOutlinePadding * 2;
        final Drawable thumbSelect = getResources()
                .getDrawable(android.R.drawable.gallery_thumb);
        thumbSelect.setBounds(0, 0, paddedW, paddedH);

        final Canvas c = new Canvas();
        // Index 0 gets the pressed state and index 1 the normal focused state; setState must
        // precede each draw.
        c.setBitmap(dragBitmaps[0]);
        thumbSelect.setState(ThumbnailView.PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        thumbSelect.draw(c);

        c.setBitmap(dragBitmaps[1]);
        thumbSelect.setState(ThumbnailView.ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        thumbSelect.draw(c);
    }

    /**
     * Draw the selection.
     * 
     * @param canvas
     *            Canvas object to draw
     */
    private void drawSelection(final Canvas canvas) {
        // if there is a focused item, draw it
        if (focusedIndex != NO_SELECTION) {
            final int firstColumn = focusedIndex / rowCount;
            final int firstRow = focusedIndex - firstColumn * rowCount;

            final int leftMargin = layout.leftMargin;
            final int vertGap = layout.rowGap;
            final int topPadding = layout.topMargin;

            final int y = firstRow * (vertGap + layout.itemHeight) + topPadding;
            final int x = leftMargin + firstColumn * cellWidth;

            int dragBm = 1;
            // Any held key or touch bit selects the pressed bitmap at index 0.
            if (keyFlags != 0) {
                dragBm = 0;
            }

            final ImageInfo img = provider.getImage(checkIndex(focusedIndex));
            // The selection bitmaps are sized to the focused image on every draw.
            createBitmaps(img.getWidth(), img.getHeight());
            final int drawY = img.getWidth() == layout.itemWidth ? y
                    + (layout.itemHeight - img.getHeight()) / 2 : y;
            final int drawX = img.getHeight() == layout.itemHeight ? x
                    + (layout.itemWidth - img.getWidth()) / 2 : x;
            canvas.drawBitmap(dragBitmaps[dragBm], drawX - galleryOutlinePadding,
                              drawY - galleryOutlinePadding, null);
        }
    }

    /**
     * Animate scroll so that a particular item should show up on the screen.
     * 
     * @param idx
     *            The index of the item to show.
     * @param margin
     *            The amount of margin after the left edge to show.
     */
    private void scrollToItem(final int idx, final int margin) {
        flingScroller = new FlingScroller(getContext());

        int diff = 0;
        // Only indices 0 and 1 get a distance, layout.leftMargin - margin; every other index gets
        // zero.
        if (idx == 0 || idx == 1) {
            diff = layout.leftMargin - margin;
        }
        flingScroller.startScrollWithDuration(getScrollX(), getScrollY(), diff, 0,
                                           SCROLL_DURATION_BASE);
        computeScroll();
    }

    /**
     * Interpolate to the next position.
     * 
     * @param diff
     *            The difference in scroll coordinates.
     */
    private void startSmoothScroll(final int diff) {
        // Clearing autoScrolling for a zero distance ensures continueFling never runs without a
        // scroller.
        if (diff == 0) {
            autoScrolling = false;
            return;
        }

        scroller = new Scroller(getContext());
        // The duration grows with distance; for example, a step time of 2 and a diff of 100 give
        // 100 * 2 + 200 = 400 ms.
        final int time = Math.abs(diff) * smoothScrollStepTime + SCROLL_DURATION_BASE;
        scroller.startScroll(0, 0, diff, 0, time);
        // Reset because continueFling measures each step against the scroller's zero origin.
        lastScrollX = 0;
    }

    /**
     * Clear the loader's cache.
     */
    private void stopLoader() {
        loader.clearCache();
    }

    /**
     * Set the display mode to {@link #MODE_ALT}.
     */
    private void setPendingMode() {
        pendingMode = MODE_ALT;
    }

    /**
     * Create {@link ImageList} with the given parameters.
     * 
     * @return image list
     */
    private ImageList createProvider() {
        String displayMode = "LEFT";
        if (reversed) {
            displayMode = "RIGHT";
        } else if (!reversed) {
            displayMode = "LEFT";
        }

        // 1 requests the small size, 2 the large one.
        int thumbnailSize = 1;
        // when not small set the large size
        if (!useSmallSize) {
            thumbnailSize = 2;
        }
        return GalleryFactory.create(cmcManager, database, "LAND", pendingMode, thumbnailSize,
                                     displayMode, contentsViewId, ImageInfo.SEPARATOR,
                                     createLayoutSpec(), null, sizeChoice, 0);
    }
    
    /** Create layout spec */
    private LandscapeSize createLayoutSpec() {
        // Requires the view's context to be an Activity; any other context throws
        // ClassCastException here.
        int height = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getHeight();
        // Integer arithmetic, multiplication first: a height of 600 gives (600 - 60 - 340) / 2 =
        // 100.
        int margin = (height - height * RESERVED_NUM / RESERVED_DEN - RESERVED_HEIGHT) / 2;
        return new LandscapeSize(300, 300, 50, margin, margin);
    }

    /**
     * Preload the thumbnails
     */
    private void prefetchRange() {
        final int scroll = getScrollX();
        final int start = (scroll - layout.leftMargin) / cellWidth;
        final int end = ((scroll + getWidth() - layout.leftMargin - 1) / cellWidth) + 1;

        // Uses the same column window as drawItems; with no columns the range is 0 to 0.
        final int firstIdx = Math.max(Math.min(start, columnCount - 1), 0);
        final int endIdx = Math.max(Math.min(end, columnCount), 0);

        renderer.setRange(firstIdx, endIdx);
    }

    /**
     * Continue the flinging gesture.
     */
    private void continueFling() {
        // First calculate the delta since the last scroll update
        final boolean notFinished = scroller.computeScrollOffset();
        // The scroller starts at 0, so getCurrX is the total distance travelled; only the part not
        // yet applied is scrolled, for example currX 40 after 25 scrolls by 15.
        final int newPosition = scroller.getCurrX();
        final int newOffset = newPosition - lastScrollX;

        if (!notFinished) {
            // We have finished scrolling
            autoScrolling = false;
            stopFling();
        } else {
            // Still scrolling
            lastScrollX = newPosition;
            scrollBy(newOffset, 0);
            invalidate();
        }
    }

    /**
     * Reset the touch event state to avoid erroneous processing.
     */
    private void resetTouchState() {
        dragStartScroll = NO_SELECTION;
        pendingRightScroll = NO_SELECTION;
        pendingLeftScroll = NO_SELECTION;
        touchActive = false;
        dragging = false;
    }

    /**
     * Stop the fling
     */
    private void stopFling() {
        scroller = null;
        lastScrollX = 0;
    }

    /**
     * Check readiness, take other data into account as well.
     */
    final boolean isReady() {
        // active comes from requestLayoutIfReady and clearState; isReady is set by layout.
        return active && isReady;
    }

    /**
     * Return index of item at the given position.
     */
    int indexAt(final float xF, final float yF) {
        final int x = (int) xF;
        final int y = (int) yF;

        // calculate the column and row
        final int leftMargin = layout.leftMargin;
        final int vertGap = layout.rowGap;
        final int topPadding = layout.topMargin;
        // The divisor equals cellWidth; a touch inside the leading margin truncates to column 0.
        int visibleColumn = (getScrollX() + x - leftMargin) / (layout.itemWidth + leftMargin);
        // Touches below the last row are clamped to the last row and then rejected by the bounds
        // check.
        final int visibleRow = Math.min(rowCount - 1, (y - topPadding) / (layout.itemHeight
                            + vertGap));

        int realYPos = (vertGap + layout.itemHeight) * visibleRow + topPadding;

        // find actual content position
        int realXPos = leftMargin + visibleColumn * cellWidth;

        // find the item that was touched
        final ImageInfo img = provider.getImage(checkIndex(rowCount * visibleColumn + visibleRow));
        if (img == null) {
            return -1;
        }

        // center the image inside its cell
        if (img.getWidth() == layout.itemWidth) {
            realYPos += (layout.itemHeight - img.getHeight()) / 2;
        }
        if (img.getHeight() == layout.itemHeight) {
            realXPos += (layout.itemWidth - img.getWidth()) / 2;
        }

        // calculate the bounds
        final int actualWidth = img.getWidth() <= 0 ? layout.itemWidth : img.getWidth();
        final int actualHeight = img.getHeight() <= 0 ? layout.itemHeight : img.getHeight();
        // The hit area extends 5 px above and below the image; zero or negative image sizes fall
        // back to the cell size.
        final Rect boundsRect = new Rect(realXPos, realYPos - 5, realXPos + actualWidth,
                                    realYPos + actualHeight + 5);

        // check to see if the touched point is inside the item
        if (boundsRect.contains(getScrollX() + x, y)) {
            return rowCount * visibleColumn + visibleRow;
        }
        return -1;
    }

    /**
     * @param img
     *            Image info
     * @return Returns a bitmap for the image. This may be the placeholder
     *         generated bitmap in case the actual bitmap is not loaded.
     */
    public Bitmap getBitmapFor(final ImageInfo img) {
        Bitmap bmp = null;
        // Returns null when no placeholder is needed; the placeholder is created once, in white,
        // at the item size current at that time.
        if (GalleryFactory.needsPlaceholder(img)) {
            // use placeholder
            if (placeholderBitmap == null) {
                placeholderBitmap = Bitmap.createBitmap(layout.itemWidth, layout.itemHeight,
                                                        Bitmap.Config.RGB_565);
                final Canvas c = new Canvas(placeholderBitmap);
                c.drawARGB(255, 255, 255, 255);
            }

            bmp = placeholderBitmap;
        }
        return bmp;
    }

    /**
     * Set the scroll ratio of the view.
     * 
     * @param ratio
     *            The ratio to set.
     */
    public void setScrollRatio(final float ratio) {
        scrollRatio = ratio;
    }

    /**
     * Mark index as the one save the positions and show selection.
     * 
     * @param idx
     *            The index.
     */
    public void selectIndex(final int idx) {
        // be defensive
        if (checkIndex(idx) < 0 || checkIndex(idx) >= provider.getCount()) {
            return;
        }

        pendingIndex = idx;

        // save the position in the selected index
        setSelectedIndex(idx);
        final ImageInfo img = provider.getImage(checkIndex(idx));
        setLabel(img.getMimeType());
        setContentsViewId(img.getModifiedTime());

        index = pendingIndex;
        if (isReversed()) {
            index = checkIndex(idx);
        }

        // Reports the data index when reversed; listener must not be null, and refreshContents
        // clears it.
        listener.onItemSelected(viewName, contentsViewId, index);
    }

    /**
     * Draw a thumbnail on the canvas.
     * 
     * <p>
     * Does nothing here; subclasses may override this method to draw the
     * thumbnail.
     * </p>
     * 
     * @param canvas
     *            Canvas object to draw.
     * @param img
     *            Image info.
     * @param x
     *            The X-coordinate to draw the thumbnail.
     * @param y
     *            The Y-coordinate to draw the thumbnail.
     * @param itemWidth
     *            The width to draw the thumbnail.
     * @param itemHeight
     *            The height to draw the thumbnail.
     */
    public void drawThumbnail(final Canvas canvas, final ImageInfo img, final int x, final int y,
                              final int itemWidth, final int itemHeight) {

    }

    /** Draw thumbnail bitmap */
    public void drawThumbnailBitmap(final Canvas canvas, final ImageInfo img, final Bitmap bmp,
                                    final int x, final int y, final int itemWidth, 
                                    final int itemHeight) {
        if (bmp != null) {
            // firstly, we check the bitmap and place it to the canvas
            final int bwidth = bmp.getWidth();
            final int bheight = bmp.getHeight();

            // items are centered horizontally and vertically
            final int offsetX = (itemWidth - bwidth) / 2;
            final int offsetY = (itemHeight - bheight) / 2;

            // srcRect and dstRect are shared fields, overwritten on every call.
            srcRect.set(0, 0, bwidth, bheight);
            dstRect.set(offsetX + x, offsetY + y,
                    offsetX + x + bwidth, offsetY + y + bheight);
            canvas.drawBitmap(bmp, srcRect, dstRect, null);

        } else {
            // A null bitmap relies on needsPlaceholder being true, because getBitmapFor returns
            // null otherwise.
            final Bitmap placeholder = getBitmapFor(img);

            final int bwidth = placeholder.getWidth();
            final int bheight = placeholder.getHeight();

            srcRect.set(0, 0, bwidth, bheight);
            dstRect.set(x + (itemWidth - bwidth) / 2, y
                    + (itemHeight - bheight) / 2, x
                    + (itemWidth - bwidth) / 2 + bwidth, y
                    + (itemHeight - bheight) / 2 + bheight);
            canvas.drawBitmap(placeholder, srcRect, dstRect, null);
        }
    }

    /**
     * Set CMC manager and database instances and prepare to do loading.
     * 
     * @param manager
     *            CMCManager.
     * @param db
     *            database instance
     */
    @Override
    public void initialize(final BvaSession manager, final SQLiteDatabase db) {
        cmcManager = manager;
        database = db;

        setPendingMode();

        // The view stays invisible after setup.
        setVisibility(View.INVISIBLE);
        setHorizontalScrollBarEnabled(true);
        setScrollbarFadingEnabled(true);

        // The loader posts to the main-thread handler of this view.
        loader = new ImageLoader(mainHandler);

        loadReversedFlag();
    }

    /**
     * Restore the selection and scroll to the current position.
     * 
     * @param created
     *            layout change flag (not used)
     */
    public void restoreSelection(final boolean created) {
        isReady = true;
        // index is a data position; in reversed mode it is mapped to its grid position before
        // being shown.
        if (index >= 0 && index < itemCount) {
            pendingIndex = index;
        } else {
            pendingIndex = NO_SELECTION;
        }

        if (pendingIndex != NO_SELECTION) {
            if (reversed) {
                pendingIndex = reverseIndex(index);
            }
        }

        setSelectedIndexWhenInit(pendingIndex);
        if (pendingIndex != NO_SELECTION) {
            showItem(pendingIndex);
        }

        // With no selection in reversed mode, the grid position holding the start of the mirrored
        // list is shown: the last slot of the visible grid for a short list, otherwise the last
        // item slot.
        if ((pendingIndex == NO_SELECTION) && reversed) {
            if (shortList) {
                showItem(visibleColumnCount * rowCount - 1);
            } else {
                showItem(itemCount - 1);
            }
        }
    }

    /**
     * Calculate correct index (each start position is don't same).
     * 
     * @param idx
     *            index
     * @return corrected index
     */
    public int checkIndex(final int idx) {
        int result = NO_SELECTION;

        if (idx == NO_SELECTION) {
            result = NO_SELECTION;
        } else {
            result = idx;
            /* reverse the column order for a reversed list */
            if (reversed) {
                // Reversed mode mirrors the column while keeping the row; for example, with
                // rowCount 2 and columnCount 4, index 1 (column 0, row 1) maps to (4 - 1 - 0) * 2
                // + 1 = 7.
                final int col = idx / rowCount;
                final int incr = idx - col * rowCount;
                int lastCol = columnCount;

                if (shortList) {

                    // A short list mirrors across the visible columns instead, so a mirrored slot
                    // may fall past the last item; the range check below then yields NO_SELECTION.
                    lastCol = visibleColumnCount;
                }

                result = (lastCol - 1 - col) * rowCount + incr;
            }

            // Mapping and range check together give a data index, or NO_SELECTION for an empty
            // slot or -1 input; when not reversed it is the identity with the same range check.
            if (result < 0 || result > itemCount - 1) {
                result = NO_SELECTION;
            }
        }
        return result;
    }
    
    /** Scroll to fraction */
    public void scrollToFraction(final float fraction) {
        // The fraction is rounded to whole pixels and then clamped by scrollTo.
        scrollTo(Math.round(maxScrollX * fraction), 0);
    }

    /**
     * Invert the index based on reversed argument.
     * 
     * @param idx
     *            index
     * @return corrected index
     */
    public int reverseIndex(final int idx) {
        int result = NO_SELECTION;

        // Unlike checkIndex, the range check applies to the input; the mirror uses the same column
        // count, so it is its own inverse.
        if (idx < 0 || idx > itemCount - 1) {
            result = NO_SELECTION;
        } else {
            result = idx;
            if (reversed) {
                int incr = 0;
                int col = 0;

                col = idx / rowCount;
                incr = idx - col * rowCount;
                int lastCol = columnCount;
                if (shortList) {

                    lastCol = visibleColumnCount;
                }
                result = (lastCol - 1 - col) * rowCount + incr;
            }
        }

        return result;
    }

    /**
     * Shut down the loader and release the image list, the listener and the
     * refresh handler.
     */
    @Override
    public void refreshContents() {
        // Set first so that requestRefreshIfHidden skips the handler cleared below.
        destroyed = true;
        if (loader != null) {
            loader.shutdown();
        }

        clearState();

        if (provider != null) {
            provider.release();
            provider = null;
        }

        listener = null;
        cmcManager = null;
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
            refreshHandler = null;
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // The range exceeds maxScrollX by one view width, so the thumb shows the visible share of
        // the content.
        return maxScrollX + getWidth();
    }

    @Override
    public void computeScroll() {
        if (touchActive) {
            return;
        }

        // A smooth scroll takes precedence over the index scroller; nothing animates while
        // touchActive is set.
        if (autoScrolling) {
            continueFling();
        } else if (flingScroller != null) {
            final boolean notFinished = flingScroller.computeScrollOffset();
            final int x = flingScroller.getCurrX();
            scrollTo(x, 0);

            if (notFinished) {
                // Still scrolling
                invalidate();
            } else {
                // We have finished scrolling, see if there was not enough
                // scrolling, if there wasn't, do more
                if (flingScroller.hasCorrection) {
                    autoScrolling = true;
                    startSmoothScroll(flingScroller.correction);
                    invalidate();
                }
                // Cleared only after the scroller finishes, so the next computeScroll falls
                // through to the superclass.
                flingScroller = null;
            }
        } else {
            super.computeScroll();
        }
    }

    @Override
    public void releaseResources() {
        // Runs before clearState, so the size choice changes only if the view was already
        // inactive.
        setSizeChoice(deviceType);

        requestFocus();

        destroyed = false;

        // Requires loader, which only initialize creates.
        stopLoader();
        clearState();

        // The old list is released before the new one is built.
        if (provider != null) {
            provider.release();
            provider = null;
        }

        // Reads cmcManager and database, so initialize must have run first.
        provider = createProvider();

        itemCount = provider.getCount();
        // The saved position is dropped if it is outside the new list.
        if (index < 0 || index >= itemCount) {
            index = NO_SELECTION;
        }

        // Re-activates the view and triggers onLayout, which rebuilds the grid for the new count.
        requestLayoutIfReady();
    }

    public void selectItem(final int itemIndex) {
        selectIndex(itemIndex);
    }

    public void prefetchItem(final int idx) {
        // NO_SELECTION is ignored; the renderer must exist, that is, the view has been laid out.
        if (idx != NO_SELECTION) {
            renderer.invalidateItem(idx);
        }
    }

    public boolean hasOverflow() {
        return columnCount > visibleColumnCount;
    }

    public void showItem(final int idx) {
        final Rect x = getItemRect(idx);
        // Places the item leftMargin from the left edge; scrollTo clamps the result.
        scrollTo(x.left - layout.leftMargin, 0);
    }

    /**
     * Whether {@link #drawItems} draws the items.
     */
    public boolean isTrackingEnabled() {
        return false;
    }

    public void requestRefreshIfHidden() {
        if (!destroyed && !isShown()) {
            refreshHandler.sendEmptyMessage(0);
            requestFocus();
        }
    }

    /**
     * Return whether the cell of the item is at least partly on the screen.
     */
    boolean isItemVisible(final int index) {
        final Rect bounds = getCellRect(index);
        final int leftEdge = getScrollX();
        final int rightEdge = leftEdge + getWidth();
        // A partly visible cell counts as visible.
        return bounds.right > leftEdge && bounds.left < rightEdge;
    }

    /**
     * Return the bounds of the item on the screen.
     */
    Rect getItemRect(final int index) {
        int left = 0;
        // find actual screen position (based on the column), column is 0-based
        final int column = index / rowCount;
        final int row = index - column * rowCount;
        final int realY = layout.topMargin + row * (layout.itemHeight + layout.rowGap);

        // Column 0 of a normal list starts at x 0 with no margin; in a reversed list the last
        // column gets an extra leftMargin.
        if (!reversed) {
            if (column != 0) {
                left = cellWidth * column + layout.leftMargin;
            }
        } else {
            left = cellWidth * column + layout.leftMargin;
            if (column == columnCount - 1) {
                left += layout.leftMargin;
            }
        }

        // The height includes rowGap, as in getCellRect.
        return new Rect(left, realY, left + layout.itemWidth, realY + layout.itemHeight
                + layout.rowGap);
    }

    public boolean isReversed() {
        return reversed;
    }

    public int getSelectedIndex() {
        return focusedIndex;
    }

    /**
     * Get cell rect for layout.
     * 
     * @param index
     *            index
     * @return cell rect
     */
    Rect getCellRect(final int index) {
        // find actual screen position (based on the column)
        final int column = index / rowCount;
        final int row = index - column * rowCount;
        final int topPadding = layout.topMargin;
        final int realYPos = row * (layout.itemHeight + layout.rowGap) + topPadding;
        final int realXPos = column * cellWidth + layout.leftMargin;

        return new Rect(realXPos, realYPos, realXPos + layout.itemWidth, realYPos
                + layout.itemHeight + layout.rowGap);
    }

    int clampIndex(final int index) {
        /* reverse the column order for a reversed list */
        int result = NO_SELECTION;
        if (!reversed) {
            if (index >= 0 && index <= itemCount - 1) {
                result = Math.min(itemCount - 1, index);
            }
        } else {
            // Validity is judged on the mirrored position, but the unmirrored grid index is what
            // is returned.
            final int iTmp = checkIndex(index);
            if (iTmp >= 0 && iTmp <= itemCount - 1) {
                result = Math.min(itemCount - 1, index);
            }
        }
        return result;
    }

    /**
     * Perform a layout to adapt to new image list.
     */
    public void requestLayoutIfReady() {
        if (loader != null) {
            // The view becomes active only after initialize has created the loader.
            active = true;
            requestLayout();
        }
    }

    /**
     * Clear the view state.
     */
    public void clearState() {
        // Cancels a pending centre-key long press.
        mainHandler.removeCallbacks(longPressTask);
        flingScroller = null;

        if (renderer != null) {
            renderer.releaseBlocks();
            renderer = null;
        }

        // Inactive makes isReady false, which stops drawing, touch and key handling until
        // requestLayoutIfReady runs.
        active = false;
        focusedIndex = NO_SELECTION;
    }

    int getLeftMargin() {
        return layout.leftMargin;
    }

    /**
     * Returns the number of theoretically visible columns.
     */
    int getVisibleCount() {
        int count = 1;
        final int thumbWidth = layout.itemWidth;
        final int margin = layout.leftMargin;

        // One item fits, plus one more for each further itemWidth + leftMargin; for example, a
        // 1000 px width, itemWidth 300 and leftMargin 100 give 1 + 700 / 400 = 2. The result is
        // never below 1.
        count += (getWidth() - thumbWidth) / (thumbWidth + margin);
        if (count <= 0) {
            count = 1;
        }

        return count;
    }

    public void settleLeft() {
        // Acts only when a drag recorded a start position; the pending value is cleared either
        // way.
        if (pendingLeftScroll != NO_SELECTION) {
            final int nearIndex = findEdgeIndex(false);
            // NO_SELECTION from findEdgeIndex means the columns are aligned, so no snap is
            // started.
            if (nearIndex != NO_SELECTION) {
                snapToEdge(nearIndex, false);
            }

            pendingLeftScroll = NO_SELECTION;
            dragging = false;
        }
    }

    public void settleRight() {
        if (pendingRightScroll != NO_SELECTION) {
            final int nearIndex = findEdgeIndex(true);
            if (nearIndex != NO_SELECTION) {
                snapToEdge(nearIndex, true);
            }

            pendingRightScroll = NO_SELECTION;
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (!isReady()) {
            return;
        }

        // paint block manager
        renderer.draw(canvas, getWidth(), getHeight(), getScrollX());

        // draw thumbnails on this thread
        drawItems(canvas);

        // draw selection
        drawSelection(canvas);

        // preload items around
        prefetchRange();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (!isReady()) {
            return false;
        }

        int selected = focusedIndex;

        if (selected != NO_SELECTION) {
            /* There's a selected view within the layout, move it around */
            int next;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    next = selected - 1;
                    // Up and Down move within a column and stop at the top and bottom rows; Left
                    // and Right move a whole column.
                    if ((clampIndex(next) != NO_SELECTION) && (selected % rowCount != 0)) {
                        selected = next;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    next = selected + 1;
                    if ((clampIndex(next) != NO_SELECTION)
                            && (selected % rowCount < rowCount - 1)) {
                        selected = next;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    next = selected - rowCount;
                    if (clampIndex(next) != NO_SELECTION) {
                        selected = next;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    next = selected + rowCount;
                    if (clampIndex(next) != NO_SELECTION) {
                        selected = next;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // The long-press task fires after the system timeout unless onKeyUp cancels it
                    // first.
                    keyFlags |= KEY_LONG;
                    mainHandler.postDelayed(longPressTask,
                                            ViewConfiguration.getLongPressTimeout());
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else {
            /* calculate visible columns */
            final int scroll = getScrollX();
            final int vertical = rowCount;
            int start = (scroll - layout.leftMargin) / cellWidth;
            int end = (scroll + getWidth() - layout.leftMargin - 1) / (cellWidth);
            int columnTop;

            // The labelled break leaves the switch from inside the nested candidate loops.
            search:
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (vertical == 1) {
                        break;
                    }

                    if (!reversed) {
                        columnTop = vertical * end;
                        if (!isItemVisible(columnTop)) {
                            end--;
                            columnTop = Math.max(0, columnTop - vertical);
                        }

                        while (end >= 0 && end >= start) {
                            // the first row of a column is taken only in the last column
                            for (int row = vertical - 1; row >= 0; row--) {
                                final int candidate = columnTop + row;
                                if (checkIndex(candidate) != NO_SELECTION
                                        && (row != 0 || end == start)) {
                                    selected = candidate;
                                    break search;
                                }
                            }
                            columnTop -= vertical;
                            end--;
                        }
                    } else {
                        columnTop = Math.min(itemCount - 1, vertical * start);
                        if (!isItemVisible(columnTop)) {
                            start++;
                            columnTop += vertical;
                        }

                        while (start <= end) {
                            for (int row = vertical - 1; row >= 0; row--) {
                                final int candidate = columnTop + row;
                                if (checkIndex(candidate) != NO_SELECTION
                                        && (row != 0 || start == end)) {
                                    selected = candidate;
                                    break search;
                                }
                            }
                            columnTop += vertical;
                            start++;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (vertical == 1) {
                        break;
                    }

                    if (!reversed) {
                        // Down without a selection picks the top item of the first fully visible
                        // column.
                        columnTop = Math.min(itemCount - 1, vertical * start);
                        if (!isItemVisible(columnTop)) {
                            columnTop = Math.min(itemCount - 1, columnTop + vertical);
                        }

                        if (checkIndex(columnTop) != NO_SELECTION) {
                            selected = columnTop;
                        }
                    } else {
                        columnTop = vertical * end;
                        if (!isItemVisible(columnTop)) {
                            columnTop = Math.max(0, columnTop - vertical);
                        }

                        if (checkIndex(columnTop) != NO_SELECTION) {
                            selected = columnTop;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!reversed) {
                        if (columnCount - 1 < end) {
                            end = columnCount - 1;
                        }
                        columnTop = Math.min(itemCount - 1, vertical * end);
                    } else {
                        columnTop = Math.max(0, vertical * end);
                    }

                    if (!isItemVisible(columnTop)) {
                        columnTop = Math.max(0, columnTop - vertical);
                    }

                    if (checkIndex(columnTop) != NO_SELECTION) {
                        selected = columnTop;
                        break;
                    }

                    // Falls back to scanning the visible columns from right to left for the first
                    // existing item.
                    int endIdx = vertical * end;
                    for (; end >= 0 && end >= start; end--) {
                        if (checkIndex(endIdx) != NO_SELECTION) {
                            selected = endIdx;
                            break;
                        }

                        endIdx -= vertical;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    columnTop = Math.min(itemCount - 1, vertical * start);

                    if (!isItemVisible(columnTop)) {
                        columnTop = Math.min(itemCount - 1, columnTop + vertical);
                    }

                    if (checkIndex(columnTop) != NO_SELECTION) {
                        selected = columnTop;
                        break;
                    }

                    // Falls back to scanning the visible columns from left to right.
                    columnTop = vertical * start;
                    for (; start <= end; start++) {
                        if (checkIndex(columnTop) != NO_SELECTION) {
                            selected = columnTop;
                            break;
                        }
                        columnTop += vertical;
                    }
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }

        setSelectedIndex(selected);
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean handled = false;

        if (!isReady()) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Clearing the bit restores the normal selection bitmap; the focused item is then
            // confirmed.
            keyFlags &= ~KEY_LONG;
            invalidate();
            mainHandler.removeCallbacks(longPressTask);
            selectIndex(focusedIndex);
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right,
                         final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!active) {
            return;
        }

        // Layout is built only once the view is active, so fields read from layout stay null until
        // then; scrollTo checks for that.
        layout = createLayoutSpec();

        final int paneHeight = bottom - top;
        // maximum number of rows
        rowCount = (paneHeight - layout.itemHeight) / (layout.itemHeight + layout.rowGap) + 1;
        // maximum number of columns
        columnCount = (itemCount + rowCount - 1) / rowCount;

        cellWidth = layout.itemWidth + layout.leftMargin;
        // Negative when the content is narrower than the view; scrollTo clamps the result to 0.
        maxScrollX = layout.leftMargin + columnCount * cellWidth - (right - left);

        // calculate the maximum number of column that will be visible at the
        // same time
        visibleColumnCount = getVisibleCount();
        if (columnCount < visibleColumnCount) {
            // the list of image is shorter than width of view
            shortList = true;
        } else {
            shortList = false;
        }
        
        // Blocks of the previous manager are released before it is replaced on every layout pass.
        if (renderer != null) {
            renderer.releaseBlocks();
        }

        renderer = new ImageBlockManager(mainHandler, prefetchCallback, provider, loader, this,
                                         layout, rowCount, paneHeight);

        // Must follow the sizing above, because restoreSelection and showItem read rowCount,
        // cellWidth, columnCount, visibleColumnCount and shortList.
        restoreSelection(changed);
        // Needs the renderer created just above.
        prefetchRange();
        if (itemCount == 0) {
            requestRefreshIfHidden();
        }

        isReady = true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (!isReady()) {
            return false;
        }
        boolean handled = false;
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pressed bit selects the pressed selection bitmap in drawSelection.
                keyFlags |= KEY_PRESS;
                invalidate();
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                // A touch without a drag is a tap; otherwise the side recorded during the drag is
                // settled. The touch state is cleared either way.
                if (touchActive && !dragging) {
                    handleTap(ev);
                    resetTouchState();
                    keyFlags &= ~KEY_PRESS;
                    invalidate();
                    return false;
                } else {
                    final boolean rightFound = pendingRightScroll != NO_SELECTION;
                    final boolean leftFound = pendingLeftScroll != NO_SELECTION;
                    if (leftFound && rightFound) {
                        if (preferRight) {
                            settleRight();
                        } else {
                            settleLeft();
                        }
                    } else if (leftFound && !rightFound) {
                        settleLeft();
                    } else if (!leftFound && rightFound) {
                        settleRight();
                    }
                    resetTouchState();
                    keyFlags &= ~KEY_PRESS;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is possible only when more columns exist than fit on screen.
                if (hasOverflow()) {
                    // See if we have started tracking
                    if (touchActive) {
                        final int deltaX = lastTouchX - x;
                        final int deltaY = lastTouchY - y;
                        // Movement under 16 px on both axes is not treated as a drag; lastTouchY
                        // is never updated during a drag, so the vertical distance is measured
                        // from the touch-down point.
                        if (Math.abs(deltaX) < 16
                                && Math.abs(deltaY) < 16 && !dragging) {
                            // Returning here also keeps the event from the gesture detector.
                            return false;
                        }

                        lastTouchX = x;
                        dragging = true;

                        // hitLeftEdge is true when the finger moves right or stays still
                        // horizontally.
                        if (deltaX > 0) {
                            hitLeftEdge = false;
                        } else {
                            hitLeftEdge = true;
                        }
                        
                        // Only the first move of a drag records the starting scroll.
                        if (pendingLeftScroll == NO_SELECTION) {
                            pendingLeftScroll = getScrollX();
                            if (dragStartScroll == NO_SELECTION) {
                                dragStartScroll = pendingLeftScroll;
                            }
                        }

                        preferRight = false;
                        setSelectedIndex(NO_SELECTION);
                        scrollBy(deltaX, 0);
                        invalidate();
                    }
                } else {
                    return false;
                }
                break;
            default:
                break;
        }

        gestureDetector.onTouchEvent(ev);
        handled = true;

        return handled;
    }

    @Override
    public void scrollBy(final int x, final int y) {
        // Routed through scrollTo so that its clamping applies.
        scrollTo(getScrollX() + x, getScrollY() + y);
    }

    @Override
    public void scrollTo(final int x, final int y) {
        // Every scroll, including drags, flings and scrollBy, is clamped to the range
        // 0..maxScrollX.
        int xPos = Math.max(Math.min(maxScrollX, x), 0);

        if (layout != null) {
            // Float division; the ratio is taken from the position before this move is applied,
            // and a maxScrollX of 0 gives NaN or infinity rather than an exception.
            setScrollRatio(getScrollX() / ((float) maxScrollX));
        }
        super.scrollTo(xPos, y);
    }

    @Override
    public void setReversedFlag(final boolean flag) {
        reversed = flag;
    }

    public void setSelectedIndex(final int index) {
        if (focusedIndex != index) {
            // With itemCount 0, min(index, -1) gives NO_SELECTION; a NO_SELECTION argument also
            // passes through unchanged.
            if (!reversed) {
                focusedIndex = Math.min(index, itemCount - 1);
            } else {
                // In reversed mode the grid index is kept only if it maps to an existing item.
                if (checkIndex(index) != NO_SELECTION) {
                    focusedIndex = index;
                } else {
                    focusedIndex = NO_SELECTION;
                }
            }

            if (focusedIndex != NO_SELECTION) {
                // index holds the data position, while focusedIndex holds the grid position.
                this.index = checkIndex(focusedIndex);
                // The view jumps to the item without animation, because no neighbour is requested.
                scrollToIndex(focusedIndex, false);
            }

            invalidate();
        }
    }

    public void setSelectedIndexWhenInit(final int index) {
        if (index != focusedIndex) {

            if (!reversed) {
                // Unlike setSelectedIndex, this leaves index unchanged, scrolls with animation,
                // and in reversed mode keeps the argument unchecked.
                focusedIndex = Math.min(index, itemCount - 1);
            } else {
                focusedIndex = index;
            }

            if (focusedIndex != NO_SELECTION) {
                scrollToIndex(focusedIndex, true);
            }

            invalidate();
        }
    }

    public void setSizeChoice(final int choice) {
        // The choice can change only while inactive, before the next list is built.
        if (!active) {
            if (sizeChoice != choice) {
                sizeChoice = choice;
            }
        }
    }
}
