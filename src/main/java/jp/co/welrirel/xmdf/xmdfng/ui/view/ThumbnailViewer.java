/*
 * Wraps a ThumbnailView, inflated from a layout, in a frame layout that joins it to the shared
 * MenuManager, a palette listener and an XmdfSoundHost. open(host) sets menu mode 3, opens the
 * readable SQLite database named by a resource string, and initialises the thumbnail view with the
 * host's sound manager and playback state. A pending bookmark record can be set by position and
 * locator. close() fades the view out while an animation runs and otherwise releases at once.
 * Releasing notifies the palette listener, hands any pending record to the host, and clears the
 * view, host and record, so later releases do nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.welrirel.exapps.thumbnailview.ThumbnailListener;
import jp.co.welrirel.exapps.thumbnailview.ThumbnailView;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoFactory;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuStateListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ViewFader;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.ViewStubs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class ThumbnailViewer extends FrameLayout implements SubFunctionView {
    ThumbnailView thumbnailView;
    private MenuManager menuController;
    private XmdfSoundHost viewerCallback;
    private PaletteListener paletEventListener;
    private BookmarkRecord pendingItem = null;
    /**
     * When true, close() starts a fade-out instead of releasing at once.
     */
    boolean animating = false;
    /**
     * Captured from ViewStubs when open() runs, and consulted again during release.
     */
    private boolean verticalMode = false;


    private MenuStateListener menuListener = new ThumbnailMenuListener(this);
    private Animation.AnimationListener animationListener = new ThumbnailAnimationListener(this);
    private ThumbnailListener thumbnailListener = new ThumbnailEventListener(this);
    private View.OnTouchListener touchListener = new ThumbnailTouchListener(this);


    /**
     * Constructor
     */

    public ThumbnailViewer(Context context) {
        super(context);
        initViews();
    }

    /**
     * Constructor
     */

    public ThumbnailViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Constructor
     */

    public ThumbnailViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * @param position
     *            a position
     * @param locator
     *            a locator; no item is kept when it is empty
     */

    final void setPendingItem(int position, String locator) {
        BookmarkRecord item = null;

        // A null or empty locator clears any pending record instead of storing one without a
        // locator.
        if (!TextUtils.isEmpty(locator)) {
            item = new BookmarkRecord();
            item.setPage(position);
            item.setLocator(locator);
        }

        this.pendingItem = item;
    }

    /**
     * initialzes views.
     */

    private void initViews() {
        DeviceCompat.setSoftwareLayerIfNeeded(this);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        ViewGroup viewerView = (ViewGroup) inflater.inflate(LayoutIds.thumbnail_viewer, null);
        this.addView(viewerView);

        this.thumbnailView = (ThumbnailView) findViewById(ViewIds.thumbnail_view);

        // The cast requires thumbnail_view's parent in the inflated layout to be a LinearLayout,
        // or a ClassCastException is thrown here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.thumbnailView.getLayoutParams();
        float scaleFactor = ViewerUtil.getScaleFactor(getContext());
        // Devices in model list E get a fixed 40-pixel top margin; on others the layout's top
        // margin is scaled, e.g. 20 with a scale factor of 1.5 becomes 30.
        if (DeviceCompat.isInModelListE()){
            params.setMargins(params.leftMargin, 40, params.rightMargin, params.bottomMargin);
        } else {
            params.setMargins(params.leftMargin, (int)(scaleFactor * params.topMargin), params.rightMargin, params.bottomMargin);
        }

        this.menuController = MenuManager.getInstance();
        // MenuManager is a shared instance, so this replaces whatever menu listener was registered
        // before.
        this.menuController.setMenuListener(this.menuListener);
        this.thumbnailView.setVisibility(View.INVISIBLE);

        this.setOnTouchListener(this.touchListener);
    }



    /**
     * a method to release this view.
     */

    final void releaseResources() {
        // thumbnailView is set to null at the end, so only the first release after construction
        // does the work and later calls are no-ops.
        if (this.thumbnailView != null) {

            if (verticalMode) {
                ViewStubs.isEnabledStub();
            }

            this.thumbnailView.refreshContents();

            this.animating = false;

            EffectController.disable();

            // paletEventListener must have been set through setPaletEventListener before this
            // point.
            this.paletEventListener.paletEnd(this);

            if (this.pendingItem != null) {
                // The pending record goes to the host before the host reference is dropped below;
                // setPendingItem guarantees it has a non-empty locator.
                this.viewerCallback.setCallback(this.pendingItem);
            }

            this.viewerCallback = null;
            this.thumbnailView = null;
            this.pendingItem = null;
        }
    }


    /**
     * close this view
     */
    public void close() {
        if (this.animating) {
            ViewFader.fadeOut(this.thumbnailView, this.animationListener);
        } else {
            this.releaseResources();
        }

        this.menuController.dismissMenu();
    }

    /**
     * opens this view, or releases it when the callback is null.
     */
    public void open(XmdfSoundHost aCallback) {

        this.viewerCallback = aCallback;
        // A null host means release instead of open.
        if (this.viewerCallback == null) {
            this.releaseResources();
        } else {
            this.verticalMode = ViewStubs.isVisibleStub();

            String datadir = this.getResources().getString(ResourceIds.db_name);
            this.menuController.setMenuMode(3);
            // openDB
            DaoFactory daoFactory = DaoFactory.getInstance(this.getContext(), datadir);
            // The database name comes from a string resource and is used both to get the
            // DaoFactory instance and to open the readable database.
            SQLiteDatabase sqliteDB = daoFactory.getReadableDatabase(datadir);

            this.thumbnailView.initialize(aCallback.getSoundManager(), sqliteDB);
            this.thumbnailView.setContentsViewId(aCallback.getPlaybackState());
            this.thumbnailView.releaseResources();
            this.thumbnailView.setThumbnailViewListener(this.thumbnailListener);
        }
    }

    /**
     * @return returns true if it can be closed otherwise false
     */
    public boolean canClose() {
        boolean result = true;

        // With nothing pending or no host, closing is allowed; otherwise the host's removeCallback
        // result decides.
        if ((this.pendingItem != null) && (this.viewerCallback != null)) {
            result = this.viewerCallback.removeCallback(this.pendingItem);
        }

        return result;
    }

    @Override
    public void refresh() {
        // Refreshing this view means releasing it completely.
        releaseResources();
    }


    public void setPaletEventListener(PaletteListener paletListener) {
        this.paletEventListener = paletListener;
    }

}
