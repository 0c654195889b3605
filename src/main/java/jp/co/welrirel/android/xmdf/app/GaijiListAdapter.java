/*
 * A list adapter that shows dictionary rows whose text mixes ordinary characters with gaiji glyph
 * images. It runs in one of two modes, fixed at construction. In search-list mode it holds
 * GaijiListData rows and renders gaiji through a SearchListView. Otherwise it holds
 * SearchResultData rows and asks a RequestGaijiImageListener for glyph images. getView builds one
 * GaijiListItemView per position, keeps it in mViewMap and refreshes it on later visits. The
 * static setView splits text on gaiji markers into TextViews and ImageViews, using static scratch
 * fields and static SoftReference bitmap caches shared by every instance, so calls to it must not
 * overlap.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.GaijiImage;
import jp.co.welrirel.android.xmdf.SearchListView;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.app.OnOutOfMemoryErrorListener;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;

/**<p>
 * 本クラスは、辞書一覧レイアウトで外字を含むリストアイテムを表示するアダプタです。<br>
 * </p>
 */
public class GaijiListAdapter extends BaseAdapter implements Filterable {
    // ----------------------------------------------------------------------
    // 定数定義
    // ----------------------------------------------------------------------

    /* 外字スケーリング時のフィルタ利用フラグ */
    private static final boolean IS_ENABLE_GAIJI_SCALE_FILTER = true;

    /** リストアイテム表示の次へアイコン利用フラグ(true:利用する、false:利用しない) */
    private static final boolean IS_ENABLE_NEXT_ICON = false;

    /* 外字画像(SoftReference)のキャッシュ */
    static HashMap mGaijiMapForSearchList = new HashMap();
    /**
     * The SearchListView path keys its cache by the gaiji char concatenated with the contents
     * path; the listener path keys by the buffered gaiji code string. Because both maps are
     * static, releaseAllBitmap on any instance empties them for all instances.
     */
    static HashMap mGaijiMapForGaijiImage = new HashMap();

    /** テキストのレイアウト設定 */
    private static LinearLayout.LayoutParams mTextLayout = null;
    /** 外字画像のレイアウト設定 */
    private static LinearLayout.LayoutParams mGaiziLayout = null;

    /** 外字を検知するフラグ */
    private static boolean mGaiziFlg = false;

    /** 外字とその他の文字列を分解するのに使用するバッファ */
    private static StringBuilder mStrBuilder = new StringBuilder();

    /** 外字の白黒画像のサイズ取得のために利用する変数 */
    private static int mWidth = 0;

    /** 外字の白黒画像のツール側から受け取るための変数 */
    private static int[] mColor = null;

    /** 外字の画像を省略したフラグ */
    private static boolean mIsOmitGaizi = false;

    /** 外字画像を取得するのに利用する変数 */
    private static GaijiImage mGaijiImage = null;

    /** 外字コードのバッファ */
    private static StringBuilder mStringBuilder = new StringBuilder();

    /** カラー画像を設定時のバッファ */
    private static Bitmap mBitmap = null;

    /** 外字イメージのスケーリング、一時保存用 */
    private static float mTmpScale = 0;

    /** オプション指定用バッファ */
    private static BitmapFactory.Options mOptions = new BitmapFactory.Options();

