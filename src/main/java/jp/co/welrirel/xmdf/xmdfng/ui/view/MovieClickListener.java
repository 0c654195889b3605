/*
 * On any click, hands the view's volume palette to its controller to begin adjusting the volume.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class MovieClickListener implements View.OnClickListener {
    final BookMovieView view;
    MovieClickListener(BookMovieView view) {
        this.view = view;
    }
    public void onClick(View v) {
        view.controller.beginVolumeAdjust(view.volumePalette);
    }
}
