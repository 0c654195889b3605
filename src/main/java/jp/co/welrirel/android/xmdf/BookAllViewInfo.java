/*
 * Holds navigation state for a browsing view made of plate pages and the items on the loaded
 * plate. The state covers a 1-based page number, the total plate count, the item array with a
 * 0-based current index, plus orientation, file name, password and flags. getBookAllViewInfoFromDB
 * reads the count, the plate and its items through the DatabaseManager DAOs and replaces the
 * loaded state. The inc/dec methods move the page or item only within bounds and return false
 * otherwise. Changing the page number loads nothing, so a caller must follow it with
 * getCurrentBookAllViewInfoFromDB.
 */
package jp.co.welrirel.android.xmdf;

import android.content.Context;
import android.content.res.Configuration;

import jp.co.welrirel.android.xmdf.app.dao.DatabaseManager;

/**
 * 総合ブラウザ情報の取得・設定を行う
 * 
 * <pre>
 * <b>クラス名</b> : BookAllViewInfo
 * <b>機能概要</b> : 総合ブラウザ情報の取得・設定を行う
 * </pre>
 */
public class BookAllViewInfo {

    /**
     * Total plate pages from the last load; 0 until then, and moving to the next page needs it
     * above 0.
     */
    private int mPlateNum = 0;
    
    private int mPlatePageNo = 1;
    
    /**
     * 0-based index into mBookItem, reset to 0 on each successful load.
     */
    private int mBookItemIndex = 0;

    private Context mContext = null;
    
    private BookPlate mBookPlate = null;
    
    private BookItem[] mBookItem = null;
    
    /**
     * setOrientation accepts only portrait or landscape, but getBookAllViewInfoFromDB stores
     * whatever orientation it is given.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    
    private boolean mNoneImageFlag = false;
    
    private String mFilename = null;
    
    private String mPassword = null;

    private boolean mAllView = false;
    
    /** 縦書き */
    static final public int DIRECTION_VERTICAL = 1;

    /** 横書き */
    static final public int DIRECTION_HORIZONTAL = 2;
    