    /**
     * Maximum spread between the largest and smallest RGB channel for an opaque pixel to count as
     * gray in transparentConvert.
     */
    private static final int TRANS_GRAY_THRESHOLD = 16;
    // グレーの抜き出し関数(共通処理)
    private static void transparentConvert(int[] pixels)
    {
        int red, blue, green, alpha, color, a, dot, graythreshold;
        graythreshold = TRANS_GRAY_THRESHOLD;
        for (int i = 0; i < pixels.length; i++) {
            red      = Color.red(pixels[i]);
            blue     = Color.blue(pixels[i]);
            green    = Color.green(pixels[i]);
            alpha    = Color.alpha(pixels[i]);
            // color ends as the largest of the three channels and dot as the smallest, so color -
            // dot measures how far the pixel is from neutral gray.
            color    = (red > blue) ? red : blue;

            color    = ( green > color) ? green : color;
            a        = (green < red)  ? green : red;
            dot      = (a < blue) ? a : blue;

            // Only fully opaque, near-neutral pixels are rewritten; colored pixels and pixels that
            // already carry transparency are left unchanged. For example, (200,200,200,255) has a
            // spread of 0 and is rewritten, while (200,100,100,255) has a spread of 100 and is
            // kept.
            if((color - dot) <= graythreshold && alpha == 0xff) {
                // The pixel becomes black with alpha 255 - green. White (255) becomes fully
                // transparent, black stays opaque, and the gray 200 becomes alpha 55, so
                // anti-aliased edges fade instead of showing a gray box.
                a = (0xff - green) << 24;
                pixels[i] = a;
            }
        }
    }

    /** テキストの色を設定 color は黒を設定しています */
    private static final int TITLE_TEXT_COLOR = Color.BLACK;

    /** 辞書一覧レイアウトで使用するフォントサイズのデフォルトを設定 */
    private static final int SIMPLE_MEAN_FONT_SIZE = 16;

    private static final String SIMPLE_MEAN = "";

    LayoutParams mLayoutParamsHeadItem;
    LayoutParams mLayoutParamsResultItem;
    LayoutParams mLayoutParamsNextIcon;
    int mNextIconId;
    LayoutParams mLayoutParamsNextIconArea;

    // ----------------------------------------------------------------------
    // 変数定義
    // ----------------------------------------------------------------------
    private Context mContext = null;

    // フォントサイズを記録しておく
    float mCharSize = -1;

    // 位置ごとのViewを保持する
    private HashMap mViewMap = null;

    // 作成フラグ プロパティによって可変とする。
    private boolean mIsSimpleCreate = false;
    BookMark mBookMark = new BookMark();

    // 検索結果一覧のView
    SearchListView mSearchListView = null;

    LinearLayout.LayoutParams mViewLayout;

    private ArrayList mGaijiList = new ArrayList();

    // 詳細表示を行うかのフラグ
    boolean mIsDisplayDetail = false;

    // フォント等のタイプフェイス定義値
    int mTypeValue = 2;

    // 次へアイコン表示フラグ
    boolean mIsEnableNextIcon = false;

    // 辞書一覧で使用するかの制御フラグ (Default://true)
    boolean mIsSearchListMode = true;

    /**
     * Rows used when not in search-list mode; mGaijiList holds the rows in search-list mode.
     */
    private ArrayList mSearchResultDataList = new ArrayList();

    // HeadItemを選択無効にするフラグ
    private boolean mIsEnableHeadItemDisable = false;

    private OnXmdfExceptionListener mOnXmdfExceptionListener = null;
    private OnOutOfMemoryErrorListener mOnOutOfMemoryErrorListener = null;

    /**
     * <p>
     * 外字画像を要求するインターフェースです。
     * </p>
     */
    public interface RequestGaijiImageListener {
        /**
         * isMono is passed as false by setView. The returned image's kind selects how setView
         * turns it into a bitmap.
         */
        GaijiImage getGaijiImage(String gaijiCode, int height, boolean isMono);
    }

    /**
     * 外字(画像)をリクエストするリスナー。
     */
    RequestGaijiImageListener mRequestGaijiImageListener;

    /**
     * このコンストラクタ生成時はaddSearchResultDataで検索結果データを追加していく。
     */
    public GaijiListAdapter(Context context, ArrayList searchResultDataList, float charSize, RequestGaijiImageListener listener, OnXmdfExceptionListener onXmdfExceptionListener, OnOutOfMemoryErrorListener onOutOfMemoryErrorListener) {
        // Delegating with an empty, non-null array selects result-data mode; the given list is
        // then appended and listeners are notified.
        this(context, new SearchResultData[0], null, null, charSize, null, null, null, 0, listener, onXmdfExceptionListener, onOutOfMemoryErrorListener);
        addSearchResultData(searchResultDataList);
    }

