/*
 * An ExceptionHandler that forwards each handled exception to the view's onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;

class ExceptionReporter implements ExceptionHandler {
    private final XMDFView view;

    ExceptionReporter(final XMDFView view) {
        this.view = view;
    }

    public void handle(final Exception e) {
        this.view.onError(e);
    }
}
