/*
 * Callback that ButtonClickHandler invokes once per click on a ButtonPreference's button.
 */
package jp.co.welrirel.exapps.tools.perference;

public interface ButtonClickListener {
    public void onButtonClick();
}
