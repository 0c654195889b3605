/*
 * Adapts one category of a DataLoader to the SelectionController interface. The constructor
 * registers the item as that category's load listener, and load callbacks are forwarded to the
 * single DataSetListener given to addDataListener. Two integers drive the class: index, the
 * category fixed at construction, and page, the selected position set by selectIndex. Every send
 * method, setFocusIndex and setPageSize hands an operation code plus page to
 * DataLoader.runOperationAsync, while the getters read data sets and content info from the loader
 * by position. The enabled flag is what hasItems reports, and it changes only through
 * setSelectable.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoadListener;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.deskapp.drawing.DataSetListener;
import jp.co.welrirel.exapps.deskapp.drawing.SelectionController;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;

/**
 * SelectionControllerを継承し、DataLoadListenerを実装するタブの内容
 * DataLoaderの指定されたカテゴリのデータを扱う
 */
public class ContentItem extends SelectionController implements
        DataLoadListener {

    public static final int MAX_SLOTS = 4;
    public int selectedIndex2 = -1;
    private DataSetListener owner;
    private int index;
    private int page;
    /**
     * Starts false, so hasItems reports false until setSelectable(true) is called.
     */
    private boolean enabled = false;

    /**
     * コンストラクタ
     * 
     * @param list
     *            DataLoaderのオブジェクト
     * @param index
     *            キャッシュするカテゴリの順番
     */
    public ContentItem(DataLoader list, int index) {
        super(list);
        this.index = index;
        // Registering under the category index makes the loader call onDataUpdated and onFinish on
        // this object for that category.
        list.setListener(index, this);

    };

    /**
     * 操作4を現在のページと指定値で非同期に実行する
     */
    public void sendQuaternary(int dir, int All) {
        // page is an int field with no initializer, so before any selectIndex call these
        // operations are sent for position 0.
        bookList.runOperationAsync(4, dir, page,
                (Object) All);
    }

    /**
     * 操作1を現在のページと指定値で非同期に実行する
     */
    public void sendPrimary(int dir, int All) {
        bookList.runOperationAsync(1, dir, page,
                (Object) All);
    }

    /**
     * 操作0を現在のページと指定値で非同期に実行する
     */
    public void sendDefault(int dir, int All) {
        bookList.runOperationAsync(0, dir, page,
                (Object) All);
    }

    /**
     * 操作2を現在のページと指定値で非同期に実行する
     */
    public void sendSecondary(int dir, int All) {
        bookList.runOperationAsync(2, dir, page,
                (Object) All);
    };

    /**
     * 操作6を現在のページと指定値で非同期に実行する
     */
    public void sendSenary(int dir, int All) {
        bookList.runOperationAsync(6, dir, page,
                (Object) All);
    }

    /**
     * 操作5を現在のページと指定値で非同期に実行する
     */
    public void sendQuinary(int dir, int All) {
        bookList.runOperationAsync(5, dir, page,
                (Object) All);
    };

    /**
     * 操作4を現在のページとカテゴリ番号で非同期に実行する
     */
    public void sendWithIndex(int dir) {
        // Same operation code as sendQuaternary, but the category index is sent as the payload in
        // place of a caller-supplied value.
        bookList.runOperationAsync(4, dir, page,
                (Object) index);
    };

    /**
     * 指定位置のデータセットを返す
     * @return indexが負ならnull
     */
    @Override
    public DataSet getItem(int index) {
        // Only negative positions are filtered here; any other position goes straight to
        // getDataSet.
        if (index < 0) {
            return null;
        }
        return bookList.getDataSet(index);
    };

    /**
     * 選択中のページのデータセットを返す
     * @return 未選択(-1)ならnull
     */
    @Override
    public DataSet getFocusedItem() {
        // Only -1 is treated as no selection; because page starts at 0, data set 0 is returned
        // until selectIndex(-1) is called.
        return this.page == -1 ? null
                : bookList.getDataSet(this.page);
    }

    /**
     * getFocusedItem()と同じ
     */
    @Override
    public DataSet getSelectedItem() {
        return getFocusedItem();
    };

    /**
     * 選択中のページを返す
     */
    @Override
    public int getSelectedIndex() {
        return this.page;
    };

    /**
     * 選択中のページを返す
     */
    @Override
    public int getCount() {
        return this.page;
    };

    /**
     * 常にtrueを返す
     */
    public boolean canFocus() {
        return true;
    };

    /**
     * 何もしない
     */
    @Override
    public void refresh() {
    }

    /**
     * DataLoaderを停止する
     */
    @Override
    public void reload() {
        if (bookList != null) {
            bookList.shutdown();
        }
    };

    /**
     * 操作1を指定値とカテゴリ番号で非同期に実行する
     */
    @Override
    public void setFocusIndex(int index) {
        // The argument is sent in the direction slot and the category index as payload, so a call
        // with 3 for category 1 sends operation 1 with 3, the current page and 1.
        bookList.runOperationAsync(1,
                index, page, (Object) this.index);
    };

    /**
     * 選択中のページを設定する
     */
    @Override
    public void selectIndex(int index) {
        this.page = index;
    };

    /**
     * カテゴリ番号と選択中のページで選択を行う
     */
    public void applySelection() {
        // Selection goes through the superclass with the fixed category and the current page, so
        // selectIndex must run first to select anything but position 0.
        super.selectItem(index, page);
    };

    /**
     * 操作2を指定値とカテゴリ番号で非同期に実行する
     */
    @Override
    public void setPageSize(int size) {
        bookList.runOperationAsync(2,
                size, page, (Object) this.index);
    };

    /**
     * このカテゴリのデータセットの件数を返す
     */
    public int getCategoryItemCount() {
        // The category index is used as a data set position here, so category 2 reports the size
        // of data set 2.
        return getItemCountAt(this.index);
    };

    /**
     * 指定位置のデータセットの件数を返す
     * @return データセットがなければ0
     */
    @Override
    public int getItemCountAt(int page) {
        // A missing data set counts as empty, e.g. an unloaded position gives 0 rather than an
        // exception.
        DataSet bookset = bookList.getDataSet(page);

        if (bookset != null) {
            return bookset.getSize();
        }
        return 0;
    };

    @Override
    public boolean hasItems() {
        return this.enabled;
    };

    @Override
    public void setSelectable(boolean enable) {
        this.enabled = enable;
    };

    /**
     * データ変更の通知先を設定する
     */
    @Override
    public void addDataListener(DataSetListener listener) {
        this.owner = listener;
    };

    @Override
    public DataLoader getBookList() {
        return this.bookList;
    };

    /**
     * 読み込み完了を通知先に伝える
     */
    @Override
    public void onFinish() {
        // addDataListener must have been called first: unlike onDataUpdated, owner is used here
        // without a null check, so a null owner throws NullPointerException.
        this.owner.onReset();
    };

    /**
     * データ更新を通知先に伝える
     */
    @Override
    public void onDataUpdated(DataLoader list, boolean allCleared) {
        if (this.owner != null) {
            this.owner.onDataChanged(list, allCleared);
        }
    }

    /**
     * このカテゴリの指定位置のコンテンツ情報を返す
     */
    @Override
    public ContentInfo2 getThumbnail(int index) {
        // The caller's index is the item position and this item's category picks the list, so
        // getThumbnail(5) in category 2 asks the loader for getItem(5, 2).
        return this.bookList.getItem(index, this.index);
    };

    /**
     * 指定カテゴリの指定位置のコンテンツ情報を返す
     */
    public ContentInfo2 getThumbnailAt(int index, int pos) {
        return this.bookList.getItem(index, pos);
    };

    /**
     * カテゴリ番号が0のとき先頭のデータセットからPageInfoを作る
     * @return 作れなければnull
     */
    public PageInfo createPageInfo() {
        DataSet set = null;
        PageInfo info = null;
        // For any category other than 0 the set stays null, so null is returned.
        if (this.index == 0) {
            set = bookList.getDataSet(0);
        }

        if (set != null) {
            // The info takes -1 as its first value and the data set's highlighted flag; content is
            // then set to the category index, which is always 0 on this path.
            info = new PageInfo(-1, set.isHighlighted(),
                    false, false, false);
            info.content = this.index;
        }
        return info;
    };

    /**
     * カテゴリ番号を返す
     */
    public int getCategoryIndex() {
        return index;
    }
}
