/*
 * Wraps ContentManager calls behind static methods that turn its content arrays into lists and
 * retry failed calls. Reads go through getListByType, which maps a TYPE_ constant to one loader.
 * Each loader calls one ContentManager query and converts the array with toList. On any exception
 * other than SQLiteFullException it tries again, up to MAX_ATTEMPTS times, and returns null if
 * every attempt fails. Updates such as addToFavorite or addToSecret call one ContentManager
 * method, retry only when it returns false, and stop at the first ordinary exception. Every
 * retrying method except isHasBackNumber logs SQLiteFullException and rethrows it; the class keeps
 * no state beyond its constants.
 */
package jp.co.welrirel.exapps.deskapp.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 
 * データ管理のクラス
 * 
 */
public class DataSource {

    /** type：最新・未読  */
    protected static final int TYPE_NEW_UNREAD = 0;

    /** type：いま読むならこれ */
    protected static final int TYPE_RECOMMEND = 1;

    /** type：最近見たページ */
    protected static final int TYPE_RECENTLY = 2;

    /** type：お気に入り */
    protected static final int TYPE_FAVORITE = 3;

    /** type：購読紙 */
    protected static final int TYPE_SUBSCRIPTION = 4;

    /** type：購読紙表示状態 */
    protected static final int TYPE_SUBSCRIPTION_OPEN = 5;

    /** type：外部取り込みデータ */
    protected static final int TYPE_EXTRA = 6;

    // ********************************************************************************
    // * 共通定数
    // ********************************************************************************

    /** デバッグ用;TAG */
    private static final String TAG = "DataSource";

    /** クエリ実行時の許容試行数 */
    private static final int MAX_ATTEMPTS = 2;

    // ********************************************************************************
    // * ゲッター
    // ********************************************************************************

    /**
     * 最新・未読リストを取得する。
     * @param pContext
     * @return リスト
     */
    private static List getNewUnreadList(Context pContext) {
        // Same result as the loader called with a null cancel flag, so the getHistory query gets
        // no CancelFlag passed to it.
        return loadNewUnreadList(pContext, null);
    }


    /**
     * Listを取得する．
     * @param pActivity
     * @param pType 種類
     *
     * @return Listデータ
     */
    protected static List getListByType(Context pActivity, int pType) {
        // Delegates to the four-argument form with no content and no cancel flag. Under
        // TYPE_SUBSCRIPTION_OPEN this means getRelatedContents is handed a null item.
        return getListByType(pActivity, pType, null, null);
    }


    /**
     * Listを取得する．
     * @param pActivity
     * @param pType 種類
     * @param pCancel キャンセルフラグ
     *
     * @return Listデータ
     */
    protected static List getListByType(Context pActivity, int pType,
            CancelFlag pCancel) {
        // Passes the cancel flag through but no content item, so this fits the types whose loaders
        // ignore pContent.
        return getListByType(pActivity, pType, null, pCancel);
    }

    /**
     * Listを取得する．
     * @param pActivity
     * @param pType 種類
     * @param pContent 表示対象のデータ
     *
     * @return Listデータ
     */
    protected static List getListByType(Context pActivity, int pType,
            ContentInfo2 pContent) {
        // For callers with an item whose related contents they want but no cancel flag; pContent
        // is read only in the TYPE_SUBSCRIPTION_OPEN case.
        return getListByType(pActivity, pType, pContent, null);
    }

    /**
     * Listを取得する．
     * @param pActivity
     * @param pType 種類
     * @param pContent 表示対象のデータ
     * @param pCancel キャンセルフラグ
     * @return Listデータ
     */
    protected static List getListByType(Context pActivity, int pType,
            ContentInfo2 pContent, CancelFlag pCancel) {
        // Null stays the result for any type the switch does not list, such as TYPE_EXTRA, and
        // also when the chosen loader fails on every attempt. Callers must therefore treat null
        // separately from an empty list.
        List list = null;
        // Each case passes the cancel flag on unchanged, and only TYPE_SUBSCRIPTION_OPEN also uses
        // pContent. For example, getListByType(ctx, TYPE_FAVORITE) reaches loadFavoriteList(ctx,
        // null).
        switch (pType) {
            case TYPE_RECOMMEND: {
                list = loadRecommendList(pActivity, pCancel);
            } break;
            case TYPE_NEW_UNREAD: {
                list = loadNewUnreadList(pActivity, pCancel);
            } break;
            case TYPE_SUBSCRIPTION: {
                list = loadSubscriptList(pActivity, pCancel);
            } break;
            case TYPE_RECENTLY: {
                list = loadRecentlyList(pActivity, pCancel);
            } break;
            case TYPE_FAVORITE: {
                list = loadFavoriteList(pActivity, pCancel);
            } break;
            case TYPE_SUBSCRIPTION_OPEN: {
                list = loadSubscriptListOpen(pActivity, pContent, pCancel);
            } break;
        }
        return list;
    }

