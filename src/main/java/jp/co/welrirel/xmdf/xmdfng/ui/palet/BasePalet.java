/*
 * A floating palette built on a FrameLayout: initViews stacks a full-size edit layout under an
 * inflated palette layout whose container holds the subclass's pages and whose min button stands
 * in for the palette while it is minimized. Subclasses call initViews and then addPage, and they
 * read state changes through onStateChanged. The minimized flag, activeView (container or
 * minButton) and pageView (portrait or landscape page) move together through minimize, expand and
 * onSizeChanged. setPosition clamps the active view inside this view by way of layout margins, and
 * on detach the container's left and top are written to shared preferences under prefixed keys.
 * open and dismiss set inTransition, which blocks repeat calls and the show and hide helpers while
 * it stays true.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.FadeAnimator;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ViewAnimator;
import jp.co.welrirel.xmdf.xmdfng.util.CancelAwareGestureDetector;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/**
 * XMDFのパレットクラスの基底クラス。
 *
 * 移動・画面端による位置の制限・パレットON/OFFボタンのみの状態・
 * アニメーションが組み込まれている。
 */
public abstract class BasePalet extends FrameLayout implements SubFunctionView {

    // パレット位置を保存する際のキーの接頭辞
    private String keyPrefix;
    // パレット位置を保存する際のキーの接尾辞
    public static final String LEFT_KEY = "Left";
    /**
     * Keys are keyPrefix plus this suffix, so a prefix P stores the palette's left edge under P +
     * "Left" and its top edge under P + "Top".
     */
    public static final String TOP_KEY = "Top";
    /* パレットの状態を示す値 */
    public static final int STATE_SHOWN = 0;
    public static final int STATE_HIDDEN = 1;
    /**
     * Values passed to onStateChanged: minimize reports STATE_HIDDEN, expand reports STATE_SHOWN,
     * and open and dismiss report STATE_ANIMATING.
     */
    public static final int STATE_ANIMATING = 2;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    private final int edgeOffset = 50;

    // パレット全体が含まれる
    private ViewGroup container = null;
    /**
     * The page for the current orientation: child 0 in portrait and child 1 in landscape. It is
     * reassigned by addPage, expand and onSizeChanged, and minimize needs it to be non-null.
     */
    private View pageView = null;
    /**
     * Either container or minButton. clampPosition, setPosition and the show/hide helpers act on
     * whichever one is current.
     */
    View activeView;
    // 最小化時に表示されるボタン
    View minButton = null;
    // 最小化状態か否か
    private boolean minimized = false;
    // インフレートしたパレットのレイアウト
    private ViewGroup innerLayout = null;
    // タッチ時にどこをタッチしたか。
    float touchX = 0;
    float touchY = 0;
    GestureDetector gestureDetector = null;
    // パレット関連のイベントと繋ぐリスナー
    private PaletteListener paletEventListener = null;
    protected Animation.AnimationListener animationEndListener = null;
    // パレットの位置関係を記憶しておく
    private SharedPreferences prefs = null;
    // ルーペが有効なのか無効なのか
    boolean isLoupeEnabled = false;
    // 終了アニメーション中か否か
    boolean inTransition = false;
    // 移動してもいいか否か
    boolean canMove = true;
    // キーフォーカスを持つか否か
    private boolean keyFocusEnabled = false;
    /**
     * Defaults to BOTTOM but reaches the layout only when setPaletteGravity is called.
     */
    private int gravity = Gravity.BOTTOM;
    private boolean inputFocusEnabled = false;
    LinearLayout editLayout;
    /**
     * Each listener is built once per instance, so expand can reattach the same panelTouchListener
     * that minimize removed.
     */
    private View.OnTouchListener panelTouchListener = new BasePaletTouchListener(this);
    private View.OnTouchListener minTouchListener = new BasePaletMinButtonTouchListener(this);
    private Animation.AnimationListener animListener = new BasePaletAnimationListener(this);
    /**
     * Static, so one pair of fade instances is shared by every palette and reused inside every
     * AnimationSet that buildAnimation makes.
     */
    private static final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
    private static final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
    private View.OnClickListener minClickListener = new BasePaletCloseListener(this);
    private View.OnKeyListener minKeyListener = new BasePaletBackKeyListener(this);
    private View.OnTouchListener editTouchListener = new BasePaletFocusTouchListener(this);
    LoupeListener loupeManager;
    /**
     * Assigned in initViews, then handed to ObjectRegistry.releaseHandle in finishClose.
     */
    private RegistryHandle registryHandle;

