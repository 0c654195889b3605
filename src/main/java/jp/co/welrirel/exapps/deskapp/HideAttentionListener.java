/*
 * Turns off the attention dialog for later launches by storing false under showAttentionDialog,
 * whichever button is pressed.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class HideAttentionListener
    implements DialogInterface.OnClickListener{

    final DeskApp deskApp;

    HideAttentionListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        final SharedPreferences.Editor editor = this.deskApp.mPrefs.edit();
        editor.putBoolean("showAttentionDialog", false);
        // commit writes synchronously on the calling thread, and its result is ignored.
        editor.commit();
    }
}
