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
        return view.zoomManager.getPageNumber();
    }

    @Override
    public Bitmap getPageImage( boolean forward )
    {
    	// No page image is provided.
    	return null;
    }

    @Override
    public void turnPage( boolean forward, boolean withEffect )
    {
        try
        {
            if( forward )
            {
                view.zoomManager.nextPage();
            }
            else
            {
                view.zoomManager.previousPage();
            }
            // A page turn clears the scroll limits and offsets before redrawing.
            view.pageLimitFlags = 0;
            view.scrollOffsetX = view.scrollOffsetY = 0;
            view.redraw( true );
        }
        catch( Exception ex )
        {
            Logger.error( ex );
        }
    }

    @Override
    public boolean isViewReady()
    {
        return view.isDisplayReady();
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
        return view.zoomManager.canTurn( forward );
    }
    
    @Override
    public Rect getPageFrame()
    {
        return view.getPageArea();
    }

    @Override
    public Rect getImageRect()
    {
        return view.getDrawArea();
    }

    @Override
    public Rect getVisibleRect()
    {
        return view.getVisibleArea();
    }

    @Override
    public float getZoomScale()
    {
        return view.getDisplayScale();
    }

    @Override
    public Bitmap getPageBitmap()
    {
        return view.getDisplayBitmap();
    }

    @Override
    public void reload()
    {
        try
        {
            view.zoomManager.resetImage();
            view.zoomManager.loadImage();
        }
        catch( Exception ex )
        {
            // A load failure is reported to the content listener, but the view is still updated
            // and redrawn.
            if ( GimSurfaceView.contentListener != null )
            {
                GimSurfaceView.contentListener.onViewerException( ex );
            }
        }
        view.zoomManager.updateView();
        try
        {
            view.redraw( false );
        }
        catch( Exception ex )
        {
            Logger.error( ex );
        }
    }

    @Override
    public int getResizeSize()
    {
        // Returns -1 unless bit 0x1000000 of the manager's flags is set.
        return (view.zoomManager.getFlags() & 0x1000000) == 0 ? -1 : view.getResizeSize();
    }
    
    @Override
    public void notifyBitmap()
    {
        if ( view.bitmapListener != null )
        {
            view.bitmapListener.onPageBitmap( view.getDisplayBitmap() );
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
        // Blocks while animating. In landscape horizontal mode it also blocks direction 3 when
        // limit bit 2 is set, and direction 2 when limit bit 1 is set.
        return view.zoomManager.isAnimating()
                || (view.viewWidth > view.viewHeight
                    && view.zoomManager.getScrollDirection() == ScrollDirection.HORIZON
                    && (((view.pageLimitFlags & 2) != 0 && direction == 3)
                        || ((view.pageLimitFlags & 1) != 0 && direction == 2)));
    }

    /**
     * @see jp.co.welrirel.xmdf.xmdfng.util.PageViewer#flick(boolean)
     */
    @Override
    public void flick( boolean _forward )
    {
        try
        {
            view.touchMode = TouchMode.NONE;
            view.zoomManager.stopScroll();
            view.flickForward = _forward;
            view.zoomManager.startFlick( view.surfaceHolder, view.flickSpeed, _forward );
        }
        catch( Exception ex )
        {
            Logger.error( ex );
            // Logged, then rethrown unchecked so the caller sees the failure.
            throw new RuntimeException( ex );
        }
    }
    
}
//--EOF:GimViewHost.java
