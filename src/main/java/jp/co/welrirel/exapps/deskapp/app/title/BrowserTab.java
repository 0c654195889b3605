package jp.co.welrirel.exapps.deskapp.app.title;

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
 * Desk tab page 1 or 2: the books of one ContentItem slot, shown as a side list (laid out by
 * DeskListViewLayout) and a main grid (laid out by ItemLayout). Events for the tab bar go out
 * through the value listener as codes 9 to 22.
 */
public class BrowserTab extends InputSprite {

    /**
     * The desk activity.
     */
    final DeskApp app;

    /**
     * The books of this tab's slot; the tab listens to it for data changes.
     */
    final ContentItem contentItem;

    final DeskResources resources;

    final OverlayView overlay;

    /**
     * Layout of the side list; its selection is the list's layout mode.
     */
    final DeskListViewLayout listLayout;

    /**
     * Layout of the main grid; its selection is the grid's layout mode.
     */
    final ItemLayout gridLayout;

    /**
     * Label of the page being opened, and of the page shown.
     */
    String pendingLabel;
    String currentLabel;

    boolean dragging;
    boolean scrollEnabled = true;

    private String title;
    private boolean focused;
    private boolean busy;
    private int mode;
    private int level;

    public BrowserTab(Context context, Renderer r, SpriteSettings parent, ContentItem contentItem,
            DeskResources resources, OverlayView overlay, DeskListViewLayout listLayout,
            ItemLayout gridLayout) {
        super(context, r, parent);
        this.app = (DeskApp) context;
        this.contentItem = contentItem;
        this.resources = resources;
        this.overlay = overlay;
        this.listLayout = listLayout;
        this.gridLayout = gridLayout;
        if (contentItem != null) {
            contentItem.addDataListener(this);
        }
    }

    /**
     * Sends an event with its code (9 to 22) and data to the tab bar.
     */
    public void postMessage(int code, Object data) {
        fireEvent(code, data);
    }

    public void setCallback(ValueListener listener) {
        setValueListener(listener);
    }

    @Override
    public void setCallback(BasicSprite sprite) {
        // The tab bar listens through setCallback(ValueListener).
    }

    /**
     * Shows or hides the progress while the tab is processing.
     */
    public void setProcessing(Boolean processing) {
        this.busy = processing.booleanValue();
        setProgressFlag(this.busy);
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * The carousel that holds this page.
     */
    public SpriteSettings getCurrentView() {
        return getParentSprite();
    }

    public ItemLayout getView() {
        return gridLayout;
    }

    public DeskListViewLayout getController() {
        return listLayout;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The attribute is the page mode: 0 normal, 2 expanded.
     */
    @Override
    public void setAttribute(int name, Object value) {
        this.mode = name;
        invalidate();
    }

    public void collapse() {
        setAttribute(0, null);
    }

    public void onBack() {
        if (mode == 2) {
            collapse();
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
        this.currentLabel = null;
        this.pendingLabel = null;
    }

    @Override
    public void refresh() {
        invalidate();
    }

    @Override
    public Object getCurrentItem() {
        return contentItem != null ? contentItem.getFocusedItem() : null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle2() {
        return currentLabel;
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
        scrollEnabled = true;
    }

    @Override
    public void onTabDeactivate() {
        scrollEnabled = false;
    }

    public void activate() {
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

    @Override
    public void prepare() {
        if (contentItem != null) {
            contentItem.reload();
        }
    }

    @Override
    public void cancel() {
        dragging = false;
    }

    /**
     * Tab bar commands for the side list and the main grid. The list and grid sprites are not
     * part of this page yet, so these only ask for a new frame.
     */
    public void pageNext() {
        invalidate();
    }

    public void resume() {
        invalidate();
    }

    public void pause() {
        invalidate();
    }

    public void showMenu() {
        invalidate();
    }

    public void hideMenu() {
        invalidate();
    }

    public void selectNext() {
        invalidate();
    }

    public void selectPrevious() {
        invalidate();
    }

    public void flipNext() {
        invalidate();
    }

    public void flipPrevious() {
        invalidate();
    }

    public void zoomIn() {
        invalidate();
    }

    public void zoomOut() {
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
