package jp.co.welrirel.exapps.deskapp.app.board.render;

import android.content.Context;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.sprite.InputSprite;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.graphics.scene.ValueListener;

/**
 * Desk tab page 4, the book board: the books of the ToolItem slot, shown as a piece list (laid out
 * by DeskListViewLayout) and a grid (laid out by ItemLayout). Events for the tab bar go out
 * through the value listener.
 */
public class BookSprite extends InputSprite {

    /**
     * The desk activity.
     */
    final DeskApp activity;

    /**
     * The books of the board's slot; the board listens to it for data changes.
     */
    final ToolItem toolItem;

    final DeskResources resources;

    final OverlayView overlay;

    /**
     * Layout of the piece list; its selection is the list's layout mode.
     */
    final DeskListViewLayout listLayout;

    /**
     * Layout of the grid; its selection is the grid's layout mode.
     */
    final ItemLayout gridLayout;

    /**
     * Title of the book shown on the board.
     */
    String selectedLabel;

    boolean swipeEnabled = true;

    private String title;
    private boolean focused;
    private boolean locked;
    private boolean paused;
    private int mode;
    private int level;

    public BookSprite(Context context, Renderer r, SpriteSettings parent, ToolItem toolItem,
            DeskResources resources, OverlayView overlay, DeskListViewLayout listLayout,
            ItemLayout gridLayout) {
        super(context, r, parent);
        this.activity = (DeskApp) context;
        this.toolItem = toolItem;
        this.resources = resources;
        this.overlay = overlay;
        this.listLayout = listLayout;
        this.gridLayout = gridLayout;
        if (toolItem != null) {
            toolItem.addDataListener(this);
        }
    }

    /**
     * Sends an event with its code and data to the tab bar.
     */
    public void sendEvent(int code, Object data) {
        fireEvent(code, data);
    }

    public void setCallback(ValueListener listener) {
        setValueListener(listener);
    }

    @Override
    public void setCallback(BasicSprite sprite) {
        // The tab bar listens through setCallback(ValueListener).
    }

    public boolean isBusy() {
        return locked;
    }

    public void lockBook() {
        locked = true;
    }

    public void unlockBook() {
        locked = false;
    }

    public void pauseBook() {
        paused = true;
        invalidate();
    }

    public void resumeBook() {
        paused = false;
        invalidate();
    }

    /**
     * The attribute is the board mode.
     */
    @Override
    public void setAttribute(int name, Object value) {
        this.mode = name;
        invalidate();
    }

    public void onBack() {
        if (mode != 0) {
            setAttribute(0, null);
        }
    }

    @Override
    public int getState() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitleText() {
        return selectedLabel;
    }

    /**
     * Clears the board's book title.
     */
    public void resetBook() {
        selectedLabel = null;
        invalidate();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        this.selectedLabel = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTitle2() {
        return selectedLabel;
    }

    @Override
    public void setFocused(boolean isFocused) {
        this.focused = isFocused;
    }

    @Override
    public boolean isActive() {
        return focused;
    }

    @Override
    public void onDataChanged(DataLoader data, boolean reset) {
        if (reset) {
            onReset();
        }
        refresh();
    }

    @Override
    public void onReset() {
        selectedLabel = null;
    }

    @Override
    public void refresh() {
        invalidate();
    }

    @Override
    public Object getCurrentItem() {
        return toolItem != null ? toolItem.getFocusedItem() : null;
    }

    @Override
    public ListItem getBehavior() {
        return listLayout;
    }

    @Override
    public float getDuration() {
        return 0.0f;
    }

    @Override
    public int resolveIndex(int selectedIndex, int focusIndex) {
        return -1;
    }

    @Override
    public void onScaleChanged(float scale) {
        invalidate();
    }

    @Override
    public boolean isRunning() {
        return isAnimating();
    }

    @Override
    public void setFrame(int displayFrame) {
    }

    @Override
    public void refresh2() {
        refresh();
    }

    @Override
    public void onTabActivate() {
        swipeEnabled = true;
    }

    @Override
    public void onTabDeactivate() {
        swipeEnabled = false;
    }

    public void advance() {
        onTabActivate();
    }

    @Override
    public void select() {
        setFocused(true);
    }

    @Override
    public void deselect() {
        setFocused(false);
    }

    public DeskListViewLayout getLayout() {
        return listLayout;
    }

    public ItemLayout getGridLayout() {
        return gridLayout;
    }

    public void prepareBook() {
        if (toolItem != null) {
            toolItem.reload();
        }
    }

    @Override
    public void prepare() {
        prepareBook();
    }

    @Override
    public void cancel() {
        locked = false;
    }

    /**
     * Tab bar commands for the piece list and the grid. The list and grid sprites are not part of
     * this page yet, so these only ask for a new frame.
     */
    public void clearHighlight() {
        invalidate();
    }

    public void stopBook() {
        invalidate();
    }

    public void playBack() {
        invalidate();
    }

    public void playForward() {
        invalidate();
    }

    public void beginBook() {
        invalidate();
    }

    public void finishBook() {
        invalidate();
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }

    @Override
    public void dispose() {
    }
}
