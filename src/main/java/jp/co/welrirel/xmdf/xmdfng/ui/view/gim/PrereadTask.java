/*
 * Loads the current page's block at (x, y) and the blocks one view height below and above, then
 * pre-reads effect images. The manager's preread lock is held closed throughout, and effectThread
 * is cleared when done.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

/**
 * A background task that pre-reads the neighbouring blocks and the effect
 * images.
 */
class PrereadTask implements Runnable
{
    final GimPageManager pageManager;
    final int x, y;

    PrereadTask( GimPageManager pageManager, int x, int y )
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
        	if( pageManager.prereadLock != null )
        	{
        		pageManager.prereadLock.close();
        	}
           pageManager.currentPage.scrollBy( x, y );
            
            // The block below, at y + viewHeight, is loaded only when it is under getLevel() - 1.
            int y2 = y+pageManager.viewHeight;
            if( y2<pageManager.currentPage.getLevel()-1 )
            {
            	pageManager.currentPage.scrollBy( x, y2 );
            }
            if( y >0 )
            {
            	// The block above is clamped to the top: with viewHeight 800 and y 500 it loads y
            	// 0.
            	y2 = y-pageManager.viewHeight;
            	if( y2<0 ) y2 = 0;
            	pageManager.currentPage.scrollBy( x, y2 );            	
            }
            pageManager.prereadEffectImages();
        }
        catch( GimLoadException ex )
        {
        }
        catch( Exception ex )
        {
            Logger.warn( ex + " in startPrereadEffectImg" );
        }
        finally
        {
        	// Paused in finally so the lock opens again even when loading fails; load failures of
        	// type GimLoadException are dropped silently.
        	if( pageManager.prereadLock != null )
        	{
        		pageManager.prereadLock.pause();
        	}
        }
        pageManager.effectThread = null;

    }
}
//--EOF:PrereadTask.java
