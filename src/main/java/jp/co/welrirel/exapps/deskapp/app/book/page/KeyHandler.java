package jp.co.welrirel.exapps.deskapp.app.book.page;

/**
 * Confirm and dismiss key callbacks of the title grid.
 */
public interface KeyHandler {
    /**
     * Called when the confirm key is pressed.
     */
    void onConfirm();

    /**
     * Called when the dismiss key is pressed.
     */
    void onDismiss();
}