    /**
     * 「最新・未読」リストを取得して、結果を返す。
     * データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS}の回数分だけ取得を試行する。
     * その後も失敗した場合 nullを返す。
     * 
     * @param pAct
     * @return	[SUCCESS] 「I.最新・未読」のリスト
     * 			[FAILED]  null
     */
    private static List loadNewUnreadList(Context pAct, CancelFlag pCancel) {
        LogUtil.debug(TAG, "getNewUnreadList start!");

        // Stays null unless an attempt gets through both the fetch and toList. A fetch that
        // returns a null array still becomes an empty list, so a null here means every attempt
        // threw.
        List map = null;

        boolean isSuccess = false;
        // 取得の試行
        for (int i = 0; !isSuccess && i < MAX_ATTEMPTS; i++) {
            // With MAX_ATTEMPTS at 2, a throw on the first getHistory call leads to a second call
            // at i = 1. If that one succeeds, isSuccess ends the loop with its list; a second
            // throw leaves map null.
            try {
                // Listデータを取得する。
                ContentInfo2[] tempdata = ContentManager.getHistory(pAct,
                        0, pCancel);

                // 取得したデータをListに変換する。
                map = toList(tempdata);
                // Set only after toList, so an exception before this point leaves the flag false
                // and lets the loop try again.
                isSuccess = true;
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to get new unreadList : ", e);
                // A full database is not retried: it is logged and sent to the caller at once,
                // skipping any remaining attempt and the end log.
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to get new unreadList : ", e);
                // Any other exception is swallowed after logging, and the loop condition decides
                // whether another attempt remains.
                isSuccess = false;
            }
        }

        LogUtil.debug(TAG, "getNewUnreadList end!");

        return map;
    }

