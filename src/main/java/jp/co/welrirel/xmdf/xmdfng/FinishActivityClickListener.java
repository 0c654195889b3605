package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
	final XmdfUIActivity _a;
    FinishActivityClickListener(XmdfUIActivity a){
    	_a = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Closes the viewer with its exit effect whichever button is pressed.
            _a.effectFinishActivity();
        } catch (Exception e) {
            _a.onViewerException(e);
        }
    }
}
