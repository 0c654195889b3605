package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/** Finishes the viewer when the alert button is tapped. */
class AlertDismissListener implements DialogInterface.OnClickListener {
    /** The containing viewer. */
    final BaseWebView viewer;

    /**
     * Constructor
     * @param viewer the owning viewer
     * 
     */
    AlertDismissListener(BaseWebView viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // false marks this as a finish from the alert, as opposed to the true passed by
        // DelayedFinishTask.
        viewer.contentEventListener.finishFromAlert(false);
    }
}
