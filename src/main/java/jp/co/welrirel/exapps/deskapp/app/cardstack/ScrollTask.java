package jp.co.welrirel.exapps.deskapp.app.cardstack;

/**
 * Applies a carousel progress value to the card table on the GL thread.
 */
class ScrollTask implements Runnable {
    final DeskTableSprite outer;
    final float progress;

    ScrollTask(DeskTableSprite sprite, float progress) {
        this.outer = sprite;
        this.progress = progress;
    }

    @Override
    public void run() {
        this.outer.scrollBy(this.progress);
    }
}
