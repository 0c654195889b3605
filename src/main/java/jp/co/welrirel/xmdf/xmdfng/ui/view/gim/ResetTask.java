package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

/**
 * A task that pre-reads the effect images and detaches the render listener
 * from the current page.
 */
class ResetTask implements Runnable
{
    final GimPageManager pageManager;

    ResetTask( GimPageManager pageManager )
    {
        this.pageManager = pageManager;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        pageManager.prereadEffectImages();
        // Cleared before detaching the listener. currentPage may be null here.
        pageManager.effectThread = null;
        if( pageManager.currentPage!=null )
        {
        	pageManager.currentPage.setRenderListener(null);
        }
    }
}
//--EOF:ResetTask.java