    /**
     * 「購読紙」開く リストを取得して、結果を返す。
     * データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS}の回数分だけ取得を試行する。
     * その後も失敗した場合 nullを返す。
     * 
     * 
     * @param pAct
     * @return	[SUCCESS] 「V.購読紙」開く取得したリスト
     * 			[FAILED]  null
     */
    private static List loadSubscriptListOpen(Context pAct,
            ContentInfo2 pGetContent, CancelFlag pCancel) {
        LogUtil.debug(TAG, "getSubscriptListOpen start!");

        List map = null;

        boolean isSuccess = false;
        // 取得の試行
        for (int i = 0; !isSuccess && i < MAX_ATTEMPTS; i++) {
            // Same retry scheme as loadNewUnreadList, but the query is getRelatedContents for
            // pGetContent, so the list depends on that one item.
            try {
                // 取得の試行
                ContentInfo2[] tempdata = ContentManager.getRelatedContents(
                        pAct, pGetContent, 0,
                        pCancel);

                // 取得したデータをListに変換する。
                map = toList(tempdata);
                isSuccess = true;
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to get SubscriptList : ", e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to get SubscriptList : ", e);
                isSuccess = false;
            }
        }
        LogUtil.debug(TAG, "getSubscriptListOpen end!");
        return map;
    }

    /**
     * 「購読紙」開く リストを取得して、結果を返す。
     * データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS}の回数分だけ取得を試行する。
     * その後も失敗した場合 nullを返す。
     * 
     * 
     * @param pAct
     * @return	[SUCCESS] 「V.購読紙」開く取得したリスト
     * 			[FAILED]  null
     */
    public static List getSubscriptListOpen(Context pAct, ContentInfo2 pItem,
            CancelFlag pCancel, boolean isCheckBookMark) {
        LogUtil.debug(TAG, "getSubscriptListOpen start!");

        List map = null;

        boolean isSuccess = false;
        // 取得の試行
        for (int i = 0; !isSuccess && i < MAX_ATTEMPTS; i++) {
            // pItem is read inside the try, so a null pItem raises a NullPointerException that the
            // generic catch takes. Both attempts then fail the same way and the method returns
            // null rather than throwing.
            try {
                // 取得の試行
                ContentInfo2[] tempdata;
                // isCheckBookMark picks the query: true uses getContentsOfSeries and false uses
                // getContentsByDate, and both are keyed by the item's body text.
                if (isCheckBookMark) {
                    tempdata = ContentManager.getContentsOfSeries(pAct,
                            pItem.getBodyText(), pCancel);
                } else {
                    tempdata = ContentManager.getContentsByDate(pAct,
                            pItem.getBodyText(), pCancel);
                }
                // 取得したデータをListに変換する。
                map = toList(tempdata);

                // Reached only when the chosen query and toList both returned, so one success ends
                // the loop without a second query.
                isSuccess = true;
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to get SubscriptList : ", e);
                // As in the other loaders, a full database is thrown on at once and not retried.
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to get SubscriptList : ", e);
                isSuccess = false;
            }
        }
        LogUtil.debug(TAG, "getSubscriptListOpen end!");
        return map;
    }

    /**
     * 取得したデータをListに変換して、結果を返す。
     * @param pData
     * @return [SUCCESS] 変換したリスト
     *         [FAILED] 空のリスト
     */
    private static List toList(ContentInfo2[] pData) {
        // Never returns null: a null array gives an empty list, which lets callers tell an empty
        // result from the loaders' null failure value.
        List lRet = null;
        if (pData == null) {
            lRet = new ArrayList();
        } else {
            int length = pData.length;
            // Capacity matches the array length. An array of three entries gives a list of the
            // same three references in array order, null entries included, since ArrayList accepts
            // null.
            lRet = new ArrayList(length);
            for (int i = 0; i < length; i++) {
                try {
                    lRet.add(pData[i]);
                }
                catch (Exception e) {
                    LogUtil.error(TAG,"IndexOutOfBoundsException  : ", e);
                }
            }
        }
        return lRet;
    }

    /**
     * 内部ストレージから新聞を削除する
     *
     * @param actContext
     * @param pContentId
     * @return result
     * [true] 成功
     * [false] 失敗
     */
    public static boolean deleteContents(Context actContext, String pContentId) {
        LogUtil.debug(TAG, "deleteContents start!");

        // Unlike the loaders, this loop goes on only while the call returns false. A false first
        // result leads to one more registerBackup call for the same id, while an ordinary
        // exception breaks out at once with false.
        boolean result = false;
        // 取得の試行（例外発生時は中断する）
        for (int i = 0; !result && i < MAX_ATTEMPTS; i++) {
            try {
                // pContentId is passed unchanged, and the boolean from registerBackup is the
                // method's result.
                result = ContentManager.registerBackup(actContext, pContentId);
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to delete Contents : ", e);
                // A full database propagates to the caller, so the end log and the false return
                // are skipped.
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to delete Contents : ", e);
                result = false;
                // break ends the retries, so an exception costs one attempt only, whereas a false
                // return is tried once more.
                break;
            }
        }

        LogUtil.debug(TAG, "deleteContents end!");
        return result;
    }

    /**
     * お勧め記事削除
     *
     * @param pAct
     * @param pEntry
     * @return 成功した場合 true
     */
    protected static boolean removeRecommendEntry(Context pAct,
            ContentInfo2 pEntry) {
        LogUtil.debug(TAG, "removeRecommendEntry start!");

        boolean result = false;
        // 追加の試行
        for (int i = 0; !result && i < MAX_ATTEMPTS; i++) {
            try {
                // Calls backupContent for the entry, following the deleteContents pattern: retry
                // once on false, stop on an ordinary exception, rethrow SQLiteFullException.
                result = ContentManager.backupContent(pAct, pEntry);
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to remove RecommendEntry : ",
                        e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to remove RecommendEntry : ",
                        e);
                result = false;
                break;
            }
        }

        LogUtil.debug(TAG, "removeRecommendEntry end!");
        return result;
    }

    /**
     * お気に入りの表示順更新
     *
     * @param pAct
     * @param pEntry
     * @return 成功した場合 true
     */
    protected static boolean changeFavoriteOrder(Context pAct,
            ContentInfo2 pEntry, ContentInfo2 targetItem) {

        LogUtil.debug(TAG, "changeFavoriteOrder start!");

        boolean result = false;
        // 追加の試行
        for (int i = 0; !result && i < MAX_ATTEMPTS; i++) {
            try {
                // targetItem is not in the Javadoc; it is passed to moveItem as the argument after
                // pEntry, and a false result leads to one more identical call.
                result = ContentManager.moveItem(pAct, pEntry, targetItem);
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to change favorite order: ",
                        e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to change favorite order: ",
                        e);
                result = false;
                break;
            }
        }

        LogUtil.debug(TAG, "changeFavoriteOrder end!");
        return result;
    }

    /**
     * 「いま読むならこれ」のリストを取得して結果を返す。
     * データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS}の回数分だけ取得を試行する。
     * その後も失敗した場合 nullを返す。
     * @param pAct
     * @return [SUCCESS] 「II.いま読むならこれ」のリスト
     *         [FAILED] null
     */
    private static List getRecommendList(Context pAct) {
        // Same as the loader with no cancel flag passed to getOrderedContents.
        return loadRecommendList(pAct, null);
    }

    /**
     * 「いま読むならこれ」のリストを取得して結果を返す。
     * データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS}の回数分だけ取得を試行する。
     * その後も失敗した場合 nullを返す。
     * @param pAct
     * @return [SUCCESS] 「II.いま読むならこれ」のリスト
     *         [FAILED] null
     */
    private static List loadRecommendList(Context pAct, CancelFlag pCancel) {
        LogUtil.debug(TAG, "getRecommendList start!");

        List map = null;
        boolean isSuccess = false;

        // 取得の試行
        for (int i = 0; !isSuccess && i < MAX_ATTEMPTS; i++) {
            // Fetches with getOrderedContents and keeps that order in the list, because toList
            // copies the array index by index.
            try {
                // getOrderedContents()で、「いま読むならこれ」の優先順位を取得する。
                ContentInfo2[] tempdata = ContentManager.getOrderedContents(
                        pAct, 0, pCancel);

                // Listに変換して返す。
                map = toList(tempdata);
                isSuccess = true;
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to get recommendList : ", e);
                // Rethrown at once; a second attempt is made only after some other exception.
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to get recommendList : ", e);
                isSuccess = false;
            }
        }

        LogUtil.debug(TAG, "getRecommendList end!");

        return map;
    }

    /**
     * お気に入り追加
     *
     * @param pAct
     * @param pEntry
     * @return 成功した場合 true
     */
    protected static boolean addToFavorite(Context pAct, ContentInfo2 pEntry) {

        LogUtil.debug(TAG, "addToFavorite start!");

        boolean result = false;
        // 追加の試行
        for (int i = 0; !result && i < MAX_ATTEMPTS; i++) {
            try {
                // Calls resetItem for the entry. With two attempts, a false first result is
                // retried once and a second false is returned as is.
                result = ContentManager.resetItem(pAct, pEntry);
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to add item to favorite : ",
                        e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to add item to favorite : ",
                        e);
                result = false;
                // An ordinary exception ends the loop after one call and the method returns false.
                break;
            }
        }

        LogUtil.debug(TAG, "addToFavorite end!");
        return result;
    }

    /**
     * 「最近見たページ」のリストを取得して、結果を返す。
     * データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS}の回数分だけ取得を試行する。
     * その後も失敗した場合 nullを返す。
     * @param pAct
     * @return [SUCCESS] 「III.最近見たページ」のリスト
     *         [FAILED] null
     */
    private static List getRecentlyList(Context pAct) {
        // Same as the loader with no cancel flag passed to getRatedContents.
        return loadRecentlyList(pAct, null);
    }

    /**
     * 「最近見たページ」のリストを取得して、結果を返す。
     * データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS}の回数分だけ取得を試行する。
     * その後も失敗した場合 nullを返す。
     * @param pAct
     * @return [SUCCESS] 「III.最近見たページ」のリスト
     *         [FAILED] null
     */
    private static List loadRecentlyList(Context pAct, CancelFlag pCancel) {
        LogUtil.debug(TAG, "getRecentlyList start!");
        List map = null;

        boolean isSuccess = false;
        // 取得の試行
        for (int i = 0; !isSuccess && i < MAX_ATTEMPTS; i++) {
            // Uses getRatedContents, and its array order is kept in the returned list.
            try {
                // getRatedContents()で「最近見たページ」の優先順位を取得する。
                ContentInfo2[] tempdata = ContentManager.getRatedContents(pAct,
                        0, pCancel);

                // Listに変換して返す。
                map = toList(tempdata);
                isSuccess = true;
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to get recentlyList : ", e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to get recentlyList : ", e);
                isSuccess = false;
            }
        }

        LogUtil.debug(TAG, "getRecentlyList end!");

        return map;
    }

    /**
     * お気に入り削除
     *
     * @param pAct
     * @param pEntry
     * @return 成功した場合 true
     */
    protected static boolean removeFromFavorite(Context pAct,
            ContentInfo2 pEntry) {

        LogUtil.debug(TAG, "removeFromFavorite start!");

        boolean result = false;
        // お気に入りから削除の試行
        for (int i = 0; !result && i < MAX_ATTEMPTS; i++) {
            try {
                // Calls deleteRegistration for the entry; it retries only on a false result, never
                // after an exception.
                result = ContentManager.deleteRegistration(pAct, pEntry);
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG,
                        "failed to remove from favorite : ", e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG,
                        "failed to remove from favorite : ", e);
                result = false;
                break;
            }
        }

        LogUtil.debug(TAG, "removeFromFavorite end!");
        return result;
    }

    /**
     * 「お気に入り」のリストを取得して、結果を返す。データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS}
     * の回数分だけ取得を試行し、その後も失敗した場合 nullを返す。
     *
     * @param pAct
     * @return [SUCCESS] 「IV.お気に入り」のリスト
     * [FAILED] null
     */
    private static List getFavoriteList(Context pAct) {
        // Same as the loader with no cancel flag passed to getContentsWithBookmarks.
        return loadFavoriteList(pAct, null);
    }

    /**
     * 「お気に入り」のリストを取得して、結果を返す。データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS}
     * の回数分だけ取得を試行し、その後も失敗した場合 nullを返す。
     *
     * @param pAct
     * @return [SUCCESS] 「IV.お気に入り」のリスト
     * [FAILED] null
     */
    private static List loadFavoriteList(Context pAct, CancelFlag pCancel) {
        LogUtil.debug(TAG, "getFavoriteList start!");

        List map = null;

        // お気に入りの項目を取得する。
        boolean isSuccess = false;
        // 取得の試行
        for (int i = 0; !isSuccess && i < MAX_ATTEMPTS; i++) {
            try {
                // Same retry scheme as the other loaders, here with getContentsWithBookmarks as
                // the query.
                ContentInfo2[] tempdata = ContentManager
                        .getContentsWithBookmarks(pAct,
                                0, pCancel);

                // Listで取得した項目を返す。
                map = toList(tempdata);
                isSuccess = true;
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to getfavoriteList : ", e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to get favoriteList : ", e);
                isSuccess = false;
            }
        }

        LogUtil.debug(TAG, "getFavoriteList end!");

        return map;
    }

    /**
     * 最新・未読へ
     *
     * 指定された最新・未読を削除する
     *
     * @param pAct アプリ
     * @param pEntry 削除する記事情報
     * @return 成功した場合 true
     */
    protected static boolean moveToNewUnread(Context pAct, ContentInfo2 pEntry) {

        LogUtil.debug(TAG, "moveToNewUnread start!");

        boolean result = false;
        // 記事の編集の試行
        for (int i = 0; !result && i < MAX_ATTEMPTS; i++) {
            try {
                // Calls deleteItem for the entry; a false first result is retried once and an
                // exception ends the loop with false.
                result = ContentManager.deleteItem(pAct, pEntry);
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to move item to NewUnread: ",
                        e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to move item to NewUnread: ",
                        e);
                result = false;
                break;
            }
        }

        LogUtil.debug(TAG, "moveToNewUnread end!");
        return result;
    }

    /**
     * 「購読紙」リストの取得をして、結果を返す。
     * データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS} 回の取得を試行し、
     * その後も失敗した場合 nullを返す。
     *
     * @return [SUCCESS] 取得したリスト
     *         [FAILED] null
     */
    private static List getSubscriptList(Context pAct) {
        // Same as the loader with no cancel flag passed to getByMode.
        return loadSubscriptList(pAct, null);
    }

    /**
     * 「購読紙」リストの取得をして、結果を返す。
     * データ取得時にエラーが発生した場合、{@link #MAX_ATTEMPTS} 回の取得を試行し、
     * その後も失敗した場合 nullを返す。
     *
     * @return [SUCCESS] 取得したリスト
     *         [FAILED] null
     */
    private static List loadSubscriptList(Context pAct, CancelFlag pCancel) {
        LogUtil.debug(TAG, "getSubscriptList start!");

        List map = null;

        // 取得の試行
        boolean isSuccess = false;
        // Same retry loop as the other loaders, with getByMode as the query. The loop stops at the
        // first attempt whose fetch and conversion both return.
        for (int i = 0; !isSuccess && i < MAX_ATTEMPTS; i++) {

            // 購読紙のデータをListに変換して返す。
            try {

                // 取得の試行
                ContentInfo2[] tempdata = ContentManager.getByMode(pAct,
                        0, pCancel);

                // 取得したデータをListに変換する。
                map = toList(tempdata);
                isSuccess = true;
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to get SubscriptList : ", e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to get SubscriptList : ", e);
                isSuccess = false;
            }
        }
        LogUtil.debug(TAG, "getSubscriptList end!");

        return map;
    }

    /**
     * 指定した記事に購読紙のバックナンバーが存在するかチェック
     *
     * @param pAct
     *            アプリ
     * @param pContentInfo
     *            記事情報
     * @return 存在する場合 true
     */
    public static boolean isHasBackNumber(Context pAct,
            ContentInfo2 pContentInfo) {
        // pContentInfo is dereferenced here, outside the try, so a null argument throws to the
        // caller instead of yielding false.
        LogUtil.debug(TAG, "isHasBackNumber start!",
                pContentInfo.getContentId());

        boolean result = false;

        // The try wraps the whole loop, so the first exception of any kind, SQLiteFullException
        // included, ends all attempts and the method returns false. Exceptions are never retried
        // here.
        try {
            // 指定した記事に購読紙のバックナンバーが存在するかチェック（終了中なら試行しない）
            for (int i = 0; !result && i < MAX_ATTEMPTS
                    && !SdCardStateMonitor.isUnmounting(); i++) {
                // SdCardStateMonitor.isUnmounting() is checked before each attempt. If it reports
                // unmounting before the first one, hasRelatedItems is never called and the result
                // stays false; a false result is otherwise retried once.
                result = ContentManager.hasRelatedItems(pAct, pContentInfo);
            }
        }
        catch (Exception e) {
            LogUtil.error(TAG,
                    "failed to check whether has backnumber: ", e);
            result = false;
        }
        LogUtil.debug(TAG, "isHasBackNumber end!");

        return result;
    }

    /**
     * 内密へ
     *
     * 指定された記事を内密にする
     *
     * @param pAct アプリ
     * @param pEntry 内密にする記事情報
     * @return 成功した場合 true
     */
    protected static boolean addToSecret(Context pAct, ContentInfo2 pEntry) {

        LogUtil.debug(TAG, "addToSecret start!");

        boolean result = false;
        // 記事の編集の試行
        for (int i = 0; !result && i < MAX_ATTEMPTS; i++) {
            try {
                // Calls markInvalid for the entry under the usual update rule: retry once on
                // false, stop on an ordinary exception.
                result = ContentManager.markInvalid(pAct, pEntry);
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG, "failed to add item to Secret : ", e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG, "failed to add item to Secret : ", e);
                result = false;
                break;
            }
        }

        LogUtil.debug(TAG, "addToSecret end!");
        return result;
    }

    /**
     * 内密解除
     *
     * 指定された記事の内密を解除する
     *
     * @param pAct アプリ
     * @param pEntry 内密を解除する記事情報
     * @return 成功した場合 true
     */
    protected static boolean removeFromSecret(Context pAct,
            ContentInfo2 pEntry) {

        LogUtil.debug(TAG, "removeFromSecret start!");

        boolean result = false;
        // 記事の編集の試行
        for (int i = 0; !result && i < MAX_ATTEMPTS; i++) {
            try {
                // Calls clearState for the entry under the same update rule as addToSecret. A full
                // database still propagates to the caller.
                result = ContentManager.clearState(pAct, pEntry);
            }
            catch (SQLiteFullException e) {
                LogUtil.error(TAG,
                        "failed to remove from Secret : ", e);
                throw e;
            }
            catch (Exception e) {
                LogUtil.error(TAG,
                        "failed to remove from Secret : ", e);
                result = false;
                break;
            }
        }

        LogUtil.debug(TAG, "removeFromSecret end!");
        return result;
    }

    /**
     * 「購読紙」開く リストを取得して、結果を返す。
     *
     * @param pAct
     * @param pItem 表示対象のデータ
     * @return 取得したリスト
     */
    private static List getOpenSubscriptList(Context pAct, ContentInfo2 pItem) {
        // Reaches the same getRelatedContents loader as TYPE_SUBSCRIPTION_OPEN in getListByType,
        // without a cancel flag.
        return loadSubscriptListOpen(pAct, pItem, null);
    }
}
