/*
 * Keeps the list and detail state of one bookshelf tab and the display and persistence steps that
 * every tab subclass shares. The host injects the list view, adapter, tab view and content layout
 * through the setters. The query methods then fill searchResults or markerResults, and the show
 * methods hand those arrays to the adapter and scroll the list to position and topOffset.
 * saveState writes the current fields and flattens the page-history stack into preference strings.
 * restoreState and restoreHistory read them back, and restoreHistory rebuilds the stack the caller
 * passes in. Subclasses supply the layer-specific counting, list restoring and tab button.
 */
package jp.co.welrirel.exapps.bookshelfapp.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Stack;

import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfItem;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfAdapter;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfListView;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfUtil;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * タブ状態の基底クラス.
 */
public abstract class AbsTabState {

    /** Empty文字列. */
    public static final String EMPTY_STRING = "";
    /** DETAIL_ROW_1. */
    public static final int DETAIL_ROW_1 = 1;
    /** DETAIL_ROW_2. */
    public static final int DETAIL_ROW_2 = 2;
    /** DETAIL_ROW_3. */
    public static final int DETAIL_ROW_3 = 3;
    /** DETAIL_ROW_4. */
    public static final int DETAIL_ROW_4 = 4;
    /** DETAIL_ROW_5. */
    public static final int DETAIL_ROW_5 = 5;
    /** DETAIL_ROW_6. */
    public static final int DETAIL_ROW_6 = 6;
    /** DETAIL_ROW_7. */
    public static final int DETAIL_ROW_7 = 7;
    /** DETAIL_ROW_8. */
    public static final int DETAIL_ROW_8 = 8;
    /** DETAIL_ROW_9. */
    public static final int DETAIL_ROW_9 = 9;
    /** DETAIL_ROW_10. */
    public static final int DETAIL_ROW_10 = 10;
    /** DETAIL_ROW_11. */
    public static final int DETAIL_ROW_11 = 11;
    /** DETAIL_ROW_12. */
    public static final int DETAIL_ROW_12 = 12;
    /** DETAIL_ROW_13. */
    public static final int DETAIL_ROW_13 = 13;
    /** DETAIL_ROW_14. */
    public static final int DETAIL_ROW_14 = 14;
    /** DETAIL_ROW_15. */
    public static final int DETAIL_ROW_15 = 15;
    /** DETAIL_ROW_16. */
    public static final int DETAIL_ROW_16 = 16;

    /** プレファレンスのプレレイアウトキー. */
    private static final String PRE_LAYOUT_INFO_KEY = "preLayoutInfo";
    /** プレファレンスのプレレイヤーキー. */
    private static final String PRE_LAYER_INFO_KEY = "preLayerInfo";
    /** プレファレンスのプレポジションキー. */
    private static final String PRE_POSITION_INFO_KEY = "prePositonInfo";
    /** プレファレンスのtopオフセットキー. */
    private static final String PRE_TOP_INFO_KEY = "preTopInfo";
    /** プレファレンスのtitleBarTextキー. */
    private static final String PRE_TITLE_BAR_INFO_KEY = "preTitleBarInfo";
    /** プレファレンスのdataConditionキー. */
    private static final String PRE_DATA_CONDITION_INFO_KEY = "preDataConditionInfo";
    /** プレファレンスのEMPTY_KEYキー. */
    private static final String EMPTY_KEY_1 = "";
    /** プレファレンスの検索条件キー. */
    private static final String PRE_SEARCH_CONDITION_KEY = "preSearchCondition";
    /** プレファレンスのseriesFlagキー. */
    private static final String PRE_SERIES_FLAG_KEY = "preSeriesFlag";

    /** Logタグ. */
    private static final String LOG_TAG = "AbsTabState";

    /** プレファレンスのマーカIDキー. */
    public static final String MARKER_ID_KEY = "markerId";
    /** プレファレンスの検索条件キー. */
    public static final String SEARCH_CONDITION_KEY = "searchCondition";
    /** プレファレンスのサーチIDキー. */
    public static final String SEARCH_ID_KEY = "searchId";
    /** プレファレンスのシリーズフラグキー. */
    public static final String SERIES_FLAG_KEY = "seriesFlag";

    /** プレファレンスのEMPTY_KEYキー. */
    private static final String EMPTY_KEY_2 = "";
    /** プレファレンスのEMPTY_KEYキー. */
    private static final String EMPTY_KEY_3 = "";
    /** プレファレンスのEMPTY_KEYキー. */
    public static final String EMPTY_KEY_4 = "";
    /** プレファレンスのEMPTY_KEYキー. */
    public static final String EMPTY_KEY_5 = "";

    /** レイヤーキー. */
    public static final String LAYER_KEY = "layer";
    /** レイアウトキー. */
    public static final String LAYOUT_KEY = "layout";
    /** dataConditionキー. */
    public static final String DATA_CONDITION_KEY = "dataCondition";
    /** poisitionキー. */
    public static final String POSITION_KEY = "position";
    /** topオフセットキー. */
    public static final String TOP_KEY = "top";
    /** titleBarTextキー. */
    public static final String TITLE_BAR_TEXT_KEY = "titleBarText";

