/*
 * Supplies shortcut icons for the character-select view and acts on the chosen one.
 * onShortcutSelected sends pairs of id and handle image through the sender according to
 * selectMode, and onShortcutKey maps each id back to an action on the view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.menu.ShortcutIconListener;
import jp.co.welrirel.xmdf.xmdfng.menu.ShortcutPositionSender;

class MenuCallbackImpl implements ShortcutIconListener {
    private final XmdfCharSelectView view;

    MenuCallbackImpl(final XmdfCharSelectView view) {
        this.view = view;
    }

    public void onShortcutSelected(final ShortcutPositionSender sender) {
        // Mode 1 offers id 0 and mode 3 offers id 1. Mode 4 offers ids 3 and 4, plus id 2 first
        // when the content is neither a special format nor a text file. Any other mode offers
        // nothing.
        if (this.view.selectMode == 1) {
            sender.dispatchPosition(0, XmdfCharSelectView.HANDLE_IMAGE_NORMAL);
        } else if (this.view.selectMode == 3) {
            sender.dispatchPosition(1, XmdfCharSelectView.HANDLE_IMAGE_DEFAULT);
        } else if (this.view.selectMode == 4) {
            if (!this.view.isSpecialFormat() && !this.view.isTextFile()) {
                sender.dispatchPosition(2, XmdfCharSelectView.HANDLE_IMAGE_FOCUSED);
            }
            sender.dispatchPosition(3, XmdfCharSelectView.HANDLE_IMAGE_SELECTED);
            sender.dispatchPosition(4, XmdfCharSelectView.HANDLE_IMAGE_PRESSED);
        }
    }

    public boolean onShortcutKey(final int id) {
        // Ids 0 and 1 close with the current selectMode, id 2 closes with mode 1, id 3 closes with
        // mode 3, and id 4 sets the current search string again. Unknown ids do nothing, yet every
        // id returns true as handled.
        if (id == 0) {
            this.view.closeWithMode(this.view.selectMode);
        } else if (id == 1) {
            this.view.closeWithMode(this.view.selectMode);
        } else if (id == 2) {
            this.view.closeWithMode((byte) 1);
        } else if (id == 3) {
            this.view.closeWithMode((byte) 3);
        } else if (id == 4) {
            this.view.setSearchString(this.view.searchString);
        }
        return true;
    }
}
