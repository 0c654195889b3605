package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;

/** Notifies the listener of the error then schedules view recovery. */
class RecoveryErrorHandler implements ExceptionHandler {
    /** The containing viewer. */
    final BaseWebView viewer;

    /**
     * @param viewer the owning viewer
     */
    RecoveryErrorHandler(BaseWebView viewer) {
    	// Initialize instance fields
        this.viewer = viewer;
    }

    @Override
    public void handle(Exception e) {
        if (viewer.contentEventListener != null) {
            viewer.contentEventListener.onViewerException(e);
        }
        viewer.handler.post(new RecoveryRunnable(this));

    }

}
