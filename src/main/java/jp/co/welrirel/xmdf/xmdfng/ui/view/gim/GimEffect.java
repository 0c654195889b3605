/*
 * Caches one rendered page bitmap (fitImage) for a GimViewController. It draws that cache, or,
 * while no cache exists, asks the controller to render directly to the surface. loadFitImage
 * copies the controller's page bitmap into the cache under the controller's locks. A controller
 * not marked reusable is paused once the cache exists, and again in recycle. The volatile
 * cancelled flag, set by recycle, is checked after each slow step of the load so that a load
 * racing with recycle discards its result; setRequest empties the cache so the next getFitImage
 * loads the new page.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.SurfaceHolder;

import java.util.HashSet;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

//---------------------------------------------------------
// クラス定義
//---------------------------------------------------------
public class GimEffect {

    /** 画像Bitmap */
    protected Bitmap fitImage;
    /** GimVieコントローラ */
    protected GimViewController renderer;
    /**
     * When false, this effect pauses the controller after caching and on recycle, and
     * collectBitmaps passes the set on to the controller.
     */
    protected boolean reusable;
    /** キャンセルフラグ */
    protected volatile boolean cancelled;

    protected String name; // for trace

    public GimEffect(GimViewController _renderer,
            boolean _reusable,
            String _name
            ){
        
        this.renderer = _renderer;
        this.reusable = _reusable;
        this.name = _name;
    }

    /**
     * 関数名 : draw 機能 :
     * 
     * @param _holder
     * @param _mihirakiMode
     * @param _rtl_ltrMode
     * @param _landsOrPage
     * @param _leftOrRightProc
     * @return
     * @throws GimLoadException
     */
    public Point draw(
    		SurfaceHolder _holder,
            int _mihirakiMode,
            int _rtl_ltrMode,
            boolean _landsOrPage,
            boolean _leftOrRightProc) throws GimLoadException {
        
        // With a cache, the bitmap is drawn unscaled at (0, 0), and a null canvas from lockCanvas
        // raises IllegalArgumentException. Without one, the controller renders, receiving
        // !_landsOrPage and true as its last two arguments. The returned point is always (0, 0).
        if(this.fitImage != null){

            Canvas c = _holder.lockCanvas();
            if(c == null){
                throw new IllegalArgumentException("canvas is null");
            }

            c.drawBitmap(this.fitImage, 0, 0, null);
            _holder.unlockCanvasAndPost(c);
        }
        else{

            this.renderer.fitPointToSurface(
                    _holder,
                    _mihirakiMode,
                    _rtl_ltrMode,
                    _landsOrPage,
                    _leftOrRightProc,
                    !_landsOrPage,
                    true
                    );
        }
        return new Point(0,0);
    }

    /**
     * 関数名 : recycle 機能 :
     */
    public void recycle() {

        // The flag is set before anything else so that a load in progress on another thread
        // discards its result.
        this.cancelled = true;
        this.stopRendering();
        if(this.renderer != null && ! this.reusable){
            this.renderer.onPause();
        }
        if(this.fitImage != null){
            BitmapPool.recycleBitmap(this.fitImage);
            this.fitImage = null;
        }
    }

    /**
     * 関数名 : collectBitmaps 機能 :
     * 
     * @param _set
     */
    public void collectBitmaps(HashSet _set) {

        if(this.fitImage != null){
            Logger.verbose("GimEffect$_fitImg: w=" + this.fitImage.getWidth() +
                    ", h=" + this.fitImage.getHeight() +
                    ": " + this.fitImage);
            _set.add(this.fitImage);
        }
        // Reusable controllers keep their bitmaps, so only non-reusable ones receive the set
        // through releaseBitmaps.
        if(this.renderer != null && ! this.reusable){
            Logger.verbose("GimEffect$_gim...");
            this.renderer.releaseBitmaps(_set);
        }
    }

    /**
     * 関数名 : setRequest 機能 :
     */
    public synchronized void setRequest(ScrollDirection _scrollDirection) {

        // Because it is synchronized like loadFitImage, this waits for a running load and then
        // drops its result before switching the controller's page.
        if(this.fitImage != null){
            BitmapPool.recycleBitmap(this.fitImage);
            this.fitImage = null;
        }

        this.renderer.setPageInfo(_scrollDirection);
    }

    /**
     * 関数名 : needsFitSwitch 機能 :
     * 
     * @param _w
     * @param _h
     * @return
     */
    public boolean needsFitSwitch(int _w, int _h) {
        // True for a GimMihirakiZoomMng controller, or for a landscape size (w > h) when the
        // controller's level is nonzero.
        return ( this.renderer instanceof GimMihirakiZoomMng ) || (_w > _h && this.renderer.getLevel()!=0);
    }

    /**
     * 関数名 : loadFitImage 機能 :
     * 
     * @throws InterruptedException
     * @throws GimLoadException
     */
    public synchronized void loadFitImage() throws InterruptedException,
            GimLoadException {
        
        if(this.fitImage!=null || this.renderer!=null){
            if(this.fitImage == null && this.renderer != null){
                // Locks are taken in the order this, the controller, then the controller's
                // getLock(), and fitImage is checked again inside so that only one copy is made.
                try{
                    synchronized(this.renderer){
                        if(this.fitImage == null){
                            // The page is requested at (0, 0), and a cancel arriving during that
                            // load returns without caching.
                            Bitmap bmp = this.renderer.loadPageBitmap(0,0);
                            if(this.cancelled)
                                return;

                            if(bmp != null){
                                synchronized(this.renderer.getLock()) {
                                    if(this.fitImage == null && ! bmp.isRecycled()){
                                        if(this.cancelled)
                                            return;
                                        this.fitImage = BitmapPool.copyBitmap(bmp);
                                        // A cancel arriving during copyBitmap recycles the new
                                        // cache bitmap at once.
                                        if(this.cancelled) {
                                            BitmapPool.recycleBitmap(this.fitImage);
                                            this.fitImage = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // キャッシュ画像ができたのでGIMを解放する
                    if(!this.reusable && this.fitImage != null){
                        // Even when an exception escapes, a non-reusable controller is paused
                        // whenever a cache was produced.
                        this.renderer.onPause();
                    }
                }
            }
        }
    }

    /**
     * 関数名 : getFitImage 機能 :
     * 
     * @return
     * @throws InterruptedException
     * @throws GimLoadException
     */
    public Bitmap getFitImage() throws InterruptedException, GimLoadException {

        // Returns null when there is no controller or the load produced no bitmap.
        if(this.fitImage == null && this.renderer != null){
            this.loadFitImage();
        }
        return this.fitImage;
    }

    /**
     * 関数名 : getFitImageRetry 機能 :
     * 
     * @return
     * @throws InterruptedException
     */
    public Bitmap getFitImageRetry() throws InterruptedException {

        // Up to three attempts. GimLoadException is swallowed each time, InterruptedException
        // propagates, and null is returned when no cache results.
        if(this.fitImage == null && this.renderer != null){

            for(int i = 0; i < 3; i++){
                try{
                    this.loadFitImage();
                    break;
                } catch (GimLoadException e){}
            }
        }
        return this.fitImage;
    }

    /**
     * 関数名 : hasFitImage 機能 :
     * 
     * @return
     */
    public boolean hasFitImage() {
        return this.fitImage != null;
    }

    /**
     * 関数名 : stopRendering 機能 :
     */
    public void stopRendering() {
        if(this.renderer != null){
            this.renderer.onStop();
        }
    }

    @Override
    public String toString() {
        return this.name;
    }
}
