/*
 * At the end of the removal animation, it makes the search text unfocusable and removes the child
 * at index 1 of the list layout. It then frees the list view's drawing cache and the image's
 * bitmap.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;
import android.widget.ImageView;

class SearchViewRemoveAnimationListener implements Animation.AnimationListener {
    SearchViewRemoveAnimationListener(BookShelfApp activity, BookshelfListView listView, 
            ImageView image) {
        this.activity = activity;
        this.listView = listView;
        this.image = image;
    }

    public void onAnimationEnd(Animation animation) {
        activity.mSearchText.setFocusable(false);
        activity.mListLayout.removeViewAt(1);

        listView.destroyDrawingCache();
        listView.setDrawingCacheEnabled(false);

        // The image is emptied before recycleBitmap runs, so it holds no bitmap that is being
        // released.
        image.setImageBitmap(null);
        activity.recycleBitmap();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    private final BookShelfApp activity;
    private final BookshelfListView listView;
    private final ImageView image;
}