    /** デフォルトされている詳細情報. */
    private static final int[] DEFAULT_DETAIL_ROWS = {
            DETAIL_ROW_1,  DETAIL_ROW_2,  DETAIL_ROW_3,  DETAIL_ROW_4,  DETAIL_ROW_5,
            DETAIL_ROW_6,  DETAIL_ROW_7,  DETAIL_ROW_8,  DETAIL_ROW_9, DETAIL_ROW_11,
            DETAIL_ROW_12, DETAIL_ROW_13, DETAIL_ROW_14, DETAIL_ROW_15, DETAIL_ROW_16
    };
    /** シリーズの詳細情報. */
    private static final int[] SERIES_DETAIL_ROWS = {
            DETAIL_ROW_2, DETAIL_ROW_3,
            DETAIL_ROW_7,  DETAIL_ROW_8, DETAIL_ROW_10, DETAIL_ROW_11,
            DETAIL_ROW_12, DETAIL_ROW_13, DETAIL_ROW_14, DETAIL_ROW_15, DETAIL_ROW_16
    };

    /** リストビュー. */
    protected BookshelfListView listView;

    /** アダプタ. */
    protected BookshelfAdapter adapter;

    /** タブビュー. */
    protected BookshelfTabView tabView;

    /** コンテントレイアウト. */
    protected LinearLayout contentLayout;

    /** 選択されたブック情報. */
    public ContentInfo2 bookInfo;

    /** 色々保存する情報. */
    public String extraCondition;
    /** 色々保存する情報. */
    public String extraConditionValue;
    /** 色々保存する情報. */
    public int seriesFlag;
    /** 選択されたレイアウトID. */
    public int layoutId;
    /** タイトルバー. */
    public String titleBarText;
    /** 色々保存する情報. */
    public int reservedInt;
    /** 選択されたレイヤー. */
    public int layer;
    /** リスト上の位置. */
    public int position;
    /** リストの開始位置. */
    public int topOffset;
    /** データ条件. */
    public String dataCondition;
    /** マーカID. */
    public String markerId;
    /** 検索条件. */
    public String searchCondition;
    /** サーチID. */
    public String searchId;

    /** 画面履歴のスタック. */
    public Stack pageStack;

    /** 検索結果. */
    public BookshelfItem[] searchResults = null;
    /** しおりリスト用. */
    public ContentEntry[] markerResults = null;

    /**
     * 詳細行のラベルと値を表示し、値に文字列を設定する.
     * @param labelId ラベルのビューID
     * @param valueId 値のビューID
     * @param text 表示文字列
     */
    private void showRow(int labelId, int valueId, String text) {
        // Only bindDetailRow calls this, and only from showBookDetail after contentLayout has been
        // checked for null, so the layout is assumed present and holding both views.
        LinearLayout layout = contentLayout;
        layout.findViewById(labelId).setVisibility(View.VISIBLE);
        layout.findViewById(valueId).setVisibility(View.VISIBLE);
        // Nothing in this class hides a row again, so a row made visible here stays visible on the
        // same layout after later calls.
        setRowText(layout, valueId, text);
    }

