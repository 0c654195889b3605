/*
 * When an animation ends, records on the list view whether it had scrolled away from the top,
 * removes the content area's second child, makes the search box unfocusable, frees the list view's
 * drawing cache and the image's bitmap, and then calls recycleBitmaps.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;
import android.widget.ImageView;

class RemoveViewAnimationListener implements Animation.AnimationListener {
    final MarkerListApp app;
    final ImageView image;
    final BookshelfListView listView;

    RemoveViewAnimationListener(MarkerListApp app, BookshelfListView bookshelfListView, ImageView imageView) {
        this.app = app;
        this.listView = bookshelfListView;
        this.image = imageView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // rangeAdjusted is true when the first visible position is above 0, and
        // RowRotateAnimationListener uses it to choose which child index handles the end of the
        // rotation.
        if (this.listView.getFirstVisiblePosition() == 0) {
            this.listView.rangeAdjusted = false;
        } else {
            this.listView.rangeAdjusted = true;
        }
        this.app.searchEditText.setFocusable(false);
        // removeViewAt(1) needs the content area to hold at least two children at this point.
        this.app.contentArea.removeViewAt(1);
        this.listView.destroyDrawingCache();
        this.listView.setDrawingCacheEnabled(false);
        this.image.setImageBitmap(null);
        this.app.recycleBitmaps();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
