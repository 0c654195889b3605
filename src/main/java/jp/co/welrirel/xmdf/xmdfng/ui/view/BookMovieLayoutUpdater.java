/*
 * Runnable that resizes the movie controller's time text and button margins by the display scale
 * factor, then asks for a new layout.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.ViewGroup;

import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class BookMovieLayoutUpdater implements Runnable {

    /**
     * BookMovieController.
     */
    final BookMovieController controller;

    /**
     * ctor
     * @param controller BookMovieController.
     */
    BookMovieLayoutUpdater(BookMovieController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // 字サイズ変更
        float scaleFactor = ViewerUtil.getScaleFactor(controller.getContext());
        // Turns 32 times the scale factor in pixels into density-independent units; e.g.
        // scaleFactor 1.5 and density 2.0 give 32 × 1.5 / 2.0 = 24.
        controller.timeText.setTextSize(
                32.0F * scaleFactor / controller.getResources().getDisplayMetrics().density);

        // コントロール余白変更
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) controller.playPauseButton.getLayoutParams();
        layoutParams.rightMargin = (int) (24.0F * scaleFactor);
        layoutParams.leftMargin = (int) (8.0F * scaleFactor);
        // The same params object is set on both the play/pause and lock buttons, so both get a
        // right margin of 24 and a left margin of 8, times the scale factor.
        controller.playPauseButton.setLayoutParams(layoutParams);
        controller.lockButton.setLayoutParams(layoutParams);

        layoutParams =
                (ViewGroup.MarginLayoutParams) controller.endButton.getLayoutParams();
        layoutParams.rightMargin = (int) (8.0F * scaleFactor);
        layoutParams.leftMargin =
                (int) (24.0F * scaleFactor);
        // The end and volume buttons get the mirrored margins, left 24 and right 8, times the
        // scale factor.
        controller.endButton.setLayoutParams(layoutParams);
        controller.volumeButton.setLayoutParams(layoutParams);
        controller.requestLayout();
    }
}
