package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;

/**
 * 辞書検索結果表示リスナ.
 *
 */
public interface SearchResultListener {

    /**
     * 検索結果を表示.
     *
     * @param keyword 検索文字列
     */
    void showSearchResult(String keyword);

    /**
     * 辞書検索結果状態かを取得する
     *
     * @return true:辞書検索結果状態 false:辞書検索結果状態ではない
     */
    boolean isSearchActive();

    /**
     * 検索結果キー処理(文字選択で使用する）
     *
     * @param event キーイベント
     * @return ture：処理された false：処理されなかった
     */
    boolean dispatchKey(KeyEvent event);

    /**
     * 辞書存在判定.
     *
     * @return ture：存在した False：存在しない
     */
    boolean hasDictionary();
}
