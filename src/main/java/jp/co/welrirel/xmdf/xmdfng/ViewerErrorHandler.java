package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;

/** Dispatches viewer-level exceptions to the content event listener. */
class ViewerErrorHandler implements ExceptionHandler {
    /** The containing viewer. */
    final BaseWebView viewer;

    /**
     * @param viewer the owning viewer
     */
    ViewerErrorHandler(BaseWebView viewer) {
        // Initialize instance fields
        this.viewer = viewer;
    }

    @Override
    public void handle(Exception e) {
        // With no listener set, the error is rethrown unchecked and keeps the original stack
        // trace.
        if (viewer.contentEventListener == null) {
            // Throw exception if not handled
            RuntimeException rte = new RuntimeException();
            rte.initCause(e);
            rte.setStackTrace(e.getStackTrace());
            throw rte;
        }
        viewer.contentEventListener.onViewerException(e);
    }
}
