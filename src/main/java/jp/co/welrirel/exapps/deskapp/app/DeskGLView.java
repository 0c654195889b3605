/*
 * Hosts the desk's OpenGL scene. The constructor builds a PerspectiveRenderer, attaches a
 * background widget and one shelf part, and most public methods forward to that shelf after a null
 * check. Touch, key and sensor events go to the renderer. Data refreshes are coordinated through
 * pendingDataLoad: requestDataReload raises it and schedules deleteExpiredContents on a worker
 * thread through DeleteExpiredHandler. Meanwhile startShowingData and replaceAllTapData re-post
 * themselves through DataMessageHandler every 100 ms until the deletion clears the flag. Dialogs
 * are driven through the hosting DeskApp, so the view's context must be a DeskApp.
 */
package jp.co.welrirel.exapps.deskapp.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.tab.group.TabGroupPart;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.ui.effect.BackgroundWidget;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

public final class DeskGLView extends GLSurfaceView implements SensorEventListener {
	private static final String TAG = "DeskGLView";
    // Fully qualified: the simple name would resolve to the inherited GLSurfaceView.Renderer
    private jp.co.welrirel.graphics.scene.Renderer mRenderer;
    /**
     * Package-private so the worker runnables can reach it. It is null after destroyView, which
     * the null-checked wrappers below treat as having no shelf.
     */
    TabGroupPart mShelf;

    /**
     * True from requestDataReload until deleteExpiredContents finishes. While it is set,
     * startShowingData and replaceAllTapData defer themselves instead of touching the shelf.
     */
    private boolean pendingDataLoad = false;

    /**
     * When true, deleteExpiredContents logs failures without closing the progress dialog or
     * showing error dialogs. It is reset to false after every deletion attempt.
     */
    public boolean busy = false;

    public boolean locked = false;

    /** Set by DeskApp when the SD card state changed while the desk was away. */
    public boolean sdCardStateChanged = false;

    public int[] displaySize = new int[] {
            -1, -1
    };
    /**
     * Both handlers are created with the view, so they bind to the Looper of the constructing
     * thread, and their messages are handled there.
     */
    private Handler mShowDataHandler = new DataMessageHandler(this);

    /**
     * Receives the delayed empty message from requestDataReload and starts a DeleteExpiredThread
     * for it.
     */
    private Handler mDeleteHandler = new DeleteExpiredHandler(this);

    /**
     * Both shorter constructors delegate to the three-argument one, with null attributes and style
     * 0 as needed.
     */
    public DeskGLView(Context context) {
        this(context, null);
    }

    public DeskGLView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeskGLView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // The styled values are handed to ScreenLayout, which PerspectiveRenderer later queries
        // for status bar heights.
        TypedArray a = context.obtainStyledAttributes(attrs, CodeTables.deskGLViewAttrs, defStyle, 0);
        ScreenLayout.init(a);
        this.setBackgroundDrawable(null);

        this.setFocusable(true);

        // Requests an EGL config with a depth buffer. GLSurfaceView requires the chooser to be set
        // before setRenderer, so this order must stay.
        setEGLConfigChooser(true);
        mRenderer = new PerspectiveRenderer(this);
        setRenderer(mRenderer);

        // Background and shelf are created only after the renderer exists because both take it as
        // a constructor argument. The shelf is then registered as a scene part.
        mRenderer.backgroundWidget = new BackgroundWidget(context, mRenderer, null);

        mShelf = new TabGroupPart(context, mRenderer, null);

