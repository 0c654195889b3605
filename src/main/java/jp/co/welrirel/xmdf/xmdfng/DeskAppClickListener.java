package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;
import android.content.Intent;

class DeskAppClickListener implements DialogInterface.OnClickListener {
	final XmdfUIActivity _a;
    DeskAppClickListener(XmdfUIActivity a){
    	_a = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Needed because startActivity is called on the application context, not the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Initial", "");
            intent.putExtra("MarkerID", "");
            // The desk app is told that the viewer is closing, and the viewer then finishes
            // itself.
            intent.putExtra("CloseViewerFlag", true);
            intent.setClassName(_a.getApplicationContext(), "jp.co.welrirel.exapps.deskapp." + "DeskApp");
            _a.getApplicationContext().startActivity(intent);
            _a.finish();
        } catch (Exception e) {
            _a.onViewerException(e);
        }
    }
}