    /**
     * コンストラクタ
     * 
     * @param context Context
     * @param attrs AttributeSet
     * @param keyPrefix 位置保存用キーの接頭辞
     */
    public BasePalet(Context context, AttributeSet attrs, String keyPrefix) {
        super(context, attrs);
        DeviceCompat.setSoftwareLayerIfNeeded(this);
        // onDetachedFromWindow concatenates this prefix into the preference keys, so palettes with
        // different prefixes keep separate saved positions.
        this.keyPrefix = keyPrefix;
    }

    /**
     * コンストラクタ
     * 
     * @param context Context
     * @param keyPrefix 位置保存用キーの接頭辞
     */
    public BasePalet(Context context, String keyPrefix) {
        super(context);
        DeviceCompat.setSoftwareLayerIfNeeded(this);
        this.keyPrefix = keyPrefix;
    }

    /* (非 Javadoc)
     * Viewインスタンス生成後の初期化 */
    protected void initViews() {
        // editLayout is added first, so the palette layout added next is drawn above it in the
        // FrameLayout.
        editLayout = new LinearLayout(getContext());
        addView(editLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        innerLayout =
                (ViewGroup) LayoutInflater.from(getContext()).inflate(LayoutIds.palet_layout, null);
        addView(innerLayout);
        // The lookups run after addView because they search this view's tree. The container's
        // parent must be a LinearLayout, because setPaletteGravity and setPosition cast it.
        container = (ViewGroup) findViewById(ViewIds.palet_container);
        minButton = findViewById(ViewIds.palet_min_button);

        container.setOnTouchListener(panelTouchListener);
        minButton.setOnTouchListener(minTouchListener);
        minButton.setOnClickListener(minClickListener);
        // keyFocusEnabled is read only here, so setKeyFocus must be called before initViews for
        // the button to take key focus.
        if (keyFocusEnabled) {
            minButton.setFocusable(true);
            minButton.setFocusableInTouchMode(true);
            minButton.setOnKeyListener(minKeyListener);
        }

        // フリックなどを検知するイベント
        gestureDetector = new CancelAwareGestureDetector(getContext(), new BasePaletGestureListener(this));

        // パレットの位置関係を記憶しておく
        prefs = getContext().getSharedPreferences("PaletteCofig", Context.MODE_PRIVATE);

        // Every instance starts expanded; minimize() and expand() flip this flag and swap
        // activeView between container and minButton together, and showChild/hideChild/goneChild
        // do nothing while it is true.
        minimized = false;// 最初は展開状態で表示される
        activeView = container;
        // The handle is opened and closed here, and finishClose passes the same handle to
        // ObjectRegistry.releaseHandle.
        registryHandle = ObjectRegistry.createHandle();
        registryHandle.close();
        // The container starts invisible until a caller such as setPanelVisibility or showActive
        // reveals it.
        container.setVisibility(INVISIBLE);

    }

    /**
     * パレットの状態が変化したときに呼ばれる。サブクラスでオーバーライドする。
     * 
     * @param state STATE_SHOWN/STATE_HIDDEN/STATE_ANIMATING
     */
    protected void onStateChanged(int state) {
    }

    /**
     * キーフォーカスを設定する。
     * 
     * @param aValue キーフォーカスを持つか否か。
     */
    protected void setKeyFocus(final boolean aValue) {
        // Takes effect only if called before initViews, which is where the min button is made
        // focusable.
        keyFocusEnabled = aValue;
    }

    /**
     * 入力フォーカスを設定する。
     * 
     * @param aValue 入力フォーカスを持つか否か。
     */
    protected void setInputFocus(final boolean aValue) {
        // Uses editLayout, so this must follow initViews or it throws a NullPointerException.
        inputFocusEnabled = aValue;

        if (inputFocusEnabled) {
            editLayout.setOnTouchListener(editTouchListener);
            editLayout.setFocusable(true);
            editLayout.setFocusableInTouchMode(true);
            editLayout.setSelected(true);
            editLayout.requestFocus();
        } else {
            editLayout.setOnTouchListener(null);
            editLayout.setFocusable(false);
            editLayout.setFocusableInTouchMode(false);
            editLayout.setSelected(false);
        }
    }

    /**
     * パレットON/OFFボタンのクリックイベントを受信するリスナーを生成する
     */
    protected View.OnClickListener createClickListener() {
        return new BasePaletClickListener(this);
    }

    /**
     * 展開状態のパレットを最小化する
     * 
     * @param x 座標値(未使用)
     * @param y 座標値(未使用)
     */
    private void minimize(final int x, final int y) {
        // isShown is false when the view or any ancestor is hidden or detached, and in that case
        // nothing changes and no state is reported.
        if (!activeView.isShown()) {
            return;
        }

        minimized = true;
        // Removing the drag listener stops the hidden container from reacting to touches. expand
        // restores it.
        container.setOnTouchListener(null);
        activeView = minButton;
        minButton.setVisibility(VISIBLE);
        pageView.setVisibility(INVISIBLE);

        final int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Child 0 is the portrait page and child 1 the landscape page, the same indexes that
            // expand and onSizeChanged use, so a subclass must add its pages in that order.
            container.getChildAt(0).setVisibility(INVISIBLE);
        } else {
            container.getChildAt(1).setVisibility(INVISIBLE);
        }

        // The pivot is the page's own width and height, i.e. its bottom-right corner, so a 300x200
        // page shrinks toward (300, 200) while fading out over 200 ms.
        pageView.startAnimation(buildAnimation(pageView.getWidth(), pageView.getHeight(), false));
        minButton.startAnimation(fadeIn);
        if (keyFocusEnabled) {
            minButton.requestFocus();
            minButton.requestFocusFromTouch();
        }

        onStateChanged(STATE_HIDDEN);//最小化
    }