        mRenderer.addPart(mShelf);
    }

    /**
     * Without a shelf, the getters fall back to defaults: index 0, a null position and title, not
     * loaded, and idle.
     */
    public int getShelfIndex() {
        if (mShelf != null) {
            return mShelf.getToolState();
        }
        return 0;
    }

    public float[] getShelfPosition() {
        if (mShelf != null) {
            return mShelf.getToolRect();
        }
        return null;
    }

    public String getParentId() {
        if (mShelf != null) {
            return mShelf.getToolTitle();
        }
        return null;
    }

    public boolean isShelfLoaded() {
        if (mShelf != null) {
            return mShelf.isToolViewShown();
        }
        return false;
    }

    public void refreshShelf() {
        if (mShelf != null) {
            mShelf.pauseToolView();
            mShelf.onRefreshRequest();
        }
    }

    /**
     * Runs the shelf's finish hook on a new thread. A failed start is only logged.
     */
    public void startWorkerThread() {
        Thread configThread = new Thread(new ShelfLoadRunnable(this));
        try {
            configThread.start();
        } catch (Exception e) {
            LogUtil.error(TAG, "security exception or the thread has been started before : ", e);
        }
    }

    /**
     * Unlike the guarded wrappers, this expects the shelf to still exist, so it must be called
     * before destroyView.
     */
    public void setNormalAfterDialogClosed() {
        mShelf.hideToolbarIcons();
    }

    public void reloadShelf() {
        if (mShelf != null) {
            mShelf.onPrepareHook();
        }
    }

    /**
     * Rebuilds the shelf on a new thread through ShelfReloadRunnable, which opens and closes its
     * own progress dialog.
     */
    public void startReloadThread() {
        Thread configThread = new Thread(new ShelfReloadRunnable(this));
        try {
            configThread.start();
        } catch (Exception e) {
            LogUtil.error(TAG, "security exception or the thread has been started before : ", e);
        }

    }

    public void updateShelf() {
        if (mShelf != null) {
            mShelf.onResetHook();
        }
    }

    public void clearShelf() {
        if (mShelf != null) {
            mShelf.onStartupHook();
        }
    }

    public void setParentId(String parentId) {
        if (mShelf != null) {
            mShelf.setToolTitle(parentId);
        }
    }

    public boolean isShelfIdle() {
        if (mShelf != null) {
            return mShelf.isFirstTabActive();
        }
        return true;
    }

    public void resumeShelf() {
        if (mShelf != null) {
            mShelf.refreshToolView();
        }
    }

    public void refreshShelfLayout() {
        if (mShelf != null) {
            mShelf.startDeferredTask();
        }
    }

    public void initShelf() {
        if (mShelf != null) {
            mShelf.showFirstTab();
        }
    }

    public void startShelfAnimation() {
        if (mShelf != null) {
            mShelf.refreshIfNotDetail();
        }
    }

    public void saveShelfState() {
        if (mShelf != null) {
            mShelf.startUpdateToolIcons();
        }

    }

    /**
     * Starts true, so surfaceCreated opens the ad menu only after other code clears this flag.
     */
    public boolean adMenuSuppressed = true;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The superclass handles the new surface first. The ad menu then opens only when no book
        // detail or option menu is showing and the shelf toolbar is absent or not ready.
        super.surfaceCreated(holder);
        if (((DeskApp) getContext()).mBookDetailIsShow == false
                && (mShelf == null || !mShelf.isToolbarReady())
                && ((DeskApp) getContext()).mOptionMenuIsShow == false) {
            if (!adMenuSuppressed) {
                ((DeskApp) getContext()).openAdMenu();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        mRenderer.onAccuracyChanged(sensor, accuracy);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Gaining focus dismisses an ad menu still on screen. A new frame is requested in every
        // case.
        if (gainFocus) {
            if (((DeskApp) getContext()).mAdMenu != null
                    && ((DeskApp) getContext()).mAdMenu.isShown()) {
                ((DeskApp) getContext()).mAdMenu.dismiss();
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        requestRender();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The renderer gets the key first; only keys it does not consume reach the default View
        // handling.
        if (mRenderer.onKeyUp(keyCode, event)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public void dismissShelf() {
        if (mShelf != null) {
            mShelf.stopToolbar();
        }
    }

    /**
     * Does nothing when sync is unavailable. Otherwise it shows the progress dialog, marks a load
     * as pending and posts an empty message to mDeleteHandler with a 200 ms delay, which starts
     * the worker that runs deleteExpiredContents.
     */
    public void requestDataReload() {
        if (BookAppUtil.isSyncAvailable(getContext())) {
            String message = getContext().getResources().getString(ResourceIds.progressMessage);
            ((DeskApp) getContext()).openProgressDialog(message);
            this.pendingDataLoad = true;

            mDeleteHandler.sendMessageDelayed(new Message(), 200);
        }
    }

    @Override
    public void onPause() {
        // super pauses the GL rendering thread, and the shelf is paused after it; onResume mirrors
        // this order.
        super.onPause();
        if (mShelf != null) {
            mShelf.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mShelf != null) {
            mShelf.onResume();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mRenderer.onSensorChanged(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Every touch goes to the renderer, and its return value decides whether the event counts
        // as consumed.
        return mRenderer.onTouchEvent(event);

    }

    /**
     * Runs on a DeleteExpiredThread. A full database brings up the SD-card-full dialog and any
     * other failure the error dialog, both only when busy is false. In those cases the progress
     * dialog is closed and setAllDisable(false) is called.
     */
    final void deleteExpiredContents() {
        LogUtil.debug(TAG, "deleteExpiredContents");

        try {
            ContentManager.deleteExpired(getContext());

        } catch (SQLiteFullException e) {
			LogUtil.error(TAG, "delete expired contents SQLiteFullException", e);
            if (!busy) {
                ((DeskApp) getContext()).closeProgressDialog();
                ((DeskApp) getContext()).openSdcardFullDialog();
                ((DeskApp) getContext()).setAllDisable(false);
            }
        } catch (Exception e) {
			LogUtil.error(TAG, "delete expired contents exception", e);
            if (!busy) {
                ((DeskApp) getContext()).closeProgressDialog();
                ((DeskApp) getContext()).openErrorDialog();
                ((DeskApp) getContext()).setAllDisable(false);
            }
        }
        try {
            // The insert into the provider's release path is attempted whether or not the deletion
            // succeeded, and its failure is only logged.
            Uri uri = Uri.withAppendedPath(ProviderHelper.APP_URI, "release");
            ((DeskApp) getContext()).getContentResolver().insert(uri, new ContentValues());

        } catch (Exception e2) {
            LogUtil.error(TAG, "uri is null ", e2);
        }

        // Clearing the flag lets pending startShowingData and replaceAllTapData calls proceed on
        // their next retry.
        pendingDataLoad = false;
        busy = false;
    }

    public void startShowingData() {
        LogUtil.debug(TAG, "startShowingData Start!");
        // For example, if it is called at t=0 and the deletion finishes at 250 ms, the retries at
        // about 100 and 200 ms still defer and the one at about 300 ms loads. arg1 0 routes each
        // retry back here.
        if (pendingDataLoad) {
            // Retry once the expired contents have been deleted
            Message msg = new Message();
            msg.arg1 = 0;
            mShowDataHandler.sendMessageDelayed(msg, 100);
        } else {
            String message = getContext().getResources().getString(ResourceIds.progressMessage);
            ((DeskApp) getContext()).openProgressDialog(message);

            // If the database is full during loading, showShelfError closes the progress dialog
            // and the SD-card-full dialog is shown. setAllDisable(false) below runs regardless,
            // even without a shelf.
            if (mShelf != null) {
                try {
                    mShelf.showToolView();
                } catch (SQLiteFullException e) {
                    LogUtil.error(TAG, "Failed to load data.", e);
                    showShelfError();
                    ((DeskApp) getContext()).openSdcardFullDialog();
                }
                LogUtil.debug(TAG, "startShowingData end!");
            }
            ((DeskApp) getContext()).setAllDisable(false);
        }
    }

    public void resumeShelfRendering() {
    	if (mShelf != null) {
            mShelf.hideToolView();
        }
    }

    public void releaseShelf() {
        if (mShelf != null) {
            mShelf.stopToolView();
        }
    }

    public void replaceAllTapData(boolean isRealLoad) {
        LogUtil.debug(TAG, "replaceAllTapData Start!");
        // Uses the same 100 ms polling as startShowingData, with arg1 1 and the flag boxed into
        // obj because DataMessageHandler casts obj back to Boolean.
        if (pendingDataLoad) {
            Message msg = new Message();
            msg.arg1 = 1;
            msg.obj = new Boolean(isRealLoad);
            mShowDataHandler.sendMessageDelayed(msg, 100);
        } else {
            String message = getContext().getResources().getString(ResourceIds.progressMessage);
            ((DeskApp) getContext()).openProgressDialog(message);
            if (mShelf != null) {
                try {
                    // Stops the shelf timer, re-enables scrolling, releases the toolbar through
                    // refreshShelfData and shows the scroll bar. setAllDisable(false) is called
                    // only for non-real loads, on success or on a full database alike; a real load
                    // leaves it unchanged here.
                    mShelf.stopToolTimer();
                    mShelf.setToolEnabled(true);
                    refreshShelfData();
                    ((DeskApp) getContext()).displayScrollBar(true);
                    if (!isRealLoad) {
                        ((DeskApp) getContext()).setAllDisable(false);
                    }
                } catch (SQLiteFullException e) {
                    LogUtil.error(TAG, "failed to replace the Shelf's Data.", e);
                    showShelfError();
                    ((DeskApp) getContext()).openSdcardFullDialog();
                    if (!isRealLoad) {
                        ((DeskApp) getContext()).setAllDisable(false);
                    }
                }
                LogUtil.debug(TAG, "replaceAllTapData end!");
            }
        }
    }

    public void setTapData(float[] position, String parentId) {
        if (mShelf != null) {
            mShelf.setToolMatrix(position, parentId);
        }
    }

    public void setShelfIndex(int index) {
        if (mShelf != null) {
            mShelf.setToolIndex(index);
        }
    }

    public void setScrollEnabled(boolean mode) {
        if (mShelf != null) {
            mShelf.setToolEnabled(mode);
        }
    }

    public void refreshState() {
        if (mShelf != null) {
            mShelf.onResume();
        }
    }

    public void destroyShelfView() {
        if (mShelf != null) {
            mShelf.onStop();
        }
    }

    /**
     * Has no null check, so it must run before destroyView clears the shelf.
     */
    public void releaseShelfResources() {
        mShelf.stopToolView();
    }

    public boolean isSurfaceReady() {
        if (mRenderer != null) {
            return mRenderer.isReady();
        }
        return false;
    }

    public void applyDisable() {
        if (mShelf != null) {
            mShelf.closeProgressAndToolbar();
        }
    }

    public void setShelfClickable(boolean enabled) {
        if (mShelf != null) {
            mShelf.setFirstTabEnabled(enabled);
        }
    }

    /**
     * Releases the renderer, then destroys the shelf and drops the reference. The shelf must still
     * exist here, so this is called once.
     */
    public void destroyView() {
        if (mRenderer != null) {
            mRenderer.release();
        }
        mShelf.onDestroy();
        mShelf = null;
    }

    public void onRendererPause() {
        if (mRenderer != null) {
            mRenderer.pause();
        }
    }

    public void setShelfEnabled(boolean enabled) {
        if (mShelf != null) {
            mShelf.setToolOpaque(enabled);
        }
    }

    public void onRendererResume() {
        if (mRenderer != null) {
            mRenderer.resume();
        }
    }

    public void setShelfLocked(boolean lock) {
        if (mShelf != null) {
            mShelf.setToolbarHidden(lock);
        }
    }

    public void stopShelfDisplay() {
        if (mShelf != null) {
            mShelf.onBackground();
        }
    }

    public void clearShelfCache() {
        if (mShelf != null) {
            mShelf.resumeToolView();
        }
    }

    public void hideShelfMenu() {
        if (mShelf != null) {
            mShelf.showToolbar();
        }
    }

    public void stopShelfLoading() {
        if (mShelf != null) {
            mShelf.closeProgressAndToolbar();
        }
    }

    public void refreshShelfData() {
        if (mShelf != null) {
            mShelf.releaseToolbar();
        }
    }

    public void setShelfVisible(boolean visible) {
        if (mShelf != null) {
            mShelf.setToolVisible(visible);
        }
    }

    /**
     * Closes the progress dialog and hides the toolbar icons; with no shelf it does nothing, not
     * even closing the dialog.
     */
    public void showShelfError() {
        if (mShelf != null) {
            ((DeskApp) getContext()).closeProgressDialog();
            mShelf.hideToolbarIcons();
        }
    }

    public void flushShelf() {
        if (mShelf != null) {
            mShelf.restartToolView();
        }
    }

    /**
     * Unlike refreshShelf, this releases the toolbar rather than pausing the tool view, and it
     * requests a new frame so the refreshed shelf is drawn.
     */
    public void redrawShelf() {
        if (mShelf != null) {
            mShelf.releaseToolbar();
            mShelf.onRefreshRequest();
            requestRender();
        }
    }
}
