/*
 * Shows one of four toggle buttons that share this widget's bounds, and animates those bounds
 * between layout values taken from ScreenLayout. init fills the image ID arrays, builds the
 * children and applies the list layout. Every later resize or move is forwarded to all children
 * through onSizeChanged and setPosition. update advances each child and then the CarouselAnimator,
 * whose ModeAnimationListener waypoint notifies the listener when mode is -1. Only
 * children[currentChild] is drawn, and touches are not handled here.
 */
package jp.co.welrirel.ui.effect;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.util.DrawableIds;

/**
 * <p>
 * カルーセル型のレイアウトを実装するクラスです。
 * </p>
 */
public class CarouselWidget extends AbstractWidget {

    private static final int CHILD_COUNT = 4;

    private static final int MODE_FIRST = 0;
    private static final int MODE_SECOND = 1;
    private static final int MODE_THIRD = 2;
    private static final int MODE_FOURTH = 3;

    /**
     * Read by ModeAnimationListener; -1 at the end of an animation started by animate triggers
     * onSwitchFinished.
     */
    int mode;

    /**
     * Index of the only child drawn; it must stay within 0 to 3 because draw indexes children with
     * it.
     */
    private int currentChild;

    /**
     * May stay null unless an animation from animate ends while mode is -1, when
     * ModeAnimationListener calls it.
     */
    CarouselListener listener;

    /**
     * Scratch arrays shared with CarouselAnimator, which fills them with start values and applies
     * them back on each update; only the first two elements are read.
     */
    float[] position = new float[3];
    float[] size = new float[3];

    /**すべてのChildを持つ配列。*/
    public ToggleButton[] children = new ToggleButton[CarouselWidget.CHILD_COUNT];
    /**すべてのNormal画像が入る配列。*/
    public int[] normalResIds = new int[CHILD_COUNT];
    /**すべてのPressed画像が入る配列。*/
    public int[] pressedResIds = new int[CHILD_COUNT];
    /**すべてのFocused画像が入る配列。*/
    public int[] focusedResIds = new int[CHILD_COUNT];
    /**すべてのDisabled画像が入る配列。*/
    public int[] disabledResIds = new int[CHILD_COUNT];

    /**アニメーションの制御オブジェクト。*/
    public CarouselAnimator animator = new CarouselAnimator(this);

    /**
     * {@link CarouselWidget} のインスタンスを生成します。
     * @param context コンテキスト
     * @param renderer Renderer のインスタンス
     * @param settings 親ウィジェット
     */
    public CarouselWidget(Context context, Renderer renderer, SpriteSettings settings) {
        super(context, renderer, settings);
        init();
    }

    private void createChildren() {
        for (int i = 0; i < CHILD_COUNT; i++) {
            // Each child gets this widget as parent and the same image for all four states, as
            // loadResIds sets them.
            children[i] = new ToggleButton(context, renderer, this);
            children[i].setImageIds(
                    normalResIds[i],
                    focusedResIds[i],
                    pressedResIds[i],
                    disabledResIds[i]);
        }
    }

    private void loadSettings() {
        float w;
        float h;
        // Position and size come from the list layout; setSize runs before setPosition, and both
        // reach the children.
        w = ScreenLayout.getInstance().getListWidth();
        position[0] = ScreenLayout.getInstance().getListOffsetX();
        position[1] = ScreenLayout.getInstance().getListOffsetY();
        size[0] = w;
        size[1] = ScreenLayout.getInstance().getListHeight();
        h = size[1];
        setSize(w, h);
        setPosition(position[0], position[1]);
    }

    private void loadResIds() {
        normalResIds[0] = DrawableIds.carouselImage0;
        normalResIds[1] = DrawableIds.carouselImage1;
        normalResIds[2] = DrawableIds.carouselImage2;
        normalResIds[3] = DrawableIds.carouselImage3;
        pressedResIds[0] = DrawableIds.carouselImage0;
        pressedResIds[1] = DrawableIds.carouselImage1;
        pressedResIds[2] = DrawableIds.carouselImage2;
        pressedResIds[3] = DrawableIds.carouselImage3;
        focusedResIds[0] = DrawableIds.carouselImage0;
        focusedResIds[1] = DrawableIds.carouselImage1;
        focusedResIds[2] = DrawableIds.carouselImage2;
        focusedResIds[3] = DrawableIds.carouselImage3;
        disabledResIds[0] = DrawableIds.carouselImage0;
        disabledResIds[1] = DrawableIds.carouselImage1;
        disabledResIds[2] = DrawableIds.carouselImage2;
        disabledResIds[3] = DrawableIds.carouselImage3;
    }

