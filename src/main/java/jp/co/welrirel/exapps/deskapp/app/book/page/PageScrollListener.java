package jp.co.welrirel.exapps.deskapp.app.book.page;

/**
 * Events that ScrollListener handles.
 */
public interface PageScrollListener {

    void animateTo(int slot, int duration);
}
