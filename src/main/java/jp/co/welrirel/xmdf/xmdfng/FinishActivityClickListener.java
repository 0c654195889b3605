/*
 * For any dialog button, ends the viewer through effectFinishActivity; an exception thrown there
 * is passed to onViewerException instead of escaping the click callback.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
	final XmdfUIActivity activity;
    FinishActivityClickListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.effectFinishActivity();
        } catch (Exception e) {
            activity.onViewerException(e);
        }
    }
}
