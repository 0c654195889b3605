/*
 * Passes resets on to the owner's listener at once, but passes a size change on only when the
 * number of size reports reaches owner.visiblePages.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

class CountingListener implements RenderListener {

    final GimMihirakiZoomMng owner;
    int count;

    CountingListener(GimMihirakiZoomMng owner) {
        this.owner = owner;
        count = 0;
    }

    @Override
    public void onReset() {
        if (owner.listener != null) { try { owner.listener.onReset(); } catch (NullPointerException e) {} }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // The count is never reset. With visiblePages 2, only the second call forwards its sizes,
        // and later calls are dropped.
        if (++count == owner.visiblePages && owner.listener != null) {
            owner.listener.onSizeChanged(w, h);
        }
    }
}
