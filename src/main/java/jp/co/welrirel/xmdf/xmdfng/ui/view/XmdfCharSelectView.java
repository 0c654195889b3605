/*
 * Draws a text-selection overlay in an absolute layout: start and end handle images placed around
 * character boxes, and a shortcut menu placed around the whole selection. The constructors compute
 * density-scaled handle sizes once. showChangePoint creates a handle the first time and only moves
 * it later, using computeHandleRect for horizontal or vertical text. setSelection records the
 * selection mode and shows the menu through the shared MenuManager. closeWithMode and
 * finishSelection remove both handles, notify the ViewerListener according to selectMode and end
 * in MODE_NONE. Each handle reports errors back through onException, which forwards them to the
 * same listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.xmdf.xmdfng.ContentType;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.listener.ErrorListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewerListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;
import jp.co.welrirel.xmdf.xmdfng.menu.ShortcutIconConfig;
import jp.co.welrirel.xmdf.xmdfng.menu.ShortcutIconListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;

/** character selection view */
public class XmdfCharSelectView extends AbsoluteLayout implements ErrorListener {
    // handle size base values
    private static final int HANDLE_HEIGHT_REF = 148;
    /**
     * Reference sizes in unscaled pixels; scaleResources multiplies each by the density factor to
     * fill the scaled fields below.
     */
    private static final int HANDLE_WIDTH_REF = 136;
    private static final int HANDLE_MARGIN_REF = 12;
    private static final int HANDLE_OFFSET_REF = 121;
    private static final int HANDLE_GAP_REF = 3;
    private static final int HANDLE_HEIGHT_ALT = 148;
    private static final int HANDLE_WIDTH_ALT = 136;
    private static final int HANDLE_MARGIN_ALT = 12;
    private static final int HANDLE_OFFSET_ALT = 121;
    private static final int HANDLE_GAP_ALT = 3;

    // char selection mode
    private static final int MODE_NONE = 0;
    /**
     * Values for selectMode; MODE_START and MODE_END also name the handle passed around as
     * changeMode.
     */
    private static final int MODE_START = 1;
    private static final int MODE_END = 2;
    private static final int MODE_SELECT = 3;
    private static final int MODE_MENU = 4;

    
    private static final int HANDLE_LEFT_RES = DrawableIds.select_handle_start;
    private static final int HANDLE_RIGHT_RES = DrawableIds.select_handle_end;
    private static final int HANDLE_TOP_RES = DrawableIds.select_handle_start_vertical;
    private static final int HANDLE_BOTTOM_RES = DrawableIds.select_handle_end_vertical;

    /**
     * NORMAL and DEFAULT refer to the same drawable.
     */
    static final int HANDLE_IMAGE_NORMAL = DrawableIds.handle_normal;
    static final int HANDLE_IMAGE_DEFAULT = DrawableIds.handle_normal;
    static final int HANDLE_IMAGE_FOCUSED = DrawableIds.handle_focused;
    static final int HANDLE_IMAGE_SELECTED = DrawableIds.handle_selected;
    static final int HANDLE_IMAGE_PRESSED = DrawableIds.handle_pressed;

    /**
     * Despite the names, scaledBoxWidth comes from HANDLE_HEIGHT_REF, and the other four come from
     * WIDTH, MARGIN, OFFSET and GAP in that order, as scaleResources assigns them.
     */
    private int scaledBoxWidth;     // 148
    private int scaledLeftInset;    // 136
    private int scaledRightInset;   // 12
    private int scaledTopInset;     // 121
    private int scaledBottomInset;  // 3

    /**
     * Vertical-text metrics, filled from the _ALT constants in the same order as the horizontal
     * set.
     */
    private int scaledAltWidth;     // 148
    private int scaledAltHeight;    // 136
    private int scaledAltInsetV;    // 12
    private int scaledAltInsetH;    // 121
    private int scaledGap;     // 3

    /**
     * Null until showChangePoint first creates it, and null again after clearHandles.
     */
    private XmdfCharSelectChangePointView startChangePoint = null;

    private XmdfCharSelectChangePointView endChangePoint = null;

    private boolean vertical = false;

    private ViewerListener charSelectListener = null;

    /**
     * Decides which listener callbacks closeWithMode and finishSelection fire; set by setSelection
     * and put back to MODE_NONE on every close.
     */
    byte selectMode = MODE_NONE;
    // change mark info
    private XmdfMarkInfo markInfo = null;
    // search string
    String searchString = null;

