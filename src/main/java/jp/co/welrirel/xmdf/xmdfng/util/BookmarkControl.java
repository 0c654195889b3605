/*
 * Holds the open book's bookmarks and shows one icon whose image follows the top entry of a stack
 * of bookmark colour indexes. Each positioning call (applyRange, setKey, setKeyPair or
 * setLocatorKey) resets the stack, pushes the colours of the bookmarks that match the page, and
 * then calls refreshIcon, so the colour pushed last decides the icon. setBookmarks must run first:
 * without a list, applyRange returns at once and the key-based calls push nothing. getInstance
 * hands out one shared instance, and release drops it so the next getInstance builds a new one
 * with a new icon view.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;
import jp.co.welrirel.xmdf.xmdfng.menu.ClickGuard;

public class BookmarkControl {

    public static final int NONE = -1;
    public static final int COLOR_0 = 0;
    public static final int COLOR_1 = 1;
    public static final int COLOR_2 = 2;
    public static final int COLOR_3 = 3;
    public static final int COLOR_4 = 4;
    public static final int COLOR_5 = 5;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int SLOT_2 = 2;
    private static final int SLOT_3 = 3;
    private static final int SLOT_4 = 4;
    private static final int SLOT_5 = 5;
    private static final int ICON_WIDTH = 63;
    private static final int ICON_HEIGHT = 63;
    private static final int TEXT_WIDTH = 84;
    private static final int TEXT_HEIGHT = 84;
    private static final int PADDING = 12;
    private static final int MARGIN = 12;
    private static LinearLayout.LayoutParams layoutParams;

    public static final ArrayList EMPTY_LIST = new BookmarkColorList();
    /**
     * This size caps how many matching bookmarks one lookup pushes.
     */
    public static final int LIST_SIZE = EMPTY_LIST.size();
    static final HashMap levelColors = new BookmarkColorTable();
    /**
     * refreshIcon looks a colour index up here and uses the value as the key into levelColors to
     * find the ColorEntry that gives the icon resource.
     */
    private static final HashMap colorIndexes = new ColorIndexMap();
    private static BookmarkControl instance = null;

    private ArrayList bookmarks = null;
    private BookMarkIconView iconView;
    /**
     * Each colour index appears here at most once, because pushColor removes it before pushing it
     * again; the top element picks the icon.
     */
    private Stack colorStack = new Stack();
    /**
     * The position applied last; the keyed calls compare it to skip rebuilding the stack when
     * nothing has changed, and resetState sets it back to NONE and "-1".
     */
    private int pageId = NONE;
    private String pageKey = "-1";
    private String subPageKey = "-1";
    /**
     * These parsers are reused across calls: locatorPosition holds the locator being applied, and
     * memoPosition with the two memo keys holds each bookmark memo in markMatches.
     */
    private ReadingPosition locatorPosition = new ReadingPosition(this);
    private ReadingPosition memoPosition = new ReadingPosition(this);
    private String memoPageKey = "-1";
    private String memoSubPageKey = "-1";
    /**
     * Colours that markMatches pushes after its loop; the list is cleared at the start of each
     * call.
     */
    ArrayList pendingIndexes = new ArrayList();

    /**
     * Creates the instance lazily; ctx is used only on that first call.
     */
    public static BookmarkControl getInstance(Context ctx) {
        if (instance == null) { instance = new BookmarkControl(ctx); }
        return instance;
    }

    private BookmarkControl(Context ctx) {
        iconView = new BookMarkIconView(ctx);
    }

    public static ColorEntry getColorForLevel(int level) {
        return (ColorEntry) levelColors.get(level);
    }

    /**
     * Pushes the colours of the bookmarks on pageId whose memo, parsed as a position, matches pos.
     * Nothing happens if there is no list or pos lacks either key.
     */
    private void markMatches(int pageId, ReadingPosition pos) {
        if (bookmarks == null || pos.getPage() == null || pos.getSubPage() == null) return;
        pendingIndexes.clear();
        int matchCount = 0;
        for (Object obj : bookmarks) {
            BookmarkItem bm = (BookmarkItem) obj;
            if (pageId != bm.getPosition()) continue;
            // Each memo is parsed into the shared memoPosition, and memos that yield a null key
            // are skipped.
            memoPosition.load(bm.getMemo());
            memoPageKey = memoPosition.getPage();
            memoSubPageKey = memoPosition.getSubPage();
            if (memoPageKey == null || memoSubPageKey == null) continue;
            if (memoPageKey == "-1" && memoSubPageKey == "-1") continue;

            boolean hasMatch = false;
            boolean pushNow = false;
            if (pos.getSubPage() != "-1") {
                if (memoSubPageKey != "-1") {
                    // When the memo carries its own sub key, both the page key and the sub key
                    // must equal those of pos.
                    if (pos.getPage().equals(memoPageKey) && pos.getSubPage().equals(memoSubPageKey)) {
                        hasMatch = true;
                    }
                } else {
                    // When the memo has only a page key, it may match either key of pos; pushNow
                    // records a match on the sub page.
                    if (pos.getPage().equals(memoPageKey) || pos.getSubPage().equals(memoPageKey)) {
                        hasMatch = true;
                        if (pos.getSubPage().equals(memoPageKey)) pushNow = true;
                    }
                }
            } else {
                // Otherwise only the page keys are compared.
                if (pos.getPage().equals(memoPageKey)) {
                    hasMatch = true;
                }
            }

            if (hasMatch && bm.getColor() != NONE) {
                // Matches on the sub page are pushed at once, the others afterwards so they end up on top
                if (pushNow) {
                    pushColor(bm.getColor(), false);
                } else {
                    pendingIndexes.add(bm.getColor());
                }
                matchCount++;
                // Both kinds of match count towards LIST_SIZE, so at most that many colours are
                // collected.
                if (matchCount >= LIST_SIZE) break;
            }
        }
        for (int i = 0; i < pendingIndexes.size(); i++) {
            pushColor(((Integer) pendingIndexes.get(i)).intValue(), false);
        }
        return;
    }

    /**
     * Moves index to the top of colorStack, adding it if absent, and returns false with a log
     * entry when colorIndexes has no entry for it. Example: on stack [2, 5, 3], pushing 5 gives
     * [2, 3, 5]; pushing 5 again returns true at once and does not refresh the icon, even when
     * updateIcon is set.
     */
    private boolean pushColor(int index, boolean updateIcon) {
        boolean handled = true;
        if (colorIndexes.get(index) == null) {
            handled = false;
            Logger.error("color: " + index);
        } else {
            int existing = colorStack.indexOf(Integer.valueOf(index));
            if (existing != -1) {
                if (existing == colorStack.size() - 1) {
                    return true;
                }
                colorStack.remove(existing);
            }
            colorStack.push(Integer.valueOf(index));
            if (updateIcon) {
                refreshIcon();
            }
        }
        return handled;
    }

    /**
     * index must be a key of colorIndexes; an absent one yields null, and unboxing it throws
     * NullPointerException.
     */
    public static int getLevelColor(int index) {
        return ((Integer) colorIndexes.get(index)).intValue();
    }

    /**
     * Pushes, in list order, the colours of bookmarks on pageId whose memo text equals key
     * exactly, up to LIST_SIZE of them, so later matches end on top.
     */
    private void pushByKey(int pageId, String key) {
        if (bookmarks == null) return;
        int count = 0;
        for (Object obj : bookmarks) {
            BookmarkItem item = (BookmarkItem) obj;
            if (pageId == item.getPosition() && key.equals(item.getMemo()) && item.getColor() != NONE) {
                pushColor(item.getColor(), false);
                count++;
                if (count >= LIST_SIZE) break;
            }
        }
    }

    /**
     * Forgets the current position and colours and hides the icon, so the next keyed call for a
     * real page rebuilds the stack.
     */
    private void resetState() {
        pageId = NONE;
        pageKey = "-1";
        subPageKey = "-1";
        hideIcon();
        colorStack.clear();
    }

    public BookMarkIconView getIconView() {
        return iconView;
    }

    /**
     * Rebuilds the stack from bookmarks on pageId in flow flowId whose offset lies in the
     * inclusive range startOffset to endOffset. With 100 to 200, offsets 100 and 200 match and 201
     * does not. Without a list the method returns before touching anything.
     */
    public void applyRange(int pageId, long flowId, long startOffset, long endOffset, boolean updateIcon) {
        if (bookmarks == null) return;
        ArrayList matched = new ArrayList();
        // The reset comes before matching, so finding no match leaves the stack empty and the icon
        // hidden.
        resetState();

        for (Object obj : bookmarks) {
            BookmarkItem item = (BookmarkItem) obj;
            if (pageId != item.getPosition()) continue;
            BookMark bm = item.getBookMark();
            if (flowId != bm.getFlowID()) continue;
            if (startOffset <= bm.getOffset() && bm.getOffset() <= endOffset && item.getColor() != NONE) {
                matched.add(item);
            }
        }

        if (matched.size() > 0) {
            BookmarkItem[] items = (BookmarkItem[])
                (matched.toArray(new BookmarkItem[matched.size()]));
            if (items.length > 1) {
                // Items are sorted by BookmarkItem's natural ordering and pushed in that order, so
                // the item that sorts last owns the top of the stack and the icon.
                Arrays.sort(items);
            }
            for (int i = 0; i < items.length; i++) {
                pushColor(items[i].getColor(), false);
            }
        }

        // With updateIcon false, the stack is rebuilt but the icon stays hidden from resetState
        // until refreshIcon runs.
        if (updateIcon) {
            refreshIcon();
        }
    }

    /**
     * Applies a position given as one key with no sub key. An unchanged page and key only refresh
     * the icon; anything else rebuilds the stack from bookmarks whose memo equals key.
     */
    public void setKey(int pageId, String key) {
        if (this.pageId == pageId && pageKey.equals(key) && subPageKey.equals("-1")) {
            refreshIcon();
        } else {
            resetState();
            this.pageId = pageId;
            pageKey = key;
            subPageKey = "-1";
            pushByKey(pageId, key);
            refreshIcon();
        }
    }

    /**
     * Works like setKey for a page key plus a sub key; the shortcut needs all three values to
     * equal the stored ones.
     */
    public void setKeyPair(int pageId, String pageKey, String subPageKey) {
        if (this.pageId == pageId && this.pageKey.equals(pageKey) && this.subPageKey.equals(subPageKey)) {
            refreshIcon();
        } else {
            resetState();
            this.pageId = pageId;
            this.pageKey = pageKey;
            this.subPageKey = subPageKey;
            // subPageKey is pushed first so that pageKey's colours end on top.
            pushByKey(pageId, subPageKey);
            pushByKey(pageId, pageKey);
            refreshIcon();
        }
    }

    public void setBookmarks(ArrayList list) {
        bookmarks = list;
    }

    /**
     * Uses the entry's section start as a colour index and refreshes the icon, unless that index
     * is already on top or unknown.
     */
    public boolean pushEntry(ContentEntry entry) {
        return pushColor(entry.getSectionStart(), true);
    }

    /**
     * Detaches the icon view from its parent so it can be placed in another layout; does nothing
     * when it is not attached.
     */
    public void removeIconView() {
        if (iconView != null) {
            ViewParent parent = iconView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(iconView);
            }
        }
    }

    /**
     * Parses the locator into page and sub page keys and applies them like setKeyPair, but matches
     * bookmarks through their parsed memos in markMatches. A null locator is ignored.
     */
    public void setLocatorKey(int pageId, String locator) {
        if (locator == null) return;
        locatorPosition.load(locator);
        if (this.pageId == pageId && pageKey.equals(locatorPosition.getPage()) && subPageKey.equals(locatorPosition.getSubPage())) {
            refreshIcon();
        } else {
            resetState();
            this.pageId = pageId;
            pageKey = locatorPosition.getPage();
            subPageKey = locatorPosition.getSubPage();
            markMatches(pageId, locatorPosition);
            refreshIcon();
        }
    }

    /**
     * Drops the icon view, stack, list and shared instance. Icon calls on this object afterwards
     * would find iconView null, while getInstance builds a fresh object.
     */
    public void release() {
        iconView = null;
        colorStack.clear();
        bookmarks = null;
        iconView = null;
        instance = null;
    }

    public boolean isShowing() {
        return iconView != null && iconView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the image for the colour on top of the stack and makes it clickable, or hides the icon
     * when the stack is empty.
     */
    public void refreshIcon() {
        if (colorStack.size() > 0) {
            iconView.setVisibility(View.VISIBLE);
            int colorIdx = ((Integer) colorStack.lastElement()).intValue();
            ColorEntry entry = (ColorEntry) levelColors.get(colorIndexes.get(colorIdx));
            int resId = entry.getIconResId();
            iconView.setIconResource(resId);
            iconView.setClickable(true);
        } else {
            hideIcon();
        }
    }

    public void hideIcon() {
        // INVISIBLE rather than GONE, so the icon still takes up its space in the layout.
        iconView.setVisibility(View.INVISIBLE);
        iconView.invalidate();
        iconView.setClickable(false);
    }

    /**
     * Removes the top colour and returns it, or NONE when the stack is empty; the icon is
     * refreshed either way, so it shows the next colour down.
     */
    public int popColor() {
        int index = NONE;
        if (colorStack.size() > 0) {
            index = ((Integer) colorStack.pop()).intValue();
        }
        refreshIcon();
        return index;
    }

    /**
     * Same as isShowing.
     */
    public boolean isIconShown() {
        return isShowing();
    }

    /**
     * Same as refreshIcon.
     */
    public void showIcon() {
        refreshIcon();
    }

    /**
     * Same as applyRange.
     */
    public void updateIcon(int pageId, long flowId, long startOffset, long endOffset, boolean updateIcon) {
        applyRange(pageId, flowId, startOffset, endOffset, updateIcon);
    }

    /**
     * Same as applyRange.
     */
    public void savePosition(int pageId, long flowId, long startOffset, long endOffset, boolean updateIcon) {
        applyRange(pageId, flowId, startOffset, endOffset, updateIcon);
    }

    /**
     * Same as setLocatorKey: the position string is a locator.
     */
    public void saveAutoBookmark(int pageId, String locator) {
        setLocatorKey(pageId, locator);
    }

    /**
     * Same as setKey: in expanded mode the position string is used as the key itself.
     */
    public void saveFixedAutoBookmark(int pageId, String key) {
        setKey(pageId, key);
    }

    /**
     * Same as applyRange.
     */
    public void saveBookmark(int pageId, long flowId, long startOffset, long endOffset, boolean updateIcon) {
        applyRange(pageId, flowId, startOffset, endOffset, updateIcon);
    }

    /**
     * A layout that wraps the inflated bookmark icon image; it starts invisible and passes clicks
     * and clickability on to the inner image.
     */
    public static class BookMarkIconView extends LinearLayout implements SubFunctionView {

        private ImageView iconImage;

        public BookMarkIconView(Context ctx) {
            super(ctx);
            inflateLayout(ctx);
        }

        public BookMarkIconView(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);
            inflateLayout(ctx);
        }

        private void inflateLayout(Context ctx) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with no root, so the root's layout parameters are not applied, and then
            // added as this view's only child.
            View v = inflater.inflate(LayoutIds.bookmark_icon, null);
            iconImage = (ImageView) v.findViewById(ViewIds.bookmark_icon_image);
            addView(v);
            setVisibility(View.INVISIBLE);
        }

        public ImageView getIconImage() {
            return iconImage;
        }

        public void setIconResource(int resId) {
            iconImage.setImageResource(resId);
        }

        @Override
        public void setOnClickListener(View.OnClickListener l) {
            // The listener is set on the inner image, wrapped in ClickGuard, and not on this
            // layout.
            iconImage.setOnClickListener(new ClickGuard(l));
        }

        @Override
        public void refresh() {}

        @Override
        public void setClickable(boolean clickable) {
            // Disabling clears the pressed state first, so a press held at that moment does not
            // leave the image drawn as pressed.
            if (!clickable) { iconImage.setPressed(false); }
            iconImage.setClickable(clickable);
            super.setClickable(clickable);
        }
    }
}
