package jp.co.welrirel.exapps.deskapp.app.bookdetail;

/**
 * Called when the book detail view is closed by its back key or its desk button.
 */
public interface OnCloseListener {

    void onClose();
}
