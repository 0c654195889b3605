package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

/**
 * A task that loads a single block of the current page.
 */
class ImageLoadTask implements Runnable
{
    final GimPageManager pageManager;
    int x, y;

    public ImageLoadTask( GimPageManager pageManager, int x, int y )
    {
        this.pageManager = pageManager;
        this.x = x;
        this.y = y;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        try
        {
        	// Failures are dropped. A block that fails to load is simply not loaded.
        	pageManager.currentPage.scrollBy( x, y );
        }
        
        catch( Exception ex )
        {
        }
    }
}
//--EOF:ImageLoadTask.java
