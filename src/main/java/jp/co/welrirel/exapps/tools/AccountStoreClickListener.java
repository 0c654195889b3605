package jp.co.welrirel.exapps.tools;

import android.view.View;

/**
 * Click listener for the account store button.
 *
 */
class AccountStoreClickListener implements View.OnClickListener {
    
    /** The account Activity. */
    final AccountActivity activity;
    
    /**
     * Instantiates a new account store click listener.
     * 
     * @param accountActivity
     *                    the account Activity
     */
    AccountStoreClickListener(final AccountActivity accountActivity) {
        // Holds the activity so the click can call back into it.
        this.activity = accountActivity;
    }

    /**
     * This method handles the click event.
     * Moves to the top of the store account.
     * 
     * @param v
     *            View
     */
    @Override
    public void onClick(final View v) {
        // go to the store account top
        activity.moveToStoreAccountTop();
    }
}