    /**
     * 初期化処理。
     */
    public void init() {
        // The ID arrays must be filled before the children copy them, and the children must exist
        // before setSize and setPosition forward to them.
        loadResIds();
        createChildren();
        loadSettings();
    }

    /**
     * @param currentChild the currentChild to set
     */
    public void setCurrentChild(int currentChild) {
        this.currentChild = currentChild;
    }

    /**
     * 指定したmodeに変更します。
     *
     * @param part 設定するmode。
     * @param time 実行時間
     */
    public void switchTo(final int part, int time) {
        // Moves to the list layout with no waypoint, so no listener is notified when it ends; the
        // third element of each target array is 0.
        mode = part;
        animateWithoutCallback(new float[]{
                    ScreenLayout.getInstance().getListWidth(),
                    ScreenLayout.getInstance().getListHeight(), 0
                }, new float[]{
                    ScreenLayout.getInstance().getListOffsetX(),
                    ScreenLayout.getInstance().getListOffsetY(),
                    0
                },
                time,
                null);
    }

    /**
     * カルーセルリスナーを設定します。
     *
     * @param listener カルーセルリスナーを実装するオブジェクト。
     */
    public void setListener(CarouselListener listener) {
        this.listener = listener;
    }

    @Override
    public void register(Renderer renderer, RenderList list) {
        list.drawList.add(this);
        list.updateList.add(this);
        list.touchList.add(this);
    }

    /**
     * アニメーションを実行します。
     *
     * @param targetSize サイズを格納する配列。
     * @param targetPosition 位置を格納する配列。
     * @param duration アニメーション実行時間。
     */
    public void animate(float[] targetSize, float[] targetPosition, int duration) {
        // A new ModeAnimationListener placed at the full duration becomes the waypoint.
        animator.runAnimation(targetSize, targetPosition, duration, new ModeAnimationListener(this, duration));
    }

    /**
     * callback無しでアニメーションを実行します。
     *
     * @param targetSize サイズを格納する配列。
     * @param targetPosition 位置を格納する配列。
     * @param duration アニメーション実行時間。
     * @param wp Waypoint。
     */
    public void animateWithoutCallback(final float[] targetSize, final float[] targetPosition,
            final int duration, final ModeAnimationListener wp) {
        animator.runAnimation(targetSize, targetPosition, duration, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean update(Renderer renderer, float interval) {
        boolean updated = false;
        for (ToggleButton child : children) {
            // The non-short-circuit | makes every child update even after one returns true, and
            // the animator always runs as well.
            updated = updated | child.update(renderer, interval);
        }
        return animator.update(renderer.getCurrentTime()) | updated;
    }

    /**
     * Childを更新します。
     */
    protected void updateChildren() {
        for (int i = 0; i < CHILD_COUNT; i++) {
            // Every child sits at the carousel's own top-left corner.
            children[i].setPosition(getLeft(), getTop());
        }
    }

    @Override
    public void setPosition(float xPos, float yPos) {
        super.setPosition(xPos, yPos);
        updateChildren();
    }

    /**
     * カレントのmodeを変更します。
     *
     * @param part 設定するmode。
     * @param duration 実行時間。
     */
    public void animateToMode(int part, int duration) {
        // The size targets are the row margin and inset and the position targets the row height
        // and padding; the waypoint checks mode only when it is reached.
        mode = part;
        animate(new float[]{
                    ScreenLayout.getInstance().getRowMargin(), ScreenLayout.getInstance().getRowInset(), 0
                },
                new float[]{
                    ScreenLayout.getInstance().getRowHeight(),
                    ScreenLayout.getInstance().getRowPadding(),
                    0
                },
                duration);
    }

    @Override
    public void draw(Renderer renderer, GL11 gl) {
        // Only the current child draws; the others are updated but not drawn.
        children[currentChild].draw(renderer, gl);
    }

    @Override
    protected void onSizeChanged() {
        // Sizes are truncated to whole numbers before reaching the children, so 719.6 becomes 719.
        final int width = (int) getWidth();
        final int height = (int) getHeight();

        // Update the button width and height
        for (int i = 0; i < CarouselWidget.CHILD_COUNT; i++) {
            children[i].setSize(width, height);
        }
    }
}