    public GaijiListAdapter(Context context, SearchListView searchListView, String[] resultStrings, float charSize, String fileName, long[] flowIDs, int[] blockNos) {
        this(context, searchListView, resultStrings, charSize, fileName, flowIDs, blockNos, null);
        // The context is used as an error or memory listener only when it implements that
        // interface; otherwise the field stays null and errors follow the default handling.
        if(context instanceof OnXmdfExceptionListener){
            mOnXmdfExceptionListener = (OnXmdfExceptionListener)context;
        }
        if(context instanceof OnOutOfMemoryErrorListener){
            mOnOutOfMemoryErrorListener = (OnOutOfMemoryErrorListener)context;
        }
    }

    public GaijiListAdapter(Context context, SearchListView searchListView, String[] resultStrings, float charSize, String fileName, long[] flowIDs, int[] blockNos, OnXmdfExceptionListener onXmdfExceptionListener) {
        this(context, searchListView, resultStrings, charSize, fileName, flowIDs, blockNos, onXmdfExceptionListener, null);
    }

    public GaijiListAdapter(Context context, SearchListView searchListView, String[] resultStrings, float charSize, String fileName, long[] flowIDs, int[] blockNos, OnXmdfExceptionListener onXmdfExceptionListener, OnOutOfMemoryErrorListener onOutOfMemoryErrorListener) {
        this(context, null, searchListView, resultStrings, charSize, fileName, flowIDs, blockNos, 0, null, onXmdfExceptionListener, onOutOfMemoryErrorListener);
    }

    public GaijiListAdapter(Context context, SearchResultData[] searchResultDatas, float charSize, RequestGaijiImageListener listener, OnXmdfExceptionListener onXmdfExceptionListener, OnOutOfMemoryErrorListener onOutOfMemoryErrorListener) {
        this(context, searchResultDatas, null, null, charSize, null, null, null, 0, listener, onXmdfExceptionListener, onOutOfMemoryErrorListener);
    }

    /**
     * The mode depends only on whether searchResultDatas is null: non-null means result-data mode
     * with listener-based gaiji, null means search-list mode built from resultStrings.
     */
    private GaijiListAdapter(Context context, SearchResultData[] searchResultDatas, SearchListView searchListView, String[] resultStrings, float charSize, String fileName, long[] flowIDs, int[] blockNos, int tableNum, RequestGaijiImageListener listener, OnXmdfExceptionListener onXmdfExceptionListener, OnOutOfMemoryErrorListener onOutOfMemoryErrorListener) {

        if (context == null) {
            // A context is required because inactive positions return a TextView built from it.
            throw new NullPointerException();
        }
        mContext = context;

        // フォントサイズを取得
        mCharSize = charSize;
        mViewMap = new HashMap();
        mOnXmdfExceptionListener = onXmdfExceptionListener;
        mOnOutOfMemoryErrorListener = onOutOfMemoryErrorListener;

        if (searchResultDatas != null) {
            mIsSearchListMode = false;
            mRequestGaijiImageListener = listener;
            addSearchResultData(searchResultDatas);
            // mOptions is static, so this ARGB_8888 setting applies to every later gaiji decode by
            // any instance.
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            mIsSearchListMode = true;
            mSearchListView = searchListView;
            // The search-engine type index is always 0 on this path, and tableNum is stored as
            // each row's add id.
            setGaijiListData(resultStrings, fileName, flowIDs,blockNos, 0, tableNum);
        }
    }

    /**
     * SearchListViewの個別解放を行う
     */
    public SearchListView releaseSearchListView(){
        // After this call isActive() is false in search-list mode, so getView returns blank
        // TextViews. The caller receives the view and takes over its lifetime.
        SearchListView searchListView = mSearchListView;
        mSearchListView = null;
        mRequestGaijiImageListener = null;
        return searchListView;
    }

