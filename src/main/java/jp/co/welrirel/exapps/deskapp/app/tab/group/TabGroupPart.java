/*
 * Circular menu part that holds one tab sprite, a background widget and a toolbar overlay, all
 * wired together in the constructor. The toolbar reports value codes to a TabGroupMessageHandler,
 * and the sprite reports back through a TabGroupCallback; both reach into this part's
 * package-private fields. Most public methods forward to the sprite or the toolbar after a null
 * check, and lifecycle callbacks pass through to them. Rendering queues the background, then the
 * base items, then the toolbar as an overlay. Worker threads run the tab hooks and refresh the
 * toolbar badge.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.group;

import android.content.Context;
import android.view.KeyEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.SpriteCallback;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.deskapp.app.tab.tool.TabState;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.graphics.menu.circular.CircularMenu;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.graphics.scene.ValueListener;
import jp.co.welrirel.ui.effect.BackgroundWidget;
import jp.co.welrirel.util.log.LogUtil;

public class TabGroupPart extends CircularMenu {

  public static final String TAG = "DeskTabGroup";
  private static final int TAB_FIRST = 0;
  private static final int TAB_SECOND = 1;
  /**
   * Package-private so the callback, message handler and tasks can reach them; toolbar becomes
   * null after onDestroy.
   */
  BackgroundWidget background;
  OverlayView toolbar;
  TabState tabState;
  /**
   * Assigned in the constructor and never cleared here; showToolView, restartToolView, onResume
   * and onDestroy use it without a null check.
   */
  TabSprite toolView = null;

  public TabGroupPart(Context context, Renderer renderer, SpriteSettings settings) {
    super(context, renderer, settings);
    // The resources and the data loader are created here and handed only to the tab sprite.
    DeskResources resources = new DeskResources(context);
    DataLoader loader = new DataLoader(context);
    this.background = new BackgroundWidget(context, renderer, settings);
    // The toolbar has to exist before the sprite, which takes it as a constructor argument, and
    // before the value listener is attached to it.
    this.toolbar = new OverlayView(context, renderer, this);
    this.toolbar.setValueListener(createValueListener());
    this.tabState = new TabState(0);
    this.toolView =
        new TabSprite(context, renderer, this, resources, loader, this.toolbar);
    toolView.setListener(createViewCallback());
    // The sprite joins the base menu's items before the menu moves to index 0.
    this.items.add(this.toolView);
    animateTo(0);
  }


  private SpriteCallback createViewCallback() {
    return new TabGroupCallback(this);
  }

  private ValueListener createValueListener() {
    return new TabGroupMessageHandler(this);
  }

  public void stopToolView() {
    if (toolView != null) {
      toolView.stopTabs();
    }
  }

  public void restartToolView() {
    if (isFirstTabActive()) {
      toolView.restoreTab();
    }
  }

  public void showToolView() {
    toolView.startTab();
  }

  public void releaseToolbar() {
    if (toolbar != null) {
      toolbar.updateBadge();
    }
  }

  public void startUpdateToolIcons() {
    // Each call starts a new named thread that runs RefreshToolsTask; UpdateExceptionLogger logs
    // its uncaught errors.
    Thread thread =
        new UpdateToolIconThread(this, new RefreshToolsTask(this),
            "UpdateToolIconInfoInThread");
    thread.setUncaughtExceptionHandler(new UpdateExceptionLogger(this));
    thread.start();
  }

  public boolean isToolbarReady() {
    if (toolbar != null) {
      // Follows the toolbar's close button, and gives false once the toolbar is gone.
      return toolbar.isCloseButtonActive();
    }
    return false;
  }

  /**
   * The startup, reset and prepare hooks are empty here; DeferredStartTask calls them, and nothing
   * in this class calls onFinishHook.
   */
  public void onStartupHook() {
  }

  public void onPrepareHook() {
  }

  public void onFinishHook() {
  }

  public void onResetHook() {
  }

  @Override
  protected void resetItems() {
    super.resetItems();
    // After the base reset, the toolbar moves to state 4 and the hooks are started on a worker
    // thread.
    toolbar.setState(4, null);
    startDeferredTask();
  }

  @Override
  protected void highlightSelected() {
    super.highlightSelected();
    toolbar.setState(0, null);
  }

  public void startDeferredTask() {
    // A fresh thread is made per call; a failure to start is logged and not rethrown.
    Thread thread = new Thread(new DeferredStartTask(this));
    try {
      thread.start();
    } catch (Exception exception) {
      LogUtil
          .error(TabGroupPart.TAG, "security exception or the thread has been started before : ", exception);
    }
  }

  public void refreshToolView() {
    if (toolView != null) {
      toolView.requestRender();
    }
  }

  public void refreshIfNotDetail() {
    // Restarts the sprite only while the toolbar is in state 1 and the activity's detail flag is
    // false; context must be a DeskApp or the cast throws.
    if (toolbar.getState() == 1
        && !((DeskApp) context).mBookDetailIsShow) {
      restartToolView();
    }
  }

  @Override
  public void onPause() {
    if (toolView != null) {
      toolView.onPause();
    }
  }

  public void showSecondTab() {
    // Scrolls the menu to index 1, while showFirstTab scrolls to 0.
    scrollTo(1);
  }

  public void setToolIndex(int index) {
    if (toolView != null) {
      toolView.onSelected(index);
      // The sprite and the toolbar get the same index, so their selections stay in step.
      toolbar.setSelectedIndex(index);
    }
  }

  public void setToolTitle(String title) {
    if (toolView != null) {
      toolView.setTabTitle(title);
    }
  }

  public void setToolMatrix(float[] weights, String title) {
    if (toolView != null) {
      toolView.setTabWeights(weights, title);
    }
  }

  @Override
  public void onSurfaceChanged(Renderer renderer, int width, int height) {
    // The background and the toolbar are both sized before the wallpaper check runs.
    background.setSize(width, height);
    // The toolbar lays out its bottom bar when it is sized.
    toolbar.setSize(width, height);
    background.checkWallpaperChanged();
  }

  @Override
  public void onSurfaceCreated(Renderer renderer, GL11 gl) {
    // On a new surface, only the background texture is cleared.
    background.clearTexture();
  }

  @Override
  public void onPrepareRender(Renderer renderer, RenderList buffer) {
    // The background goes into both the backgrounds and the sprites lists ahead of the base items;
    // the toolbar is added to the overlays and then adds its own entries.
    buffer.backgrounds.add(background);
    buffer.sprites.add(background);
    super.onPrepareRender(renderer, buffer);
    buffer.overlays.add(toolbar);
    toolbar.onPrepareRender(renderer, buffer);
  }

  // Consumes a fresh MENU key press while the tab state is 3.
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // A first, uncancelled MENU press is swallowed in tab state 3, anything else goes to the base
    // class.
    return tabState.getState() == 3 && keyCode == KeyEvent.KEYCODE_MENU && !event.isCanceled()
        && event.getRepeatCount() == 0 ? true : super.onKeyDown(keyCode, event);
  }

  public void showFirstTab() {
    scrollTo(0);
  }

  public void setToolbarHidden(boolean hidden) {
    if (toolbar != null) {
      toolbar.setLoginButtonVisible(hidden);
    }
  }

  public void setToolVisible(boolean visible) {
    if (toolView != null) {
      toolView.setTabEnabled(visible);
    }
  }

  public boolean isFirstTabActive() {
    // True only when the base selection is index 0; the message handler and DeferredStartTask gate
    // work on it.
    return getSelectedIndex() == TAB_FIRST ? true : false;
  }

  public void hideToolbarIcons() {
    if (toolView != null) {
      toolView.resetTabs();
    }
  }

  public void setFirstTabEnabled(boolean select) {
    if (select) {
      // Only true rotates to the first tab; false leaves the selection unchanged.
      rotateTo(TAB_FIRST, TAB_FIRST);
    }
  }

  public void hideToolView() {
    if (toolView != null) {
      toolView.enterTapMode();
    }
  }

  public void setToolOpaque(boolean opaque) {
    if (toolView != null) {
      toolView.restoreTabs(opaque);
    }
  }

  public void setToolEnabled(boolean hastap) {
    if (toolView != null) {
      toolView.saveSettings(hastap);
    }
  }

  public boolean isToolViewShown() {
    if (toolView != null) {
      return toolView.isTabActive();
    }
    return false;
  }

  public void startToolTimer() {
    if (toolView != null) {
      toolView.clearTab4();
    }
  }

  @Override
  public void onDestroy() {
    // Releases and drops the toolbar, then destroys the sprite; resetItems, highlightSelected,
    // onSurfaceChanged and onPrepareRender use toolbar without a null check, so they must not run
    // afterwards.
    toolbar.release();
    toolbar = null;
    toolView.onDestroy();
  }

  @Override
  public void onResume() {
    // The sprite resumes before the toolbar state is checked.
    toolView.onResume();
    refreshIfNotDetail();
  }

  public void stopToolTimer() {
    if (toolView != null) {
      toolView.showHome();
    }
  }

  @Override
  public void onStop() {
    if (toolView != null) {
      toolView.onStop();
    }
  }

  @Override
  public void onStart() {
    // The toolbar starts before the sprite.
    if (toolbar != null) {
      toolbar.onStart();
    }
    if (toolView != null) {
      toolView.onStart();
    }
  }

  public float[] getToolRect() {
    // Gives null when there is no sprite, just as getToolTitle gives null and getToolState gives
    // 0.
    float[] weights = null;
    if (toolView != null) {
      weights = toolView.getTabWeights();
    }
    return weights;
  }

  @Override
  public void onRefreshRequest() {
    onRefreshTabs();
  }

  public String getToolTitle() {
    String desc = null;
    if (toolView != null) {
      desc = toolView.getTabTitle();
    }
    return desc;
  }

  public int getToolState() {
    int state = 0;
    if (toolView != null) {
      state = toolView.getCurrentIndex();
    }
    return state;
  }

  public void closeToolView() {
    if (toolView != null) {
      toolView.notifyPressed();
    }
  }

  public void closeProgressAndToolbar() {
    if (toolView != null) {
      ((DeskApp) this.getActivity()).closeProgressDialog();
      toolView.notifyReleased();
    }
    if (toolbar != null) {
      toolbar.hideNotice();
    }
  }

  public void pauseToolView() {
    if (toolView != null) {
      toolView.refreshTab();
    }
  }

  @Override
  public void onBackground() {
    if (toolView != null) {
      toolView.onIdle();
    }
  }

  @Override
  public void onRefreshTabs() {
    // Skipped while the toolbar is in state 1 or 2; state 2 is the one message code 3 sets when
    // the tab is suspended.
    if (toolView != null && toolbar != null
        && toolbar.getState() != 1 && toolbar.getState() != 2) {
      toolbar.resetButtons();
      toolView.refreshChildren();
    }
  }

  public void stopToolbar() {
    if (toolbar != null) {
      // Resets the toolbar buttons without refreshing the sprite, unlike onRefreshTabs.
      toolbar.resetButtons();
    }
  }

  public void resumeToolView() {
    if (toolView != null) {
      toolView.currentAngle();
    }
  }

  public void hideToolbar() {
    if (toolView != null) {
      toolView.clearAndRefresh();
    }
  }

  public void showToolbar() {
    if (toolView != null) {
      toolView.enterSwipeMode();
    }
  }
}
