/*
 * Shows one bitmap in an ImageView that uses a matrix, fitted and centred at 80% of its parent. It
 * handles touches only while mode is STATE_ZOOM (2): one finger drags, two fingers pinch about
 * their midpoint, and lifting the last finger either snaps the image back inside the parent or
 * fades it out. All moves edit baseMatrix, and updateImageMatrix pushes it to the view. resetState
 * recycles the bitmap, clears all fields and fires the listener once. mode is compared against
 * both the STATE_ and MODE_ constants.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import jp.co.welrirel.xmdf.xmdfng.util.CancelAwareGestureDetector;

/**
 * 拡大縮小可能な画像View
 *
 */
public class ScalableView extends ImageView {

    /** タッチ解除 */
    static final int STATE_NONE = 0;
    /** タッチ中（シングルタッチによるイメージ移動） */
    static final int STATE_DRAG = 1;
    /** モード：画像拡大表示（タッチによる移動・拡大縮小） */
    static final int STATE_ZOOM = 2;

    /** スケール変更中（モード判別用） */
    static final int TOUCH_NONE = 0;
    /** スケール変更中（シングルタッチ又は2ポイント目のタッチが無くなった） */
    static final int TOUCH_SINGLE = 1;
    /** スケール変更中（2ポイント目をタッチ） */
    static final int TOUCH_MULTI = 2;

    /** 基準スケール値 */
    static final float SCALE_BASE = 1.0f;
    /** 中間スケール値(基準スケール値の倍率) */
    static final float SCALE_MID = 1.73f;
    /** 最大スケール値(中間スケール値倍率) */
    static final float SCALE_MAX_RATIO = 3.0f;
    /** モード：なし */
    static final int MODE_IDLE = 0;
    /** モード：固定基点スケール */
    static final int MODE_ACTIVE = 1;
    /** フィット時の画像縮小率 */
    static final float FIT_RATIO = 0.8f;
    /** 最大拡大率の係数 */
    static final float MAX_ZOOM_FACTOR = 8.0f;
    /** 画像消去判定用スケール倍率 */
    static final float DISMISS_RATIO = 0.3f;
    /** 端判定マージン(px) */
    static final float EDGE_MARGIN = 30.0f;
    /** スケール値の誤差許容値 */
    static final float EPSILON = 0.001f;
    /** アニメーション間隔(msec) */
    static final int ANIM_DELAY_MS = 150;
    /** スクロール許容閾値(比率) */
    static final float SCROLL_THRESHOLD = 0.1f;
    /** 既定スケール */
    static final float DEFAULT_SCALE = 1.0f;
    /** フェードアニメーション時間(msec) */
    static final int FADE_DURATION_MS = 300;
    /** 最小スケール比率 */
    static final float MIN_SCALE_RATIO = 1.0f;
    /** ゼロ値定数 */
    static final float ZERO = 0.0f;

    /** 1.0の代替値 */
    private static final float UNIT = 1.0f;

    /** 背景色 */
    final static int BACKGROUND_COLOR = Color.argb(0x7F, 0x00, 0x00, 0x00);

    /** 画像消去中フラグ */
    static boolean isDismissing = false;

    /** 画像外移動フラグ */
    private static boolean dragOutside = false;

    /** マトリクス値の一時保存 */
    private float[] matrixValues = new float[9];
    /** 最大スケール */
    private float maxScale = ZERO;
    /** 最小スケール */
    private float minScale = ZERO;
    /** 直前のスケール */
    private float previousScale = ZERO;
    /** ベースとなるマトリクス */
    Matrix baseMatrix = new Matrix();
    /** 現在のポインタ間距離 */
    private float currentDistance = ZERO;
    /** スケール開始時のポインタ間距離 */
    private float startDistance = ZERO;
    /** 表示ビットマップ */
    private Bitmap bitmap = null;
    /** 右寄せ描画フラグ */
    private boolean rightAligned = false;
    /** スケール基点座標 */
    PointF pivot = new PointF(ZERO, ZERO);
    /** モード */
    private int mode = MODE_IDLE;
    /** タッチ状態 */
    private int touchMode = TOUCH_NONE;
    /** タッチ座標 */
    private PointF lastTouch = null;
    /** 画像画面フィット時のスケール */
    private float fitScale = DEFAULT_SCALE;
    /** 最大拡大率 */
    private float zoomLimit = DEFAULT_SCALE;

