package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

/**
 * A runnable that releases the page manager's observer.
 */
class ReleaseTask implements Runnable
{
    final GimPageManager pageManager;

    ReleaseTask( GimPageManager pageManager )
    {
        this.pageManager = pageManager;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        // Runs at most once per observer, since the field is cleared after release.
        if( pageManager.observer != null )
        {
            pageManager.observer.release();
            pageManager.observer = null;
        }
    }
}
//--EOF:ReleaseTask.java
