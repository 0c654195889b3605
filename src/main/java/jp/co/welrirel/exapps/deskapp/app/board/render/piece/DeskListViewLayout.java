package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import android.view.KeyEvent;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.sprite.touch.TouchPosition;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;

public class DeskListViewLayout extends TouchPosition {

    /**
     * ログ用タグ<br>
     */
    private static final String TAG = "DeskListViewLayout";

    /**
     * スクロールバーの回転軸を中央としたときのオフセット<br>
     */
    public float centerOffset;
    /**
     * スクロールバーのオフセット情報を保持(センターからのx座標)<br>
     */
    private float offsetX;
    /**
     * スクロールバーのオフセット情報を保持(センターからのy座標)<br>
     */
    private float offsetY;

    /**
     * スクロールバーのセンターからのPadding情報を保持<br>
     */
    private int paddingLeft;
    /**
     * スクロールバーのセンターからのPadding情報を保持<br>
     */
    private int paddingTop;

    /**
     * 横方向スクロールバーのサイズの内部保持用<br>
     */
    private int screenWidth;
    /**
     * 縦方向スクロールバーのサイズの内部保持用<br>
     */
    private int screenHeight;

    /** Visible items and items per group, set by the layout mode. */
    private int visibleCount;
    private int step;
    /** Gap across and between items. */
    private int tickBias;
    private int tickLength;

    /**
     * コンストラクタ<br>
     *
     * @param width  ビューの矩形サイズ
     * @param height ビューの矩形サイズ
     */
    public DeskListViewLayout(float width, float height) {
        // 親クラスのコンストラクタの呼び出し
        super(width, height);

    }

    /**
     * Layout Mode設定
     *
     * @param visibleCount    可視アイテム数
     * @param fixedGroupCount 表示グループ毎のアイテム数
     */
    private void setLayoutMode(int visibleCount, int fixedGroupCount) {
        this.visibleCount = visibleCount;
        step = fixedGroupCount;
    }

    /**
     * Pixel から Offsetを計算<br>
     *
     * @param pixel pixel 値
     * @return 変換した Offset
     */
    public int pixelToIndex(float pixel) {
        // One step is an item height plus the tick gap; with height 90 and tickLength 10, pixel
        // 250 rounds to index 3.
        return Math.round(pixel / (height + tickLength));
    }

    /**
     * キー入力に応じた*Index*を解決する<br>
     * 基本的にはlastIndex以下<br>
     *
     * @param index logicalIndex
     * @param keyCode 19:KEYUP 20:KEYDOWN
     * @return index
     */
    @Override
    public int hitTest(int index,  int keyCode) {
        int lIndex = index;

        // 左右は無視
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {/* NOP */
            // 上下のみindex更新
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            lIndex = index - 1;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            lIndex = index + 1;
        }

        // Left, right and other keys leave lIndex at index, which this clamp keeps in range.
        if (lIndex < 0) {
            // 負数ならば0にする
            lIndex = 0;

        } else if (lIndex > itemIndex) {
            // 最大値より大きければ最大値にする
            lIndex = itemIndex;
        }

        return lIndex;
    }