    private ShortcutIconListener shortcutIconListener = new MenuCallbackImpl(this);
    
    

    /**
     * @param context
     *            Context
     */
    public XmdfCharSelectView(Context context) {
        super(context);
        this.scaleResources(context);
    }

    /**
     * Constructor
     *
     * @param context
     *            Context
     * @param attrs
     *            ArrayAttribute
     */
    public XmdfCharSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scaleResources(context);
    }

  /**
  *
  * @param changeMode
  *            change mode
  * @return res id
  */
 private int getHandleResId(int changeMode, boolean vertical) {
     // Any mode other than start or end keeps 0, meaning no image.
     int handleRes = 0;

     if (vertical) {
         if (changeMode == XmdfCharSelectView.MODE_START) {
             handleRes = HANDLE_TOP_RES;
         } else if (changeMode == XmdfCharSelectView.MODE_END) {
             handleRes = HANDLE_BOTTOM_RES;
         }
     } else {
         if (changeMode == XmdfCharSelectView.MODE_START) {
             handleRes = HANDLE_LEFT_RES;
         } else if (changeMode == XmdfCharSelectView.MODE_END) {
             handleRes = HANDLE_RIGHT_RES;
         }
     }

     return handleRes;
 }

 /**
  *
  * @param charRect
  *            base character box
  * @param changetMode
  *            change mode
  * @return handle bounds
  */
 private Rect computeHandleRect(Rect charRect, int changetMode, boolean vertical) {
     // Returns null when charRect is null or the mode is neither start nor end.
     Rect handleRect = null;
     int left = 0;
     int top = 0;

     if (charRect != null) {
         Rect bounds = null;
         int width = 0;
         int height = 0;

         if ((changetMode == XmdfCharSelectView.MODE_START) ||
                 (changetMode == XmdfCharSelectView.MODE_END)) {
             if (vertical) {
                 // create change handle's bounds.
                 if (changetMode == XmdfCharSelectView.MODE_START) {
                     // Vertical text: the start handle sits above the character, shifted left by
                     // the gap, and is as wide as the character plus the inset and gap.
                     left = charRect.left - this.scaledGap;
                     top = charRect.top - this.scaledAltHeight;
                 } else if (changetMode == XmdfCharSelectView.MODE_END) {
                     left = charRect.left - this.scaledAltInsetH;
                     top = charRect.bottom - this.scaledAltInsetV;
                 }

                 width = charRect.width() + this.scaledAltInsetH + this.scaledGap;
                 height = this.scaledAltWidth;
             } else {
                 // create change handle's bounds.
                 if (changetMode == XmdfCharSelectView.MODE_START) {
                     // Horizontal text: the handle spans the character's height plus the top and
                     // bottom insets. With factor 1 and a character box (100,200,120,230), start
                     // gives (-36,79,112,233) and end gives (108,197,256,351).
                     left = charRect.left - this.scaledLeftInset;
                     top = charRect.top - this.scaledTopInset;
                 } else if (changetMode == XmdfCharSelectView.MODE_END) {
                     left = charRect.right - this.scaledRightInset;
                     top = charRect.top - this.scaledBottomInset;
                 }

                 width = this.scaledBoxWidth;
                 height = charRect.height() + this.scaledTopInset + this.scaledBottomInset;
             }

             // Negative coordinates are kept, so a handle near the edge can extend past this
             // view's bounds.
             bounds = new Rect(left, top, left + width, top + height);

             handleRect = bounds;
         }
     }

     return handleRect;
 }

    /**
     * computes the handle sizes for the screen density.
     *
     * @param context
     *            Context
     */
    private void scaleResources(Context context) {
        // Screen metrics drive the scale factor, so the handles match the current display density.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float scaleFactor = 1.0f;
        Drawable handle = context.getResources().getDrawable(HANDLE_LEFT_RES);
        int densityDpi = DeviceCompat.getDensityDpi(context);
        
        // The factor stays 1 when the handle image is exactly 148 pixels high or no branch
        // matches. For example, an image higher than 148 with densityDpi 480 and scaledDensity 3.0
        // gives 1.5, so scaledBoxWidth becomes round(148 × 1.5) = 222.
        if (handle.getIntrinsicHeight() > HANDLE_HEIGHT_REF) {
            if (densityDpi > 320) {
                scaleFactor = (outMetrics.scaledDensity / 2.0f);
            } else if ((densityDpi > 240) && (outMetrics.scaledDensity < 320)) {
                scaleFactor = (outMetrics.scaledDensity / 1.5f);
            } else if ((densityDpi > 160) && (outMetrics.scaledDensity < 240)) {
                scaleFactor = (outMetrics.scaledDensity / 1.0f);
            } else if ((densityDpi > 120) && (outMetrics.scaledDensity < 160)) {
                scaleFactor = (outMetrics.scaledDensity / 0.75f);
            }
        } else if (handle.getIntrinsicHeight() < HANDLE_HEIGHT_REF) {
            if ((densityDpi > 240) && (outMetrics.scaledDensity < 320)) {
                scaleFactor = (outMetrics.scaledDensity / 2.0f);
            } else if ((densityDpi > 160) && (outMetrics.scaledDensity < 240)) {
                scaleFactor = (outMetrics.scaledDensity / 1.5f);
            } else if ((densityDpi > 120) && (outMetrics.scaledDensity < 160)) {
                if (densityDpi == 160) {
                    scaleFactor = (outMetrics.scaledDensity / 1.5f);

                } else {
                    scaleFactor = (outMetrics.scaledDensity / 1.0f);
                }
            } else if (densityDpi < 120) {
                scaleFactor = (outMetrics.scaledDensity / 0.75f);
            }
        }

        // horizontal
        scaledBoxWidth = Math.round(HANDLE_HEIGHT_REF * scaleFactor);
        scaledLeftInset = Math.round(HANDLE_WIDTH_REF * scaleFactor);
        scaledRightInset = Math.round(HANDLE_MARGIN_REF * scaleFactor);
        scaledTopInset = Math.round(HANDLE_OFFSET_REF * scaleFactor);
        scaledBottomInset = Math.round(HANDLE_GAP_REF * scaleFactor);

        // vertical
        scaledAltWidth = Math.round(HANDLE_HEIGHT_ALT * scaleFactor);
        scaledAltHeight = Math.round(HANDLE_WIDTH_ALT * scaleFactor);
        scaledAltInsetV = Math.round(HANDLE_MARGIN_ALT * scaleFactor);
        scaledAltInsetH = Math.round(HANDLE_OFFSET_ALT * scaleFactor);
        scaledGap = Math.round(HANDLE_GAP_ALT * scaleFactor);
    }

    /**
     * display selection popup
     *
     * @param startRect
     *            start select point bounds
     * @param endRect
     *            end select point bounds
     */
    private void showSelectionMenu(Rect startRect,
            Rect endRect) {
        // Nothing is shown unless both bounds are given.
        if ((startRect != null) && (endRect != null)) {
            // compute menu location
            Rect areaOnWindow = new Rect();
            // The handle rectangles are in this view's coordinates; adding the view's
            // window-visible origin turns their union into window coordinates, e.g. an origin of
            // (0,50) and union (10,20,90,60) gives (10,70,90,110).
            this.getGlobalVisibleRect(areaOnWindow);

            int startx = areaOnWindow.left;
            int starty = areaOnWindow.top;

            Rect viewedRect = new Rect();
            viewedRect.left = startx + Math.min(startRect.left, endRect.left);
            viewedRect.right = startx + Math.max(startRect.right, endRect.right);
            viewedRect.top = starty + Math.min(startRect.top, endRect.top);
            viewedRect.bottom = starty + Math.max(startRect.bottom, endRect.bottom);

            // MENU
            ShortcutIconConfig shortcutIcons = new ShortcutIconConfig(vertical);
            // The icons are built for the current text direction and set not clickable before the
            // menu is shown.
            shortcutIcons.setClickable(false);

            // SHOW MENU
            MenuManager.getInstance().showShortcutMenu(viewedRect, shortcutIcons, this.shortcutIconListener);
        }

    }

    /**
     * move view with layout params
     *
     * @param view
     *            a view
     * @param bounds
     *            view bounds
     */
    private void layoutView(View view, Rect bounds) {
        // Null arguments are ignored; new absolute-layout params move the existing view without
        // removing it.
        if ((view != null) && (bounds != null)) {
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(bounds.width(), bounds.height(), bounds.left, bounds.top);

            view.setLayoutParams(params);
            view.requestLayout();
        }
    }

    /**
     * remove handle.
     * @param handleView handle view
     */
    private void removeHandle(ImageView handleView) {

        if (handleView != null) {
            // The handle is hidden, detached, then has its image cleared, so its drawable no
            // longer refers to the view.
            handleView.setVisibility(View.INVISIBLE);
            this.removeView(handleView);
            this.clearBitmap(handleView);
        }
    }

    /**
     * @param targetView
     *            a target view
     * @param imageResId
     *            image resource id
     * @param rect
     *            view rect
     */
    private void addHandle(ImageView targetView, int imageResId,
            Rect rect) {
        this.addHandleWithScale(targetView, imageResId, rect, ImageView.ScaleType.FIT_XY);
    }

    /**
     * @param targetView
     *            a target
     * @param imageResId
     *            image resource id
     * @param rect
     *            view rect
     * @param scaleMode
     *            a scale
     */
    private void addHandleWithScale(
            ImageView targetView, int imageResId, Rect rect,
            ImageView.ScaleType scaleMode) {
        // rect must be non-null whenever targetView is non-null, because its size and position
        // become the absolute-layout params.
        if (targetView != null) {
            targetView.setScaleType(scaleMode);

            targetView.setImageResource(imageResId);

            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top);
            this.addView(targetView, params);

            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * clean up character selection.
     *
     * @param text
     *            text
     */
    private void finishSelection(String text) {
        // Handles are removed first; then, when a listener is set, the menu is closed only in
        // MODE_MENU before the listener gets onOpen, clearMode and the text.
        this.clearHandles();

        if (this.charSelectListener != null) {
            if (selectMode == MODE_MENU) {
                this.charSelectListener.onClose();
            }

            this.charSelectListener.onOpen();

            // notify change selection
            this.charSelectListener.clearMode();
            this.charSelectListener.onPathChanged(text);
        }

        selectMode = MODE_NONE;
    }

    /**
     *
     * @param changeMode
     *            change mode
     */
    private void removeChangePoint(int changeMode) {
        // The field is nulled after removal so the next showChangePoint builds a new handle.
        if (changeMode == XmdfCharSelectView.MODE_START) {
            this.removeHandle(this.startChangePoint);
            this.startChangePoint = null;
        } else if (changeMode == XmdfCharSelectView.MODE_END) {
            this.removeHandle(this.endChangePoint);
            this.endChangePoint = null;
        }
    }

    /**
     * reccycle bitmap.
     * @param iconView icon view
     */
    private void clearBitmap(ImageView iconView) {
        if (iconView != null) {
            iconView.setImageBitmap(null);
        }
    }

    private void refreshMenu() {
        MenuManager.getInstance().refreshMenu();
    };

    /**
     * @return returns true when contents file format is special format
     */
    final boolean isSpecialFormat() {
        ContentType type = ContentType.getInstance();
        int mode = type.getMode();
        // Modes 8, 9 and 10 count as the special format.
        boolean isSpec = (mode == 8 || mode == 9 || mode == 10) ? true : false;

        return isSpec;
    }

    /**
     * @return returns true when contents fileFormat is Text format.
     */
    final boolean isTextFile() {
        ContentType type = ContentType.getInstance();
        String strFileType = type.getFileName();

        // getFileName must return a non-null value here, because equals is called on it.
        return strFileType.equals("application/x-zaurus-zbk") || strFileType.equals("text/plain");
    }

    /**
     * reset.
     */
    public void reset() {
            // Drops every child, the listener, the mark info and the search string, so
            // setCharSelectListener must be called again before notifications resume.
            this.removeAllViews();
            this.clearHandles();

            this.charSelectListener = null;
            this.markInfo = null;
            this.searchString = null;
    }

    /**
     * close.
     *
     * @param changeMode
     *            change mode passed on to the listener
     */
    public void closeWithMode(byte changeMode) {
        // changeMode is passed to onMarkChanged as is; in MODE_MENU, a value of 1 also closes the
        // menu first, and a value of 3 also hides the bookmark icon after clearMode.
        this.clearHandles();

        if (this.charSelectListener != null) {
            if ((selectMode == MODE_MENU) && (changeMode == 1)) {
                this.charSelectListener.onClose();
            }

            // Closing from MODE_START shows the palette again.
            if (selectMode == MODE_START) {
                this.charSelectListener.setVisiblePalette(true);
            }

            this.charSelectListener.onOpen();

            // notify change selection
            this.charSelectListener.onMarkChanged(markInfo,changeMode);

            if (selectMode == MODE_MENU) {
                this.charSelectListener.clearMode();
                if (changeMode == 3) {
                    BookmarkControl.getInstance(
                            this.getContext()).hideIcon();
                }
            }
        }

        selectMode = MODE_NONE;
    }

    /**
     * @param changeMode
     *            change mode
     */
    @Override
    public void onStatus(int changeMode) {
        // Handle views report status through this method; it reaches the viewer listener only when
        // one is set.
        if (this.charSelectListener != null) {
            this.charSelectListener.onIndexChanged(changeMode);
        }
    }


    /**
     * display a change point.
     *
     * @param textBounds
     *            bounds of the current text.
     * @param changeMode
     *            start or end change point
     */
    public void showChangePoint(Rect textBounds, int changeMode) {
        // Modes other than start and end are ignored. A missing handle is created and added; an
        // existing one is only moved.
        if (changeMode == MODE_START) {

            if (this.startChangePoint == null) {
                // when startChangePoint dose not exist
                // create menu item image resource
                int handleRes = this.getHandleResId(changeMode, this.vertical);

                // create change handle's bounds.
                Rect handleRect = this.computeHandleRect(textBounds, changeMode, this.vertical);

                // Creation depends on textBounds being non-null; for the start mode,
                // computeHandleRect returns non-null exactly then.
                if (textBounds != null) {
                    // create menu item
                    this.startChangePoint = new XmdfCharSelectChangePointView(
                            this.getContext());
                    this.startChangePoint.setCharSelectChangePointListener(this);
                    this.startChangePoint.setChangeMode(changeMode);

                    this.addHandle(this.startChangePoint,
                            handleRes, handleRect);
                }
            } else {
                // when startChangePoint already exists
                Rect handleRect = this.computeHandleRect(textBounds, changeMode, this.vertical);

                if (handleRect != null) {
                    this.layoutView(this.startChangePoint, handleRect);
                }
            }
        } else if (changeMode == MODE_END) {

            if (this.endChangePoint == null) {
                // when endChangePoint dose not exist
                // create menu item image resource
                int handleRes = this.getHandleResId(changeMode, this.vertical);

                // create change handle's bounds.
                Rect handleRect = this.computeHandleRect(textBounds, changeMode, this.vertical);

                // The end branch checks the computed rectangle instead; for the end mode it is
                // null only when textBounds is null.
                if (handleRect != null) {
                    // create menu item
                    this.endChangePoint = new XmdfCharSelectChangePointView(
                            this.getContext());
                    this.endChangePoint
                            .setCharSelectChangePointListener(this);
                    this.endChangePoint.setChangeMode(changeMode);

                    this.addHandle(this.endChangePoint, handleRes,
                            handleRect);
                }
            } else {
                // when endChangePoint already exists
                Rect handleRect = this.computeHandleRect(textBounds, changeMode, this.vertical);

                if (handleRect != null) {
                    this.layoutView(this.endChangePoint, handleRect);
                }
            }
        }
    }

    /**
     *
     * @param startChangePointBounds
     *            a startChangePoint's bounds
     * @param endChangePointBounds
     *            a endChangePoint's bounds
     * @param mode
     *            mode
     */
    public void setSelection(Rect startChangePointBounds, Rect endChangePointBounds, byte mode) {
        // The mode is stored before the menu is shown, so later close calls see it.
        selectMode = mode;
        this.showSelectionMenu(startChangePointBounds, endChangePointBounds);
    }

    /**
     * notify this event listener to observe status.
     *
     * @param status
     *            status
     */
    @Override
    public void onException(Exception status) {
        if (this.charSelectListener != null) {
            this.charSelectListener.onError(status);
        }
    }

    /**
     * terminate change point selection
     */
    public void clearHandles() {
        // Menu first, then both handles; safe to call when no handle exists.
        this.hideMenu();

        this.removeChangePoint(MODE_START);
        this.removeChangePoint(MODE_END);
    }

    /**
     * hide menu.
     *
     */
    public void hideMenu() {

        // Hiding is done by asking the shared MenuManager to refresh its menu.
        this.refreshMenu();
    }


    /**
     * a listener of the launcher.
     *
     * @param charSelectListener
     *            set listener.
     */
    public void setCharSelectListener(ViewerListener charSelectListener) {
        this.charSelectListener = charSelectListener;
    }

    /**
     * @param vertical
     *            an vertical linefeed
     */
    public void setDirection(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * @param markInfo
     *            mark info
     */
    public void setMarkInfo(XmdfMarkInfo markInfo) {
        this.markInfo = markInfo;
    }

    /**
     * @param str
     *            search string
     */
    public void setSearchString(String str) {
        // A null argument clears the string; otherwise a distinct String copy is kept.
        if (str == null) {
            this.searchString = null;
        } else {
            this.searchString = new String(str);
        }
    }

}
