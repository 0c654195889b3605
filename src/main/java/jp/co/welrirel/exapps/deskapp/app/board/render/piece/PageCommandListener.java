/*
 * Declares six callbacks, each given a page position: focus, open, tap, disable, enable and cancel
 * of a page.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

/**
 * Events that ModeEventHandler handles.
 */
public interface PageCommandListener {

    void onPageFocus(int position);

    void onPageOpen(int position);

    void onPageTap(int position);

    void onPageDisable(int position);

    void onPageEnable(int position);

    void onPageCancel(int position);
}
