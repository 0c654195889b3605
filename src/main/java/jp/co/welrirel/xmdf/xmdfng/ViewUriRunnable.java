/*
 * Runnable that parses the stored string unchanged as a URI and starts an ACTION_VIEW activity for
 * it through the activity.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Intent;
import android.net.Uri;

class ViewUriRunnable implements Runnable {
    final XmdfUIActivity activity;
    final String uri;

    ViewUriRunnable(final XmdfUIActivity xmdfUIActivity, final String uri) {
        this.activity = xmdfUIActivity;
        this.uri = uri;
    }

    @Override
    public void run() {
        Uri ui = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, ui);
        activity.startActivity(intent);
    }

}
