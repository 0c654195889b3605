/*
 * Renders a GimImg into a view-sized RGB_565 cache bitmap. When the whole scaled image fits inside
 * the view (fitsWindow, recomputed by setViewSize), the cache is one static rendering that ignores
 * the scroll position and lets the block data be disposed. Otherwise the cache is redrawn at each
 * requested offset, with the image centred on any axis where it is smaller than the view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.HashSet;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

public class GimFitImg extends GimImg {
	private Bitmap cache;
	private boolean fitsWindow;
	
	public GimFitImg(GimBlock _imgData){
		
		super(_imgData);
	}
	/**
	 * 関数名 : renderAt 機能 :
	 * 
	 * @param x
	 * @param y
	 * @param _isToPreRender
	 */
	public Bitmap renderAt(int x, int y, boolean _isToPreRender) throws GimLoadException {
		
		// When the image fits, an existing cache is returned unchanged and only a missing one is
		// rendered.
		if (this.fitsWindow) {
			
			// (x,y)は無視
			if (this.cache == null) {
				
				return this.getFitCache();
			}
		} else {
			
			if (this.cache == null) {
				
				synchronized (this) {
					
					// Checked again under the lock so that concurrent callers allocate a single
					// cache.
					if (this.cache == null) {
						
						cache = BitmapPool.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
					}
				}
			}

			// Centring offset: a view 720 wide and an image 500 wide give x1 = 110, and an image
			// at least as wide as the view starts at 0.
			int x1 = (this.data.getImgWidth() < this.viewWidth)
					? (viewWidth - this.data.getImgWidth()) / 2
					: 0;
			int y1 = (this.data.getImgHeight() < this.viewHeight)
					? (viewHeight - this.data.getImgHeight()) / 2
					: 0;

			this.drawImage(new Canvas(this.cache), x, y, 0, 0, x1, y1, _isToPreRender, true);
			
			this.origin.x = x;
			this.origin.y = y;
		}
		return this.cache;
	}
	
	@Override
	public Point scrollAndDraw(SurfaceHolder _holder, int _alpha, int _mihirakiMode, boolean _landsOrPage,
		boolean _isLeftToRight, Bitmap synthImage, Rect dstRect,
		float mihirakiScale, boolean scrollis, boolean _leftOrRightProc) throws GimLoadException {
		
		// A fitting image is drawn with alpha 0 and mihiraki mode 0.
		if (this.fitsWindow) {
			
			return super.scrollAndDraw(_holder, 0, 0, _landsOrPage, _isLeftToRight,
					synthImage, dstRect, mihirakiScale, scrollis, _leftOrRightProc);
		} else {
			
			return super.scrollAndDraw(_holder, _alpha, _mihirakiMode, 
					_landsOrPage, _isLeftToRight,
					synthImage, dstRect, mihirakiScale, scrollis, _leftOrRightProc);

		}
	}
	
	@Override
	public void close() {
		
		super.dispose();
		this.releaseFit();
	}

	/**
	 * 関数名 : dispose 機能 :
	 */
	@Override
	public void dispose() {
		
		// Only GimBlockFit data also frees the fit cache; for other data the cache survives
		// dispose.
		if (this.data instanceof GimBlockFit) 
			this.close();
		else
			super.dispose();
	}

	@Override
	public void applySet(HashSet _set) {

		super.applySet(_set);
		
		if (this.cache != null) {

			Logger.verbose("GimFitImg$_fitImg: w=" + this.cache.getWidth() + ", h=" + this.cache.getHeight() + ": " + this.cache);
			_set.add(this.cache);
		}
	}

	@Override
	public boolean isScrolledToEnd() {
		
		return this.fitsWindow;
	}

	@Override
	public boolean setViewSize(int _width, int _height) {

		if (super.setViewSize(_width, _height)) {

			if (this.data != null) {
				// In a landscape view, non-GimBlockFit data whose view height is nonzero is fitted
				// into half the width.
				if(_width > _height && data.getViewHeight()!=0
						&& !(this.data instanceof GimBlockFit) ){
					this.data.onSizeChanged(_width/2, _height);
					
				} else {
					this.data.onSizeChanged(_width, _height);
				}

				// Must follow onSizeChanged, since the image size reflects the new scale.
				this.fitsWindow = this.getImageHeight() <= this.viewHeight 
						&& this.getImageWidth() <= this.viewWidth;
			}
			
			return true;
		}
		return false;
	}

	//---------------------------------------------
	/**
	 * 関数名 : hasFitCache 機能 :
	 * 
	 * @return boolean
	 */
	public boolean hasFitCache() {
		
		return this.cache != null;
	}

	/**
	 * 関数名 : getFitCache 機能 :
	 * 
	 * @return Bitmap
	 * @throws GimLoadException
	 */
	public Bitmap getFitCache() throws GimLoadException {

		if (this.cache == null) {
			
			synchronized (this) {
				
				if (this.cache == null) {
					
					// Renders the whole image once. When it fits, the block data is disposed
					// because the cache alone serves every draw.
					this.cache = this.renderToBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);

					if (this.fitsWindow) {
						super.dispose();
					}
				}
			}
		}
		return this.cache;// 表示サイズ
	}
	
	/**
	 * 関数名 : releaseFit 機能 :
	 * キャッシュイメージの解放
	 */
	public synchronized void releaseFit() {
		
		if (this.cache != null) {
			
			BitmapPool.recycleBitmap(this.cache);
			this.cache = null;
		}
	}
}
