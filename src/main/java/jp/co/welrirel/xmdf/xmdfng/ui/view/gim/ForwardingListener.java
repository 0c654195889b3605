package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

/**
 * A trivial listener that forwards reset and size notifications to the page
 * manager.
 */
class ForwardingListener implements RenderListener
{
    final GimPageManager pageManager;

    ForwardingListener( GimPageManager pageManager )
    {
        this.pageManager = pageManager;
    }

    /**
     * @see jp.co.welrirel.xmdf.xmdfng.ui.view.gim.RenderListener#onReset()
     */
    @Override
    public void onReset()
    {
        // A reset stops any running pre-read or effect thread.
        pageManager.stopEffectThread();
    }

    /**
     * @see jp.co.welrirel.xmdf.xmdfng.ui.view.gim.RenderListener#onSizeChanged(int,
     *      int)
     */
    @Override
    public void onSizeChanged( int viewWidth, int viewHeight )
    {
        // The size values are passed on as scroll coordinates.
        pageManager.onPageScroll( viewWidth, viewHeight );
    }
}
//--EOF:ForwardingListener.java
