/*
 * On a dialog button press, persists the selected storage type through
 * ExternalStorage.saveStorageType and then kills the current process with its own pid.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import android.os.Process;

import jp.co.welrirel.bsfw.utils.ExternalStorage;

class ContentsFolderRestartListener implements
        android.content.DialogInterface.OnClickListener {
    ContentsFolderRestartListener(ContentsFolderSetting contentsFolderSetting) {
        owner = contentsFolderSetting;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Stores the selected storage type, then ends the own process
        ExternalStorage.saveStorageType(owner.savedIndex);
        // Brings currentIndex in line with the value just stored, before the process is ended.
        owner.currentIndex = owner.savedIndex;
        Process.killProcess(Process.myPid());
    }
    final ContentsFolderSetting owner;

}
