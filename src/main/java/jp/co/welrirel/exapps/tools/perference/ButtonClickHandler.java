/*
 * Forwards each click on a ButtonPreference's button to that preference's listener, doing nothing
 * while none is set.
 */
package jp.co.welrirel.exapps.tools.perference;

import android.view.View;

class ButtonClickHandler implements View.OnClickListener {
    
    final ButtonPreference preference;
    
    ButtonClickHandler(ButtonPreference preference) {
        this.preference = preference;
    }

    public void onClick(View v) {
        // The listener is read at click time, so one set after binding still gets clicks.
        if (preference.listener != null) {
            preference.listener.onButtonClick();
        }
    }
}
