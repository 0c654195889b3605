/*
 * Runnable that moves focus to the palet's minButton, asking for both normal focus and focus in
 * touch mode.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

class BasePaletFocusRunnable implements Runnable {

    final BasePalet palet;

    BasePaletFocusRunnable(BasePalet palet) {
        this.palet = palet;
    }

    @Override
    public void run() {
        palet.minButton.requestFocus();
        palet.minButton.requestFocusFromTouch();
    }
}
