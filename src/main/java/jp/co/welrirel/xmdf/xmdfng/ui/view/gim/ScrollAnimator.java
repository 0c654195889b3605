/*
 * Animates a fling on the view. The start offsets divided by 8 are added to the view's scroll
 * position each step and shrink by a quarter each time. The current page is redrawn on the surface
 * until the offsets reach zero, the position leaves the page bounds, or interrupt is called. An
 * image-access handle from ObjectRegistry is held for the whole run, and the view's scrollThread
 * is cleared at the end.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/**
 * <p>A background thread used to process scrolling animations
 */
class ScrollAnimator extends Thread
{
    final GimSurfaceView view;

    /** Whether or not we've been stopped early */
    private boolean stopped;

    private int xAdjust;
    private int yAdjust;

    public ScrollAnimator( GimSurfaceView source, int xStart, int yStart )
    {
        this.stopped = false;
        // Integer division means starts below 8 in magnitude give no movement. A start of 800
        // gives steps 100, 75, 56, 42, 31, 23, 17, 12, 9, 6, 4, 3, 2, 1.
        this.xAdjust = xStart / 8;
        this.yAdjust = yStart / 8;
        this.view = source;
    }

    @Override
    public void interrupt()
    {
        // Sets a flag checked once per step instead of interrupting the thread, so the current
        // redraw finishes before the loop stops.
        this.stopped = true;
    }

    @Override
    public void run()
    {
    	view.pageManager.stopEffectThread();
        int imgWidth = view.pageManager.getPageWidth();
        int imgHeight = view.pageManager.getPageHeight();
        
        
        
        RegistryHandle cacheToken = ObjectRegistry.createHandle(); // 各スレッドからの画像ライブラリアクセス禁止トークン入手
        cacheToken.close();
        try{
            ScrollDirection scrollMode = view.pageManager.getLayoutMode();
            final boolean isZoomed = view.pageManager.currentPage.isZoomed();
            
            // Unless zoomed, the fit picks the bounds checked. A page no wider than the view but
            // taller is treated as HORIZON, checking only vertical bounds. One shorter and wider
            // is VERTICAL, checking only horizontal bounds. Anything else is NORMMAL, checking
            // both.
            if(!isZoomed){
                if(imgWidth <= view.viewWidth && imgHeight > view.viewHeight){
                    scrollMode = ScrollDirection.HORIZON;
                }else if(imgHeight < view.viewHeight && imgWidth > view.viewWidth){
                    scrollMode = ScrollDirection.VERTICAL;
                }else{
                    scrollMode = ScrollDirection.NORMMAL;
                }
            }
            
            while( !stopped )
            {
                view.scrollX += xAdjust;
                view.scrollY += yAdjust;
                xAdjust = xAdjust * 3 / 4;
                yAdjust = yAdjust * 3 / 4;
                // The offsets are added before they decay, so the step on which both reach zero
                // moves scrollX/scrollY without a redraw.
                if( xAdjust == 0 && yAdjust == 0 )
                {
                    break;
                }
                view.pageManager.currentPage.scrollToSurface( view.surfaceHolder,view.scrollX,view.scrollY,false,false,false,false );
                if(scrollMode == ScrollDirection.NORMMAL){
                    // The +1 ends the fling one pixel before the far edge; a position past a bound
                    // is drawn once before the loop breaks.
                    if ( view.scrollX < 0 || view.scrollX + view.viewWidth + 1 >= imgWidth ||
                            view.scrollY < 0 || view.scrollY + view.viewHeight + 1 >= imgHeight ) {
                        break;
                    }
                }else if(scrollMode == ScrollDirection.HORIZON){
                    if ( view.scrollY < 0 || view.scrollY + view.viewHeight + 1 >= imgHeight ) {
                        break;
                    }
                }else{
                    if ( view.scrollX < 0 || view.scrollX + view.viewWidth + 1 >= imgWidth ) {
                        break;
                    }
                }
            }
           // Reached after every break, including stop requests and edge hits, but skipped if the
           // loop throws.
           view.notifyPageScrolled();
           
        }
        catch(GimLoadException ex)
        {
        }
        catch(Throwable ex){
            Logger.error(ex);
        }finally{
            ObjectRegistry.releaseHandle(cacheToken); // トークンを返却
        }
        // Cleared even after a failure, since every throwable is caught above.
        view.scrollThread = null;
    }
}
//--EOF:ScrollAnimator.java
