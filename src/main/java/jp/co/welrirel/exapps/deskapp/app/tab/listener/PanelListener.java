/*
 * Mirrors a progress animation onto the owner. Each fraction is applied as the scale of every page
 * in owner.pages, and visibility changes set the owner's visibility to match. The unchecked cast
 * assumes owner.pages holds only BasicSprite objects.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import java.util.List;

import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.exapps.deskapp.drawing.ProgressListener;

class PanelListener implements ProgressListener {

    final TabSprite owner;

    PanelListener(TabSprite owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(float fraction) {
        for (BasicSprite page : (List<BasicSprite>) owner.pages) {
            page.setScale(fraction, false);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            owner.setVisible(true);
        }
        else {
            owner.setVisible(false);
        }
    }
}
