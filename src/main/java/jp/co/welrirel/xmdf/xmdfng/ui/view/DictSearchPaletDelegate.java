/*
 * Passes palette events on to the search manager's palette event listener, skipping each call when
 * that listener is null.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;

class DictSearchPaletDelegate implements PaletteListener {
    final DictSearchManager searchManager;

    /**
     * コンストラクタ
     *
     * @param searchManager DictSearchManager
     */
    DictSearchPaletDelegate(DictSearchManager searchManager) {
        this.searchManager = searchManager;
    }

    public void endAnyCharSelect() {
        if (searchManager.paletEventListener != null) {
            searchManager.paletEventListener.endAnyCharSelect();
        }
    }

    public void endSearchBodyEvent() {
        if (searchManager.paletEventListener != null) {
            searchManager.paletEventListener.endSearchBodyEvent();
        }
    }

    /**
     * Palette exceptions are dropped when no listener is set.
     */
    public void onPaletException(Exception e) {
        if (searchManager.paletEventListener != null) {
            searchManager.paletEventListener.onPaletException(e);
        }
    }

    public void paletEnd(View sender) {
        if (searchManager.paletEventListener != null) {
            searchManager.paletEventListener.paletEnd(sender);
        }
        // The manager's palette reference is cleared even without a listener, so later back clicks
        // in DictSearchClickListener take the non-palette branch.
        searchManager.palet = null;
    }

    public void showBookMarkIcon() {
        if (searchManager.paletEventListener != null) {
            searchManager.paletEventListener.showBookMarkIcon();
        }
    }
}
