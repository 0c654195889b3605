/*
 * Turns the items of data set 3 in the source tool item's book list into DisplayItem sprites held
 * by the TouchSpriteManager base. Views come from the base pool when one can be popped, and are
 * rebound to new data instead of being rebuilt. init rebuilds the whole sprite list against the
 * current data, carries matching old views over, and then resets the fling and x ranges to the new
 * count. The remaining accessors give other names to the base x, y, pinch and fling ranges, and
 * answer per-position checks on the kept sprites.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.board.render.ToolItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.deskapp.sprite.MagazineItemSprite;
import jp.co.welrirel.exapps.deskapp.sprite.touch.TouchSpriteManager;
import jp.co.welrirel.graphics.util.Range;

public class DeskListAdapter extends TouchSpriteManager {

    // 데이터 원본 아이템
    private ToolItem dataSource = null;

    /**
     * 생성자
     */
    public DeskListAdapter(ToolItem src) {
        super();
        // 데이터 원본 아이템 보관
        dataSource = src;
    }

    /**
     * プールから再利用できるビューを取り出し、無ければ新規に作る
     *
     * @return DisplayItem
     */
    private DisplayItem obtainView(DataItem dataItem) {
        // A popped view keeps its old state apart from the data item set here; a null pop means
        // the pool is empty, so a fresh DisplayItem is built.
        DisplayItem view = (DisplayItem) pool.pop();
        if (view != null) {
            view.setDataItem(dataItem);
            return view;
        }

        return new DisplayItem(dataItem);
    }

    /**
     * 登録済みスプライト数を返す
     */
    public int getSprites() {
        return sprites.size();
    }

    /**
     * 指定位置のデータからビューを作る
     */
    protected DisplayItem loadItemView(int index) {
        // データ原本アイテムから引き出した後, 直接にビューを作る
        DataItem dataItem = dataSource.getBookList().getDataSet(3).getItem(index);

        // A missing item at the index fails fast instead of producing a view with no data behind
        // it.
        if (dataItem == null) {
            throw new IllegalArgumentException("NO data item. " + index);
        }

        // ビュー作成して返す
        return obtainView(dataItem);
    }

    @Override
    public void onDataChanged(DataLoader loader, boolean isAdditional) {
        if (listener != null) {
            // The loader and the additional flag are passed on, with -1 in the position argument.
            listener.onItemAction(loader, -1, isAdditional);
        }
    }

    /**
     * 取得<br>
     *
     * @param position 位置
     * @return ビュー
     */
    public DisplayItem getItem(int position) {
        return (DisplayItem) super.getSprite(position);
    }

    /**
     * 続きのアイテムがあるかどうか
     */
    public boolean hasMoreItems() {
        boolean hasMoreItems = false;
        // With sprites present, the first view's item decides: an item whose valid flag is false
        // reports more items. With no sprites or no item, the result falls back to isIdle().
        if (getSprites() > 0) {
            DisplayItem first = getItem(0);
            if (first != null
                    && first.dataItem != null) {
                hasMoreItems = !first.dataItem.valid;
            } else {
                // 初回はローディング中かで判断
                hasMoreItems = isIdle();
            }
        } else {
            // 初回はローディング中かで判断
            hasMoreItems = isIdle();

        }

        return hasMoreItems;
    }

    /**
     * 初期化処理<br>
     */
    @Override
    public void init() {
        // データ原本参照を取得して登録済みアイテム及びデータセットリストを
        // 初期化してからデータ原本アイテムの数字だけスプライト[のビュー]を作る
        DataSet magazineDataSet =
                dataSource.getBookList().getDataSet(3);
        // If data set 3 is missing, this empty list gives zero views, and the ranges below become
        // -1..-1.
        List<DataItem> ds = new ArrayList<DataItem>();
        if (magazineDataSet != null) {
            ds = magazineDataSet.getItems();
        }

        // 作ったビュー関連のデータを保存
        List<MagazineItemSprite> currentView = new ArrayList<MagazineItemSprite>();

        // ビューは再使用が可能
        DisplayItem view = null;

        // oldSize is read before sprites is replaced, so the search only covers the views that
        // existed before this rebuild.
        int count = ds.size();
        int oldSize = sprites.size();
        for (int i = 0; i < count; i++) {
            DataItem dataItem = ds.get(i);
            view = null;

            for (int j = 0; j < oldSize; j++) {
                MagazineItemSprite sprite = (MagazineItemSprite) sprites.get(j);
                if (sprite != null) {
                    DisplayItem preView = (DisplayItem) sprite;
                    String issueId = preView.dataItem.itemCode;
                    String orderId = preView.dataItem.series_id;

                    // An old view is reused only if its item is valid, it is not already taken for
                    // this rebuild, and its itemCode or series_id equals the new item's. Nulls on
                    // the old side never match.
                    if (preView.dataItem.valid
                            && !currentView.contains(preView)
                            && (((issueId != null)
                            && issueId.equals(dataItem.itemCode))
                            || ((orderId != null)
                            && orderId.equals(dataItem.series_id)))) {
                        view = preView;
                        view.dataItem = dataItem;
                        // dataItem is cleared after binding, and the break skips the check below,
                        // so the cleared item is never read there.
                        dataItem = null;
                        break;
                    }
                }

                // For a valid new item, or one past the old count, the search goes on until a null
                // slot ends it. For an invalid item inside the old count, the inner loop stops at
                // its first pass.
                if (dataItem.valid
                        || i >= oldSize) {
                    // 空きスロットに達したら探索を打ち切る
                    if (sprite == null) {
                        break;
                    }
                } else {
                    // 入庫済み以外でビュー数の方が今より小さい場合、
                    // 元のビューを移動させる
                    view = (DisplayItem) sprites.get(i);
                    if (view != null
                            && !view.dataItem.valid) {
                        view.dataItem = dataItem;
                        dataItem = null;
                    } else {
                        view = null;
                    }
                    break;
                }
            }

            if (view != null) {
                currentView.add(view);
            } else {
                // view is null here only when no old view was bound, so dataItem still holds the
                // new item.
                currentView.add(obtainView(dataItem));
            }
        }

        // 作り直したビューのリストに置き換える
        sprites = currentView;

        // Example: 5 views and an x range of 2..8 give a fling range of 0..4 and an x range of
        // 2..4. An x range of 0..3 is left unchanged.
        int endPos = sprites.size() - 1;
        if (endPos < 0) {
            // 0件の場合
            setFlingRange(-1, -1);
            setXRange(-1, -1);
        } else {
            // アイテムの全体的な範囲
            setFlingRange(0, endPos);

            // スクロール時にの見える地域
            if (getXRange().getMax() > endPos) {
                // 現在の最大位置より実際の最大位置が小さい場合だけ更新
                setXRange(getXRange().getMin(), endPos);
            }
        }

    }

    /**
     * 指定位置のビューを削除する。
     *
     * @param position 位置
     * @return 変化したかどうか(別のデータを持った新規のビューが設定されたかどうか)
     */
    @Override
    public boolean removeSprite(int position) {
        boolean ref = false;
        // The item is looked up before the view, so an index with no data throws even when a
        // sprite exists there.
        DataItem dataItem = dataSource.getBookList().getDataSet(3).getItem(position);
        DisplayItem view = (DisplayItem) super.getSprite(position);

        if (dataItem == null) {
            throw new IllegalArgumentException("NO data item. " + position);
        }

        // The check compares object identity, not content. The slot is removed and read again only
        // when the sprite no longer holds the current item, and only then is true returned.
        if (dataItem != view.dataItem) {
            super.removeSprite(position);
            super.getSprite(position);
            ref = true;
        }

        return ref;
    }


    /**
     * 指定のx座標に表示されているビューのアイテムを返す。
     *
     * @param x x座標
     * @return アイテム
     */
    public DisplayItem findItemAtPosition(int x) {
        // Example: with a pinch range of 3..7, x=2 gives index -1 and null, x=8 is above the max
        // and gives null, and x=5 returns getItem(5).
        int index = x - getPinchRange().getMin();

        // 該当なし(エラー)
        if (index < 0 || x > getPinchRange().getMax()) {
            return null;
        }

        return getItem(x);
    }

    /**
     * 指定位置にチェックがついているのか<br>
     *
     * @param position 位置
     * @return true:チェックされてる false:されていない orエリア外
     */
    public boolean isItemChecked(int position) {
        boolean isChecked = false;
        int pinchMin = getPinchRange().getMin();
        int pinchMax = getPinchRange().getMax();

        if (position >= pinchMin
                && position <= pinchMax
                && position != -1) {
            DisplayItem imageView = getItem(position);
            if (imageView != null
                    && imageView.dataItem != null) {
                isChecked = imageView.dataItem.valid;
            }
        }

        return isChecked;
    }

    /**
     * ハイライト用フラグ取得<br>
     *
     * @param position 位置
     * @return フラグ値<br>
     */
    public boolean isItemHighlighted(int position) {
        boolean isBright = false;
        int pinchMin = getPinchRange().getMin();
        int pinchMax = getPinchRange().getMax();

        if (position >= pinchMin
                && position <= pinchMax
                && position != -1) {
            DisplayItem imageView = getItem(position);
            if (imageView != null
                    && imageView.dataItem != null) {
                // The highlight comes from the item's isSeriesItem flag. Outside the pinch range,
                // or with no item, the result is false.
                isBright = imageView.dataItem.isSeriesItem;
            }
        }

        return isBright;
    }

    @Override
    public MagazineItemSprite getSprite(int i) {
        // getItem calls super.getSprite, so this override does not loop back into itself.
        return getItem(i);
    }

    @Override
    protected MagazineItemSprite createSprite(int index) {
        // Each sprite the base class asks for is built from data set 3 at that index, using a
        // pooled view where one is available.
        return loadItemView(index);
    }

    /**
     * Range of the items shown in the view (the x range).
     */
    public Range getVisibleRange() {
        return getXRange();
    }

    public void setVisibleRange(int start, int end) {
        setXRange(start, end);
    }

    /**
     * The visible items, which hit tests and key moves walk.
     */
    public Range getPages() {
        // Returns the same x range as getVisibleRange.
        return getVisibleRange();
    }

    /**
     * Range of the items whose sprites are kept (the pinch range).
     */
    public Range getCachedRange() {
        return getPinchRange();
    }

    public void setRange(int start, int end) {
        setPinchRange(start, end);
    }

    /**
     * The kept sprites, which the renderer draws.
     */
    public Range getFullRange() {
        // Returns the same pinch range as getCachedRange.
        return getCachedRange();
    }

    /**
     * Range of the items around the view whose textures are loaded ahead (the y range).
     */
    public void setPreloadRange(int start, int end) {
        setYRange(start, end);
    }

    public Range getActiveRange() {
        return getYRange();
    }

    /**
     * Range of all items of the data set (the fling range).
     */
    public Range getDataRange() {
        return getFlingRange();
    }

    public Range getPageRange() {
        // Returns the same fling range as getDataRange, which init sets to 0..last index.
        return getDataRange();
    }

    /**
     * 0: first visible index, 1: last visible index, 2: middle of the two.
     */
    public int getItemOffset(int type) {
        // type is passed to the base getRange unchanged.
        return getRange(type);
    }

    public boolean isEmpty() {
        // Counts the sprites now held, not the items in the data set.
        return getSprites() == 0;
    }
}
