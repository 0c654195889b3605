/*
 * After an effect ends, restarts the viewer when mIsActivityRestartNow is set. The content is
 * closed and the launching intent is sent again with CLEAR_TOP, after its MarkerID parameter is
 * blanked.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Intent;
import android.os.Bundle;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

class RestartActivityEffectListener implements EffectListener {
	final XmdfUIActivity activity;
    RestartActivityEffectListener(XmdfUIActivity activity){
    	this.activity = activity;
    }
    @Override
    public void onStart() {
        // NOP
    }

    @Override
    public void onEnd(int effect_number) {
        if (activity.mContentView != null) {
            try {
                if (activity.mIsActivityRestartNow) {

                    // 終了処理
                    activity.contentClose();
                    Intent itn = activity.getIntent();
                    Bundle bdl = itn.getExtras();
                    // param_keys and param_vals are parallel arrays, and vals must be at least as
                    // long as keys. For example, keys {ID, MarkerID} with vals {a, m1} become vals
                    // {a, ""}. Missing extras raise an exception that is reported as 70006.
                    String keys[] = bdl.getStringArray("param_keys");
                    String vals[] = bdl.getStringArray("param_vals");
                    for (int i = 0; i < keys.length; i++) {
                        if (keys[i].equals("MarkerID")) {
                            vals[i] = "";
                        }
                    }
                    itn.putExtra("param_vals",vals);
                    itn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(itn);
                }
            } catch (Exception e) {
                activity.onViewerException(new XmdfException2(70006, e));
            }
        }
    }
}
