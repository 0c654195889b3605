/*
 * Gives a dialog button a handler whose onClick has an empty body, so pressing it changes neither
 * the owning ContentsFolderSetting nor the storage type.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class ContentsFolderNoOpClickListener implements
        android.content.DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
    }
    ContentsFolderNoOpClickListener(ContentsFolderSetting contentsFolderSetting) {
        owner = contentsFolderSetting;
    }
    final ContentsFolderSetting owner;

}
