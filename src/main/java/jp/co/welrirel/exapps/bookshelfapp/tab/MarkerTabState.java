/*
 * Drives the bookmark tab. On layer 1, queryCountFiltered fetches bookmarked books, converts them
 * to list items and caches them in markerItems until a refresh. restoreListPosition always shows
 * that cached array whatever layer it is given, so a query must fill markerItems first. The tab
 * button is registered under MARKER_LAYER.
 */
package jp.co.welrirel.exapps.bookshelfapp.tab;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfItem;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * タブ情報Marker生成処理を担うクラス.
 */
public class MarkerTabState extends AbsTabState {

    /** Logタグ. */
    private static final String LOG_TAG3 = "MarkerTabState";
    /** マーカタブの番号. */
    public static final int MARKER_LAYER = 2;

    /** マーカの蔵書リスト. */
    public BookshelfItem[] markerItems;

    /**
     * クエリ処理.
     * @param context コンテキスト
     * @param layer レイヤー
     * @param condition コンディション
     * @param refresh リフレッシュかどうかのフラグ
     * @return 総数
     */
    @Override
    public int queryCount(Context context, int layer, String condition, boolean refresh) {
        // This delegates with no cancel flag to the filtered query.
        return queryCountFiltered(context, layer, condition, refresh, null);
    }

    /**
     * クエリ処理.
     * @param context コンテキスト
     * @param layer レイヤー
     * @param condition コンディション
     * @param refresh リフレッシュかどうかのフラグ
     * @param cancel キャンセルフラグ
     * @return 総数
     */
    @Override
    public int queryCountFiltered(Context context, int layer, String condition,
            boolean refresh, CancelFlag cancel) {
        LogUtil.debug(LOG_TAG3, "Marker:layer:", layer, ",condition", condition);
        int num = 0;
        if (adapter != null) {
            if (listView != null) {
                // The fetch happens only on layer 1, and only on the first call or when refresh is
                // true. Other layers fetch nothing but still report the size of any cached list.
                if (layer == 1 && (markerItems == null || refresh)) {
                    LogUtil.debug(LOG_TAG3, "getAllBookmarkMarkerList");
                    markerItems = null;

                    ContentInfo2[] bookMark = ContentManager.getBookmarked(
                            context, 1, cancel);

                    LogUtil.debug(LOG_TAG3, "getAllBookmarkMarkerList count:",
                            (bookMark != null) ? bookMark.length : "null");

                    // toBookItems turns a null result into an empty array, so after a fetch
                    // markerItems is never null.
                    markerItems = toBookItems(bookMark);
                }

                if (markerItems != null) {
                    num = markerItems.length;
                }
            }
        }

        // If the adapter or list view is missing, or nothing has been cached yet, the count is 0.
        return num;
    }

    /**
     * 指定層の指定位置を復元.
     * @param layer レイヤー
     * @param position リスト上の位置
     */
    @Override
    public void restoreListPosition(int layer, int position) {
        LogUtil.debug(LOG_TAG3, "position:", position, ",topOffset", topOffset);
        // The layer argument is not used, and adapter and listView are assumed to be set.
        adapter.setItems(markerItems);
        adapter.refresh();
        // The adapter is attached only when it has no pending data; the selection below is applied
        // either way.
        if (!adapter.dataPending) {
            listView.setAdapter(adapter);
        }
        listView.setSelectionFromTop(position, topOffset);
    }

    /**
     * タブボタンを追加.
     * @param context コンテキスト
     * @param listener リスナー
     */
    @Override
    public void addTabButton(Context context, View.OnClickListener listener) {
        // Without a tab view, no button is made; otherwise the button is added under MARKER_LAYER
        // with the given listener.
        if (tabView != null) {
            Button button = new Button(context);
            button.setOnClickListener(listener);
            button.setBackgroundResource(DrawableIds.TAB_MARKER);
            button.setText(ResourceIds.titleMarkerList);
            tabView.addTabButton(button, MARKER_LAYER);
        }
    }

}
