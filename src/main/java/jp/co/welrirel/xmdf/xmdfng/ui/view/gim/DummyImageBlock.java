/*
 * Stands in for a page block that has no image area of its own. It keeps a 1x1 RGB_565 bitmap and
 * answers geometry queries with empty rectangles, zero sizes and fixed flags. View size, page
 * count, scale limits, zoom, page visibility, caching state and whole-canvas drawing are forwarded
 * to the manager given at construction. Bitmap requests return the one-pixel bitmap or a pool copy
 * of it, and onPause recycles it permanently.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.HashSet;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

/**
 * 画像表示領域を知らない空ブロック実装クラス.
 */
class DummyImageBlock  extends ImageZoomManager
{
	
	/**
	 * ダミー画像を保持.
	 */
	private Bitmap dummyBitmap;
	
	 /**
	  * Manager behind every forwarded call; the constructor calls it at once, so it must be
	  * non-null.
	  */
	 private ImageZoomManager wrapped;
	/**
	 * コンストラクタ.
	 */
	public DummyImageBlock(ImageZoomManager source )
	{
		wrapped = source;
		int buf[] = new int[1];	//無効画像1x1ドット
		// The single pixel's value is taken from the wrapped manager's getScrollX, which
		// getScrollX below also forwards to.
		buf[0]=wrapped.getScrollX();
		dummyBitmap = BitmapPool.createBitmapFromPixels(buf,1,1, Bitmap.Config.RGB_565);
	}
	
	@Override
	public void refresh()
	{
		wrapped.refresh();
	}
	
	@Override
	public int getViewWidth()
	{
		return wrapped.getViewWidth();
	}

	@Override
	public int getViewHeight()
	{
		return wrapped.getViewHeight();
	}

	@Override
	public int getPageCount()
	{
		return wrapped.getPageCount();
	}
	
	@Override
	public Rect getPageRect(){
		// Each call builds a new zero-sized rectangle, so callers can change the result freely;
		// getDrawRect and getBoundsRect do the same.
		return new Rect(0,0,0,0);
	}
	
	@Override
	public Rect getDrawRect(){
		return new Rect(0,0,0,0);
	}
	@Override
	public Rect getBoundsRect(){
		return new Rect(0,0,0,0);
	}
	
	@Override
	public float getScale(){
		return 0;
	}
	@Override
	public boolean isReady(){
		// True from construction until onPause clears the bitmap; only the constructor assigns it,
		// so after a pause this stays false.
		return dummyBitmap!=null;
	}
	@Override
	public void clearCache()
	{
	}

	
	
	@Override
	public ScrollDirection getCurrentPage(){
		return ScrollDirection.NORMMAL;
	}

	@Override
	public void invalidateView(){
	}
	@Override
	public Bitmap getCurrentBitmap(){
		return null;
	}
	@Override
	public boolean isDrawing(){
		return false;
	}
	@Override
	public Point fitPointToSurface(SurfaceHolder holder,int xZero,int yZero,boolean clear,boolean isDraw,boolean offsetXOnly,boolean offsetYOnly){
		return new Point(0,0);
	}
	@Override
	public Point drawAt(Canvas canvas,int xZero,int yZero,int offsetX,int offsetY,int width,int height,boolean isDraw,boolean linkDraw){
		return new Point(0,0);
	}
	
	
	/**
	 * 後処理を実行する.
	 */
	@Override
	public void applyScaledSize(int offsetX,int offsetY){}
	
	/**
	 * Whole-canvas drawing is delegated to the wrapped manager, while both drawAt overloads draw
	 * nothing and the Point-returning one gives the origin.
	 */
	@Override
	public void drawTo(Canvas canvas){wrapped.drawTo(canvas);}
	@Override
	public void drawAt(Canvas canvas,int x,int y,int offsetX,int offsetY,int width,int height){}
	/**
	 * オブジェクトノードに画像オブジェクトを登録.
	 */
	@Override
	public void releaseBitmaps(HashSet res){
		// Adds the dummy bitmap to the caller's set only while it exists, so a paused block
		// contributes nothing.
		if(dummyBitmap!=null)
		{
			Logger.verbose("GimNullImg$_dummyImg: w="+dummyBitmap.getWidth()+", h="+dummyBitmap.getHeight()+": "+dummyBitmap);
			res.add(dummyBitmap);
		}
	}
	/**
	 * スクロールモードを設定する.
	 */
	@Override
	public void setPageInfo(ScrollDirection mode){}
	/**
	 * リスナーを設定する.
	 */
	@Override
	public void setRenderListener(RenderListener listener){}
	/**
	 * 画像を要求する. ダミーでは画像なしで即座に通知する.
	 */
	@Override
	public void setRenderer(ButtonPanel callback){
		// Completes the request at once with index -1 and no bitmap, so the callback is notified
		// without any rendering.
		callback.showButton(-1, null);
	}
	/**
	 * ページ移動を行う。
	 * この操作で拡大表示中であるなら拡大表示を解除する。
	 * @param direction 前ページ移動なら負値、次ページ移動なら正値
	 * @return true: 実施、false: 不許可
	 */
	@Override
	public boolean isPageVisible(int direction){
		return wrapped.isPageVisible(direction);
	}
	