    /** 親Viewグループ */
    private View parentView = null;
    /** イベントリスナ */
    private ActionCallback scalableViewListener = null;
    /** ジェスチャー検出子 */
    private GestureDetector gestureDetector = null;

    /** アニメーションリスナ */
    private Animation.AnimationListener animationListener = new ScalableViewAnimationListener(this);

    /** アニメーション実行ハンドラー */
    Handler handler = new ScalableViewHandler(this);

    /**
     * fadeOut posts this task when the view is not in zoom mode.
     */
    Runnable dismissRunnable = new ScalableViewUpdateTask(this);

    /**
     * コンストラクタ
     */
    public ScalableView(Context context) {
        // Passes a null attribute set and style 0 on to the three-argument constructor.
        this(context, null, 0);
    }

    /**
     * コンストラクタ
     */
    public ScalableView(Context context, AttributeSet attrs) {
        // Passes style 0 on to the three-argument constructor.
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     */
    public ScalableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // ジェスチャー検出子作成
        gestureDetector = new CancelAwareGestureDetector(context, new ScalableViewGestureListener(this));
        // ImageView applies setImageMatrix only with ScaleType.MATRIX, and every scale and drag
        // here relies on that.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 平行移動の適正化処理
     *
     * @param viewSide
     *            ビューの辺の長さ
     * @param translate
     *            平行移動の値
     * @param scale
     *            スケール値
     * @param bitmapSide
     *            ビットマップの辺の長さ
     * @return 平行移動値
     */
    private float clampTranslation(float viewSide, float translate, float scale, float bitmapSide) {
        // Centres the image when its scaled side is shorter than the view: view 1000, scale 0.5,
        // bitmap 1200 gives 600 wide and an offset of 200. Otherwise it removes gaps: a positive
        // offset becomes 0, and if the far edge would fall inside the view, the offset pulls it
        // back, so 1500 wide at -700 becomes -500.
        if (scale * bitmapSide < viewSide) {
            translate = (viewSide - (scale * bitmapSide)) / 2;
        } else if (translate > ZERO) {
            translate = ZERO;
        } else if (scale * bitmapSide + translate < viewSide) {
            translate = viewSide - (scale * bitmapSide);
        }
        return translate;
    }

    /**
     * スケールの適正化処理
     *
     * @param matrix
     *            マトリクス
     * @param newScale
     *            変更後のスケール
     * @param event
     *            MotionEvent
     * @return スケール
     */
    private float clampScale(Matrix matrix, float newScale, MotionEvent event) {
        // A zero maxScale or minScale means no limit. During ACTION_MOVE the factor passes through
        // unchanged. On other actions, a current scale of 2 with factor 3 and a max of 4 gives a
        // factor of 2.
        matrix.getValues(matrixValues);
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            float resultScale = matrixValues[Matrix.MSCALE_X] * newScale;
            if (resultScale > maxScale && maxScale != ZERO) {
                newScale = maxScale / matrixValues[Matrix.MSCALE_X];
            } else if (resultScale < minScale && minScale != ZERO) {
                newScale = minScale / matrixValues[Matrix.MSCALE_X];
            }
        }
        return newScale;
    }

    /**
     * シングルタッチの位置が親Viewの端付近かどうか判定する
     *
     * @param event
     *            MotionEvent
     * @return true:端付近/false:それ以外
     */
    private boolean isNearEdge(MotionEvent event) {
        // True only for at most one pointer within EDGE_MARGIN (30px) of any edge of the parent.
        // With no parent or no event it returns false.
        return (event != null && event.getPointerCount() <= 1 && parentView != null && ((event.getX() < EDGE_MARGIN) || (event.getX() > (parentView.getWidth() - EDGE_MARGIN)) || (event.getY() < EDGE_MARGIN) || (event
                .getY() > (parentView.getHeight() - EDGE_MARGIN))));
    }

