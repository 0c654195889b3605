package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Resizes the video surface to match its current layout; meant to run after the layout has
 * changed.
 */
class InlineVideoSizeTask implements Runnable {

    final InlineVideoView this$0;

    InlineVideoSizeTask(InlineVideoView view) {
        this.this$0 = view;
    }

    public void run() {
        this$0.videoView.getHolder().setSizeFromLayout();
    }

}