    /**
     * 全てのViewをキャンセル
     */
    private void clearAllView(){
        // Positions 0 through getCount() inclusive are checked, and only positions that already
        // have a cached item view are touched.
        for(int i = 0; i<=getCount(); i++){
            if(mViewMap.containsKey(i)){
                ((GaijiListItemView)mViewMap.get(i)).expandDetail();
            }
        }
    }

    /**
     * The shared BookMark is overwritten with the row's flow ID, block number and contents path
     * before it is used as the lookup key. The result is null when no SearchListView is given.
     */
    static char[] getSimpleExplanation(BookMark bookMark, SearchListView searchListView, long flowID, int blockNo, String contentsPath){
        char[] buf = null;
        if (searchListView != null) {
            bookMark.setFlowID(flowID);
            bookMark.setBlockNo(blockNo);
            bookMark.setContentsName(contentsPath);
            buf = searchListView.getSimpleExplanation(bookMark).toCharArray();
        }
        return buf;
    }

    private boolean isActive(){
        // Result-data mode is always active; search-list mode stays active only while a
        // SearchListView is held.
        return !mIsSearchListMode || mSearchListView != null;
    }

    /**
     * Viewのデータ取得、設置を行う
     *
     * @return 外字を省略した場合はtrue
     */
    static boolean setView(SearchListView searchListView, RequestGaijiImageListener listener, char[] buf, LinearLayout topView, int color,
            boolean isEllipsize, Context context, int textSizeUnit, float textSize, String contentsPath, boolean isBitmap, HashMap gaijiMapForSearchList, HashMap gaijiMapForGaijiImage) {
        // This overload fixes isText to true, which makes each text run single-line and
        // end-ellipsized, and uses no gravity.
        return GaijiListAdapter
                .setView(searchListView, listener, buf, topView, color, isEllipsize, context, textSizeUnit, textSize, contentsPath, isBitmap, true, Gravity.NO_GRAVITY, gaijiMapForSearchList, gaijiMapForGaijiImage);
    }