    /**
    * コンストラクタ
    * 
    * @param context アプリケーションコンテキスト
    */
    public BookAllViewInfo(Context context) {
        // Only the application context is kept, so this object holds no reference to an activity
        // passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * インデックスを１デクリメント
     * 
     * @return インデックスが0より大きく正常にデクリメントされた場合はtrue、不正な場合はfalse
     */
    public boolean decBookItemIndex() {
        // No change when no items are loaded or the index is already 0.
        if (mBookItem == null || mBookItemIndex <= 0) {
            return false;
        }
        mBookItemIndex--;
        return true;
    }

    /**
     * 総合ブラウザの画面番号をデクリメント
     * 
     * @return 前のページが存在する場合はtrue、存在しない場合はfalse
     */
    public boolean decBookPlatePageNo() {
        if (isEnableTurnPrevPage() == false) {
            return false;
        }
        mPlatePageNo--;
        return true;
    }

    /**
     * プレートページに対応する総合ブラウザ情報を設定
     * 
     * @param plateNo 指定プレートページ番号
     */
    public void getBookAllViewInfoFromDB(int plateNo) {
        getBookAllViewInfoFromDB(plateNo, mOrientation);
    }
    
    /**
     * プレートページに対応する総合ブラウザ情報を設定する<br>
     * DBアクセス
     * 
     * @param plateNo 指定プレートページ番号
     * @param orientation Configuration.ORIENTATION_PORTRAIT：縦表示
     * Configuration.ORIENTATION_LANDSCAPE：横表示
     */
    public void getBookAllViewInfoFromDB(int plateNo, int orientation) {
        
        mOrientation = orientation;
        // Orientation and plate count are stored before the range check, so a rejected request
        // still updates both.
        mPlateNum = getPlateNumFromDB();

        // With 5 plates, plateNo 6 or 0 returns here and leaves page, plate, items and index as
        // they were.
        if (0 >= mPlateNum || 1 > plateNo || plateNo > mPlateNum) {
            // 総合ブラウザ情報無し or プレートページ無し or 指定ページ範囲外
            return ;
        }
        mPlatePageNo = plateNo;
        // Items are fetched by the plate's ID, and the index resets to 0 so it points at the first
        // item of the new array.
        mBookPlate = getBookPlateFromDB(plateNo, orientation);
        mBookItem = getBookItemFromDB(mBookPlate.getID());
        mBookItemIndex = 0;

    }
    
    /**
     * インデックスに対応したBookItemを取得
     * 
     * @param index インデックス位置
     * @return BookItem 取得情報 不正の場合はnull
     */
    public BookItem getBookItem(int index) {
        // An index outside 0..length-1, or no loaded items, gives null rather than an exception.
        if (mBookItem == null || index < 0 || 
                index >= mBookItem.length) {
            return null;
        }
        return mBookItem[index];
    }
    
    /**
     * BookItemを取得
     * 
     * @return BookItem[] 取得情報 不正の場合はnull
     */
    public BookItem[] getBookItem() {
        return mBookItem;
    }
    
    /**
     * アイテムIDに対応したBookItem配列を取得
     */
    public BookItem[] getBookItemFromDB(int id) {
        return DatabaseManager.getInstance(mContext).getBookItemDao().getBookItemsByPlate(id);
    }
    
    /**
     * BookItemのインデックスを取得
     * 
     * @return int インデックスを返す
     */
    public int getBookItemIndex() {
        return mBookItemIndex;
    }
    
    /**
     * 座標を含むBookItemのインデックスを取得する
     * 
     * @param x x座標
     * @param y y座標
     * @return int 取得したインデックス<br>
     *         <0 引数に指定した座標を包含するBookItemが見つからなかった
     */
    public int getBookItemIndexFromPoint(int x, int y) {
        if (mBookItem == null)
        {
            return -1;
        }

        // Scans in array order, so when item areas overlap the lowest index wins; -1 means no
        // items are loaded or none contains the point.
        for (int index = 0; index < mBookItem.length; index++)
        {
            if (mBookItem[index].pointContains(x, y))
            {
                return index;
            }
        }

        return -1;
    }
    
    /**
     * 総合ブラウザ情報を取得する
     * 
     * @return BookPlate 取得情報 不正の場合はnull
     */
    public BookPlate getBookPlate() {
        return mBookPlate;
    }
    
    /**
     * ページ番号と画面の向きに対応したBookPlateを取得
     */
    public BookPlate getBookPlateFromDB(int index, int orientation) {
        return DatabaseManager.getInstance(mContext).getBookPlateDao().getBookPlate(index, orientation);
    }
    
    /**
     * プレートページに対応した総合ブラウザ情報を設定する<br>
     * mPlatePageNoを元にDBアクセス
     * 
     */
    public void getCurrentBookAllViewInfoFromDB() {
        // Reloads using the stored page number and orientation; use it after incBookPlatePageNo or
        // decBookPlatePageNo.
        this.getBookAllViewInfoFromDB(mPlatePageNo, mOrientation);
    }
    
    /**
     * 現在のインデックスに対応するBookItemを取得
     * 
     * @return BookItem 取得情報 不正の場合はnull
     */
    public BookItem getCurrentBookItem() {
        return getBookItem(mBookItemIndex);
    }

    /**
     * ファイル名を取得
     * 
     * @return String ファイル名を返す
     */
    public String getFilename() {
        return mFilename;
    }
    
    /**
     * 画像無しルビ付き文章を採用するかの設定を取得
     * 
     * @return boolean true:画像無しルビ付き文章 false:通常
     */
    public boolean getNoneImageFlag() {
        return mNoneImageFlag;
    }

    /**
     * 画面の向き
     * 
     * @return int 画面の向きを返す
     */
    public int getOrientation() {
        return mOrientation;
    }
    
    /**
     * パスワードを取得
     * 
     * @return String パスワードを返す
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * プレートページの数を返す
     * 
     * @return int プレートページの総数を返す
     */
    public int getPlateNum() {
        return mPlateNum;
    }

    /**
     * 総合ブラウザのプレートページ数を取得 <br>
     * DBアクセス
     * 
     * @return int 取得ページ数
     */
    public int getPlateNumFromDB() {
        return DatabaseManager.getInstance(mContext).getBookPlateDao().getMaxPlatePageNo();
    }
    
    /**
     * 総合ブラウザのプレートページ番号を取得
     * 
     * @return int 総合ブラウザのプレートページ番号
     */
    public int getPlatePageNo() {
        return mPlatePageNo;
    }
    
    /**
     * インデックスを１インクリメント
     * 
     * @return インデックスが最大値より小さく正常にインクリメントされた場合はtrue、不正な場合はfalse
     */
    public boolean incBookItemIndex() {
        // With 4 items the index stops at 3; an empty or missing array always returns false.
        if (mBookItem == null || mBookItem.length <= 0 || mBookItemIndex >= mBookItem.length - 1) {
            return false;
        }
        mBookItemIndex++;
        return true;
    }
    
    /**
     * 総合ブラウザの画面番号をインクリメント
     * 
     * @return 次のページが存在する場合はtrue、存在しない場合はfalse
     */
    public boolean incBookPlatePageNo() {
        // Allowed only when plates are loaded and the page is below mPlateNum.
        if (isEnableTurnNextPage() == false) {
            return false;
        }
        mPlatePageNo++;
        return true;
    }
    
    /**
     * 総合ブラウザ情報を初期化
     */
    public void init() {
        // Every field except mContext returns to its declared default, so the item array and plate
        // must be reloaded before use.
        mPlateNum = 0;
        mPlatePageNo = 1;
        mBookItemIndex = 0;
        mBookPlate = null;
        mBookItem = null;
        mOrientation = Configuration.ORIENTATION_PORTRAIT;
        mNoneImageFlag = false;
        mFilename = null;
        mPassword = null;
        mAllView = false;
    }

    /**
     * 総合ブラウザ表示中かの判定
     * 
     * @return 表示中の場合はtrue、それ以外の場合はfalse
     */
    public boolean isAllView() {
        return mAllView;
    }
    
    /**
     * 一覧ページの次ページに遷移可能かチェック
     * 
     * @return 次ページに遷移可能な場合はtrue、不可能な場合はfalse
     */
    public boolean isEnableTurnNextPage() {
        // プレートページ設定済み and 最終ページ以外
        if (0 < mPlateNum && mPlatePageNo < mPlateNum) {
            return true;
        }
        return false;
    }

    /**
     * 一覧ページの前ページに遷移可能かチェック
     * 
     * @return 前ページに遷移可能な場合はtrue、不可能な場合はfalse
     */
    public boolean isEnableTurnPrevPage() {
        // 先頭ページ以外
        if (mPlatePageNo > 1) {
            // Unlike the next-page check, this one does not require mPlateNum to be set.
            return true;
        }
        return false;
    }    

    public void setAllView(boolean allView) {
        mAllView = allView;
    }

    /**
     * インデックスを指定の値に設定する
     *  
     * @param index インデックスを指定
     */
    public void setBookItemIndex(int index) {
        // Negative values are ignored; there is no upper bound, so an index past the array makes
        // getCurrentBookItem return null.
        if(index >= 0)
            mBookItemIndex = index;
    }

    /**
     * インデックスをBookItem配列の最大値に設定する
     */
    public void setBookItemMaxIndex() {
        if (mBookItem != null) {
            // An empty array gives length - 1 = -1, and getCurrentBookItem then returns null.
            mBookItemIndex = mBookItem.length - 1;
        } else {
            mBookItemIndex = 0;
        }
    }

    /**
     * ファイル名を設定
     * 
     * @param filename ファイル名
     */
    public void setFilename(String filename) {
        mFilename = filename;
    }

    /**
     * 画像無しルビ付き文章を採用するかを設定
     * 
     * @param flag true:画像無しルビ付き文章 false:通常
     */
    public void setNoneImageFlag(boolean flag) {
        mNoneImageFlag = flag;
    }

    /**
     * 画面の向きを設定
     * 
     * @param orientation 縦表示または横表示以外の値は無視する
     */
    public void setOrientation(int orientation) {
        // Any other value is ignored and the previous orientation is kept.
        if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOrientation = orientation;
        }
    }

    /**
     * パスワードを設定
     * 
     * @param password パスワード
     */
    public void setPassword(String password) {
        mPassword = password;
    }
    
    /**
     * 総合ブラウザの画面番号を設定
     */
    public void setPlatePageNo(int platePageNo) {
        // Zero or negative values are ignored; there is no check against mPlateNum, so a later
        // reload may reject the page.
        if (platePageNo > 0) {
        mPlatePageNo = platePageNo;
        }
    }
}