    /**
     * 指定位置を画面内に収まるように補正する
     *
     * @param x
     * @param y
     */
    private Point clampPosition(int x, int y) {
        Point p = new Point(x, y);

        // A zero size on either view means layout has not happened yet, so the point is returned
        // unchanged.
        if (getWidth() == 0 || getHeight() == 0 || activeView.getWidth() == 0
                || activeView.getHeight() == 0) {// まだレイアウトされていない
            return p;
        }

        // Worked case: this view is 480x800, activeView is 200x100, and the request is (400, -20).
        // y becomes 0, and 480 < 400 + 200 so x becomes 280, giving (280, 0). The right and bottom
        // checks run last, so they win over the zero clamps.
        if (p.x < 0) {
            p.x = 0;
        }
        if (p.y < 0) {
            p.y = 0;
        }

        if (getWidth() < p.x + activeView.getWidth()) {
            p.x = getWidth() - activeView.getWidth();
        }
        if (getHeight() < p.y + activeView.getHeight()) {
            p.y = getHeight() - activeView.getHeight();
        }

        return p;
    }

    /**
     * 最小化状態から展開状態に戻す。
     *
     * @return 戻した場合true
     */
    private boolean expand() {
        // A click while the button is not visible, i.e. while the palette is expanded, does
        // nothing and returns false.
        if (minButton.getVisibility() != VISIBLE) {
            return false;
        }

        minimized = false;
        minButton.setVisibility(INVISIBLE);
        final int orientation = getContext().getResources().getConfiguration().orientation;
        // The page is picked from the configuration orientation here, while onSizeChanged picks it
        // from the view's width and height.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            pageView = container.getChildAt(0);
        } else {
            pageView = container.getChildAt(1);
        }

        container.setOnTouchListener(panelTouchListener);
        pageView.setVisibility(VISIBLE);
        activeView = container;
        FadeAnimator.hide(minButton);
        FadeAnimator.show(pageView);

        // The pivot (50, 50) is in the min button's own pixel coordinates, and the button fades
        // and shrinks around it as the page grows back.
        minButton.startAnimation(buildAnimation(50, 50, false));
        pageView.startAnimation(buildAnimation(pageView.getWidth(), pageView.getHeight(), true));

        // Lets a subclass resize the restored page for the current orientation.
        this.setView(orientation);

        if (inputFocusEnabled) {
            editLayout.requestFocus();
        }

        onStateChanged(STATE_SHOWN);//表示

