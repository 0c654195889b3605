/*
 * Runs one card-stack table tab. The constructor wraps a DeskItemManager list with a camera, a
 * TableEye scroller, a CardStackRenderer cache and a TableInputController. Each frame, onUpdate
 * advances all of them, lays items out in updateItems and keeps a drag going, and onDrawFrame sets
 * the GL model-view from the camera and hands drawing to the renderer. Drag reorders the shared
 * item list in place and reports the net move to the controller on release. Commands act on the
 * item at listener.getDirection(), and several post main-thread runnables that switch clicks off
 * and later back on.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import android.content.Context;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.LayerProperties;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.graphics.scene.ValueListener;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.DeskTabView;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.exapps.deskapp.drawing.ItemCallback;
import jp.co.welrirel.exapps.deskapp.drawing.ItemListener;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.table.TableItem;
import jp.co.welrirel.exapps.deskapp.table.TableMode;
import jp.co.welrirel.exapps.deskapp.table.TableSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;

public class DeskTableSprite extends TableSprite implements ItemListener, DeskTabView {
    private static final String TAG = "DeskTableSprite";

    /**
     * Float PI keeps the angle arithmetic in computeWobble in float.
     */
    private static final float PI = 3.1415927F;

    /**
     * Mode values stored by setAttribute, which maps them to TableMode and reflection settings;
     * getState returns the stored value.
     */
    public static final int MODE_NORMAL = 0;

    public static final int MODE_FIX = 1;

    public static final int MODE_DRAG = 2;

    public static final int MODE_COUNT = 3;

    /**
     * Codes given to notifyEvent; for example applyState sends 1 with the controller info, 4 with
     * the item count and 7 with a focus flag.
     */
    public static final int EVENT_NONE = 0;

    public static final int EVENT_TAB_INFO = 1;

    public static final int EVENT_SELECT = 2;

    public static final int EVENT_SCROLL = 3;

    public static final int EVENT_ITEM_COUNT = 4;

    public static final int EVENT_STATUS = 5;

    public static final int EVENT_ITEM_DONE = 6;

    public static final int EVENT_FOCUS = 7;

    public static final int EVENT_MENU = 8;

    public static final int SLOT_FIRST = 0;

    public static final int SLOT_SECOND = 1;

    /**
     * While bit 1 of flags is set, onUpdate keeps returning true.
     */
    public static final int FLAG_REDRAW = 1;

    public static final int FLAG_ACTIVE = 2;

    public static final int FLAG_LOCKED = 4;

    private DeskAppItem controller;
    private DeskResources resources;

    private boolean paused = false;
    private int mode;
    private boolean disposed;
    private boolean visible = false;
    private float lastScale = -1.0f;
    boolean active = true;
    private boolean needsReload;
    private String pendingKey;
    /**
     * Last focus-range index that updateSelection reported; -1 while inactive, so the next active
     * frame reports it again.
     */
    private int lastSelected = 0;
    /**
     * currentAlpha eases toward targetAlpha in onUpdate and scales the blend in onDrawFrame.
     */
    private float currentAlpha = 0.0f;
    private float targetAlpha = 0.0f;
    /**
     * Grows only while controller.hasItems() is false; onUpdate keeps requesting frames while it
     * is strictly between 0 and 1.
     */
    private float touchTime;
    private float pressTime;

    /**
     * Snapshot of the grid layout, copied on every setAttribute call.
     */
    private final DeskTableLayout scrollOffset = new DeskTableLayout(0.0f, 0.0f);

    /**
     * Reset to 0 when MODE_NORMAL is applied, then grows to 1 in onUpdate and is passed to the
     * renderer.
     */
    private float fadeTime = 0.0f;

    private boolean inputEnabled = true;

    private boolean dragging;
    private float cameraAngle = 0.0f;

    private FadeAnimator animator;
    /**
     * Floating copy made by addSprite; package-visible so the item callbacks can remove and clear
     * it.
     */
    DeskTableItem hoverSprite;
    private DeskTableItem pressedSprite = null;
    private DeskTableItem selectedSprite = null;
    /**
     * Last valid drop slot and its position; onItemChanged falls back to them when no card is
     * under the finger.
     */
    private int selectedIndex = -1;
    private Point3 selectedPoint = new Point3();

    /**
     * List index of the pressed card at press time; release compares against it to decide whether
     * to call controller.setOffset.
     */
    private int originalIndex = -1;
    private float pressOffset = 0.0f;
    private boolean editing = false;

    /**
     * Set by commands that change data; applyState consumes it, marks the book list and activity
     * changed, and re-enables clicks.
     */
    private boolean saveRequested = false;

    /**
     * Used by cancel, which falls back to the drag range's first index while this is -1.
     */
    private int pendingIndex = -1;

    /**
     * Forces updateItems to re-place every focused item even when the grid reports no change;
     * markDirty sets it.
     */
    private boolean firstLayout = true;

    private String title;
    private int frameCount;
    private int cooldown;
    /**
     * First selection index rounded down to a multiple of 400; a change triggers recycleItems.
     */
    private int lastPageIndex;
    private int flags;

    /**
     * Main-looper handler that runs the runnables switching clicks on the input controller off and
     * on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The list must be a DeskItemManager; it is cast to one here and in the callbacks and onDestroy.
     */
    public DeskTableSprite(Context context, Renderer drawer, SpriteSettings settings, DeskAppItem controller,
            DeskResources resources, DeskTableLayout root, DeskItemManager list) {
 // The superclass gets null for four collaborators; the body builds them itself. The camera comes
 // first because TableEye, CardStackRenderer and TableInputController all take it.
 super(context, drawer, settings, root, null, null, null, null);
 spriteList = list;
 ((DeskItemManager) spriteList).setListener(this);
 this.controller = controller;
 // Viewport matches the root layout size; scaler is the same camera object.
 camera = new Camera2(0, 0, (int) root.getWidth(), (int) root.getHeight());
 camera.setListener(new CameraMoveListener(this));
 scaler = camera;
 this.resources = resources;
 scroller = new TableEye(camera, grid, list);
 cache = new CardStackRenderer(context, camera, this.resources, this.controller, (DeskTableLayout) grid, spriteList,
 (TableEye) scroller);
 listener = new TableInputController(context, camera, this, this.controller, list);
 // Applies MODE_NORMAL, which uses listener and cache, so this must stay after both are built.
 setAttribute(0, null);
 renderer = new LayerProperties();
 animator = new FadeAnimator(this);
 }

    // Maps the Y rotation to a 0..0.5 factor that is zero at 0, 90 and 270 degrees.
    private float computeWobble() {
 // Adds 2π before the modulo, so a Y rotation down to -2π lands in [0, 2π).
 float angle = (rotateState[1] + 2 * PI) % (2 * PI);

 // Rises linearly from 0 to 0.5 over [0, π/4) and falls back toward 0 before π/2, with the mirror
 // image over [3π/2, 2π). Any other angle, including all of [π/2, 3π/2), returns 0.5. Example: π/8
 // gives 0.5·(0.125·4) = 0.25.
 if (angle >= 0 && angle < PI / 4)
 return 0.5f * (angle / PI * 4);
 else if (angle >= PI / 4 && angle < PI / 2)
 return 0.5f * ((PI / 2 - angle) / PI * 4);
 else if (angle >= PI / 2 * 3 && angle < PI / 4 * 7)
 return 0.5f * ((angle - PI / 2 * 3) / PI * 4);
 else if (angle >= PI / 4 * 7 && angle < PI * 2)
 return 0.5f * ((PI * 2 - angle) / PI * 4);

 return 0.5f;
 }

    private void refreshSprites() {
 if (!disposed)
 {
 // Lets the scroller react to the current list; skipped once disposed is set.
 scroller.onEvent(spriteList);
 }
 }

    private void updateItems() {
 // No layout at all while controller.hasItems() is true or after disposal.
 if (controller.hasItems() || disposed) {
 return;
 }

 refreshSprites();

 // The selection range limits which items may animate in, the content range bounds texture
 // enqueueing, and the focus range bounds layout; a focus start of -1 means nothing to place.
 int first = spriteList.getSelectionRange().getFirst();
 int last = spriteList.getSelectionRange().getLast();
 int head = spriteList.getContentRange().getFirst();
 int tail = spriteList.getContentRange().getLast();
 int start = spriteList.getFocusRange().getFirst();
 int end = spriteList.getFocusRange().getLast();

 if (start == -1) {
 return;
 }

 // Full re-placement happens only when the grid changed or markDirty ran.
 if (grid.isChanged() || firstLayout) {
 firstLayout = false;

 grid.clearChanged();

 // A pooled point is borrowed and pushed back in finally, so an exception cannot lose it.
 ObjectStack pointStack = pool.getStack();
 Point3 position = (Point3) pointStack.pop();

 try {
 for (int index = start; index <= end; index++) {
 grid.getItemPosition(index, position);
 DeskTableItem item = (DeskTableItem) spriteList.getItem(index);
 if (item == null) {
 continue;
 }

 // Each item gets its grid position and the uniform cell size; items that need a reset snap their
 // position and base size at once instead of animating.
 item.setOffset(position, true);
 item.getSize().setWidth(grid.getWidth());
 item.getSize().setHeight(grid.getHeight());

 if (item.needsReset()) {
 item.resetState();
 item.getPosition().setFrom(position);
 item.getBaseSize().setFrom(item.getSize());
 }

 int duration;

 // Frames 4 and 2 animate over 500 while isShown() is true, otherwise 0 so they jump.
 if (isShown()) {
 duration = 500;
 } else {
 duration = 0;
 }

 item.setFrameValue(4, duration);
 item.setFrameValue(2, duration);
 }

 if (needsReload) {
 needsReload = false;
 if (pendingKey != null) {
 pendingKey = null;
 }
 }
 } finally {
 pointStack.push(position);
 }

 // Integer division rounds down: a first index of 853 gives 853/400*400 = 800, so recycleItems
 // runs once per 400-item block crossed.
 int pageIndex = spriteList.getSelectionRange().getFirst() / 400 * 400;
 if (lastPageIndex != pageIndex) {
 lastPageIndex = pageIndex;
 spriteList.recycleItems();
 }
 }

 // Focused items that are also in the selection range and still need to appear start at z -3 with
 // alpha 0, then animate frames 4, 0 and 2 over 500.
 while (start <= end) {
 DeskTableItem item = (DeskTableItem) spriteList.getItem(start);
 if (item != null && item.needsAppear() && (first <= start && start <= last)) {
 item.prepareAppear();
 item.getPosition().z = -3.0f;
 item.getColor().alpha = 0.0f;
 item.setFrameValue(4, 500);
 item.setFrameValue(0, 500);
 item.setFrameValue(2, 500);
 }
 start++;
 }

 // When not shown, every item in the content range may build a texture, which is enqueued on the
 // renderer with 3.
 if (!isShown()) {
 while (head <= tail) {
 DeskTableItem item = (DeskTableItem) spriteList.getItem(head);
 if (item != null) {
 Texture mask = item.createAnimation(null, null);
 if (mask != null) {
 ((SpriteSettings) this).renderer.enqueue(mask, 3);
 }
 }
 head++;
 }
 }
 }

    private void markDirty() {
 firstLayout = true;
 requestRender();
 }

    private void postDialogTask() {
 // Clicks stay off until applyState posts ShowListenerRunnable after saving.
 handler.post(new HideListenerRunnable(this));
 }

    private int hitTestAt(int rawX, int rawY, float width, float height) {
 ObjectStack pointStack = pool.getStack();
 Point3 point = (Point3) pointStack.pop();
 try {
 // Maps the touch into camera space, then into the pixel units the grid uses.
 camera.mapToScreen(rawX, rawY, 0.0f, point);
 point.x = camera.scaleToPixels(point.x);
 point.y = camera.scaleToPixels(point.y);
 return findIndexAt(point, width, height);
 } finally {
 pointStack.push(point);
 }
 }

    private int findIndexAt(Point3 point, float width, float height) {
 int start;
 int end;
 int result = -1;

 Range range = spriteList.getDragRange();

 // Both range ends are read under the range's lock so they form one consistent pair.
 synchronized (range) {
 start = range.getFirst();
 end = range.getLast();
 }

 ObjectStack scratchStack = pool.getStack();

 float halfWidth = width * 0.5f;
 float halfHeight = height * 0.5f;

 // The scratch point goes back on the pool stack both on an exception and on normal exit.
 Point3 itemPosition = (Point3) scratchStack.pop();

 while (start <= end) {
 try {
 grid.getItemPosition(start, itemPosition);

 // Hit box centred on the item position; with width 100 and the item at x 200, x must fall in
 // 150..250.
 if (MotionUtils.contains(
 itemPosition.x - halfWidth, itemPosition.x + halfWidth,
 itemPosition.y - halfHeight, itemPosition.y + halfHeight,
 point.x, point.y)) {
 result = start;
 break;
 }
 } catch (Throwable err) {
 scratchStack.push(itemPosition);
 throw err;
 }
 start += 1;
 }

 // The loop ran out without a hit.
 if (start > end) {
 result = -1;
 }

 scratchStack.push(itemPosition);
 return result;
 }

    void scrollBy(float delta) {
 if (controller != null) {
 controller.refresh();
 }

 if (camera != null) {
 // Syncing current to target moves the camera without easing.
 camera.setTargetPosition(0.0f, delta, 0.0f);
 camera.syncCurrentToTarget();
 }

 requestRender();
 }

    private float getItemY(int index) {
 Point3 point = new Point3();
 // Offset is (groupIndex/2 - 0.5)·(height + pageIndex); groupIndex 3, height 100 and pageIndex 20
 // give 1.0·120 = 120 pixels, which are converted to world units with the item Y.
 float offsetY = (grid.getGroupIndex() / 2.0f - 0.5f) * (grid.getHeight() + grid.getPageIndex());
 grid.getItemPosition(index, point);
 return camera.scaleToWorld(point.y + offsetY);
 }

    /**
     * Order: send tab info, reselect the controller index, reset the list under the focus lock,
     * point the grid at the last focused item, animate to the current target Y, then force reload
     * and relayout.
     */
    final void applyState(boolean flag) {
 Object stateInfo = controller.createInfo();
 notifyEvent(1, stateInfo);

 if (controller.getBookList() != null) {
 int position = controller.getSelectedIndex();
 controller.selectIndex(position);
 }

 synchronized (spriteList.getFocusRange()) {
 spriteList.reset();
 }

 grid.setItemIndex(spriteList.getFocusRange().getLast());
 scrollToAnimated(camera.targetY, 2.0f);

 needsReload = true;

 markDirty();

 // Selection, count and focus events go out only when the parent tab's current index equals this
 // controller's type.
 if (((TabSprite) getParentSprite()).getCurrentIndex() == controller.getType()) {
 updateSelection();
 notifyEvent(4, Integer.valueOf(spriteList.getItemCount()));

 if (flag) {
 notifyEvent(7, new Boolean(flag));
 }
 }

 // Consumes a save requested by a data-changing command and re-enables clicks on the main thread.
 if (saveRequested) {
 controller.getBookList().setChanged(true);
 ((DeskApp) getActivity()).setDataChangedFlag(true);

 handler.post(new ShowListenerRunnable(this));
 saveRequested = false;
 }
 }

    @Override
    public void reset2() {
 // The input controller's direction serves as the current item index for every command here.
 int index = listener.getDirection();
 controller.sendCommandZero(index);
 saveRequested = true;
 postDialogTask();
 }

    public void clearPointer() {
 listener.deactivate();
 }

    @Override
    public String getCurrentTitle() {
 int index = listener.getDirection();
 ContentInfo2 info = controller.getThumbnail(index);
 // Returns the content id of that item's thumbnail, or null when there is none.
 if (info == null) {
 return null;
 }
 return info.getContentId();
 }

    @Override
    public void refresh2() {
 int index = listener.getDirection();

 // Floats a copy to slot 1; RefreshCallback removes it when its animation reports back.
 addSprite(index, 1, new RefreshCallback(this));

 controller.sendCommandFour(index);

 // Only controller type 1 flags a save and disables clicks.
 if (controller.getType() == 1) {
 saveRequested = true;
 postDialogTask();
 }
 }

    @Override
    public float getDuration() {
 if (camera != null) {
 // Reports the camera target Y, or 0 before a camera exists.
 return camera.getTargetY();
 }
 return 0.0f;
 }

    @Override
    public void dispose() {
 }

    @Override
    public void close() {
 }

    @Override
    public void recycle() {
 }

    @Override
    public void onTabActivate() {
 // The scroller target is 1 while this tab is active and 0 when it is deactivated.
 scroller.setTargetPos(1.0f);
 }

    @Override
    public void onTabDeactivate() {
 scroller.setTargetPos(0.0f);

 if (isShown()) {
 clearSelection();
 }
 }

    @Override
    public String getTitle() {
 return title;
 }

    @Override
    public void finishDrag() {
 // Outside drag mode, or with nothing pressed, this only clears the pointer and focus.
 if (mode != MODE_DRAG || pressedSprite == null) {
 clearPointer();
 listener.setFocusedItem(-1);
 return;
 }

 int index;
 if (pressedSprite != null) {
 index = spriteList.getItems().indexOf(pressedSprite);
 } else {
 index = -1;
 }

 // A move is reported only when the card ended at a different list index.
 if (index != originalIndex) {
 controller.setOffset(originalIndex, index);
 }

 pressedSprite = null;
 // selectAt sets selectedSprite from the same getItem call as pressedSprite, so it is non-null
 // here.
 selectedSprite.setDragging(false);
 selectedSprite = null;
 selectedIndex = -1;
 clearPointer();
 listener.setFocusedItem(-1);
 }

    @Override
    public Object getCurrentItem() {
 int index = listener.getDirection();

 DataItem item = controller.getSelectedItem().getItem(index);

 if (item == null) {
 return null;
 }
 return item;
 }

    @Override
    public void release() {
 Object notification = controller.createInfo();
 notifyEvent(1, notification);
 }

    @Override
    public int resolveIndex(int rawX, int rawY) {
 return hitTestAt(rawX, rawY, grid.getWidth(), grid.getHeight());
 }

    public DeskTableItem getSprite2(int index) {
 return (DeskTableItem) super.getSprite(index);
 }

    public void reloadView() {
 listener.resetInput();
 setHighlightEnabled(true);
 setEnabled(true);
 showBackground();
 }

    @Override
    public void setProgress(final float progress) {
 // The change is queued through queueEvent instead of being applied at once.
 queueEvent(new ScrollTask(this, progress));
 }

    /**
     * BasicSprite.setScale has already moved the camera; the card table needs nothing more.
     */
    @Override
    public void onScaleChanged(float scale) {
 }

    public final void resetTouch(float width, float height) {
 // Width and height are not used; only the touch timer restarts.
 touchTime = 0.0f;
 requestRender();
 }

    public void addSprite(int id, int slot, ItemCallback callback) {
 spriteList.getSelectionRange().getFirst();
 // The floating card is a new DeskTableItem built from the item at id.
 DeskTableItem sprite = (DeskTableItem) spriteList.getItem(id);
 // Camera target Y in pixels, added to the panel Y so panels sit relative to the current scroll.
 float targetY = camera.scaleToPixels(camera.getTargetY());
 DeskTableItem hoverTemplate = new DeskTableItem(sprite);
 TabSprite list = (TabSprite) getParentSprite();
 // The parent ignores gestures until the item callback turns them back on.
 list.setIgnoreGestures(true);

 ScreenLayout layout = ScreenLayout.getInstance();
 hoverTemplate.getSize().setWidth(layout.getGaugeWidth());
 hoverTemplate.getSize().setHeight(layout.getGaugeHeight());
 hoverTemplate.getColor().alpha = 1.0f;
 hoverTemplate.getShadowColor().alpha = 0.0f;
 float startX = hoverTemplate.getPosition().x;
 // Pulls x toward the centre by (eyeZ - 0.7)/eyeZ; with eyeZ 3.5, x becomes 0.8·x.
 hoverTemplate.getPosition().x = startX * (camera.eyeZ - 0.7f) / camera.eyeZ;

 // Slot 0 uses panels A/B and slot 1 uses C/D; any other slot leaves the translation unset.
 switch (slot) {
 case 0:
 hoverTemplate.getTranslation().x = layout.getPanelA();
 hoverTemplate.getTranslation().y = layout.getPanelB() + targetY;
 hoverTemplate.setTransform(500, 500, 500, 500);
 break;

 case 1:
 hoverTemplate.getTranslation().x = layout.getPanelC();
 hoverTemplate.getTranslation().y = layout.getPanelD() + targetY;
 hoverTemplate.setTransform(500, 500, 500, 500);
 break;
 }

 hoverTemplate.setCallback(callback);
 hoverTemplate.setInteractive(true);
 hoverSprite = hoverTemplate;
 ((DeskItemManager) spriteList).setFocusedItem(hoverSprite);
 }

    @Override
    public void onItemChanged(int x, int y, boolean snap) {
 if (pressedSprite == null) {
 return;
 }

 ObjectStack stack = pool.getStack();
 Point3 target = (Point3) stack.pop();
 Point3 hit = (Point3) stack.pop();

 // When no card is near, the last valid slot and position are reused.
 int index = findNearestSprite(x, y, hit);
 if (index == -1) {
 index = selectedIndex;
 hit.setFrom(selectedPoint);
 } else {
 selectedIndex = index;
 selectedPoint.setFrom(hit);
 }

 DeskTableItem sprite = selectedSprite;

 // With snap the card goes to the slot position; otherwise it follows the finger at z -0.4.
 if (snap) {
 target.setFrom(hit);
 } else {
 camera.mapToScreen(x, y, 0.0f, target);
 target.set(camera.scaleToPixels(target.x), camera.scaleToPixels(target.y), -0.4f);
 }

 sprite.setFloating(true, false);
 sprite.moveTo(target);
 requestRender();

 // Scratch points go back on the stack before the list is reordered.
 stack.push(target);
 stack.push(hit);

 // Reorders the live list by removing the pressed card and inserting it at the hit index. Example:
 // [A,B,C,D] with A pressed and hit 2 gives [B,C,A,D]; with D pressed and hit 1 it gives
 // [A,D,B,C].
 List list = spriteList.getItems();
 TableItem hitSprite = (TableItem) list.get(index);
 int oldIndex = list.indexOf(pressedSprite);

 if (hitSprite != pressedSprite) {
 list.remove(pressedSprite);
 if (oldIndex > index) {
 list.add(index, pressedSprite);
 } else {
 if (index < list.size()) {
 list.add(index, pressedSprite);
 } else {
 // After the removal the hit index can equal the size, so the card is appended.
 list.add(pressedSprite);
 }
 }

 markDirty();
 }
 }

    @Override
    public void setAttribute(int key, Object value) {
 DeskTableLayout root = (DeskTableLayout) grid;
 // Every call snapshots the grid layout first.
 scrollOffset.copyFrom(root);

 Camera2 view = camera;
 if (view.aspectFactor / view.aspectRatio < 1.0f) {
 }

 // Reflections are on only in MODE_NORMAL. An unknown key changes no settings but is still stored
 // in mode.
 switch (key) {
 case MODE_NORMAL:
 listener.setMode(TableMode.NORMAL);
 fadeTime = 0.0f;
 ((CardStackRenderer) cache).setReflectionEnabled(true);
 break;

 case MODE_DRAG:
 listener.setMode(TableMode.DRAG);
 ((CardStackRenderer) cache).setReflectionEnabled(false);
 break;

 case MODE_FIX:
 listener.setMode(TableMode.FIX);
 ((CardStackRenderer) cache).setReflectionEnabled(false);
 break;
 }
 mode = key;
 }

    public void setCallback(ValueListener listener) {
 setValueListener(listener);
 }

    @Override
    public void setCallback(BasicSprite sprite) {
 // The tab bar listens through setCallback(ValueListener).
 }

    public void setCallback(Waypoint node) {
 // Fades the layer to transparent black over 500, passing the waypoint along; showBackground fades
 // back to opaque white.
 ColorState color = new ColorState(0.0f, 0.0f, 0.0f, 0.0f);

 animator.animateTo(color, 500, node);
 }

    @Override
    public void onViewportChanged(Renderer drawer, int width, int height) {
 // Order: clear the finished state, reset the touch timer, resize the camera, copy its field of
 // view to the drawer, reapply the mode, refresh input layout, then relayout.
 if (isFinished()) {
 clearFinished();
 }

 if (isShown()) {
 clearSelection();
 }

 resetTouch(width, height);

 ScreenLayout layout = ScreenLayout.getInstance();
 camera.setViewport(width, height,
 layout.getStatusBarHeightB(),
 layout.getStatusBarHeightA());
 drawer.setFieldOfView(camera.fieldOfView);

 setAttribute(mode, null);

 if (listener != null) {
 listener.refreshLayout();
 }

 markDirty();
 }

    @Override
    public void prepareFrame(Renderer drawer, GL11 gl) {
 }

    @Override
    public void onActiveSpriteChanged(BasicSprite active) {
 // Losing activity resets lastSelected to -1, so reactivation reports the selection again.
 this.active = this.equals(active);

 if (!this.active) {
 lastSelected = -1;
 if (listener != null) {
 listener.setFocusedItem(-1);
 }
 } else {
 updateSelection();
 listener.refreshLayout();
 listener.setFocusedItem(-1);
 }
 }

    @Override
    public synchronized void onItemAction(DataLoader loader, int code, boolean flag) {
 queueEvent(new DataChangedTask(this, flag));
 }

    @Override
    public boolean onUpdate(Renderer drawer, float deltaTime) {
 boolean changed = false;

 // The touch, fade and press timers advance only while controller.hasItems() is false; fade and
 // press clamp at 1.
 if (controller.hasItems()) {
 touchTime = 0.0f;
 } else {
 touchTime += deltaTime;

 fadeTime += deltaTime;
 if (fadeTime >= 1.0f) {
 fadeTime = 1;
 }

 pressTime += deltaTime;
 if (pressTime >= 1.0f) {
 pressTime = 1;
 }
 }

 changed |= camera.update(drawer.getFrameTime());

 changed |= spriteList.update(deltaTime, drawer.getFrameTime());

 listener.update(deltaTime);

 // Alpha moves toward its target at half the frame delta.
 currentAlpha = MotionUtils.approachWithSpeed(currentAlpha, targetAlpha, deltaTime * 0.5f);
 changed |= cache.update(deltaTime);

 ((CardStackRenderer) cache).progress = computeWobble();

 // While cooldown is above 0, frames keep coming, and it counts down once per update.
 changed |= cooldown > 0;

 frameCount++;
 if (cooldown > 0) {
 cooldown--;
 }

 changed |= updateAnimations(drawer.getFrameTime());

 // The layer is hidden exactly when its alpha is 0.
 if (renderer.getAlpha() == 0) {
 setHidden(true);
 } else {
 setHidden(false);
 }

 // The non-short-circuit | makes every updater run even after an earlier one reported a change.
 changed = changed | (super.update(drawer.getFrameTime()) | scroller.advance(deltaTime)
 | animator.update(drawer.getFrameTime()));

 updateItems();

 // An active drag keeps following the finger even without new touch events.
 if (mode == MODE_DRAG && listener.isDragging()) {
 onItemChanged(listener.getTouchX(), listener.getTouchY(), false);
 }

 return changed || (touchTime > 0.0f && touchTime < 1.0f) || currentAlpha != targetAlpha
 || changed || ((flags & 1) == 1);
 }

    @Override
    public void refresh() {
 scroller.setTargetPos(1.0f);
 camera.syncCurrentToTarget();

 notifyEvent(7, new Boolean(false));
 }

    @Override
    public int selectAt(int rawX, int rawY) {
 // originalIndex records where the card sat so release can report the net move.
 int index = resolveIndex(rawX, rawY);

 if (index != -1) {
 selectedIndex = index;
 pressedSprite = (DeskTableItem) spriteList.getItem(index);

 if (pressedSprite != null) {
 originalIndex = spriteList.getItems().indexOf(pressedSprite);
 }

 selectedSprite = (DeskTableItem) spriteList.getItem(index);
 if (selectedSprite != null) {
 selectedSprite.setDragging(true);
 }
 // Places the card under the finger right away, without snapping.
 onItemChanged(rawX, rawY, false);
 }

 return index;
 }

    public void clearSelection() {
 pendingIndex = -1;
 }

    @Override
    public void setFrame(int frame) {
 grid.setSelection(frame);
 }

    void notifyEvent(int event, Object payload) {
 fireEvent(event, payload);
 }

    @Override
    public void setTitle(String title) {
 this.title = title;
 }

    @Override
    public void onDrawFrame(Renderer drawer, GL11 gl) {
 Camera2 camera = this.camera;
 int screenTop = listener.getDirection();

 // The grid's item index follows the last focused item on every frame.
 grid.setItemIndex(spriteList.getFocusRange().getLast());

 if (active && lastSelected != spriteList.getFocusRange().getLast()) {
 updateSelection();
 }

 gl.glMatrixMode(GL11.GL_MODELVIEW);
 gl.glLoadIdentity();

 // Eye and target are negated before gluLookAt.
 GLU.gluLookAt(gl, -camera.eyeX, -camera.eyeY, -camera.eyeZ, -camera.targetX, -camera.targetY, -camera.targetZ,
 camera.upX, camera.upY, camera.upZ);

 gl.glMultMatrixf(renderer.getTransform().getValues(), 0);
 float blend = 1.0f;

 // Blend is currentAlpha times layer alpha/255; 0.5 and 128 give about 0.251.
 if (currentAlpha != 1.0f) {
 blend *= currentAlpha;
 }
 blend *= renderer.getAlpha() / 255.0f;

 // Every mode sets the target to 1, so currentAlpha eases up to fully opaque.
 switch (mode) {
 case MODE_NORMAL:
 targetAlpha = 1.0f;
 break;

 case MODE_FIX:
 targetAlpha = 1.0f;
 break;

 case MODE_DRAG:
 targetAlpha = 1.0f;
 break;
 }

 cache.prepare(this, spriteList, screenTop, listener.getPressedIndex(), listener.getPressProgress(),
 listener.getFocusedItem());
 cache.draw(drawer, gl, blend, currentAlpha, mode, hoverSprite, renderer, pressTime, fadeTime,
 controller);
 }

    /**
     * Keeps frames coming while a floating copy flies to its panel; its callback drops it.
     */
    private boolean updateAnimations(long time) {
        return hoverSprite != null;
    }

    public void setHighlightEnabled(boolean enabled) {
 ((CardStackRenderer) cache).setHighlight(enabled);
 }

    @Override
    public void onCancel() {
 }

    @Override
    public void setLevel(int level) {
 scroller.focusItem(level, spriteList.getFocusRange());
 }

    @Override
    public void onSelected(int x, int y) {
 // Drops the card snapped to its slot and reports the move. Unlike finishDrag, it leaves the
 // pointer and focus untouched.
 if (pressedSprite != null) {
 onItemChanged(x, y, true);

 int index;
 if (pressedSprite != null) {
 index = spriteList.getItems().indexOf(pressedSprite);
 } else {
 index = -1;
 }

 if (index != originalIndex) {
 controller.setOffset(originalIndex, index);
 }

 pressedSprite = null;
 selectedSprite.setDragging(false);
 selectedSprite = null;
 selectedIndex = -1;
 }
 }

    public void setEnabled(boolean enabled) {
 ((CardStackRenderer) cache).setReflectionEnabled(enabled);
 }

    public DeskTableLayout getSpriteRoot() {
 return (DeskTableLayout) grid;
 }

    public void showMenu(int selectedIndex) {
 notifyEvent(8, Integer.valueOf(selectedIndex));
 }

    @Override
    public void setFocused(boolean focused) {
 scroller.setTargetPos(0.0f);

 if (active && focused) {
 updateSelection();
 notifyEvent(7, new Boolean(true));
 }
 }

    public void onSecretMode() {
 int index = listener.getDirection();

 controller.sendCommandFive(index);

 if (((DeskApp) getActivity()).isSecretModeOn()) {
 saveRequested = true;
 postDialogTask();
 }
 }

    public void setSpeed(int delta) {
 ((TableEye) scroller).setSelectedIndex(delta);
 }

    public void setDragEnabled(boolean on) {
 ((CardStackRenderer) cache).setDragHighlight(on);
 }

    @Override
    public TableItem getSprite(int index) {
 return getSprite2(index);
 }

    @Override
    public void prepare() {
 spriteList.refreshItems();
 }

    public void onSwitchPending(boolean flag) {
 TabCarousel list = (TabCarousel) getParentSprite();

 // Focus events go out only in the carousel's tap mode while this tab is active.
 boolean tapMode = (list.getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP;

 if (tapMode && active) {
 notifyEvent(7, new Boolean(flag));
 }
 }

    @Override
    public boolean isActive() {
 // Readiness comes from the controller, not from this sprite's active field.
 return controller.isReady();
 }

    public void onSave() {
 int index = listener.getDirection();
 controller.sendCommandSix(index);
 }

    public void setSelected(boolean value) {
 // Gestures are off while editing is on.
 editing = value;

 listener.setGesturesEnabled(!editing);
 }

    @Override
    public void onDestroy() {
 // Renderer and list items are released before both references are nulled, and only then does the
 // superclass tear down.
 controller.reload();
 ((CardStackRenderer) cache).releaseItems();

 ((DeskItemManager) spriteList).releaseItems();

 cache = null;
 spriteList = null;

 super.onDestroy();
 }

    @Override
    public void onAnimationEnd() {
 finish();
 }

    @Override
    public int getState() {
 return mode;
 }

    @Override
    public boolean isRunning() {
 return false;
 }

    public void onPause() {
 }

    public void onResume() {
 }

    public void onLoad() {
 setCallback((Waypoint) null);
 }

    protected void updateSelection() {
 if (active) {
 lastSelected = spriteList.getFocusRange().getLast();

 // Reports layout metrics and the item count, held in scrollDelta, as event 5; only sent while
 // active.
 SpriteStatus item = new SpriteStatus();
 ScreenLayout layout = ScreenLayout.getInstance();

 item.y = layout.getFooterY();
 item.width = layout.getMenuMargin();
 item.x = layout.getRightX();
 item.height = layout.getListHeightPx();
 item.startOffset = Math.round(grid.getSpacing());
 item.endOffset = Math.round(grid.getContentHeight());
 item.scrollDelta = spriteList.getItemCount();

 notifyEvent(5, item);
 }
 }

    @Override
    public void cancel() {
 // With no pending index, the first index of the drag range is used, and the camera jumps to that
 // item's Y.
 pendingIndex = pendingIndex == -1 ? spriteList.getDragRange().getFirst() : pendingIndex;

 if (pendingIndex != -1) {
 camera.animateTargetY(getItemY(pendingIndex), 0L, null);
 camera.syncCurrentToTarget();
 }

 scrollTo(camera.targetY, 1.0f, 0);
 }

    @Override
    protected void clearFinished() {
 // Locks the list so the superclass cleanup and the item refresh run as one step for other code
 // locking it.
 synchronized (spriteList) {
 super.clearFinished();
 spriteList.refreshItems();
 }
 }

    public void showBackground() {
 ColorState color = new ColorState(1.0f, 1.0f, 1.0f, 1.0f);
 animator.animateTo(color, 500, null);
 }

    @Override
    public ListItem getBehavior() {
 return getSpriteRoot();
 }

    @Override
    public void onPostLayout() {
 spriteList.recycleItems();
 }

    @Override
    public void select() {
 // Unlike refresh2, select floats the copy to slot 0 and sets no save flag.
 int index = listener.getDirection();

 controller.setFocusIndex(index);

 addSprite(index, 0, new SelectCallback(this));
 }

    @Override
    public void deselect() {
 int index = listener.getDirection();

 controller.setPageSize(index);

 // Only controller type 2 flags a save and disables clicks.
 if (controller.getType() == 2) {
 saveRequested = true;
 postDialogTask();
 }
 }

}
