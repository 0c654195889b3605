/*
 * Dialog button listener that, for any button, launches the DeskApp activity in a new task with
 * empty Initial and MarkerID extras and CloseViewerFlag true, then finishes the viewer; failures
 * go to onViewerException.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;
import android.content.Intent;

class DeskAppClickListener implements DialogInterface.OnClickListener {
	final XmdfUIActivity activity;
    DeskAppClickListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Initial", "");
            intent.putExtra("MarkerID", "");
            intent.putExtra("CloseViewerFlag", true);
            intent.setClassName(activity.getApplicationContext(), "jp.co.welrirel.exapps.deskapp." + "DeskApp");
            activity.getApplicationContext().startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            activity.onViewerException(e);
        }
    }
}