        return true;
    }

    /**
     * パレットの展開状態のサイズ変更処理。
     * 派生クラスでオーバーライドして使用する。
     * @param orientation 画面の向き
     */
    public void setView(final int orientation) {
    }

    /**
     * 最小化されていなければ、指定番号(1始まり)の子Viewを表示する
     * 
     * @param index
     */
    protected void showChild(int index) {
        // The index is 1-based, so showChild(1) acts on child 0 (portrait). An index out of range
        // makes getChildAt return null, and the call then throws a NullPointerException.
        if (!minimized) {
            container.getChildAt(index - 1).setVisibility(VISIBLE);
        }
    }

    /**
     * 最小化されていなければ、指定番号(1始まり)の子Viewを非表示(INVISIBLE)にする
     * 
     * @param index
     */
    protected void hideChild(int index) {
        if (!minimized) {
            container.getChildAt(index - 1).setVisibility(INVISIBLE);
        }
    }

    /**
     * UIスレッドに処理を投入する
     */
    protected void postUpdate() {
        // getHandler returns null while the view is detached, so this must only be called when
        // attached.
        getHandler().post(new BasePaletFocusRunnable(this));
    }

    /**
     * キーフォーカス有効で最小化ボタン表示中はトラックボールイベントを消費する
     */
    @Override
    public boolean dispatchTrackballEvent(final MotionEvent event) {
        // Returning true swallows the event, so no child receives trackball input while the
        // key-focused min button is showing.
        if (keyFocusEnabled && (minButton.getVisibility() == VISIBLE)) {
            return true;
        }

        return super.dispatchTrackballEvent(event);
    }

    /**
     * 終了時のリスナーを解除する
     */
    @Override
    public void refresh() {
        // With the listener cleared, finishClose has nothing to notify.
        animationEndListener = null;
    }

    /**
     * パレットのエラー処理
     * 
     * @param exception Exception
     * @param listener PaletteListener
     */
    public static void reportException(final Exception exception, final PaletteListener listener) {
        // リスナーがない場合はチェックされていない例外として投げる
        if (listener == null) {
            // A fresh RuntimeException has no cause yet, so initCause succeeds. Copying the stack
            // trace makes the wrapper report the original throw site.
            RuntimeException e = new RuntimeException();
            e.initCause(exception);
            e.setStackTrace(exception.getStackTrace());
 
            throw e;
        }
 
        // リスナーにエラーを報告する。
        listener.onPaletException(exception);
    }

    /**
     * 最小化ボタンのクリックで展開状態に戻す
     */
    void onCloseButtonClick() {
        // expand's result is ignored, so a click that finds the button hidden is a no-op.
        expand();
    }

    /**
     * パレットの有効/無効を設定する。サブクラスでオーバーライドする。
     *
     * @param enable 有効ならtrue
     */
    public void setPaletteEnabled(final boolean enable) {
    }

    /**
     * パレットを最小化する(右上基準)
     */
    protected void minimizeToRight() {
        minimize(container.getRight() - 50, container.getTop());
    }

    /**
     * パレットを最小化する(右下基準)
     */
    protected void minimizeToBottom() {
        minimize(getWidth() - 50, getHeight() - 50);
    }

    /**
     * パレットをフェードインさせる。
     */
    protected void showActive() {
        // Once open or dismiss has set inTransition, fades are refused. An already-visible view is
        // also left alone.
        if (inTransition || activeView.isShown()) {
            return;
        }

        ViewAnimator.fadeIn(activeView);
    }

    /**
     * パレットをフェードアウトさせる。
     */
    protected void hideActive() {
        if (inTransition || !activeView.isShown()) {
            return;
        }

        ViewAnimator.fadeOut(activeView);
    }

    /**
     * ウィンドウに追加されたときにパレットを表示する。
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs on every attach, so a palette that finishClose set to GONE is shown again if
        // it is attached again.
        setVisibility(VISIBLE);
    }

    /**
     * パレットのレイアウト情報を保存する。
     */
    @Override
    protected void onDetachedFromWindow() {
        // パレットの位置関係を記憶しておく
        SharedPreferences.Editor editor = prefs.edit();
        // This saves the container's current left and top. prefs is set only in initViews, and
        // commit writes synchronously on the calling thread.
        editor.putInt(keyPrefix + LEFT_KEY, container.getLeft());
        editor.putInt(keyPrefix + TOP_KEY, container.getTop());
        editor.commit();

        // マネージャがあれば閉じる
        if (loupeManager != null) {
            // The loupe is disabled and dismissed so it does not stay up after the palette leaves
            // the window.
            isLoupeEnabled = false;
            loupeManager.setEnabled(false);
            loupeManager.dismiss();
        }

        // super runs last, after the palette's own cleanup.
        super.onDetachedFromWindow();
    }

    /**
     * サイズ変更時に縦横に応じた子Viewを選択する。
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
       super.onSizeChanged(w, h, oldw, oldh);

        // A 720x1280 size gives w < h and picks child 0 (portrait). A square or wider size picks
        // child 1.
        if (w < h) {
            pageView = container.getChildAt(0);
        } else {
            pageView = container.getChildAt(1);
        }
        if (!minimized) {
            container.setOnTouchListener(panelTouchListener);
            activeView = container;
        } else {
            // While minimized, the newly chosen page stays hidden behind the visible button.
            minButton.setVisibility(VISIBLE);
            pageView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches turn the loupe back on only while the flag is set, and open clears that flag.
        if (isLoupeEnabled && (loupeManager != null)) {
            loupeManager.setEnabled(true);
        }

        return super.onTouchEvent(event);
    }

    /**
     * 表示中のパレットを非表示(GONE)にする
     */
    protected void hideActiveGone() {
        if (inTransition || !activeView.isShown()) {
            return;
        }

        // GONE, unlike the INVISIBLE used by the fade helpers, also removes the view from layout.
        activeView.setVisibility(GONE);
    }

    /**
     * パレットの縮小状態
     * @return 最小化されていればtrue
     */
    public boolean isMinimized() {
        return minimized;
    }

    /**
     * パレットON/OFFボタンのバックグランド画像を配置する
     *
     * @param id 画像のリソースID
     */
    public void setBackGroundMinButton(final int id) {
        minButton.setBackgroundResource(id);
    }

    /**
     * パレットON/OFFボタンの表示状態
     *
     * @return View.VISIBLE / View.INVISIBLE
     */
    public int getMinButtonVisibility() {
        return minButton.getVisibility();
    }

    /**
     * パレット移動可能にする/しない指定
     *
     * @param move
     */
    public void setCanMove(boolean move) {
        canMove = move;
    }

    /**
     * パレットをフェードアウトのアニメーション付きで終了させる
     */
    public void open() {
        if (inTransition) {
            return;
        }
        // inTransition is never cleared here, so while it stays true, open, dismiss, showActive,
        // hideActive and hideActiveGone all return early.
        inTransition = true;
        if (loupeManager != null) {
            isLoupeEnabled = false;
            loupeManager.setEnabled(false);
        }
        // animListener is notified when the container's fade-out ends.
        ViewAnimator.fadeOut(container, animListener);
        onStateChanged(STATE_ANIMATING);//アニメーション中
    }

    /**
     * パレットを終了する
     */
    public void close() {
        // パレット停止を命令する
        dismiss(true);
    }

    /**
     * パレットを表示窓から消去する。
     *
     * @param animation アニメーションの有効/無効
     */
    public void dismiss(boolean animation) {
        if (inTransition) {
            return;
        }
        // Marking the transition makes a repeat dismiss or close return early instead of running
        // finishClose again.
        inTransition = true;
        finishClose(animation);
        // The ANIMATING state is reported after finishClose has already run its listeners.
        onStateChanged(STATE_ANIMATING);//アニメーション中
    }

    /**
     * ルーペの有効/無効を設定する
     *
     * @param enable
     */
    public void setLoupeEnabled(boolean enable) {
        isLoupeEnabled = enable;
        if (loupeManager != null) {
            loupeManager.setEnabled(enable);
        }
    }

    /**
     * ルーペを制御するマネージャを設定する
     *
     * @param manager ルーペのマネージャ
     */
    public void setLoupeManagerController(LoupeListener manager) {
        loupeManager = manager;
        if (loupeManager != null) {
            // The new manager takes the current flag, so setLoupeEnabled and this setter can be
            // called in either order.
            loupeManager.setEnabled(isLoupeEnabled);
        }
    }

    /**
     * パレットの配置gravityを返す
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * パレットイベントのリスナーを返す
     *
     * @return PaletteListener
     */
    public PaletteListener getPaletEventListener() {
        return paletEventListener;
    }

    /**
     * パレットイベントのリスナーを設定する
     *
     * @param aListener
     */
    public void setPaletEventListener(final PaletteListener aListener) {
        paletEventListener = aListener;
    }

    /**
     * パレットの配置gravityを設定する
     *
     * @param gravity 配置する方向を表す定数
     */
    public void setPaletteGravity(int gravity) {
        ((LinearLayout) container.getParent()).setGravity(gravity);
        // The gravity is applied to the container's LinearLayout parent before the field is
        // updated, so a failed cast leaves the field unchanged.
        this.gravity = gravity;
    }

    /**
     * パレットを指定位置に移動する(画面内に収まるよう補正する)
     */
    public void setPosition(int x, int y) {
        ((LinearLayout) activeView.getParent()).setGravity(Gravity.NO_GRAVITY);

        Point clamped = clampPosition(x, y);

        LinearLayout.LayoutParams orgLayout =
                (LinearLayout.LayoutParams) activeView.getLayoutParams();

        orgLayout.leftMargin = clamped.x;
        orgLayout.topMargin = clamped.y;
        activeView.setLayoutParams(orgLayout);

        // Changing the margins through setLayoutParams has no effect on screen until the next
        // layout pass.
        requestLayout();
    }

    /**
     * リスナーにエラーを通知する
     */
    protected void notifyError(final Exception exception) {
        // Unlike reportException, this does not check for null, so a PaletteListener must be set
        // before calling it.
        paletEventListener.onPaletException(exception);
    }

    /**
     * パレットの終了処理
     */
    protected void finishClose(final boolean playAnimation) {
        // The registry handle is released before listeners learn that the palette has ended.
        ObjectRegistry.releaseHandle(registryHandle);

        if (paletEventListener != null) {
            // パレットが終了しました
            paletEventListener.paletEnd(this);
        }

        // パレットを不可視状態にする
        setVisibility(GONE);

        if (animationEndListener != null) {
            // The callback receives a null Animation, so implementations must accept null. It is
            // cleared so it fires at most once per assignment.
            animationEndListener.onAnimationEnd(null);
            animationEndListener = null;
        }
    }

    /**
     * 最小化されていなければ、指定番号(1始まり)の子Viewを非表示(GONE)にする
     */
    protected void goneChild(final int index) {
        if (!minimized) {
            container.getChildAt(index - 1).setVisibility(GONE);
        }
    }

    /**
     * パレット全体の表示状態を設定する
     */
    protected void setPanelVisibility(final int visibility) {
        container.setVisibility(visibility);
        // When the panel is hidden and input focus is enabled, focus moves to editLayout so key
        // input keeps a target.
        if ((visibility != VISIBLE) && inputFocusEnabled) {
            editLayout.requestFocus();
        }
    }
    /**
     * 各サブクラスでcontainerが提供され、これがパレット全体レイアウトになる。
     * viewはcontainerに含まれる
     * 
     * @param view パレット表示View
     */
    protected void addPage(View view) {
        // Each call replaces pageView, so after setup it holds the last page added until expand or
        // onSizeChanged picks one by orientation.
        pageView = view;
        container.addView(pageView);
    }

    /**
     * アニメーションの処理
     * 
     * @param pivotX 拡大縮小の軸のx座標
     * @param pivotY 拡大縮小の軸のy座標
     * @param showAnimation trueで表示、falseで非表示のアニメーション
     * @return Animation
     */
    private Animation buildAnimation(final int pivotX, final int pivotY,
            final boolean showAnimation) {
        return buildAnimation(pivotX, pivotY, showAnimation, null);
    }

    /**
     * アニメーション設定
     * 
     * @param pivotX 拡大縮小の軸のx座標
     * @param pivotY 拡大縮小の軸のy座標
     * @param showAnimation trueで表示、falseで非表示のアニメーション
     * @param listener アニメーションのリスナー
     * @return Animation
     */
    private Animation buildAnimation(final int pivotX, final int pivotY,
            final boolean showAnimation, final Animation.AnimationListener listener) {
        // The set shares one interpolator and runs for 200 ms. It pairs a fade with a scale from 0
        // to 1 for showing, or from 1 to 0 for hiding, around an absolute pixel pivot.
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation scaleAnim;
        if (showAnimation) {
            animSet.addAnimation(fadeIn);
            scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, pivotX, pivotY);
        } else {
            animSet.addAnimation(fadeOut);
            scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, pivotX, pivotY);
        }

        animSet.addAnimation(scaleAnim);
        animSet.setDuration(200);

        // The listener is optional. The two-argument overload passes null, so no listener is
        // attached in that case.
        if (listener != null) {
            animSet.setAnimationListener(listener);
        }

        return animSet;
    }
}
