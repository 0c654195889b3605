/*
 * Records the chosen storage-type radio in the owning ContentsFolderSetting's savedIndex and
 * enables its save button only while that choice differs from currentIndex.
 */
package jp.co.welrirel.exapps.tools;

import android.widget.RadioGroup;

import jp.co.welrirel.util.ViewIds;

class ContentsFolderCheckedListener implements
        android.widget.RadioGroup.OnCheckedChangeListener {

    ContentsFolderCheckedListener(ContentsFolderSetting contentsFolderSetting) {
        owner = contentsFolderSetting;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The first radio maps to 1 and the second to 2; any other id falls back to 1.
        if (checkedId == ViewIds.storageTypeFirstRadio)
            owner.savedIndex = 1;
        else if (checkedId == ViewIds.storageTypeSecondRadio)
            owner.savedIndex = 2;
        else
            owner.savedIndex = 1;

        if (owner.currentIndex != owner.savedIndex)
            owner.saveButton.setEnabled(true);
        else
            owner.saveButton.setEnabled(false);
    }
    final ContentsFolderSetting owner;

}
