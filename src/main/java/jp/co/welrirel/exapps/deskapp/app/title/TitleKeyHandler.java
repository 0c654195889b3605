/*
 * Maps confirm and dismiss keys onto the main panel according to its current state. Confirm in
 * state 4 starts a flip; in state 6 it resets the flip, ends the gesture and re-enables rendering.
 * Dismiss in state 4 resets the flip, updates pages and resets gesture state. All other states are
 * ignored.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

import jp.co.welrirel.exapps.deskapp.app.book.page.KeyHandler;

class TitleKeyHandler implements KeyHandler {
    final BrowserTab owner;

    TitleKeyHandler(BrowserTab tab) {
        owner = tab;
    }

    @Override
    public void onConfirm() {
        switch (owner.mainPanel.getState()) {
            case 4:
                owner.mainPanel.startFlip();
                break;

            case 6:
                owner.mainPanel.resetFlip();
                owner.mainPanel.endGesture();
                owner.mainPanel.enableRendering();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        switch (owner.mainPanel.getState()) {
            case 4:
                owner.mainPanel.resetFlip();
                owner.mainPanel.updatePages();
                owner.mainPanel.resetGestureState();
                break;

            default:
                break;
        }
    }
}
