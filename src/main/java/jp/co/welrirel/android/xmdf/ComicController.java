/*
 * Declares the page view's controls: opening it, and reading its level count and setting its
 * level.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 挿絵頁表示のコントローラ.
 */
public interface ComicController {

    void openPageView();

    int getPageViewLevel();

    void setPageViewLevel(int level);

    int getPageViewLevelNum();
}
