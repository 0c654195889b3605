/*
 * Runnable that continues the effect's animation at clampPosition(0), truncated to int. An
 * XmdfException2 goes to the effect's errorReporter.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class PagingScrollTask implements Runnable {

    final PagingEffect effect;

    PagingScrollTask(PagingEffect effect) {
        this.effect = effect;
    }

    @Override
    public void run() {
        try {
            effect.continueAnimation((int) effect.clampPosition(0));
        } catch (XmdfException2 e) {
            XmdfException2.handleException(e, effect.errorReporter);
        }
    }

}
