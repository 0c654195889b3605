/*
 * Forwards each spinner selection's position to the owning DisplayColor's saveViewColor; the
 * nothing-selected callback is left empty.
 */
package jp.co.welrirel.exapps.tools;

import android.view.View;
import android.widget.AdapterView;

class DisplayColorItemSelectedListener implements
        android.widget.AdapterView.OnItemSelectedListener {

    DisplayColorItemSelectedListener(DisplayColor displayColor) {
        owner = displayColor;
    }

    public void onItemSelected(AdapterView parent, View view, int position,
            long id) {
        // The adapter position is passed unchanged, so spinner order must match the indices
        // saveViewColor handles.
        owner.saveViewColor(position);
    }

    public void onNothingSelected(AdapterView parent) {
    }
    final DisplayColor owner;

}
