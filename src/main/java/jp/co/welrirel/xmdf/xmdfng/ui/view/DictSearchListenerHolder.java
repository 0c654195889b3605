/*
 * Implemented by views that accept a dictionary search result listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * 辞書検索リスナを受け取るもの.
 *
 *
 */
public interface DictSearchListenerHolder {
    void setDictSearchListener(SearchResultListener listener);
}
