package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

/**
 * 画像表示スレッド.
 * <br>
 *
 *
 */
class RenderThread extends Thread{
	/**
	 * 描画サーフェイス.
	 */
	private SurfaceHolder holder;
	/**
	 * 表示エリア原点 X座標.
	 */
	private int x;
	/**
	 * 表示エリア原点 Y座標.
	 */
	private int y;
	/**
	 * 領域幅.
	 */
	private int width;
	/**
	 * 領域高さ.
	 */
	private int height;
	
	/**
	 * X座標オフセット.
	 */
	private int offsetX;
	/**
	 * Y座標オフセット.
	 */
	private int offsetY;
	/**
	 * 領域クリア.
	 */
	private boolean clear;
	
	/** 外部参照 */
	final GimMihirakiZoomMng owner;
	

	/**
	 * コンストラクタ.
	 * @param owner 外部参照.
	 * @param holder 描画サーフェイス.
	 * @param x 表示エリア原点 X座標.
	 * @param y 表示エリア原点 Y座標.
	 * @param offsetX X座標オフセット.
	 * @param offsetY Y座標オフセット.
	 * @param width 領域幅.
	 * @param height 領域高さ.
	 * @param clear 領域クリア
	 */
	public RenderThread(GimMihirakiZoomMng owner,SurfaceHolder holder,int x,int y,int offsetX,int offsetY,int width,int height,boolean clear){
		super();
		this.owner = owner;
		this.holder = holder;
		this.x = x;
		this.y = y;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.clear = clear;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run()
	{try{
		// Takes the token that blocks other threads from the image library. The outer finally
		// always hands it back with pause(), including on early return.
		owner.cacheToken.close();	// 各スレッドからの画像ライブラリアクセス禁止トークン入手
		synchronized(holder){
			if(clear){
				owner.animateScroll(holder,x,y,offsetX,offsetY);
			}
			// The dummy pass above used the caller's offsets. Everything drawn onto the canvas
			// below uses zero offsets.
			offsetX = 0;
			offsetY = 0;
			Canvas canvas = holder.lockCanvas();
			// With no canvas, the thread returns without clearing pageThread or the listeners. The
			// token is still paused.
			if(canvas==null){
				return;
			}
			try{
				owner.drawTo( canvas );
				owner.drawFitImage(canvas,x,y,offsetX,offsetY);
				owner.rightPage.drawAt(canvas,x-owner.leftOffset.x,y-owner.leftOffset.y, offsetX, offsetY, width,height);
				owner.leftPage.drawAt(canvas,x-owner.rightOffset.x,y-owner.rightOffset.y, offsetX, offsetY, width,height);
			}
			catch(GimLoadException ex)
			{
			}
			catch(Throwable ex)
			{Logger.error(ex+" in in drawBlockTH");
			}
			finally
			{
				// Posted in finally so the surface is never left locked, even after a draw error.
				holder.unlockCanvasAndPost(canvas);
			}
		}
		
		// The owner's state is cleared only after a successful post, before notifying the UI
		// thread.
		owner.pageThread = null;
		owner.rightPage.setRenderListener(null);
		owner.leftPage.setRenderListener(null);
		if(owner.listener!=null){
			owner.listener.onSizeChanged(x,y);	// UI スレッドへ完了通知
		}
	}
	catch(GimLoadException ex)
	{
	}
	catch(Exception ex){
		Logger.error(ex);
	}
	finally
	{
		owner.cacheToken.pause();
	}
	}
}
