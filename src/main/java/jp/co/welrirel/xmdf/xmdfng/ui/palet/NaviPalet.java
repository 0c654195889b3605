/*
 * Navigation palette that switches between a table panel and a navigation panel holding a seek
 * bar, a page label and four page buttons, all driven by a NaviControl given to
 * setNaviEventListener. That provider decides the start: a non-empty table list shows the table
 * panel, otherwise the navigation panel, and toggle flips between them while keeping the
 * MenuManager's table flag in step. Layout passes resync the seek bar and label from the
 * provider's current rate, reversed when mode is 1. refresh detaches the listeners and sets
 * released, after which attach, layout, the hide methods and setNaviEventListener do nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviFinishedListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviListener;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviMoveCompleteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuStateListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ViewAnimator;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ViewFader;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class NaviPalet extends FrameLayout implements SubFunctionView {

    /**
     * Supplies labels, the table list, the page count and the current rate; null until
     * setNaviEventListener stores it, and hideNavi, and so toggle, expect it already set.
     */
    NaviControl naviProvider;
    MenuManager menuController;
    private static final int PALET_TYPE_NAVI_ONLY = 1;
    boolean initialized;
    private static final int PALET_TYPE_WITH_TABLE = 2;
    /**
     * STATE_TABLE means the table panel (animatedLayout) is the one shown, STATE_NAVI the
     * navigation panel (naviLayout); closeNavi, hideOverlay and toggle branch on it.
     */
    int paletState = STATE_TABLE;
    Animation.AnimationListener hideAnimationListener = new NaviEffectAnimationListener(this);
    PaletteListener paletEventListener = null;
    LinearLayout naviLayout = null;
    private LinearLayout animatedLayout = null;
    ListView tableList = null;
    int currentIndex = -1;
    /**
     * 1 reverses the paired buttons and the seek bar direction; any other value, including the
     * default 2, gives the normal layout.
     */
    int mode = 2;
    private static final int STATE_TABLE = 0;
    private static final int STATE_NAVI = 1;
    /**
     * One-shot flag set by closeNavi and hideImmediately so that the next onLayout skips the seek
     * bar resync; onLayout clears it.
     */
    private boolean skipNextLayout = false;
    /**
     * Set by refresh; once true, attach, layout, hideOverlay, hideImmediately and
     * setNaviEventListener do nothing.
     */
    boolean released = false;
    /**
     * Keeps moveToTop from issuing a second request; this class sets it but never clears it.
     */
    boolean moveTopRequested = false;
    private MenuStateListener menuListener = new NaviMenuListener(this);
    private Animation.AnimationListener animationEndListener = new NaviAnimationFocusListener(this);
    NaviFinishedListener naviListener = new NaviJumpCallback(this);
    private AdapterView.OnItemClickListener tableClickListener = new NaviItemClickListener(this);
    private DialogInterface.OnClickListener dialogClickListener = new NaviDialogClickListener(this);
    private SeekBar.OnSeekBarChangeListener seekBarListener = new NaviSeekBarListener(this);
    private View.OnClickListener prevClickListener = new NaviStopClickListener(this);
    private View.OnClickListener nextClickListener = new NaviEndClickListener(this);
    private View.OnClickListener upClickListener = new NaviPrevClickListener(this);
    private View.OnClickListener downClickListener = new NaviNextClickListener(this);
    private View.OnTouchListener touchListener = new NaviTouchFocusListener(this);
    private NaviListener naviSourceListener = new NaviFocusCallback(this);
    NaviMoveCompleteListener naviMoveCompleteListener = new NaviRateCallback(this);
    private static final int SEEKBAR_PADDING_PORTRAIT = 40;
    private static final int SEEKBAR_PADDING_LANDSCAPE = 46;
    private static final int SEEKBAR_PADDING_WIDE = 60;
    private static final int THUMB_WIDTH = 32;

    public NaviPalet(Context context) {
        super(context);
        initialize();
    }

    /**
     * Returns null when no provider is set; any failure inside the provider is rethrown as
     * XmdfException2 with code 76102 and the original cause.
     */
    final String getLabel(int i) throws XmdfException2 {
        String label = null;
        try {
            if (naviProvider != null) {
                label = naviProvider.getLabel(i);
            }
        } catch (Exception e1) {
            throw new XmdfException2(76102, e1);
        }

        return label;
    }

    /**
     * The layout must be inflated by initLabelVisibility before initViews looks up its children,
     * and the menu listener is registered before initialized turns true.
     */
    private void initialize() {
        DeviceCompat.setSoftwareLayerIfNeeded(this);
        skipNextLayout = false;
        initLabelVisibility();
        initViews();
        menuController = MenuManager.getInstance();
        menuController.setMenuListener(menuListener);
        initialized = true;
    }

    /**
     * Inflates the palette layout into this frame, then shows the four landscape labels only in
     * landscape orientation; hideOverlay reapplies the same rule.
     */
    private void initLabelVisibility() {
        LayoutInflater layoutinflater = LayoutInflater.from(getContext());
        View view = layoutinflater.inflate(LayoutIds.navi_palet, null);
        addView(view);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((TextView) findViewById(ViewIds.navi_landscape_label2)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.navi_landscape_label4)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.navi_landscape_label1)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.navi_landscape_label3)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(ViewIds.navi_landscape_label2)).setVisibility(View.GONE);
            ((TextView) findViewById(ViewIds.navi_landscape_label4)).setVisibility(View.GONE);
            ((TextView) findViewById(ViewIds.navi_landscape_label1)).setVisibility(View.GONE);
            ((TextView) findViewById(ViewIds.navi_landscape_label3)).setVisibility(View.GONE);
        }
    }

    /**
     * Wires each control to its listener and scales the table panel's top margin by the viewer
     * scale factor, or by 1.0 when DeviceCompat.isInModelListI() is true; a factor of 1.5 turns a
     * 20 px margin into 30 px.
     */
    private void initViews() {
        naviLayout = (LinearLayout) findViewById(ViewIds.navi_panel);
        naviLayout.setOnTouchListener(touchListener);
        naviLayout.setFocusable(true);
        naviLayout.setFocusableInTouchMode(true);
        SeekBar seekbar = (SeekBar) findViewById(ViewIds.navi_seekbar);
        seekbar.setOnSeekBarChangeListener(seekBarListener);
        View button = findViewById(ViewIds.navi_up_button);
        button.setOnClickListener(upClickListener);
        button = findViewById(ViewIds.navi_down_button);
        button.setOnClickListener(downClickListener);
        button = findViewById(ViewIds.navi_prev_button);
        button.setOnClickListener(prevClickListener);
        button = findViewById(ViewIds.navi_next_button);
        button.setOnClickListener(nextClickListener);
        animatedLayout = (LinearLayout) findViewById(ViewIds.navi_table_panel);
        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) animatedLayout.getLayoutParams();
        float marginScale = ViewerUtil.getScaleFactor(getContext());
        if(DeviceCompat.isInModelListI()) {
        	marginScale = 1.0f;
        }
        layoutparams.setMargins(layoutparams.leftMargin, (int) (marginScale * layoutparams.topMargin), layoutparams.rightMargin, layoutparams.bottomMargin);
        tableList = (ListView) findViewById(ViewIds.navi_table_list);
        tableList.setOnItemClickListener(tableClickListener);
    }

    /**
     * Shows the table panel: fades the navigation panel out over 300 ms, enables the menu's table
     * entry and fades the table panel in with animationEndListener attached.
     */
    private void showNavi() {
        ViewAnimator.fadeOut(naviLayout, 300L);
        menuController.setTableEnabled(true);
        ViewFader.fadeIn(animatedLayout, animationEndListener);
    }

    /**
     * Shows the navigation panel, the reverse of showNavi, except that the menu's table entry
     * stays enabled only when the provider's table list is non-empty.
     */
    private void hideNavi() throws XmdfException2 {
        ViewFader.fadeOut(animatedLayout);
        if (naviProvider.getTableList() != null && naviProvider.getTableList().size() > 0) {
            menuController.setTableEnabled(true);
        } else {
            menuController.setTableEnabled(false);
        }
        ViewAnimator.fadeIn(naviLayout, 300L);
    }

    /**
     * Binds an adapter over the provider's table list only when none is bound yet, so later calls
     * keep the first list.
     */
    private void bindTableAdapter() throws XmdfException2 {
        if (naviProvider != null && tableList.getAdapter() == null) {
            NaviRateAdapter naviadapter = new NaviRateAdapter(this, getContext(), LayoutIds.navi_table_item, naviProvider.getTableList());
            tableList.setAdapter(naviadapter);
        }
    }

    /**
     * mode is also read by setNaviCurrentPosition to reverse the seek bar; this method itself only
     * changes the buttons.
     */
    public void setMode(int i) {
        mode = i;
        // mode 1 swaps the images and actions of the paired buttons
        if (mode == 1) {
            ((Button) findViewById(ViewIds.navi_up_button)).setBackgroundDrawable(getResources().getDrawable(DrawableIds.navi_down_reversed));
            ((Button) findViewById(ViewIds.navi_up_button)).setText(ResourceIds.navi_next_page);
            ((Button) findViewById(ViewIds.navi_down_button)).setBackgroundDrawable(getResources().getDrawable(DrawableIds.navi_up_reversed));
            ((Button) findViewById(ViewIds.navi_down_button)).setText(ResourceIds.navi_prev_page);
            findViewById(ViewIds.navi_up_button).setOnClickListener(downClickListener);
            findViewById(ViewIds.navi_down_button).setOnClickListener(upClickListener);
            ((Button) findViewById(ViewIds.navi_prev_button)).setBackgroundDrawable(getResources().getDrawable(DrawableIds.navi_next));
            ((Button) findViewById(ViewIds.navi_prev_button)).setText(ResourceIds.navi_last_page);
            ((Button) findViewById(ViewIds.navi_next_button)).setBackgroundDrawable(getResources().getDrawable(DrawableIds.navi_prev));
            ((Button) findViewById(ViewIds.navi_next_button)).setText(ResourceIds.navi_first_page);
            findViewById(ViewIds.navi_prev_button).setOnClickListener(nextClickListener);
            findViewById(ViewIds.navi_next_button).setOnClickListener(prevClickListener);
        } else {
            ((Button) findViewById(ViewIds.navi_up_button)).setBackgroundDrawable(getResources().getDrawable(DrawableIds.navi_up));
            ((Button) findViewById(ViewIds.navi_up_button)).setText(ResourceIds.navi_prev_page);
            ((Button) findViewById(ViewIds.navi_down_button)).setBackgroundDrawable(getResources().getDrawable(DrawableIds.navi_down));
            ((Button) findViewById(ViewIds.navi_down_button)).setText(ResourceIds.navi_next_page);
            findViewById(ViewIds.navi_up_button).setOnClickListener(upClickListener);
            findViewById(ViewIds.navi_down_button).setOnClickListener(downClickListener);
            ((Button) findViewById(ViewIds.navi_prev_button)).setBackgroundDrawable(getResources().getDrawable(DrawableIds.navi_prev));
            ((Button) findViewById(ViewIds.navi_prev_button)).setText(ResourceIds.navi_first_page);
            ((Button) findViewById(ViewIds.navi_next_button)).setBackgroundDrawable(getResources().getDrawable(DrawableIds.navi_next));
            ((Button) findViewById(ViewIds.navi_next_button)).setText(ResourceIds.navi_last_page);
            findViewById(ViewIds.navi_prev_button).setOnClickListener(prevClickListener);
            findViewById(ViewIds.navi_next_button).setOnClickListener(nextClickListener);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getMode() {
        return mode;
    }

    /**
     * From STATE_TABLE goes to the navigation panel via hideNavi, otherwise to the table panel via
     * showNavi; the state changes before the fades start.
     */
    public void toggle() throws XmdfException2 {
        if (paletState == STATE_TABLE) {
            paletState = STATE_NAVI;
            hideNavi();
        } else {
            paletState = STATE_TABLE;
            showNavi();
        }
        requestFocusFromTouch();
    }

    /**
     * Does nothing unless the menu is open. It fades out whichever panel paletState says is
     * showing, with hideAnimationListener attached, and sets skipNextLayout so that the next
     * layout pass does not resync the seek bar.
     */
    public void closeNavi() {
        if (menuController.isOpen()) {
            skipNextLayout = true;
            if (paletState == STATE_TABLE) {
                ViewFader.fadeOut(animatedLayout, hideAnimationListener);
            } else {
                ViewAnimator.fadeOut(naviLayout, hideAnimationListener, 300L);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent) {
        // super runs first so children still receive every key; the return value is decided here
        // whatever they did with it.
        super.dispatchKeyEvent(keyevent);
        boolean consumed = true;
        // Back closes the palette only on key release, yet every key other than volume up and
        // volume down is reported consumed, including the back press.
        if (keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP) {
            closeNavi();
        } else if (keyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || keyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Detaches each listener that initViews attached and marks the palette released.
     */
    @Override
    public void refresh() {
        released = true;
        naviLayout.setOnTouchListener(null);
        SeekBar seekbar = (SeekBar) findViewById(ViewIds.navi_seekbar);
        seekbar.setOnSeekBarChangeListener(null);
        View button = findViewById(ViewIds.navi_up_button);
        button.setOnClickListener(null);
        button = findViewById(ViewIds.navi_down_button);
        button.setOnClickListener(null);
        button = findViewById(ViewIds.navi_prev_button);
        button.setOnClickListener(null);
        button = findViewById(ViewIds.navi_next_button);
        button.setOnClickListener(null);
        tableList.setOnItemClickListener(null);
    }

    /**
     * In STATE_NAVI this hides at once like hideImmediately but without setting skipNextLayout; in
     * STATE_TABLE it only reapplies the landscape label visibility for the current orientation.
     */
    public void hideOverlay() {
        if (menuController.isOpen() && !released) {
            if (paletState == STATE_NAVI) {
                naviLayout.setVisibility(View.GONE);
                // Runs the hide listener's end handling directly, since no animation is played.
                hideAnimationListener.onAnimationEnd(null);
                menuController.close();
            } else {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((TextView) findViewById(ViewIds.navi_landscape_label2)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(ViewIds.navi_landscape_label4)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(ViewIds.navi_landscape_label1)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(ViewIds.navi_landscape_label3)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(ViewIds.navi_landscape_label2)).setVisibility(View.GONE);
                    ((TextView) findViewById(ViewIds.navi_landscape_label4)).setVisibility(View.GONE);
                    ((TextView) findViewById(ViewIds.navi_landscape_label1)).setVisibility(View.GONE);
                    ((TextView) findViewById(ViewIds.navi_landscape_label3)).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Closes without animation: hides the navigation panel, runs the end-of-hide handler directly
     * and closes the menu; it does nothing when the menu is closed or the palette is released.
     */
    public void hideImmediately() {
        if (menuController.isOpen() && !released) {
            skipNextLayout = true;
            naviLayout.setVisibility(View.GONE);
            hideAnimationListener.onAnimationEnd(null);
            menuController.close();
        }
    }

    /**
     * naviMoveCompleteListener is registered before moveTop is called, so the completion callback
     * is already in place. A failure is wrapped as XmdfException2 code 76103 and passed with
     * paletEventListener to BasePalet.reportException.
     */
    public void moveToTop() {
        if (naviProvider != null && !moveTopRequested) {
            naviProvider.setNaviMoveCompleteListener(naviMoveCompleteListener);
            moveTopRequested = true;
            try {
                naviProvider.moveTop();
            } catch (Exception exception) {
                BasePalet.reportException(new XmdfException2(76103, exception), paletEventListener);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The seek bar's side padding is 40 px in portrait and 46 px in any other orientation.
        // Then the provider is told this palette is active, and the bar's range becomes its page
        // count.
        super.onAttachedToWindow();
        if (!released) {
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                naviLayout.findViewById(ViewIds.navi_seekbar).setPadding(SEEKBAR_PADDING_PORTRAIT, 0, SEEKBAR_PADDING_PORTRAIT, 0);
            } else {
                naviLayout.findViewById(ViewIds.navi_seekbar).setPadding(SEEKBAR_PADDING_LANDSCAPE, 0, SEEKBAR_PADDING_LANDSCAPE, 0);
            }
            if (naviProvider != null) {
                naviProvider.naviActivated(this);
                ((SeekBar) findViewById(ViewIds.navi_seekbar)).setMax(naviProvider.getMaxPage());
            }
        }
    }

    /**
     * Every layout pass resyncs the seek bar from the provider unless skipNextLayout is set; in
     * that case the one pass is skipped and the flag cleared.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!released) {
            if (skipNextLayout) {
                skipNextLayout = false;
            } else {
                setNaviCurrentPosition();
            }
        }
    }

    /**
     * Any touch that reaches the palette itself, because no child took it, closes the palette and
     * is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        closeNavi();
        return true;
    }

    /**
     * Copies the provider's current rate into the seek bar and page label. With mode 1 the bar
     * runs backwards: max 100 and rate 30 give progress 70, and the label index is getMaxPage()
     * minus progress, which is 30 when the page count equals the bar max. The label uses the
     * progress after SeekBar clamps it to 0..max. Any error, including a label failure, goes to
     * BasePalet.reportException.
     */
    public void setNaviCurrentPosition() {
        try {
            if (naviProvider != null) {
                int i = naviProvider.getCurrentRate();
                if (mode == 1) {
                    ((SeekBar) findViewById(ViewIds.navi_seekbar)).setProgress(((SeekBar) findViewById(ViewIds.navi_seekbar)).getMax() - i);
                    ((TextView) findViewById(ViewIds.navi_page_label)).setText(getLabel(naviProvider.getMaxPage() - ((SeekBar) findViewById(ViewIds.navi_seekbar)).getProgress()));
                } else {
                    ((SeekBar) findViewById(ViewIds.navi_seekbar)).setProgress(i);
                    ((TextView) findViewById(ViewIds.navi_page_label)).setText(getLabel(((SeekBar) findViewById(ViewIds.navi_seekbar)).getProgress()));
                }
            }
        } catch (Exception exception) {
            BasePalet.reportException(exception, paletEventListener);
        }
    }

    /**
     * Does nothing once released. A non-empty table list starts in STATE_TABLE with an adapter
     * bound and palet type 2. Otherwise it starts in STATE_NAVI with palet type 1 and the table
     * entry disabled. The provider's navigation listener is registered last, after the first panel
     * is chosen. Failures go to paletEventListener, so that must be set beforehand.
     */
    public void setNaviEventListener(NaviControl navicontrol) {
        try {
            if (!released) {
                naviProvider = navicontrol;
                if (naviProvider.getTableList() != null && naviProvider.getTableList().size() > 0) {
                    paletState = STATE_TABLE;
                    bindTableAdapter();
                    menuController.setPaletType(PALET_TYPE_WITH_TABLE);
                    showNavi();
                } else {
                    paletState = STATE_NAVI;
                    menuController.setPaletType(PALET_TYPE_NAVI_ONLY);
                    menuController.setTableEnabled(false);
                    hideNavi();
                }
                naviProvider.setNaviListener(naviSourceListener);
            }
        } catch (Exception exception) {
            paletEventListener.onPaletException(exception);
        }
    }

    /**
     * Sets the seek bar range directly; onAttachedToWindow also sets it, from getMaxPage.
     */
    public void setNaviMaxSize(int i) {
        ((SeekBar) findViewById(ViewIds.navi_seekbar)).setMax(i);
    }

    public void setPaletEventListener(PaletteListener paletlistener) {
        paletEventListener = paletlistener;
    }

    /**
     * Same as hideImmediately.
     */
    public void hide() {
        hideImmediately();
    }
}
