/*
 * Drives the author tab with two list layers. On layer 1 it lists authors and caches them until a
 * refresh. On layer 2 it lists the books for the author id passed as the condition, reloading them
 * on every call. queryCountFiltered fills authors or authorBooks, and restoreListPosition then
 * hands the matching array to the adapter. A layer-2 restore therefore needs a fresh query before
 * it, because the book array is released after each restore.
 */
package jp.co.welrirel.exapps.bookshelfapp.tab;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.bsfw.cmc.content.Content;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentLoader;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfItem;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * タブ情報Author生成処理を担うクラス.
 */
public class AuthorTabState extends AbsTabState {
    /** 作家リスト表示用レイヤー. */
    public static final int AUTHOR_LAYER = 1;

    /** Logタグ. */
    private static final String LOG_TAG2 = "AuthorTabState";

    /** 作家一覧. */
    public Content[] authors;

    /** 作家の蔵書情報. */
    public BookshelfItem[] authorBooks;

    /**
     * クエリ処理.
     * @param context コンテキスト
     * @param layer レイヤー
     * @param condition コンディション
     * @param refresh リフレッシュフラグ
     * @return 総数
     */
    @Override
    public int queryCount(Context context, int layer, String condition, boolean refresh) {
        // This delegates with no cancel flag, so both query entry points share one code path.
        return queryCountFiltered(context, layer, condition, refresh, null);
    }

    /**
     * クエリ処理.
     * @param context コンテキスト
     * @param layer レイヤー
     * @param condition コンディション
     * @param refresh リフレッシュフラグ
     * @param cancel キャンセルフラグ
     * @return 総数
     */
    @Override
    public int queryCountFiltered(Context context, int layer, String condition,
            boolean refresh, CancelFlag cancel) {
        LogUtil.debug(LOG_TAG2, "Author:layer:", layer, ",condition:", condition);
        int num = 0;
        // Without both an adapter and a list view, nothing is loaded and the count is 0.
        if (adapter != null) {
            if (listView != null) {
                if (layer == AUTHOR_LAYER) {
                    // The author list is fetched on the first call or when refresh is true, and
                    // otherwise the cached array is counted.
                    if (authors == null || refresh) {
                        authors = null;
                        authors = ContentLoader.loadContents(context, cancel);
                        LogUtil.debug(LOG_TAG2, " getAuthorList count:",
                                (authors != null) ? authors.length : "null");
                    }
                    if (authors != null) {
                        num = authors.length;
                    }
                } else {
                    // Layer 2 ignores refresh and reloads every time, using the condition as the
                    // author id for the lookup.
                    if (layer == 2) {
                        authorBooks = null;

                        ContentInfo2[] books = ContentManager.getContentsByAuthorId(
                                context, condition, cancel);

                        LogUtil.debug(LOG_TAG2, " getAuthorBookList count:",
                                (books != null) ? books.length : "null");

                        authorBooks = toBookItems(books);

                        if (authorBooks != null) {
                            num = authorBooks.length;
                        }
                    }
                }
            }
        }

        // Layers other than 1 and 2 load nothing and return 0.
        return num;
    }

    /**
     * 指定層の指定位置を復元.
     * @param layer レイヤー
     * @param position リスト上の位置
     */
    @Override
    public void restoreListPosition(int layer, int position) {
        LogUtil.debug(LOG_TAG2, "position:", position, ",topOffset", topOffset);

        // Unlike the query, this method does not check adapter or listView for null, so both
        // setters must have been called first.
        if (layer == AUTHOR_LAYER) {
            adapter.setItems(authors);
            adapter.refresh();

            // On layer 1 the adapter is attached only when it is neither pending nor reloading;
            // layer 2 checks only dataPending.
            if (!adapter.dataPending && !adapter.reloading) {
                listView.setAdapter(adapter);
            }

        } else if (layer == 2) {
            adapter.setItems(authorBooks);
            adapter.refresh();

            if (!adapter.dataPending) {
                listView.setAdapter(adapter);
            }

            // The books are dropped once they have been handed to the adapter, so a second layer-2
            // restore without a new query passes null items.
            authorBooks = null;
        }

        // The scroll position is applied for every layer, including layers this method otherwise
        // ignores.
        listView.setSelectionFromTop(position, topOffset);
    }

    /**
     * タブボタンを追加.
     * @param context コンテキスト
     * @param listener リスナー
     */
    @Override
    public void addTabButton(Context context, View.OnClickListener listener) {
        // Without a tab view, no button is made; otherwise the button is registered under
        // AUTHOR_LAYER with the given listener.
        if (tabView != null) {
            Button button = new Button(context);
            button.setOnClickListener(listener);
            button.setBackgroundResource(DrawableIds.TAB_AUTHOR);
            button.setText(ResourceIds.authorTabLabel);
            tabView.addTabButton(button, AUTHOR_LAYER);
        }
    }

}