    /**
     * Viewのデータ取得、設置を行う
     *
     * @return 外字を省略した場合はtrue
     */
    private static boolean setView(SearchListView searchListView, RequestGaijiImageListener listener, char[] buf, LinearLayout topView, int color,
            boolean isEllipsize, Context context, int textSizeUnit, float textSize, String contentsPath, boolean isBitmap, boolean isText, int gravity, HashMap gaijiMapForSearchList, HashMap gaijiMapForGaijiImage) {
        // 文字列を表示するView
        TextView textView;
        // Static scratch state left over from the previous call is reset here; the result of this
        // call depends on that reset.
        mStrBuilder.delete(0, mStrBuilder.length());
        mGaiziFlg = false;
        ImageView image;
        mIsOmitGaizi = false;
        // テキストのレイアウト設定
        if (mTextLayout == null) {
            mTextLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        for (char c : buf) {
            if (mGaiziFlg) {
                if (isBitmap) {
                    image = new ImageView(context);

                    // On this path the single char after the marker is the gaiji code. mBitmap is
                    // null at this point unless the cache lookup below hits a still-live
                    // SoftReference.
                    if (searchListView != null) {
                        // キャッシュから外字画像を取得
                        if (gaijiMapForSearchList != null && gaijiMapForSearchList.containsKey(c + contentsPath)) {
                            mBitmap = (Bitmap)((SoftReference)gaijiMapForSearchList.get(c + contentsPath)).get();
                        }

                        if (mBitmap == null) {
                            // 外字の白黒画像を取得
                            mWidth = searchListView.getGaijiDataWidth(contentsPath, c, FontInfoDef.FloatToInt(textSize));
                            mColor = searchListView.getGaijiData(contentsPath, c, FontInfoDef.FloatToInt(textSize), mWidth, 0);
                            transparentConvert(mColor);
                            mBitmap = Bitmap.createBitmap(mColor, mWidth, FontInfoDef.FloatToInt(textSize), Bitmap.Config.ARGB_8888);
                            if (gaijiMapForSearchList != null) {
                                gaijiMapForSearchList.put(c + contentsPath, new SoftReference(mBitmap));
                            }
                        }
                    } else if (listener != null) {
                        // 外字コードの終端までバッファに溜める
                        if(c != DictUtil.GAIZI_CODE){
                            mStringBuilder.append(c);
                            continue;
                        }
                        if (gaijiMapForGaijiImage != null && gaijiMapForGaijiImage.containsKey(mStringBuilder.toString())) {
                            mBitmap = (Bitmap)((SoftReference)gaijiMapForGaijiImage.get(mStringBuilder.toString())).get();
                        }

                        //　Softreferenceが切れたか、Mapに値が入っていない場合はsetする
                        if(mBitmap == null){
                            // 外字のイメージを設定
                            mGaijiImage = listener.getGaijiImage(mStringBuilder.toString(), FontInfoDef.FloatToInt(textSize), false);
                            if (mGaijiImage != null) {
                                // Kinds 1 to 3 carry encoded image bytes, decoded with the shared
                                // mOptions. Kinds 4 and 5 carry a pixel array with explicit sizes.
                                // Any other kind leaves mBitmap null, so no image is added.
                                switch (mGaijiImage.getGaijiImgKind()) {
                                case 1:
                                case 2:
                                case 3:
                                    // byteのデータをDecodeする
                                    Bitmap grayBitmap = BitmapFactory.decodeByteArray(mGaijiImage.getGaijiData(), 0, mGaijiImage.getGaijiData().length, mOptions);
                                    int[] graypixels = new int[grayBitmap.getWidth() * grayBitmap.getHeight()];
                                    // 画素データを読み込む
                                    grayBitmap.getPixels(graypixels, 0, grayBitmap.getWidth(), 0, 0, grayBitmap.getWidth(), grayBitmap.getHeight());

                                    // 外字にグレーが混じっている場合、グレー色は背景透過にする。
                                    transparentConvert(graypixels);
                                    mBitmap = Bitmap.createBitmap(graypixels, grayBitmap.getWidth(), grayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    // The decoded intermediate is recycled once its pixels have
                                    // been copied into the new transparent bitmap.
                                    grayBitmap.recycle();
                                    break;
                                case 4:
                                case 5:
                                    // 外字にグレーが混じっている場合、グレー色は背景透過にする。
                                    mColor = mGaijiImage.getGaijiEwxImageData();
                                    transparentConvert(mColor);
                                    mBitmap = Bitmap.createBitmap(mColor, mGaijiImage.getGaijiSizeX(), mGaijiImage.getGaijiSizeY(), Bitmap.Config.ARGB_8888);
                                    break;
                                }

                                // 画像の高さ設定
                                if(mBitmap != null){
                                    // 画像イメージの合わせ込みをScaleで変換
                                    mTmpScale = (float) FontInfoDef.FloatToInt(textSize) / mBitmap.getHeight();
                                        // Scaleが変化していたら
                                    if (mTmpScale != 1.0f) {
                                        mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() * mTmpScale), (int) (mBitmap.getHeight() * mTmpScale),
                                                true);
                                    }
                                    // 画像を解放
                                    mGaijiImage = null;
                                }
                                // This runs even when no bitmap was produced, storing a reference
                                // to null, so a later lookup for the same code finds nothing and
                                // asks the listener again.
                                if(gaijiMapForGaijiImage != null){
                                    gaijiMapForGaijiImage.put(mStringBuilder.toString(), new SoftReference(mBitmap));
                                }
                            }
                        }
                    }
                    if(mBitmap != null){
                        image.setImageBitmap(mBitmap);
                        // The layout params are static and reused across glyphs and calls; they
                        // are rebuilt only when the width differs from the previous glyph's.
                        if (mGaiziLayout == null) {
                            mGaiziLayout = new LinearLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
                        } else if (mGaiziLayout.width != mBitmap.getWidth()) {
                            mGaiziLayout = new LinearLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
                        }
                        // Cleared so the next glyph does not reuse this bitmap; the cache still
                        // holds its own SoftReference.
                        mBitmap = null;

                        // 中央寄せ
                        mGaiziLayout.gravity = Gravity.CENTER;
                        // 外字画像の追加
                        topView.addView(image, mGaiziLayout);
                    }
                } else {
                    // Without bitmaps the glyph char is dropped and reported through the return
                    // value. Pending text is not flushed either, so text on both sides of the
                    // glyph joins into one TextView.
                    mIsOmitGaizi = true;
                }

                // 外字の処理を終了
                mGaiziFlg = false;
            } else if (c == DictUtil.GAIZI_CODE || c == '\ufffe') { // 外字コード or 説明文区切り
                if (isBitmap) {
                    // テキストViewの生成
                    textView = new TextView(context);
                    // テキストの設定
                    textView.setTextSize(textSizeUnit, textSize);
                    // 表示位置の設定
                    textView.setGravity(gravity);
                    // 文字列を設定
                    textView.setText(mStrBuilder);
                    // When isText is true, each run is cut to one line and ellipsized at its end.
                    if (isText) {
                        textView.setEllipsize(TruncateAt.END);
                        textView.setSingleLine();
                    }

                    textView.setTextColor(color);

                    // 文字列の追加
                    topView.addView(textView, mTextLayout);
                    // 文字列の初期化
                    mStrBuilder.delete(0, mStrBuilder.length());
                    // 外字バッファをクリア
                    mStringBuilder.delete(0, mStringBuilder.length());
                }
                // 次の文字を外字として扱う
                mGaiziFlg = true;
            } else {
                mStrBuilder.append(c);
            }
        }

        // テキストViewの生成
        textView = new TextView(context);
        // テキストの設定
        textView.setTextSize(textSizeUnit, textSize);

        // 表示位置の設定
        textView.setGravity(gravity);
        // 文字列を設定
        textView.setText(mStrBuilder);
        if (isText) {
            textView.setEllipsize(TruncateAt.END);
            textView.setSingleLine();
        }

        textView.setTextColor(color);
        // 文字列の追加
        topView.addView(textView, mTextLayout);

        /* 外字を省略したらtrueを返す */
        return mIsOmitGaizi;
    }