    /**
     * ターゲットを解決する<br>
     * 上ならカーソル位置、左右と下ならターゲット位置、それ以外は-1を返す<br>
     *
     * @param targetIndex target index
     * @param cursorIndex cursor index
     * @param keyCode 19:上  20:下  21:左  22:右
     * @return index
     */
    @Override
    public int hitTestRegion(int targetIndex, int cursorIndex, int keyCode) {
        int index = -1;

        // 左右の場合は見ている位置はそのまま
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // nop

            // 上ならcursor/下ならtarget値を採用
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            targetIndex = cursorIndex;

        } else if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            targetIndex = -1;
        }

        index = targetIndex;

        return index;
    }

    public Camera3 getFocusRect(boolean expand) {
        ScreenLayout screenLayout = ScreenLayout.getInstance();

        // The rectangle is ArcO by ArcP, ending at screen width and height plus half the arc size;
        // expand grows it by 10 on each side.
        float cx = getScreenWidth() - screenLayout.getArcO() / 2.0f;
        float right = cx + screenLayout.getArcO();
        float cy = getScreenHeight() - screenLayout.getArcP() / 2.0f;
        float bottom = cy + screenLayout.getArcP();

        if (expand) {
            cx -= 10.0f;
            cy -= 10.0f;
            right += 10.0f;
            bottom += 10.0f;
        }

        return new Camera3(cx, cy, right, bottom);
    }

    /**
     * 変数計算<br>
     */
    protected void computeCenterOffset() {
        // Total span of the visible items and the gaps between them, halved; with 5 items, height
        // 90 and tick 10 it is (450 + 40) / 2 = 245.
        this.centerOffset =
                ((this.visibleCount * this.height) + ((this.visibleCount - 1) * this.tickLength))
                        / 2.0f;
        this.baseOffset = this.tickLength / 2.0f;
    }

    /**
     * 状態に応じてレイアウト値を切り替える<br>
     *
     * @param type 状態
     */
    @Override
    public void setSelection(int type) {

        // The layout is only recomputed on an actual state change, so repeating the same state
        // keeps any tick values set through setScrollPosition.
        if (selection != type) {
            selection = type;

            // 方向に従って変数設定
            switch (selection) {
                // Each state shows a different number of visible items (5, 4 and 3) with its own
                // tick and size values; an unknown state leaves the old values but still
                // recomputes the offset.
                case 0:
                    setLayoutMode(5, 1);

                    tickBias = ScreenLayout.getInstance().getTickBias();
                    tickLength = ScreenLayout.getInstance().getTickLength();
                    setWidth((float) ScreenLayout.getInstance().getTickMargin());
                    setHeight((float) ScreenLayout.getInstance().getTickInset());

                    setScreenWidth((int) ScreenLayout.getInstance().getArcI());

                    setScreenHeight((int) ScreenLayout.getInstance().getArcJ());

                    setPaddingLeft((int) ScreenLayout.getInstance().getCornerX());

                    setPaddingTop((int) ScreenLayout.getInstance().getCornerY());

                    setOffsetX(ScreenLayout.getInstance().getLeftAnchorX());

                    setOffsetY(ScreenLayout.getInstance().getLeftAnchorY());
                    break;
                case 1:
                    setLayoutMode(4, 1);

                    tickBias = ScreenLayout.getInstance().getTickEdge();
                    tickLength = ScreenLayout.getInstance().getTickEnd();
                    setWidth((float) ScreenLayout.getInstance().getTickSpacing());
                    setHeight((float) ScreenLayout.getInstance().getTickOffset());

                    setScreenWidth((int) ScreenLayout.getInstance().getArcK());

                    setScreenHeight((int) ScreenLayout.getInstance().getArcL());

                    setPaddingLeft((int) ScreenLayout.getInstance().getCornerZ());
                    setPaddingTop((int) ScreenLayout.getInstance().getEdgeX());

                    setOffsetX(ScreenLayout.getInstance().getRightAnchorX());

                    setOffsetY(ScreenLayout.getInstance().getRightAnchorY());
                    break;
                case 2:
                    setLayoutMode(3, 1);

                    tickBias = ScreenLayout.getInstance().getTickStart();
                    tickLength = ScreenLayout.getInstance().getTickOrigin();
                    setWidth((float) ScreenLayout.getInstance().getTickGap());
                    setHeight((float) ScreenLayout.getInstance().getTickShift());

                    setScreenWidth((int) ScreenLayout.getInstance().getArcM());

                    setScreenHeight((int) ScreenLayout.getInstance().getArcN());

                    setPaddingLeft((int) ScreenLayout.getInstance().getEdgeY());
                    setPaddingTop((int) ScreenLayout.getInstance().getEdgeZ());

                    setOffsetX(ScreenLayout.getInstance().getBottomAnchorX());

                    setOffsetY(ScreenLayout.getInstance().getBottomAnchorY());
                    break;

                default:
                    break;
            }

            // 変数再計算
            computeCenterOffset();

            // 状態変更
            changed = true;
        }
    }

    /**
     * アイテムのポジション<br>
     */
    @Override
    public void getItemPosition(int position, Point3 p) {
        int slot = toSlot(position);
        p.x = offsetX;
        // ワールドＣＯＯＲＤで位置を計算する
        p.y = (slot * (height + tickLength))
                + (this.height / 2.0f) - centerOffset
                + offsetY;
        p.z = 0.0f;
    }

    public float getSnappedOffset(float pixel) {
        // The index is clamped to [0, getMaxIndex()] before mapping back, so a snap never scrolls
        // past the last full page.
        int index = pixelToIndex(pixel);
        int max = getMaxIndex();

        // index補正
        if (index < 0) {
            index = 0;
        } else if (index > max) {
            index = max;
        }

        // 該当するpixel取得
        return getOffsetForIndex(index);
    }

    /**
     * ビューの上段のy座標を返す<br>
     *
     * @param index index
     * @return offset
     */
    public float getOffsetForIndex(int index) {
        return index * (height + tickLength);
    }

    /**
     * コンテント最小値を取得<br>
     */
    public int getMinIndex() {
        return 0;
    }

    /**
     * tickの値を設定<br>
     *
     * @param tickBias   tickBias
     * @param tickLength tickLength
     */
    public void setScrollPosition(int tickBias, int tickLength) {
        this.tickBias = tickBias;
        this.tickLength = tickLength;

        // Keeps centerOffset consistent with the new tick length.
        computeCenterOffset();
    }

    /**
     * コンテント最大値を取得<br>
     */
    public int getMaxIndex() {
        // slotから引き算
        int max = toSlot(itemIndex) + 1 - visibleCount;

        if (max < getMinIndex()) {
            max = getMinIndex();
        }

        return max;
    }

    /**
     * キーの動きに関する処理を行う<br>
     */
    @Override
    public int moveByKey(int keyCode, int position) {
        // 右と下は次へ、左と上は前へ
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            position++;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            position--;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            position--;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            position++;

        }

        // Clamp to 0 first; if lastIndex is negative the else branch never runs, so an empty list
        // gives 0.
        if (position < 0) {
            position = 0;
        } else if (position > itemIndex) {
            position = itemIndex;
        }

        return position;
    }

    @Override
    public Camera3 getItemRect(int position) {
        Camera3 rect = new Camera3();
        Point3 pos = rect.getMin();
        Point3 endPos = rect.getMax();

        // 中心位置を計算
        getItemPosition(position, pos);

        // 終わる位置を計算
        endPos.x = pos.x + width / 2.0f;
        endPos.y = pos.y + height / 2.0f;

        // 始まる位置を計算
        pos.x = pos.x - width / 2.0f;
        pos.y = pos.y - height / 2.0f;

        return rect;
    }

    /**
     * スクロールバーのオフセット情報を設定(センターからのx座標)<br>
     *
     * @param offsetX x座標
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * スクロールバーのオフセット情報を取得(センターからのy座標)<br>
     */
    public float getOffsetY() {
        return this.offsetY;
    }

    /**
     * スクロールバーのオフセット情報を設定(センターからのy座標)<br>
     *
     * @param offsetY y座標
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public int toIndex(int position) {
        return position;
    }

    @Override
    public boolean isItemVisible(int position) {
        // 常にtrue
        return true;
    }

    @Override
    public int toSlot(int position) {
        return position;
    }

    /**
     * コンテンツ先頭の余白(py)を取得<br>
     * タッチ処理に必要<br>
     */
    @Override
    public float getLeadingOffset() {
        return 0.0f;
    }

    @Override
    public Camera3 getItemSprite(int slot) {
        return getItemRect(toIndex(slot));
    }

    @Override
    public int getItemType(int slot) {
        return toIndex(slot);
    }

    @Override
    public int getItemLayer(int position) {
        return toSlot(position);
    }

    @Override
    public int getItemGroup(int position) {
        return 0;
    }

    /**
     * コンテンツ全体の矩形サイズを取得<br>
     * タッチ処理に必要<br>
     */
    @Override
    public float getContentHeight() {
        int max = getMaxIndex();

        // empty
        if (max < 0) {
            return 0.0f;
        } else {
            return max * (height + tickLength);
        }
    }

    /**
     * ドットごとの選択可否（常に可）を取得<br>
     *
     * @param position 位置
     * @return 常にtrue
     */
    @Override
    public boolean isItemSelectable(int position) {
        // 常に選択可
        return true;
    }

    /**
     * スクロールバーの左側のpaddingを取得<br>
     */
    public int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * フォーカスが出来るentryかどうか判定<br>
     * 先頭のときのみフォーカスが出来る<br>
     *
     */
    @Override
    public boolean isItemFocusable(int position) {
        // Only the first entry can take focus, while only the last entry counts as enabled.
        if (position == 0) {
            return true;
        }
        return false;
    }

    /**
     * スクロールバーの上側のpaddingを取得<br>
     */
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * ドットごとの選択可否を取得<br>
     * 末尾のときのみ選択できる<br>
     *
     */
    @Override
    public boolean isItemEnabled(int position) {
        if (position == itemIndex) {
            return true;
        }
        return false;
    }

    /**
     * Screenの横幅を取得<br>
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 左側のPaddingを設定<br>
     *
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    /**
     * Screenの縦幅を取得<br>
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 上側のPaddingを設定<br>
     *
     */
    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * Screenの横幅を設定<br>
     *
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Screenの縦幅を設定<br>
     *
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * 一番上のアイテムのY座標をテンポラリで返す<br>
     */
    @Override
    public float getFirstItemY() {
        float y = 0.0f;

        // 始まる位置を計算
        Point3 pos = new Point3();
        getItemPosition(0, pos);
        y = pos.y;

        return y;
    }

    /**
     * 一番下のアイテムのY座標をテンポラリで返す<br>
     */
    @Override
    public float getLastItemY() {
        float y = 0.0f;

        // 終わる位置を計算
        Point3 pos = new Point3();
        // Uses lastIndex directly; with an empty list this is the position of whatever index
        // lastIndex holds.
        getItemPosition(itemIndex, pos);
        y = pos.y;

        return y;
    }

    /**
     * Half the gap between two items; the renderer fades items out over half an item plus this.
     */
    public float baseOffset;

    /** Number of item slots in the view. */
    public int getVisibleCount() {
        return visibleCount;
    }

    /** Number of item slots the view's bounds span. */
    public int getItemCount() {
        return visibleCount;
    }

    /** Extent of one item along the list. */
    public float getItemSpacing() {
        return height;
    }

    /** Gap between two items along the list. */
    public float getItemGap() {
        return tickLength;
    }

    public float getItemExtent() {
        return height;
    }

    public float getItemWidth() {
        return width;
    }

    public float getItemHeight() {
        return height;
    }

    /** Items moved by one fling step. */
    public int getStepSize() {
        return step;
    }

    /** Smallest scroll offset in pixels: the first item at the top of the view. */
    public float getMinOffset() {
        return getOffsetForIndex(getMinIndex());
    }

    /** Largest scroll offset in pixels: the last page of items in view. */
    public float getMaxOffset() {
        return getOffsetForIndex(getMaxIndex());
    }

    /**
     * Item that takes the key focus when it enters the list: the last enabled one when entering
     * upward or from the right, else the first one.
     */
    public int findNextIndex(int first, int last, int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return last;
        }
        return first;
    }

    /** The list is one column, so every item is at both edges. */
    public boolean isAtLeftEdge(int position) {
        return true;
    }

    public boolean isAtRightEdge(int position) {
        return true;
    }

    /** Item above or below the given one for an up or down key. */
    public int getNeighborIndex(int keyCode, int position) {
        return hitTest(position, keyCode);
    }
}