	@Override
	public boolean applyViewScale(long x,long y){
		return true;
	}
	/**
	 * 表示倍率を参照
	 */
	@Override
	public int getLevel(){
		return 1;
	}
	/**
	 * 指定シックネスの画像を取得する。
	 */
	@Override
	public Bitmap loadRegion(int col,int row,int cols,int rows){
		// Yields the one-pixel image whatever region is asked for, since loadPage does not use its
		// arguments.
		return loadPage(cols,rows);
	}
	@Override
	public void scrollBy(int x,int y){}
	/**
	 * 前のページを読み込む。
	 */
	@Override
	public boolean isPageCached(int row){
		return wrapped.isPageCached(row);
	}
	
	
	
	@Override
	public Bitmap loadPage(int row,int width){
		// Hands out what BitmapPool.copyBitmap returns for the dummy, whereas loadPageBitmap and
		// getBitmap return the held instance itself.
		return BitmapPool.copyBitmap(dummyBitmap);
	}
	@Override
	public boolean isZoomed(){
		return false;
	}
	@Override
	public Bitmap loadThumbnail(int row,int width)
	{
		return BitmapPool.copyBitmap(dummyBitmap);
	}
	

	@Override
	public void startRendering(){}
	
	
	@Override
	public Bitmap loadPageBitmap(int row,int width){
		return dummyBitmap;
	}
	
	
	@Override
	public void setupLimits(){
	}
	/**
	 * ブロックのフレーム数を参照.
	 * @return フレーム数.
	 */
	@Override
	public int getTouchCount(){
		return 0;
	}
	/**
	 * @param col 列位置.
	 * @param row 行位置.
	 */
	@Override
	public void setViewSize(int col,int row){
	}
	/**
	 * ダミー画像のドットカラーを参照する.
	 */
	@Override
	public int getScrollX(){
		return wrapped.getScrollX();
	}
	/**
	 * 列位置を設定.
	 */
	@Override
	public void setScrollPosition(int col,int row){
	}
	@Override
	public boolean hasBitmap()
	{
		return wrapped.hasBitmap();
	}
	
	@Override
	public boolean hasLimits(){
		return wrapped.hasLimits();
	}
	@Override
	public boolean isLandscape(){
		return wrapped.isLandscape();
	}
	/**
	 * ブロック位置の列位置を参照.
	 */
	@Override
	public int getPageWidth(){
		// Zero page width and height, consistent with the zero-sized rectangles above.
		return 0;
	}
	/**
	 * ブロック位置の行位置を参照.
	 */
	@Override
	public int getPageHeight(){
		return 0;
	}
	
	
	
	 
	
	
	@Override
	public float getMinScale(){
		return wrapped.getMinScale();
	}
	
	
	@Override
	public float getMaxScale(){
		return wrapped.getMaxScale();
	}
	
	
	
	@Override
	public float getZoom(){
		return wrapped.getZoom();
	}
	
	
	/**
	 * 使用中のBitmapをリターンする.
	 */
	@Override
	public Bitmap getBitmap(){
		return dummyBitmap;
	}
	/**
	 * ダミーかどうかを参照.<br>
	 * dummyの場合true.
	 * @return true : dummy.
	 */
	@Override
	public boolean isFitWidth(){
		return true;
	}
	
	
	
	
	
	
	@Override
	public void onPause()
	{
		// Returns the bitmap to the pool and drops the reference; onResume does not rebuild it, so
		// loadPageBitmap and getBitmap return null afterwards.
		BitmapPool.recycleBitmap(dummyBitmap);
		dummyBitmap = null;
	}
	@Override
	public void onResume()
	{
		
	}
	@Override
	public void onStart()
	{
	}
	@Override
	public void onStop()
	{
	}
	@Override
	public boolean isBusy()
	{
		return false;
	}



}
