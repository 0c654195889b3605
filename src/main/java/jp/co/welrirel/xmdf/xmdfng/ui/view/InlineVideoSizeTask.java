/*
 * Runnable that makes the video surface take its size from the view's layout again.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

class InlineVideoSizeTask implements Runnable {

    final InlineVideoView owner;

    InlineVideoSizeTask(InlineVideoView view) {
        this.owner = view;
    }

    public void run() {
        owner.videoView.getHolder().setSizeFromLayout();
    }

}