    /**
     * コンテントを表示する内部処理.
     * @param context コンテキスト
     * @param rowId 行ID
     * @param book コンテント情報
     */
    private void bindDetailRow(Context context, int rowId, ContentInfo2 book) {
        // One variable is reused by several cases for the text that is finally shown, so each case
        // sets it before use.
        String rowValue;
        // A fresh formatter is built on every call with a four-digit year, month, day and 24-hour
        // hour and minute; rows 8, 9, 10 and 16 pass it to reformatDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        switch (rowId) {
            case DETAIL_ROW_1:
                // Rows 1 to 5 show the getter's text unchanged and are skipped when that text is
                // null or empty, leaving the row as it was.
                if (book.getSourceName() != null && !EMPTY_STRING.equals(book.getSourceName())) {
                    showRow(ViewIds.ROW_1_LABEL, ViewIds.ROW_1_VALUE, book.getSourceName());
                }
                break;
            case DETAIL_ROW_2:
                if (book.getTitle() != null && !EMPTY_STRING.equals(book.getTitle())) {
                    showRow(ViewIds.ROW_2_LABEL, ViewIds.ROW_2_VALUE, book.getTitle());
                }
                break;
            case DETAIL_ROW_3:
                if (book.getSubtitle() != null && !EMPTY_STRING.equals(book.getSubtitle())) {
                    showRow(ViewIds.ROW_3_LABEL, ViewIds.ROW_3_VALUE, book.getSubtitle());
                }
                break;
            case DETAIL_ROW_4:
                if (book.getAuthor() != null && !EMPTY_STRING.equals(book.getAuthor())) {
                    showRow(ViewIds.ROW_4_LABEL, ViewIds.ROW_4_VALUE, book.getAuthor());
                }
                break;
            case DETAIL_ROW_5:
                if (book.getPrevTitle() != null && !EMPTY_STRING.equals(book.getPrevTitle())) {
                    showRow(ViewIds.ROW_5_LABEL, ViewIds.ROW_5_VALUE, book.getPrevTitle());
                }
                break;
            case DETAIL_ROW_6:
                // Row 6 prefers the next title and falls back to the series name. With next title
                // null and series name "S", the row shows "S"; with both null or empty, nothing is
                // shown.
                rowValue = book.getNextTitle();
                String seriesName = book.getSeriesName();
                boolean showRow = false;
                if (rowValue != null && !EMPTY_STRING.equals(rowValue)) {
                    showRow = true;
                } else if (seriesName != null && !EMPTY_STRING.equals(seriesName)) {
                    rowValue = seriesName;
                    showRow = true;
                }
                if (showRow) {
                    showRow(ViewIds.ROW_6_LABEL, ViewIds.ROW_6_VALUE, rowValue);
                }
                break;
            case DETAIL_ROW_7:
                // The path is only tested for presence; the row shows what mimeToFileType returns
                // for it, not the path itself.
                if (book.getPath() != null && !EMPTY_STRING.equals(book.getPath())) {
                    showRow(ViewIds.ROW_7_LABEL, ViewIds.ROW_7_VALUE,
                            BookAppUtil.mimeToFileType(book.getPath()));
                }
                break;
            case DETAIL_ROW_8:
                if (book.getDisplayNo() != null && !EMPTY_STRING.equals(book.getDisplayNo())) {
                    // The display number is treated as a date string and passed through
                    // reformatDate with the formatter above before being shown.
                    rowValue = BookshelfUtil.reformatDate(sdf, book.getDisplayNo());
                    showRow(ViewIds.ROW_8_LABEL, ViewIds.ROW_8_VALUE, rowValue);
                }
                break;
            case DETAIL_ROW_9:
                // Rows 9 and 10 both show getExtra. DEFAULT_DETAIL_ROWS contains 9 but not 10, and
                // SERIES_DETAIL_ROWS contains 10 but not 9, so a book shows this value in exactly
                // one of the two rows.
                if (book.getExtra() != null && !EMPTY_STRING.equals(book.getExtra())) {
                    rowValue = BookshelfUtil.reformatDate(sdf, book.getExtra());
                    showRow(ViewIds.ROW_9_LABEL, ViewIds.ROW_9_VALUE, rowValue);
                }
                break;
            case DETAIL_ROW_10:
                if (book.getExtra() != null && !EMPTY_STRING.equals(book.getExtra())) {
                    rowValue = BookshelfUtil.reformatDate(sdf, book.getExtra());
                    showRow(ViewIds.ROW_10_LABEL, ViewIds.ROW_10_VALUE, rowValue);
                }
                break;
            case DETAIL_ROW_11:
                // Rows 11 and 12 are always shown, because string concatenation turns the number
                // into its decimal text; a rank of 3 shows as 3.
                showRow(ViewIds.ROW_11_LABEL, ViewIds.ROW_11_VALUE, book.getRank() + EMPTY_STRING);
                break;
            case DETAIL_ROW_12:
                showRow(ViewIds.ROW_12_LABEL, ViewIds.ROW_12_VALUE,
                        book.getSortOrder() + EMPTY_STRING);
                break;
            case DETAIL_ROW_13:
                // The file size goes through Long.valueOf and is then formatted by formatFileSize
                // with the context; this row is always shown.
                rowValue = BookshelfUtil.formatFileSize(
                        context, Long.valueOf(book.getFileSize()).longValue());
                showRow(ViewIds.ROW_13_LABEL, ViewIds.ROW_13_VALUE, rowValue + EMPTY_STRING);
                break;
            case DETAIL_ROW_14:
                // A length of exactly 0 selects the zero-length string resource, and every other
                // value, negatives included, selects the other one.
                rowValue = book.getLength() == 0
                        ? context.getString(ResourceIds.STRING_ZERO_LENGTH)
                        : context.getString(ResourceIds.STRING_NON_ZERO_LENGTH);
                showRow(ViewIds.ROW_14_LABEL, ViewIds.ROW_14_VALUE, rowValue);
                break;
            case DETAIL_ROW_15:
                // Row 15 always shows the message that getEmptyMessage produces for the book's
                // status.
                showRow(ViewIds.ROW_15_LABEL, ViewIds.ROW_15_VALUE,
                        BookshelfUtil.getEmptyMessage(context, book.getStatus()));
                break;
            case DETAIL_ROW_16:
                if (book.getGroupName() != null && !EMPTY_STRING.equals(book.getGroupName())) {
                    // Row 16 treats the group name as a date string and reformats it like rows 8
                    // to 10.
                    rowValue = BookshelfUtil.reformatDate(sdf, book.getGroupName());
                    showRow(ViewIds.ROW_16_LABEL, ViewIds.ROW_16_VALUE, rowValue);
                }
                break;
            // Row ids outside 1 to 16 are ignored without any effect.
            default:
                break;
        }
    }

    /**
     * 指定プレファレンスEditor に指定キー、指定文字列があるときのみ追加する.
     * @param editor プレファレンスエディタ
     * @param key キー
     * @param value 値
     */
    private void putStringIfNotNull(SharedPreferences.Editor editor, String key, String value) {
        // If any argument is null, the put is skipped, so a value already stored under that key is
        // left unchanged.
        if (editor != null && key != null && value != null) {
            editor.putString(key, value);
        }
    }

    /**
     * 指定LinearLayout のリソース viewId に指定 text を設定する.
     * @param layout LinearLayout
     * @param viewId リソース
     * @param text {@link String} 文字列
     */
    private void setRowText(LinearLayout layout, int viewId, String text) {
        ((TextView) layout.findViewById(viewId)).setText(text);
    }

    /**
     * クエリ処理.
     * @param context コンテキスト
     * @param layer レイヤー
     * @param condition コンディション
     * @param refresh リフレッシュ
     * @return 総数
     */
    public abstract int queryCount(Context context, int layer, String condition, boolean refresh);

    /**
     * バンドルの状態を作成.
     * @param layout レイアウト
     * @param layer レイヤー
     * @param position リスト上の位置
     * @param top リストのトップ位置
     * @param titleBarText タイトル
     * @param dataCondition データ条件
     * @param markerId マーカID
     * @param searchCondition 検索条件
     * @param seriesFlag 色々保存する情報
     * @return バンドル
     */
    public Bundle createStateBundle(int layout, int layer, int position, int top,
            String titleBarText, String dataCondition, String markerId, String searchCondition,
            int seriesFlag) {
        // The keys match those that restoreHistory uses for the bundles it pushes and that
        // saveState reads back from each stacked bundle.
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_KEY, position);
        bundle.putInt(TOP_KEY, top);
        bundle.putInt(LAYER_KEY, layer);
        bundle.putInt(LAYOUT_KEY, layout);
        bundle.putString(TITLE_BAR_TEXT_KEY, titleBarText);
        bundle.putString(DATA_CONDITION_KEY, dataCondition);
        bundle.putString(MARKER_ID_KEY, markerId);
        // The search condition is stored under SEARCH_ID_KEY, the same key that restoreHistory and
        // saveState use for this field of a history bundle.
        bundle.putString(SEARCH_ID_KEY, searchCondition);
        bundle.putInt(SERIES_FLAG_KEY, seriesFlag);
        return bundle;
    }

    /**
     * ヘッダをクリア.
     */
    public void clearHeader() {
        // clearHeader assumes contentLayout is set; loadBookDetail calls it only after its own
        // null check.
        LinearLayout layout = contentLayout;
        setRowText(layout, ViewIds.TITLE_TEXT, EMPTY_STRING);
        setRowText(layout, ViewIds.SUBTITLE_TEXT, EMPTY_STRING);
        setRowText(layout, ViewIds.AUTHOR_TEXT, EMPTY_STRING);
        ImageView coverImage = (ImageView) layout.findViewById(ViewIds.COVER_IMAGE);
        // INVISIBLE keeps the cover's space in the layout, and loadBookDetail makes the view
        // visible again when a book is found.
        coverImage.setVisibility(View.INVISIBLE);
    }

    /**
     * 蔵書リスト反映.
     * @param position 位置
     */
    public void showBookList(int position) {
        // Nothing happens unless both the adapter and the list view have been set. searchResults
        // can still be null here if no search has run.
        if (adapter != null) {
            if (listView != null) {
                adapter.setItems(searchResults);
                adapter.refresh();
                listView.setAdapter(adapter);
                // The list jumps to the given position and offsets that row from the top by the
                // stored topOffset, not by a value passed in.
                listView.setSelectionFromTop(position, topOffset);
            }
        }
    }

    /**
     * 指定層の指定位置を復元.
     * @param layer レイヤー
     * @param position 位置
     */
    public abstract void restoreListPosition(int layer, int position);

    /**
     * 状態設定.
     * @param layoutId レイアウトID
     * @param layer レイヤー
     * @param position 位置
     * @param top リストの開始位置
     * @param titleBarText タイトル
     * @param dataCondition データ条件
     * @param markerId マーカID
     * @param searchCondition 検索条件
     * @param extraCondition 色々保存する情報
     * @param extraConditionValue 色々保存する情報
     * @param seriesFlag 色々保存する情報
     */
    public void setState(int layoutId, int layer, int position, int top, String titleBarText,
            String dataCondition, String markerId, String searchCondition, String extraCondition,
            String extraConditionValue, int seriesFlag) {
        // Only these eleven fields are copied; searchId, bookInfo and the result arrays are left
        // as they are.
        this.layoutId = layoutId;
        this.layer = layer;
        this.position = position;
        topOffset = top;
        this.titleBarText = titleBarText;
        this.dataCondition = dataCondition;
        this.markerId = markerId;
        this.searchCondition = searchCondition;
        this.extraCondition = extraCondition;
        this.extraConditionValue = extraConditionValue;
        this.seriesFlag = seriesFlag;
    }

    /**
     * タブボタンを追加.
     * @param context コンテキスト
     * @param listener リスナー
     */
    public abstract void addTabButton(Context context, View.OnClickListener listener);

    /**
     * 蔵書詳細を反映.
     * @param context コンテキスト
     * @param cont コンテント
     */
    public void showBookDetail(Context context, String cont) {
        // The detail rows are filled only when a layout is set and the key resolves to a book;
        // otherwise the views stay untouched.
        if (contentLayout != null) {
            ContentInfo2 book = ContentManager.getByKey(context, cont);
            if (book != null) {
                LinearLayout layout = contentLayout;
                // The detail view is made focusable here, while loadBookDetail makes the same
                // layout non-focusable for the header view.
                layout.setFocusable(true);
                int size = book.getSize();

                int[] details;
                // A size of 4 selects the 11 series rows, and every other value, including 0, 1
                // and 2, selects the 15 default rows.
                switch (size) {
                    case 0:
                    case 1:
                    case 2:
                        details = DEFAULT_DETAIL_ROWS;
                        break;
                    case 4:
                        details = SERIES_DETAIL_ROWS;
                        break;
                    default:
                        details = DEFAULT_DETAIL_ROWS;
                        break;
                }

                // Rows are bound in array order, and each row shows or skips itself as
                // bindDetailRow decides.
                for (int id : details) {
                    bindDetailRow(context, id, book);
                }

                // The cover goes to the detail image view, which is a different view from the
                // header cover that loadBookDetail and clearHeader use.
                Bitmap cover = BookshelfUtil.loadCoverBitmap(context, book.getFilePath(), false);
                ImageView coverImage = (ImageView) layout.findViewById(ViewIds.DETAIL_COVER_IMAGE);
                coverImage.setImageBitmap(cover);
            }
        }
    }

    /**
     * 検索条件にあった検索リストを取得.
     * @param context コンテキスト
     * @param condition コンディション
     * @param cancel キャンセルフラグ
     */
    public void queryBookSearch(Context context, String condition, CancelFlag cancel) {
        LogUtil.debug(LOG_TAG, "querySearchListData condition:", condition);

        // A null condition yields an empty array rather than null, so showBookList sees zero
        // items. toBookItems also never returns null, so after this method searchResults is null
        // only if the search call throws.
        if (condition == null) {
            searchResults = new BookshelfItem[0];
        } else {
            // Clearing the field first means that if the search throws, the previous results are
            // not left behind.
            searchResults = null;
            searchResults = toBookItems(
                    ContentManager.searchContentsByKeyword(context, condition, cancel));
        }

        LogUtil.debug(LOG_TAG, "querySearchListData count:",
                (searchResults != null) ? searchResults.length : "null");
    }

    /**
     * 指定された作品IDのマーカー情報を取得する（キャンセルフラグなし）.
     * @param context コンテキスト
     * @param contentId 作品ID
     * @param requery 再問い合わせ
     */
    public void queryMarkers(Context context, String contentId, boolean requery) {
        // No cancel flag is passed, so this lookup cannot be cancelled through a flag.
        queryMarkerList(context, contentId, requery, null);
    }

    /**
     * 指定された作品IDのマーカー情報を取得する.
     * @param context コンテキスト
     * @param contentId 作品ID
     * @param requery 再問い合わせ
     * @param cancel キャンセルフラグ
     */
    public void queryMarkerList(Context context, String contentId,
            boolean requery, CancelFlag cancel) {
        LogUtil.debug(LOG_TAG, "queryMarkerListData contentsId:", contentId);
        // A null or empty content id yields an empty array whatever requery says.
        if (contentId == null || EMPTY_STRING.equals(contentId)) {
            markerResults = new ContentEntry[0];
        } else {
            // With a valid id and requery false, markerResults keeps whatever an earlier query
            // stored, which may still be null.
            if (requery) {
                // The field is cleared before the lookup so that a failed lookup does not leave
                // the earlier results in place.
                markerResults = null;
                markerResults = BookmarkStore
                        .queryBookmarks(context, contentId, 0, cancel);
            }
        }
        LogUtil.debug(LOG_TAG, "queryMarkerListData count:",
                (markerResults != null) ? markerResults.length : "null");
    }

    /**
     * 状態復元.
     * @param settings プレファレンス
     */
    public void restoreState(SharedPreferences settings) {
        // With no preference object, every field keeps its current value. Otherwise missing keys
        // fall back to layer 1, layout 0, position 0, offset 0 and empty strings.
        if (settings != null) {
            layer = settings.getInt(LAYER_KEY, 1);
            layoutId = settings.getInt(LAYOUT_KEY, 0);
            position = settings.getInt(POSITION_KEY, 0);
            topOffset = settings.getInt(TOP_KEY, 0);
            titleBarText = settings.getString(TITLE_BAR_TEXT_KEY, EMPTY_STRING);
            dataCondition = settings.getString(DATA_CONDITION_KEY, EMPTY_STRING);
            markerId = settings.getString(MARKER_ID_KEY, EMPTY_STRING);
            searchCondition = settings.getString(SEARCH_CONDITION_KEY, EMPTY_STRING);
            searchId = settings.getString(SEARCH_ID_KEY, EMPTY_STRING);
            extraCondition = settings.getString(EMPTY_KEY_4, EMPTY_KEY_5);
            extraConditionValue = settings.getString(EMPTY_KEY_2, EMPTY_KEY_3);
        }
    }

    /**
     * 履歴状態復元.
     * @param settings プレファレンス
     * @param pageStack 画面履歴のスタック
     */
    public void restoreHistory(SharedPreferences settings, Stack pageStack) {
        // Both the preferences and the target stack are required; if either is null, the stack is
        // left untouched.
        if (settings != null && pageStack != null) {
            String preLayout = settings.getString(PRE_LAYOUT_INFO_KEY, EMPTY_STRING);
            String preLayer = settings.getString(PRE_LAYER_INFO_KEY, EMPTY_STRING);
            String prePositon = settings.getString(PRE_POSITION_INFO_KEY, EMPTY_STRING);
            String preTop = settings.getString(PRE_TOP_INFO_KEY, EMPTY_STRING);
            String preTitleBarText = settings.getString(PRE_TITLE_BAR_INFO_KEY, EMPTY_STRING);
            String preDataCondition = settings.getString(PRE_DATA_CONDITION_INFO_KEY, EMPTY_STRING);
            String preMarkerId = settings.getString(EMPTY_KEY_1, EMPTY_STRING);
            String preSearchCondition = settings.getString(PRE_SEARCH_CONDITION_KEY, EMPTY_STRING);
            String preSeriesFlag = settings.getString(PRE_SERIES_FLAG_KEY, EMPTY_STRING);

            if (preLayout != null && preLayer != null && prePositon != null
                    && preTop != null && preTitleBarText != null
                    && preDataCondition != null && preMarkerId != null
                    && preSearchCondition != null) {

                // An empty saved layout string means there is no history, and the method returns
                // before the stack is changed.
                if (preLayout.length() < 1) {
                    return;
                }
                String[] layoutStrArray  = preLayout.split(EMPTY_KEY_2);
                String[] layerStrArray   = preLayer.split(EMPTY_KEY_3);
                String[] positionStrArray = prePositon.split("");
                String[] topOffsetStrArray = preTop.split("");
                String[] titleBarTextStrArray = preTitleBarText.split("");
                String[] dataConditionStrArray = preDataCondition.split("");
                String[] markerIdStrArray = preMarkerId.split("");
                String[] searchConditionStrArray = preSearchCondition.split("");
                String[] seriesFlagStrArray = preSeriesFlag.split("");

                // The method restores only when all nine arrays have the same length. If any
                // length differs, the stack is left as the caller passed it.
                if (layoutStrArray.length == layerStrArray.length
                        && layoutStrArray.length == positionStrArray.length
                        && layoutStrArray.length == topOffsetStrArray.length
                        && layoutStrArray.length == titleBarTextStrArray.length
                        && layoutStrArray.length == dataConditionStrArray.length
                        && layoutStrArray.length == markerIdStrArray.length
                        && layoutStrArray.length == searchConditionStrArray.length
                        && layoutStrArray.length == seriesFlagStrArray.length) {
                    if (layoutStrArray.length < 1) {
                        return;
                    }

                    // The caller's stack is cleared only after every check has passed, just before
                    // it is refilled.
                    pageStack.clear();

                    // The loop starts at length minus 2, so the last array element is never
                    // pushed. Pushing from higher to lower index leaves index 0 on top; saveState
                    // writes the bundle it pops first at the front of each string.
                    for (int i = layoutStrArray.length - 2; i >= 0; i--) {
                        Bundle bundle = new Bundle();
                        // Integer.valueOf throws NumberFormatException for non-numeric text. That
                        // exception is not caught here, so a bad entry aborts the rebuild partway,
                        // with the stack already cleared.
                        bundle.putInt(POSITION_KEY,
                                Integer.valueOf(positionStrArray[i]).intValue());
                        bundle.putInt(TOP_KEY,
                                Integer.valueOf(topOffsetStrArray[i]).intValue());
                        bundle.putInt(LAYER_KEY,
                                Integer.valueOf(layerStrArray[i]).intValue());
                        bundle.putInt(LAYOUT_KEY,
                                Integer.valueOf(layoutStrArray[i]).intValue());
                        bundle.putString(TITLE_BAR_TEXT_KEY, titleBarTextStrArray[i]);
                        bundle.putString(DATA_CONDITION_KEY, dataConditionStrArray[i]);
                        bundle.putString(MARKER_ID_KEY, markerIdStrArray[i]);
                        bundle.putString(SEARCH_ID_KEY, searchConditionStrArray[i]);
                        bundle.putInt(SERIES_FLAG_KEY,
                                Integer.valueOf(seriesFlagStrArray[i]).intValue());

                        pageStack.push(bundle);
                    }
                }
            }
        }

    }

    /**
     * 属性設定.
     * @param contentLayout コンテントレイアウト
     */
    public void setContentLayout(LinearLayout contentLayout) {
        // The list view, adapter, tab view and content layout are set through these setters; the
        // show and query methods do nothing until the views they need are present.
        this.contentLayout = contentLayout;
    }

    /**
     * 属性設定.
     * @param lv リストビュー
     */
    public void setListView(BookshelfListView lv) {
        this.listView = lv;
    }

    /**
     * 属性設定.
     * @param adapter アダプタ
     */
    public void setAdapter(BookshelfAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 属性設定.
     * @param tabView タブビュー
     */
    public void setTabView(BookshelfTabView tabView) {
        this.tabView = tabView;
    }

    /**
     * 検索情報を蔵書情報に変換して返す.
     * @param input コンテント
     * @return 変換後の情報
     */
    protected BookshelfItem[] toBookItems(ContentInfo2[] input) {
        BookshelfItem[] result;

        // The result is never null: a null input gives an empty array, and otherwise there is
        // exactly one item per input element.
        if (input == null) {
            result = new BookshelfItem[0];
        } else {
            result = new BookshelfItem[input.length];

            for (int i = 0; i < input.length; i++) {
                BookshelfItem cont = new BookshelfItem();

                cont.book = input[i];

                // An item starts selected when its book's count is positive. A count of 2 gives
                // true, and 0 or a negative count gives false. Every element of the input must be
                // non-null, because getCount is called on each one.
                if (input[i].getCount() > 0) {
                    cont.selected = true;
                } else {
                    cont.selected = false;
                }

                result[i] = cont;
            }
        }

        return result;
    }

    /**
     * マーカ単体リストを反映.
     * @param position 位置
     */
    public void showMarkerList(int position) {
        // This follows the same steps as showBookList but feeds markerResults, which
        // queryMarkerList fills.
        if (adapter != null) {
            if (listView != null) {
                LogUtil.debug(LOG_TAG, "setMarkerListData position:", position,
                        "topOffset:", topOffset);

                adapter.setItems(markerResults);
                adapter.refresh();
                listView.setAdapter(adapter);
                listView.setSelectionFromTop(position, topOffset);
            }
        }
    }

    /**
     * 検索条件にあった検索リストを取得 （キャンセルフラグなし）.
     * @param context コンテキスト
     * @param condition コンディション
     */
    public void queryBookSearchDefault(Context context, String condition) {
        // This is the same search with no cancel flag.
        queryBookSearch(context, condition, null);
    }

    /**
     * プレファレンスクリヤー.
     * @param settings プレファレンス
     */
    public void clearPreferences(SharedPreferences settings) {
        // Every key in these preferences is removed, the saved tab state and history included;
        // commit writes the change synchronously, and its result is ignored.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.commit();
        }

    }

    /**
     * 保存状態を保持.
     * @param settings プレファレンス
     * @param pageStack 画面履歴のスタック
     */
    public void saveState(SharedPreferences settings, Stack pageStack) {
        // If either argument is null, nothing is written, not even the scalar fields.
        if (settings != null && pageStack != null) {
            SharedPreferences.Editor editor = settings.edit();

            editor.putInt(LAYER_KEY, layer);
            editor.putInt(LAYOUT_KEY, layoutId);
            // Android's editor treats a null string value as a removal, so a null field deletes
            // its key instead of storing text.
            editor.putString(DATA_CONDITION_KEY, dataCondition);
            editor.putString(TITLE_BAR_TEXT_KEY, titleBarText);
            editor.putString(MARKER_ID_KEY, markerId);
            editor.putInt(POSITION_KEY, position);
            editor.putInt(TOP_KEY, topOffset);
            editor.putString(SEARCH_CONDITION_KEY, searchCondition);
            editor.putString(SEARCH_ID_KEY, searchId);
            editor.putString(EMPTY_KEY_4, extraCondition);
            editor.putString(EMPTY_KEY_5, extraConditionValue);
            editor.putInt(SERIES_FLAG_KEY, seriesFlag);

            // There is one buffer per history field, and all nine are filled in the same pop order
            // so that their entries line up.
            StringBuffer sbLayer = new StringBuffer();
            StringBuffer sbLayout = new StringBuffer();
            StringBuffer sbPosition = new StringBuffer();
            StringBuffer sbTop = new StringBuffer();
            StringBuffer sbBarText = new StringBuffer();
            StringBuffer sbCondition = new StringBuffer();
            StringBuffer sbMarker = new StringBuffer();
            StringBuffer sbSearch = new StringBuffer();
            StringBuffer sbSeries = new StringBuffer();

            // Popping empties the caller's pageStack. Afterwards the history exists only in these
            // buffers until restoreHistory rebuilds a stack from the saved strings.
            while (!pageStack.isEmpty()) {
                Bundle bundle = (Bundle) pageStack.pop();

                sbLayer.append(bundle.getInt(LAYER_KEY)).append(EMPTY_KEY_2);
                sbLayout.append(bundle.getInt(LAYOUT_KEY)).append(EMPTY_KEY_3);
                sbPosition.append(bundle.getInt(POSITION_KEY)).append("");
                sbTop.append(bundle.getInt(TOP_KEY)).append("");
                sbBarText.append(bundle.getString(TITLE_BAR_TEXT_KEY)).append("");
                sbCondition.append(bundle.getString(DATA_CONDITION_KEY)).append("");
                sbMarker.append(bundle.getString(MARKER_ID_KEY)).append("");
                sbSearch.append(bundle.getString(SEARCH_ID_KEY)).append("");
                sbSeries.append(bundle.getInt(SERIES_FLAG_KEY)).append("");
            }

            sbLayer.append(EMPTY_KEY_2);
            sbLayout.append(EMPTY_KEY_3);
            sbPosition.append("");
            sbTop.append("");
            sbBarText.append("");
            sbCondition.append("");
            sbMarker.append("");
            sbSearch.append("");
            sbSeries.append("");

            // The layout buffer is saved under the layout key and the layer buffer under the layer
            // key, even though the layer buffer was filled first. toString never returns null, so
            // each of these nine puts is made.
            putStringIfNotNull(editor, PRE_LAYOUT_INFO_KEY, sbLayout.toString());
            putStringIfNotNull(editor, PRE_LAYER_INFO_KEY, sbLayer.toString());
            putStringIfNotNull(editor, PRE_POSITION_INFO_KEY, sbPosition.toString());
            putStringIfNotNull(editor, PRE_TOP_INFO_KEY, sbTop.toString());
            putStringIfNotNull(editor, PRE_TITLE_BAR_INFO_KEY, sbBarText.toString());
            putStringIfNotNull(editor, PRE_DATA_CONDITION_INFO_KEY, sbCondition.toString());
            putStringIfNotNull(editor, EMPTY_KEY_1, sbMarker.toString());
            putStringIfNotNull(editor, PRE_SEARCH_CONDITION_KEY, sbSearch.toString());
            putStringIfNotNull(editor, PRE_SERIES_FLAG_KEY, sbSeries.toString());

            // Nothing reaches storage until this single commit, so an exception earlier in the
            // method leaves the stored preferences unchanged.
            editor.commit();
        }
    }

    /**
     * 指定の蔵書情報を反映.
     * @param context コンテキスト
     * @param cont コンテント
     * @return 結果
     */
    public boolean loadBookDetail(Context context, String cont) {
        boolean result = false;

        // bookInfo is replaced even when contentLayout is null, so later callers see the newly
        // looked-up book, or null.
        bookInfo = null;
        bookInfo = ContentManager.getByKey(context, cont);

        if (contentLayout != null) {
            LinearLayout layout = contentLayout;
            // The header view is made non-focusable here, while showBookDetail sets focusable to
            // true on the same layout.
            layout.setFocusable(false);

            if (bookInfo != null) {
                setRowText(layout, ViewIds.TITLE_TEXT, bookInfo.getTitle());

                int size = bookInfo.getSize();
                // Sizes 0 and 1 show subtitle and author. Size 4 blanks the subtitle and puts the
                // file type from mimeToFileType into the author view. Any other size, such as 2,
                // blanks the subtitle and shows the author.
                if (size == 0 || size == 1) {
                    setRowText(layout, ViewIds.SUBTITLE_TEXT, bookInfo.getSubtitle());
                    setRowText(layout, ViewIds.AUTHOR_TEXT, bookInfo.getAuthor());
                } else {
                    setRowText(layout, ViewIds.SUBTITLE_TEXT, EMPTY_STRING);
                    if (size == 4) {
                        setRowText(layout, ViewIds.AUTHOR_TEXT,
                                BookAppUtil.mimeToFileType(bookInfo.getPath()));
                    } else {
                        setRowText(layout, ViewIds.AUTHOR_TEXT, bookInfo.getAuthor());
                    }
                }

                // The cover is made visible again because clearHeader hides it when a lookup
                // fails.
                Bitmap cover = BookshelfUtil.loadCoverBitmap(context, bookInfo.getFilePath(), false);
                ImageView coverImage = (ImageView) layout.findViewById(ViewIds.COVER_IMAGE);
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setImageBitmap(cover);

                result = true;
            } else {
                // When the key matches no book, the header is blanked and false is returned. False
                // is also returned when no layout is set, even if a book was found.
                clearHeader();

                result = false;
            }
        }

        return result;
    }

    /**
     * クエリ処理（キャンセルフラグ付き）.
     * @param context コンテキスト
     * @param layer レイヤー
     * @param condition コンディション
     * @param refresh リフレッシュ
     * @param cancel キャンセルフラグ
     * @return 総数
     */
    public abstract int queryCountFiltered(Context context, int layer, String condition,
            boolean refresh, CancelFlag cancel);

}
