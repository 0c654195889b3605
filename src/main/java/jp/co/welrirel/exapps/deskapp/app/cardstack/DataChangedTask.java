package jp.co.welrirel.exapps.deskapp.app.cardstack;

/**
 * Applies a data change of the loader to the card table on the GL thread.
 */
class DataChangedTask implements Runnable {
    final DeskTableSprite outer;
    final boolean flag;

    DataChangedTask(DeskTableSprite sprite, boolean flag) {
        this.outer = sprite;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.outer.applyState(this.flag);
    }
}
