/*
 * View click handler that shows the owning ContentsFolderSetting's dialog only when savedIndex
 * differs from currentIndex; otherwise the click does nothing.
 */
package jp.co.welrirel.exapps.tools;

import android.view.View;

class ContentsFolderShowListener implements android.view.View.OnClickListener {
    public void onClick(View v) {
        if (owner.currentIndex != owner.savedIndex) {
            // The dialog is built on first use and the same instance is shown again on later
            // clicks.
            if (owner.alertDialog == null)
                owner.alertDialog = owner.createDialog();

            owner.alertDialog.show();
        }
    }
    ContentsFolderShowListener(ContentsFolderSetting contentsFolderSetting) {
        owner = contentsFolderSetting;
    }
    final ContentsFolderSetting owner;

}
