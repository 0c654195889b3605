/*
 * Dialog click listener whose onClick does nothing; it only keeps a reference to the
 * ThroughCategoryRunnable that created it.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ThroughCategoryRunnable owner;

    NoOpClickListener(ThroughCategoryRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
