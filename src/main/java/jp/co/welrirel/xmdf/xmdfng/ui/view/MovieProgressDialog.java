/*
 * A themed dialog that shows a progress bar from its layout and takes every touch and trackball
 * event while it is open, so the screen behind cannot be used. Dismissing it hides the bar first.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds2;
import jp.co.welrirel.util.ViewIds;

public class MovieProgressDialog extends Dialog {
    private ProgressBar progressBar = null;

    public MovieProgressDialog(Context context) {
        super(context, ResourceIds2.progressDialogTheme);
        setContentView(LayoutIds.progressDialog);
        this.progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        // The cast needs the dialog to be built with an Activity context; any other Context throws
        // a ClassCastException here.
        setOwnerActivity((Activity) context);
    }

    public void setProgressVisibility(int visibility) {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(visibility);
        }
    }

    @Override // android.app.Dialog
    public void dismiss() {
        // 4 is View.INVISIBLE, so the bar stops showing before the window closes.
        setProgressVisibility(4);
        super.dismiss();
    }

    // Input is blocked while the dialog is shown
    @Override // android.app.Dialog
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override // android.app.Dialog
    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        return true;
    }
}
