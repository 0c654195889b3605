/*
 * Adapts the surface view to the viewer interface by reaching directly into the view's fields and
 * its pageManager, so it shares the view's scroll position and flags. Page turns go through the
 * page manager and then reset the scroll position. Flicks start the page manager's effect on the
 * view's surface, and reload stops and resumes the page before relaying it out. onPageTurnStart,
 * setFlags, canTurnPage and hasPage forward to flick, turnPage, canFlick and canMovePage; several
 * other checks return fixed answers.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewer;

/**
 * <p>
 * PageViewer implementation that performs its operations on the associated
 * GimSurfaceView.
 */
class GimViewHost implements PageViewer
{
    final GimSurfaceView view;

    GimViewHost( GimSurfaceView view )
    {
        this.view = view;
    }

    @Override
    public int getCurrentIndex()
    {
        return view.pageManager.getCurrentIndex();
    }

    @Override
    public Bitmap getPageImage( boolean forward )
    {
    	return null;
    }

    @Override
    public void turnPage( boolean forward, boolean withEffect )
    {
        try
        {
            if( forward )
            {
                view.pageManager.nextPage();
            }
            else
            {
                view.pageManager.previousPage();
            }
            // After either move the view goes back to the top-left with no scroll flags and the
            // new position is applied; withEffect is not consulted.
            view.scrollFlags = 0;
            view.scrollX = view.scrollY = 0;
            view.updateScrollPosition();
        }
        catch( Exception ex )
        {
            // Failures while turning are only logged, so the caller gets no signal that the page
            // did not change.
            Logger.error( ex );
        }
    }

    @Override
    public boolean isViewReady()
    {
        return view.isLayoutReady();
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }
    
    @Override
    public boolean canScroll( boolean forward )
    {
        return true;
    }
    
    /**
     * @see jp.co.welrirel.xmdf.xmdfng.util.PageViewer#canFlick(boolean)
     */
    @Override
    public boolean canFlick( boolean forward )
    {
        return true;
    }

    /**
     * @see jp.co.welrirel.xmdf.xmdfng.util.PageViewer#canMovePage(boolean)
     */
    @Override
    public boolean canMovePage( boolean forward ) 
    {
        return view.pageManager.hasAdjacentPage( forward );
    }
    
    @Override
    public Rect getPageFrame()
    {
        return view.getPageRect();
    }

    @Override
    public Rect getImageRect()
    {
        // The image rectangle is the view's left page rect, and getVisibleRect below returns its
        // right page rect.
        return view.getLeftPageRect();
    }

    @Override
    public Rect getVisibleRect()
    {
        return view.getRightPageRect();
    }

    @Override
    public float getZoomScale()
    {
        return view.getPageScale();
    }

    @Override
    public Bitmap getPageBitmap()
    {
        return view.getBitmap();
    }

    @Override
    public void reload()
    {
        try
        {
            // The page is stopped, then resumed; if either throws, the error goes to the shared
            // event listener when one is set, and refreshLayout still runs afterwards.
            view.pageManager.stopPage();
            view.pageManager.resumePage();
        }
        catch( Exception ex )
        {
            if ( GimSurfaceView.eventListener != null )
            {
                GimSurfaceView.eventListener.onViewerException( ex );
            }
        }
        view.pageManager.refreshLayout();
        try
        {
            view.updateScrollPosition();
        }
        catch( Exception ex )
        {
            Logger.error( ex );
        }
    }

    @Override
    public int getResizeSize()
    {
        // Returns -1 unless bit 0x1000000 is set in the view's scroll flags; with it set, the page
        // manager's page width is returned.
        return (view.scrollFlags & 0x1000000) == 0 ? -1 : view.pageManager.getPageWidth();
    }
    
    @Override
    public void notifyBitmap()
    {
        if ( view.bitmapListener != null )
        {
            view.bitmapListener.onBitmapReady( view.getBitmap(), false );
        }
    }
    
    @Override
    public boolean isZoomable()
    {
        return true;
    }

    @Override
    public boolean isSelectable()
    {
        return false;
    }
    
    /**
     * @see jp.co.welrirel.xmdf.xmdfng.util.PageViewer#isBlocked(int)
     */
    @Override
    public boolean isBlocked( int direction ) 
    {
        // Blocked while the page manager is flipping. Otherwise blocked only in landscape (view
        // wider than tall) with HORIZON layout, when flag bit 2 is set and direction is 3, or flag
        // bit 1 is set and direction is 2. For example, a 1280x800 view in HORIZON layout with
        // scrollFlags 1 blocks direction 2 but not 3.
        return view.pageManager.isFlipping()
                || (view.viewWidth > view.viewHeight
                    && view.pageManager.getLayoutMode() == ScrollDirection.HORIZON
                    && (((view.scrollFlags & 2) != 0 && direction == 3)
                        || ((view.scrollFlags & 1) != 0 && direction == 2)));
    }

    /**
     * @see jp.co.welrirel.xmdf.xmdfng.util.PageViewer#flick(boolean)
     */
    @Override
    public void flick( boolean _forward )
    {
        try
        {
            // Any touch in progress is dropped and a running effect thread stopped before the new
            // effect starts; failures are logged and rethrown unchecked.
            view.touchMode = TouchMode.NONE;
            view.pageManager.stopEffectThread();
            view.reverseScroll = _forward;
            view.pageManager.startEffect( view.surfaceHolder, view.effectRenderer, _forward );
        }
        catch( Exception ex )
        {
            Logger.error( ex );
            throw new RuntimeException( ex );
        }
    }
    
    @Override
    public boolean canTurnPage( boolean forward )
    {
        return canFlick( forward );
    }

    @Override
    public boolean hasPage( boolean forward )
    {
        return canMovePage( forward );
    }

    @Override
    public void onPageTurnStart( boolean forward )
    {
        flick( forward );
    }

    @Override
    public void setFlags( boolean forward, boolean withEffect )
    {
        turnPage( forward, withEffect );
    }
}
//--EOF:GimViewHost.java
