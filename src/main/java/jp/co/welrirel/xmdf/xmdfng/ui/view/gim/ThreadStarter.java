/*
 * Interrupts the owner's pageThread on reset, and starts it when the number of size reports
 * reaches owner.visiblePages.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

class ThreadStarter implements RenderListener {

    final GimMihirakiZoomMng owner;
    int count;

    ThreadStarter(GimMihirakiZoomMng owner) {
        this.owner = owner;
        count = 0;
    }

    @Override
    public void onReset() {
        if (owner.pageThread != null) { try { owner.pageThread.interrupt(); } catch (NullPointerException e) {} }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // This fires on one exact count, so the start is tried once per listener. A thread that is
        // still null at that moment is never started.
        if (++count == owner.visiblePages && owner.pageThread != null) {
            owner.pageThread.start();
        }
    }
}