    /**
     * Passing no listener and no caches means only the SearchListView path can render glyphs, and
     * nothing is cached.
     */
    public static boolean setView(SearchListView searchListView, char[] buf, LinearLayout topView, int color, boolean isEllipsize,
            Context context, int textSizeUnit, float textSize, String contentsPath, boolean isBitmap, boolean isText, int gravity) {
        return GaijiListAdapter
                .setView(searchListView, null, buf, topView, color, isEllipsize, context, textSizeUnit, textSize, contentsPath, isBitmap, isText, gravity, null, null);
    }

    /**
     * Listeners are notified even when the list is null, unlike the array overload, which notifies
     * only when data was added.
     */
    public void addSearchResultData(ArrayList searchResultDatas) {
        if(searchResultDatas != null){
            mSearchResultDataList.addAll(searchResultDatas);
        }
        notifyDataSetChanged();
    }

    public void addSearchResultData(SearchResultData[] searchResultDatas) {
        if(searchResultDatas != null){
            for (int i = 0; i < searchResultDatas.length; i++) {
                mSearchResultDataList.add(searchResultDatas[i]);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A header row carries only a title, a contents path and a table number, with no flow ID or
     * block number. isEnabled can make it unselectable.
     */
    public void addTitleItem(String title, String contentPath, int tableNum) {
        GaijiListData listData = new GaijiListData();
        listData.setResultString(title);
        listData.setFileName(contentPath);
        listData.setIsHeadItem(true);
        listData.setTableNum(tableNum);
        mGaijiList.add(listData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        try{
            // The count comes from whichever list the current mode uses; any exception is reported
            // to the listener and counted as zero.
            return mIsSearchListMode ? mGaijiList.size() : mSearchResultDataList.size();
        }catch(Exception e){
            XmdfUIBase.onXmdfException(e,mOnXmdfExceptionListener);
            return 0;
        }

    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new GaijiListFilter(this);

    @Override
    public Object getItem(int position) {
        Object ret = null;
        try{
            // An out-of-range position throws inside the try, is reported to the exception
            // listener, and null is returned.
            ret = mIsSearchListMode ? mGaijiList.get(position) : mSearchResultDataList.get(position);
        }catch(Exception e){
            XmdfUIBase.onXmdfException(e,mOnXmdfExceptionListener);
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The live backing list is returned, so callers that change it must call notifyDataSetChanged
     * themselves.
     */
    public ArrayList getSearchResultDataList() {
        return mSearchResultDataList;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        try{
            if(isActive()){
                // Views are cached per position and convertView is ignored. A revisit refreshes
                // the cached view unless simple-create mode is on.
                if (mViewMap.containsKey(position)) {
                    if (!mIsSimpleCreate) {
                        ((GaijiListItemView)mViewMap.get(position)).refreshContent();
                    }
                } else {
                    if(mIsSearchListMode){
                        GaijiListData listData = (GaijiListData) mGaijiList.get(position);
                        GaijiListItemView listItem = new GaijiListItemView(this, parent.getContext().getApplicationContext(), listData, mIsSimpleCreate);
                        mViewMap.put(position, listItem);
                        // In search-list mode the SearchListView's books are closed after each new
                        // item view is built.
                        mSearchListView.closeBooks();
                    }else{
                        GaijiListItemView listItem = new GaijiListItemView(this, parent.getContext().getApplicationContext(),(SearchResultData) mSearchResultDataList.get(position), mIsSimpleCreate);
                        mViewMap.put(position, listItem);
                    }
                }
                return (View) mViewMap.get(position);
            }else{
                // An inactive adapter returns a fresh, empty TextView instead of touching the
                // released SearchListView.
                return new TextView(mContext);
            }
        }catch(Exception e){
            XmdfUIBase.onXmdfException(e,mOnXmdfExceptionListener);
        }catch(OutOfMemoryError e){
            // Without a memory listener the OutOfMemoryError propagates. With one, it is reported
            // and the method falls through to return null.
            if(mOnOutOfMemoryErrorListener == null){
                throw e;
            }else{
                mOnOutOfMemoryErrorListener.OnOutOfMemoryError(e);
            }
        }

        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // ヘッダアイテムを選択無効にする設定の場合、ヘッダアイテムは選択不可
        return mIsEnableHeadItemDisable && mIsSearchListMode && position >= 0 && position < mGaijiList.size() && ((GaijiListData)mGaijiList.get(position)).isHeadItem() ?
                false : super.isEnabled(position);
    }

    public boolean isSearchListMode() {
        return mIsSearchListMode;
    }

    /**
     * Every row gets an item view built or refreshed, not just the visible ones. New search-list
     * rows are built with simple-create off and the adapter's own context.
     */
    public void loadDetailAll() {
        if(isActive()){
            int count = getCount();

            for (int position=0; position < count; position++) {
                if (mViewMap.containsKey(position)) {
                    ((GaijiListItemView) mViewMap.get(position)).refreshContent();
                }else{
                    if(mIsSearchListMode){
                        GaijiListData listData = (GaijiListData) mGaijiList.get(position);
                        GaijiListItemView listItem = new GaijiListItemView(this, mContext, listData, false);
                        mViewMap.put(position, listItem);
                    }else{
                        GaijiListItemView listItem = new GaijiListItemView(this, mContext,(SearchResultData) mSearchResultDataList.get(position), mIsSimpleCreate);
                        mViewMap.put(position, listItem);
                    }
                }
            }
        }
    }

    /**
     * The SearchListView is released first, so isActive() turns false before the bitmaps are
     * recycled and both row lists are replaced. No change notification is sent.
     */
    public void release() {
        releaseSearchListView();
        releaseAllBitmap();
        mGaijiList = new ArrayList();
        mSearchResultDataList = new ArrayList();
    }

    /**
     * Every bitmap still reachable in either static cache is recycled and the maps are cleared,
     * which affects every adapter instance.
     */
    public void releaseAllBitmap(){
        clearAllView();
        Iterator it;
        SoftReference mBitmap;

        if (mGaijiMapForSearchList != null) {
            it = mGaijiMapForSearchList.keySet().iterator();
            while (it.hasNext()) {
                mBitmap = (SoftReference) mGaijiMapForSearchList.get(it.next());
                if (mBitmap.get() != null) {
                    if(((Bitmap)mBitmap.get()) != null && !((Bitmap)mBitmap.get()).isRecycled()){
                        // Bitmap解放
                        ((Bitmap)mBitmap.get()).recycle();
                    }
                }
            }
            // マップのクリア
            mGaijiMapForSearchList.clear();
        }

        if (mGaijiMapForGaijiImage != null) {
            it = mGaijiMapForGaijiImage.keySet().iterator();
            while (it.hasNext()) {
                mBitmap = (SoftReference) mGaijiMapForGaijiImage.get(it.next());
                if (mBitmap != null) {
                    if(mBitmap.get() != null && !((Bitmap)mBitmap.get()).isRecycled()){
                        // Bitmap解放
                        ((Bitmap)mBitmap.get()).recycle();
                    }
                }
            }
            // マップのクリア
            mGaijiMapForGaijiImage.clear();
        }
    }


    public void reloadDetail(int start, int end) {
        if(isActive()){
            // A negative start is clamped to 0 and end is inclusive; only positions with a cached
            // view are refreshed, and missing ones are skipped.
            start = start > 0 ? start : 0;

            while (start <= end) {
                if (mViewMap.containsKey(start)) {
                    ((GaijiListItemView)mViewMap.get(start)).refreshContent();
                }
                start++;
            }
        }
    }

    public void setFontTypeValue(int typeValue) {
        mTypeValue = typeValue;
    }

    /**
     * The three arrays are read in parallel by index, so flowIDs and blockNos must be at least as
     * long as resultStrings. searchEngineTypeIndex is stored as the row's table number and
     * tableNum as its add id.
     */
    public void setGaijiListData(String[] resultStrings, String fileName,long[] flowIDs, int[] blockNos,int searchEngineTypeIndex, int tableNum) {
        if(resultStrings != null){
            for (int i = 0; i < resultStrings.length; i++) {
                GaijiListData sListData = new GaijiListData();
                sListData.setBlockNo(blockNos[i]);
                sListData.setFileName(fileName);
                sListData.setFlowID(flowIDs[i]);
                sListData.setResultString(resultStrings[i]);
                sListData.setTableNum(searchEngineTypeIndex);
                sListData.setAddId(tableNum);
                mGaijiList.add(sListData);
            }
            notifyDataSetChanged();
        }
    }

    public void setIsDisplayDetail(boolean isDisplayDetail) {
        mIsDisplayDetail = isDisplayDetail;
    }

    public void setIsEnableHeadItemDisable(boolean isEnable) {
        mIsEnableHeadItemDisable = isEnable;
    }

    public void setIsSimpleCreate(boolean flag) {
        mIsSimpleCreate = flag;
    }

    public void setLayoutParamsHeadItem(LayoutParams layout) {
        mLayoutParamsHeadItem = layout;
    }

    public void setLayoutParamsNextIcon(LayoutParams layout) {
        mLayoutParamsNextIcon = layout;
    }

    public void setLayoutParamsNextIconArea(LayoutParams layout) {
        mLayoutParamsNextIconArea = layout;
    }

    public void setLayoutParamsResultItem(LayoutParams layout) {
        mLayoutParamsResultItem = layout;
    }

    public void setNextIconId(int cnt) {
        mNextIconId = cnt;
    }

    public void setViewLayoutParam(LinearLayout.LayoutParams layout) {
        mViewLayout = layout;
    }
}
