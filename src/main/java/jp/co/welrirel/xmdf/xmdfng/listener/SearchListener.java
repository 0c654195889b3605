/*
 * Search callbacks for the start, the keyword and each result with its position, path and count;
 * the detail form adds isAdd and isMore flags.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * 検索のコールバックとして登録します。
 */

public interface SearchListener {
	void onSearchStart();
	void onSearchKeyword(String keyword);
	void onSearchResult(String keyword,int line ,int offset,int head,int tail,String path,int count);
	void onSearchResultDetail(String keyword,int line ,int offset,int head,int tail,String path,int count,boolean isAdd,boolean isMore);
}