    /**
     * スケール変更時のタッチ状態の分岐処理
     *
     * @param event
     *            MotionEvent
     */
    private void updateTouchMode(MotionEvent event) {
        // Each change of touch state calls startGesture to reset the baseline distance and last
        // point, so the image doesn't jump. Going from two fingers to one on a move sets NONE
        // first, so the following move switches to SINGLE and starts a new drag.
        if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            if (event.getPointerCount() < 2) {
                if (touchMode != TOUCH_SINGLE && touchMode != TOUCH_MULTI) {
                    touchMode = TOUCH_SINGLE;
                    startGesture(event);
                }
            } else {
                if (touchMode != TOUCH_MULTI) {
                    touchMode = TOUCH_MULTI;
                    startGesture(event);
                }
            }
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() < 2) {
                if (touchMode != TOUCH_SINGLE) {
                    if (touchMode == TOUCH_MULTI) {
                        touchMode = TOUCH_NONE;
                        startGesture(event);
                    } else {
                        touchMode = TOUCH_SINGLE;
                        startGesture(event);
                    }
                }
            } else {
                if (touchMode != TOUCH_MULTI) {
                    touchMode = TOUCH_MULTI;
                    startGesture(event);
                }
            }
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            touchMode = TOUCH_NONE;
            startGesture(event);
        }
    }

    /**
     * スケールジェスチャー開始
     *
     * @param event
     *            MotionEvent
     */
    private void startGesture(MotionEvent event) {
        // For a single pointer, pointerSpacing gives 0, and scaleGesture later treats that as
        // "take the current spacing as the baseline".
        previousScale = ZERO;
        startDistance = pointerSpacing(event);
        recordTouchPoint(event);
        updateImageMatrix();
    }

    /**
     * イメージスケール変更処理
     *
     * @param event
     *            MotionEvent
     */
    private void scaleGesture(MotionEvent event) {
        // Outside zoom mode this always scales. In zoom mode it scales only while two fingers are
        // registered.
        if (mode != STATE_ZOOM || touchMode == TOUCH_MULTI) {
            if (event.getPointerCount() >= 2) {
                currentDistance = pointerSpacing(event);
                // A baseline of 0 means the gesture began with one finger, so the first two-finger
                // sample gives a ratio of 1.
                if (startDistance == ZERO) {
                    startDistance = currentDistance;
                }
                // Halves the change in spacing: spacing going from 100 to 140 is a ratio of 1.4
                // and gives 1.2.
                float scalePer = (1.0f + currentDistance / startDistance) / 2.0f;
                // スケール値の適正化
                scalePer = clampScale(baseMatrix, scalePer, event);
                // Repeating the last factor is skipped, so an unchanged spacing doesn't apply the
                // same factor again.
                boolean isScalable = (scalePer != previousScale);
                if (isScalable) {
                    if (mode == STATE_ZOOM) {
                        pivot = midPoint(event);
                        // Adds twice the deviation from 1, so the factor becomes 3×scalePer−2: 1.2
                        // becomes 1.6 and 0.9 becomes 0.7.
                        float zoomAccelRate = (200.0f * ((scalePer - UNIT) / 100.0f));// 調整
                        scalePer += zoomAccelRate;
                        // 最大拡大率を超える場合は拡大しない
                        if (getCurrentImageScale() * scalePer >= zoomLimit) {
                            scalePer = UNIT;
                        }
                        baseMatrix.postScale(scalePer, scalePer, pivot.x, pivot.y);
                        // Moving the baseline to the current spacing makes each step relative to
                        // the previous sample rather than to the start of the gesture.
                        startDistance = currentDistance;
                    } else {
                        // Outside zoom mode the pivot is the corner set by updatePivot, not the
                        // fingers' midpoint.
                        updatePivot();
                        baseMatrix.postScale(scalePer, scalePer, pivot.x, pivot.y);
                        startDistance = currentDistance;
                    }
                    updateImageMatrix();
                }
                // Stored so that the next sample with the same factor is skipped.
                previousScale = scalePer;
            }
        }
    }

    /**
     * タッチ位置の記録
     *
     * @param event
     *            MotionEvent
     */
    private void recordTouchPoint(MotionEvent event) {
        // The point is allocated once and then reused.
        if (lastTouch == null) {
            lastTouch = new PointF(event.getX(), event.getY());
        } else {
            lastTouch.set(event.getX(), event.getY());
        }
    }

    /**
     * ImageViewの大きさを画面幅に合わせる
     *
     * @return boolean true:処理終了/false:親Viewがない
     */
    private boolean fitImageToParent() {
        // Outside zoom mode nothing is changed, and the method still returns true.
        if (mode == STATE_ZOOM) {
            parentView = (View) getParent();
            if (parentView == null || !(parentView instanceof View)) {
                Log.e("ScalableView", "setImageBitmap : parent != View");
                return false;
            }
            int w = parentView.getWidth(); // 画面幅
            int h = parentView.getHeight(); // 画面の高さ

            // 基準倍率
            float scale = 1.0f;

            // 画像が画面より縦長
            if ((bitmap.getHeight() * w) > (bitmap.getWidth() * h)) {
                // 画面高さ80%
                scale = ((float) h / bitmap.getHeight()) * FIT_RATIO;
            } else {// 画像が画面より横長
                // 画面幅80%
                scale = ((float) w / bitmap.getWidth()) * FIT_RATIO;
            }
            // サイズ調整
            // 中央寄せ調整
            baseMatrix.setTranslate(((w - (bitmap.getWidth() * scale)) / 2) / scale, ((h - (bitmap.getHeight() * scale)) / 2) / scale);

            // postScale also multiplies the translation, which is why the offset above was divided
            // by scale. The net offset is (1080−864)/2 = 108.
            baseMatrix.postScale(scale, scale);

            // 変更座標を反映
            setImageMatrix(baseMatrix);

            // 基準スケール
            fitScale = scale;

            // 最大拡大率設定
            if (h > w) { // 縦横比率 w<h
                // zoomLimit is the parent's shorter side over the bitmap's longer side, times 8.
                // For the example above: 1080/1000×8 = 8.64.
                if (bitmap.getHeight() > bitmap.getWidth()) { // bitmap w<h
                    zoomLimit = ((float) w / bitmap.getHeight()) * MAX_ZOOM_FACTOR;
                } else { // bitmap h<=w
                    zoomLimit = ((float) w / bitmap.getWidth()) * MAX_ZOOM_FACTOR;
                }
            } else { // 縦横比率 h<=w
                if (bitmap.getHeight() > bitmap.getWidth()) { // bitmap w<h
                    zoomLimit = ((float) h / bitmap.getHeight()) * MAX_ZOOM_FACTOR;
                } else { // bitmap h<=w
                    zoomLimit = ((float) h / bitmap.getWidth()) * MAX_ZOOM_FACTOR;
                }
            }
        }
        return true;
    }

    /**
     * すべての状態をリセットする
     */
    private void resetState() {
        // アニメーションを破棄
        if (this.getAnimation() != null) {
            // Clears any running fade so it doesn't carry over to the next image.
            this.clearAnimation();
        }
        // マトリクス初期化
        baseMatrix.reset();

        // 各パラメータ初期化
        maxScale = 0.0f;
        minScale = 0.0f;
        previousScale = 0.0f;
        currentDistance = 0.0f;
        startDistance = 0.0f;
        // Resetting recycles the bitmap, so a bitmap given to setImageBitmap belongs to this view
        // from then on.
        recycleBitmap();
        rightAligned = false;
        pivot.set(0.0f, 0.0f);
        touchMode = TOUCH_NONE;
        fitScale = 1.0f;
        lastTouch = null;
        zoomLimit = 1.0f;
        parentView = null;
        isDismissing = false;
        // The listener fires once and is then dropped, so a later reset is silent until a new
        // listener is set.
        if (scalableViewListener != null) {
            this.scalableViewListener.onAction();
            this.scalableViewListener = null;
        }
        dragOutside = false;
    }

    /**
     * 画像の平行移動
     *
     * @param event イベント
     */
    private void dragImage(MotionEvent event) {
        // Relies on lastTouch, which startGesture records when dispatchTouchEvent first calls
        // updateTouchMode.
        if (mode != STATE_ZOOM || touchMode == TOUCH_SINGLE) {
            // Moves by the offset since the last recorded point and then records the new point, so
            // each move event adds only its own step.
            PointF move = new PointF(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
            baseMatrix.postTranslate(move.x, move.y);
            updateImageMatrix();
            recordTouchPoint(event);
        }
    }

    /**
     * Activityの状態に依存しない画像クリア
     */
    final void dismiss() {
        // With mode set to idle, dispatchTouchEvent stops handling touches before the view is
        // hidden and reset.
        mode = MODE_IDLE;
        this.setVisibility(GONE);
        resetState();
    }

    /**
     * 画像上をタッチしているかを判定する
     *
     * @param event
     *            MotionEvent
     * @return true:画像内/false:画像外
     */
    final boolean isTouchOnImage(MotionEvent event) {
        // The rectangle comes only from translation and scale in the view's current matrix. The
        // result is true if any pointer lies inside it, and false when there is no bitmap.
        boolean isOnImage = false;
        Matrix scaleMatrix = this.getImageMatrix();
        if (scaleMatrix != null && bitmap != null) {
            float[] currentMatrix = new float[9];
            int pointerCount = event.getPointerCount();
            scaleMatrix.getValues(currentMatrix);
            Rect imageRect = new Rect((int) currentMatrix[Matrix.MTRANS_X], (int) currentMatrix[Matrix.MTRANS_Y],
                    (int) (currentMatrix[Matrix.MTRANS_X] + (currentMatrix[Matrix.MSCALE_X] * bitmap.getWidth())),
                    (int) (currentMatrix[Matrix.MTRANS_Y] + (currentMatrix[Matrix.MSCALE_Y] * bitmap.getHeight())));
            for (int i = 0; i < pointerCount; i++) {
                if (imageRect.contains((int) event.getX(i), (int) event.getY(i))) {
                    isOnImage = true;
                    break;
                }
            }
        }
        return isOnImage;
    }

    /**
     * タッチ間距離の取得
     */
    private float pointerSpacing(MotionEvent event) {
        // Only pointers 0 and 1 are measured. Fewer than two pointers give 0.
        float retVal = 0;
        if (event.getPointerCount() < 2) {
            retVal = 0;
        } else {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            retVal = FloatMath.sqrt(x * x + y * y);
        }
        return retVal;
    }

    /**
     * ポイントを基準としたスケールとロール等を適用
     */
    final void updateImageMatrix() {
        // Redrawing is skipped while a dismissal is in progress.
        this.setImageMatrix(baseMatrix);
        // ImageViewを再描画
        if (!isDismissing) {
            invalidate();
        }
    }

    /**
     * タッチエリアの中間座標取得
     *
     * @return 座標
     */
    private PointF midPoint(MotionEvent event) {
        // Returns null for fewer than two pointers. scaleGesture calls this only with two or more.
        PointF point = null;
        if (event.getPointerCount() < 2) {
            point = null;
        } else {
            float x = (event.getX(1) + event.getX(0)) / 2;
            float y = (event.getY(1) + event.getY(0)) / 2;
            point = new PointF(x, y);
        }
        return point;
    }

    /**
     * 画像の４辺の位置が遵守されるようにする
     */
    final void clampToBounds() {
        // Limits the scale to the range from fitScale to zoomLimit, with fitScale winning if it is
        // the larger. Then each axis is limited with clampTranslation, using the parent's size.
        Matrix currentMatrix = this.getImageMatrix();

        // bitmapがnullなら処理しない
        if (bitmap != null && parentView != null) {
            float[] new_values = new float[9];
            currentMatrix.getValues(new_values);
            // スケールを基準スケールと最大拡大率の範囲に収める
            if (fitScale > zoomLimit) {
                // 基準スケールに戻す
                new_values[Matrix.MSCALE_X] = fitScale;
                new_values[Matrix.MSCALE_Y] = fitScale;
            } else if (new_values[Matrix.MSCALE_X] >= zoomLimit) {
                new_values[Matrix.MSCALE_X] = zoomLimit;
                new_values[Matrix.MSCALE_Y] = zoomLimit;
            } else if (new_values[Matrix.MSCALE_X] < fitScale) {
                new_values[Matrix.MSCALE_X] = fitScale;
                new_values[Matrix.MSCALE_Y] = fitScale;
            }
            // 横方向の平行移動
            new_values[Matrix.MTRANS_X] =
                    clampTranslation(parentView.getWidth(), new_values[Matrix.MTRANS_X], new_values[Matrix.MSCALE_X], bitmap.getWidth());
            // 縦方向の平行移動
            new_values[Matrix.MTRANS_Y] =
                    clampTranslation(parentView.getHeight(), new_values[Matrix.MTRANS_Y], new_values[Matrix.MSCALE_Y], bitmap.getHeight());
            currentMatrix.setValues(new_values);
            // 変更座標を反映
            setImageMatrix(currentMatrix);

            // baseMatrix now refers to the object returned by getImageMatrix, so later postScale
            // and postTranslate calls act on that object.
            baseMatrix = currentMatrix;
        }
    }

    /**
     * スケール基点の更新
     */
    private void updatePivot() {
        // In MODE_ACTIVE, scaling pivots on the top-right corner when right-aligned and on the
        // top-left corner otherwise.
        if (mode == MODE_ACTIVE) {
            if (rightAligned) {
                pivot.set(this.getWidth(), ZERO);
            } else {
                pivot.set(ZERO, ZERO);
            }
        } else if (mode == STATE_ZOOM) {
        }
    }

    /**
     * 次の段階（基準→中間→最大→基準）のスケールへ移るための倍率を取得する
     */
    final float getNextStepScaleFactor() {
        // Steps through three scale levels: fitScale, fitScale×1.73/0.8 and fitScale×3/0.8, with
        // 0.1% tolerance. Anything beyond goes back to fitScale. It returns the factor to multiply
        // the current scale by. With fitScale 0.864 the levels are 0.864, 1.868 and 3.24, so at
        // 0.864 it returns 2.1625.
        float uScale = UNIT;
        float scale = getDisplayedScale();
        if (scale < fitScale * UNIT * (UNIT - EPSILON)) {
            uScale = fitScale * UNIT / scale;
        } else if (fitScale * UNIT * (UNIT - EPSILON) <= scale && scale < fitScale * SCALE_MID / FIT_RATIO * (UNIT - EPSILON)) {
            uScale = fitScale / FIT_RATIO * SCALE_MID / scale;
        } else if (fitScale * SCALE_MID / FIT_RATIO * (UNIT - EPSILON) <= scale && scale < fitScale * SCALE_MAX_RATIO / FIT_RATIO * (UNIT - EPSILON)) {
            uScale = fitScale / FIT_RATIO * SCALE_MAX_RATIO / scale;
        } else {
            uScale = fitScale * UNIT / scale;
        }
        return uScale;
    }

    /**
     * 表示中のスケール率の取得
     *
     * @return スケール率
     */
    private float getDisplayedScale() {
        // Reads the view's matrix. getCurrentImageScale reads baseMatrix instead.
        Matrix currentMatrix = this.getImageMatrix();
        float[] new_values = new float[9];
        currentMatrix.getValues(new_values);
        return new_values[Matrix.MSCALE_X];
    }

    /**
     * モードを取得する
     *
     * @return mode
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * マルチタッチ処理
     *
     * @param event
     *            MotionEvent
     */
    public void handlePinchDown(MotionEvent event) {
        this.scaleGesture(event);
    }

    /**
     * mode設定
     *
     * @param event イベント
     * @param newmode モード
     */
    public void setMode(MotionEvent event, int newmode) {
        // Every mode change runs resetState, which also recycles the bitmap and fires the
        // listener. The event is read only for MODE_ACTIVE, so it must be non-null then.
        this.mode = newmode;
        this.resetState();
        if (newmode == MODE_ACTIVE) {
            startDistance = pointerSpacing(event);
        }
    }

    /**
     * アニメーションによる消去
     */
    public void fadeOut() {
        // isDismissing is static, so a fade in progress on one instance blocks fadeOut on every
        // instance until the flag is cleared.
        if (!isDismissing) {
            isDismissing = true;
            if (mode == STATE_ZOOM) {
                // Fades out over 300ms, and fillAfter keeps the view transparent when the
                // animation ends.
                AlphaAnimation anim = new AlphaAnimation(UNIT, 0.0f);
                anim.setDuration(FADE_DURATION_MS);
                anim.setFillAfter(true);
                anim.setAnimationListener(this.animationListener);
                this.startAnimation(anim);
            } else {
                handler.post(dismissRunnable);
            }
        }
    }

    /**
     * マルチタッチによる動作処理
     *
     * @param event
     *            MotionEvent
     */
    public void handlePinchMove(MotionEvent event) {
        this.scaleGesture(event);
    }

    /**
     * ビットマップのリサイクル
     */
    public void recycleBitmap() {
        // The bitmap is set to null after recycling, so a second call does nothing.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 現在のスケールを返す
     */
    public float getCurrentImageScale() {
        // Reuses the shared matrixValues array instead of allocating a new one.
        baseMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 画像拡大表示モードの場合のみタッチを処理する
        if (mode == STATE_ZOOM) {
            // The touch state is updated first so that a baseline reset applies before this
            // event's drag or pinch.
            updateTouchMode(event);// マルチ処理のため
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Decides only when the last finger lifts.
                    if (event.getPointerCount() <= 1) { // 1本指の時
                        // 端付近で離した、または一定以上縮小していたら閉じる
                        if (dragOutside && !isDismissing && isNearEdge(event) && (getCurrentImageScale() <= (fitScale / FIT_RATIO))) {
                            this.fadeOut();
                            return true;
                        }
                        // Closes when the image has shrunk below 30% of that size, for example
                        // 1.08×0.3 = 0.324.
                        if (getCurrentImageScale() < (fitScale / FIT_RATIO) * DISMISS_RATIO) {
                            this.fadeOut();
                            return true;
                        } else {
                            // 一定以上Viewの端から離れないようにするための補正
                            dragOutside = false;
                            if (mode == STATE_ZOOM) {
                                this.clampToBounds();
                            }
                            updateImageMatrix();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        this.handlePinchMove(event);
                    } else {
                        this.dragImage(event);
                    }
                    // Set once any move lands away from the edges. This arms the edge-release
                    // close check.
                    if (!dragOutside && !isNearEdge(event)) {
                        dragOutside = true;
                    }
                    break;
                default:
                    break;
            }
            // ジェスチャー検出
            gestureDetector.onTouchEvent(event);
            // Zoom mode consumes every event. Other modes return false and let the event pass on.
            return true;
        }
        return false;
    }

    /**
     * 画像消去状態を取得して解除する
     *
     * @return isDismissing
     */
    public boolean consumeDismissState() {
        // Reads the static flag and clears it in one call.
        boolean oldFlag = ScalableView.isDismissing;
        isDismissing = false;
        return oldFlag;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is skipped with no bitmap or a recycled one. Drawing a recycled bitmap throws.
        if (bitmap == null || bitmap.isRecycled()) {
        } else {
            super.onDraw(canvas);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // A size change updates the pivot and, when a bitmap is set, fits the image to the parent
        // again.
        updatePivot();
        if (bitmap != null) {
            fitImageToParent();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every touch. The actual handling happens in dispatchTouchEvent.
        return true;
    }

    /**
     * 右寄せかどうかを設定し、スケール基点を更新する
     */
    public void setDirection(boolean rightAligned) {
        this.rightAligned = rightAligned;
        updatePivot();
    }

    /**
     * ビットマップを設定する
     *
     * @param bm
     *            ビットマップ
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // The previous bitmap is always recycled. A null argument only does this.
        recycleBitmap();
        if (bm == null) {
        } else {
            this.bitmap = bm;
            // 原画像ビットマップ等を設定する。
            super.setImageBitmap(this.bitmap);
            // 画面に合わせる
            fitImageToParent();
        }
    }

    /**
     * 最大スケールの設定
     *
     * @param scale
     *            スケール
     */
    public void setMaxScale(float scale) {
        // Zero turns off the upper limit in clampScale.
        this.maxScale = scale;
    }

    /**
     * 最小スケールの設定
     *
     * @param scale
     *            スケール
     */
    public void setMinScale(float scale) {
        // Zero turns off the lower limit in clampScale.
        this.minScale = scale;
    }

    /**
     * リスナの設定
     *
     * @param listener
     *            リスナ
     */
    public void setScalableViewListener(ActionCallback listener) {
        // resetState calls this listener once and then clears it.
        this.scalableViewListener = listener;
    }
}
