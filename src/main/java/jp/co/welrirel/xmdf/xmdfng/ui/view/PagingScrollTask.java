package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * Resumes the paging animation from the position that position 0 clamps to. Paging errors go to
 * the error reporter.
 */
class PagingScrollTask implements Runnable {

    final PagingEffect this$0;

    PagingScrollTask(PagingEffect effect) {
        this.this$0 = effect;
    }

    @Override
    public void run() {
        try {
            this$0.continueAnimation((int) this$0.clampPosition(0));
        } catch (XmdfException2 e) {
            XmdfException2.handleException(e, this$0.errorReporter);
        }
    }

}
