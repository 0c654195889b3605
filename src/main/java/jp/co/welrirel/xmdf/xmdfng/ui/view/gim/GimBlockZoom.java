/*
 * Derives a resampled block grid from a parent GimBlock, sharing the parent's BookImageSource and
 * grid layout while holding its own scaled blocks. The scale scaleNum/scaleDen is relative to the
 * parent. The constructors set it through setScale (a target width) or onSizeChanged (a view
 * size), and both recompute the layout and drop stale blocks. loadBlock builds each scaled block
 * from the parent's block and leaves the parent's slot empty afterwards.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashSet;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

public class GimBlockZoom extends GimBlock {

	protected GimBlock parent;
	
	/**
	 * parent is assigned before setScale because setScale reads the parent's sizes; a subclass
	 * override of setScale runs here as well.
	 */
	public GimBlockZoom(GimBlock _g, int _w){
		super(_g.source);
		this.parent = _g;
		this.setScale(_w);
	}
	
	/**
	 * 関数名 : GimBlockZoom 機能 :
	 * 
	 * @param _g
	 * @param _w
	 * @param _h
	 */
	public GimBlockZoom(GimBlock _g, int _w, int _h) {
		super(_g.source);
		this.parent = _g;
		this.onSizeChanged(_w, _h);
	}
	
	@Override
	protected void onSizeChanged(int w, int h) {

		// Fits the parent into a w x h view while keeping its aspect. The height ratio is tried
		// first and is replaced by the width ratio when the scaled width would exceed w. Example:
		// parent blocks 256, image 1000 x 2000, view 300 x 800: the height gives 102/256, and
		// since 1000 * 102 > 256 * 300, the width ratio 76/256 is used.
		if (w != 0 && h != 0) {

			this.scaleDen = this.parent.getBlockHeight();
			int newScaleNum = this.parent.getBlockHeight() * h / this.parent.getImgHeight();
			// 高さ合わせで幅がはみ出す場合は幅合わせにする
			if (this.parent.getImgWidth() * newScaleNum > this.scaleDen * w) {

				this.scaleDen = this.parent.getBlockWidth();
				newScaleNum = this.parent.getBlockWidth() * w / this.parent.getImgWidth();
			}

			// An unchanged ratio keeps the current blocks and layout.
			if (newScaleNum != this.scaleNum) {
				this.scaleNum = newScaleNum;
				this.computeLayout();
				for (int i = 0; i < this.blocks.length; i++) {
					this.blocks[i] = null;
				}
			}
		}
	}

	@Override
	public void drawRegion(int disparea, int x, int y, int w, int h) {

		// disparea 0 keeps a margin of half the view on every side (w 600 keeps x - 300 through x
		// + 900), 1 keeps only the view, and any other value releases nothing.
		if (disparea == 0) {
			int lw = w / 2;
			int lh = h / 2;
			super.releaseBlocksOutside(x - lw, y - lh, w + lw * 2, h + lh * 2);
		} else if (disparea == 1) {
			super.releaseBlocksOutside(x, y, w, h);
		}
	}

	@Override
	public void logBlockCount(String label) {
		this.parent.logBlockCount("org");
		super.logBlockCount(label);
	}

	@Override
	public void collectBitmaps(HashSet _set) {

		Logger.verbose("GimBlockZoom$_parent...");
		this.parent.collectBitmaps(_set);
		Logger.verbose("GimBlockZoom$_blockImgs...");
		super.collectBitmaps(_set);
	}

	/**
	 * Recycles only this grid's blocks; the shared source stays open for the parent to close.
	 */
	@Override
	public void release() {
		
		this.releaseAll();
	}

	@Override
	public ScaledBitmap loadBlock(int no) {
		
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		ScaledBitmap sourceBlock;
		
		sourceBlock = this.parent.getBlock(no);
		if (sourceBlock == null) {
			
			sourceBlock = this.parent.loadBlock(no);
			
			if (sourceBlock == null) {
				
				return null;
			}
		}

		// もとの画像より拡大していないからzoomする必要はない
		if (this.scaleNum == this.scaleDen) {
			
			// At 1:1 the parent's bitmap is adopted as is and the parent slot is cleared, so the
			// bitmap has a single owner.
			this.blocks[no] = sourceBlock;
			this.parent.clearBlock(no);

		} else {

			// The finally block recycles the parent's full-size copy of this block on every path,
			// including early returns and exceptions.
			try {
				
				int w;
				// A full block is exactly scaleDen wide and maps to scaleNum. A narrower edge
				// block scales proportionally and rounds up at the tenths digit: 232 at 184/256
				// gives 1667 tenths, so 167.
				if (sourceBlock.getBitmap().getWidth() == this.scaleDen) {
					w = this.scaleNum;
				} else {
					w = sourceBlock.getBitmap().getWidth() * this.scaleNum * 10 / this.scaleDen;
					w = w % 10 == 0 ? w / 10 : w / 10 + 1;
				}
				
				int h;
				if (sourceBlock.getBitmap().getHeight() == this.scaleDen) {
					h = this.scaleNum;
				} else {
					h = sourceBlock.getBitmap().getHeight() * this.scaleNum * 10 / this.scaleDen;
					h = h % 10 == 0 ? h / 10 : h / 10 + 1;
				}

				// Instead of enlarging, the bitmap keeps the source size and the ScaledBitmap
				// records the factor; a target width of 300 from 256 stores 1.171875.
				if(sourceBlock.getBitmap().getWidth() < w || sourceBlock.getBitmap().getHeight() < h) {
					
					// 元画像より大きくなる場合は元のサイズで描画し、倍率を保持する
					if (this.blocks[no] == null) {
						this.blocks[no] = new ScaledBitmap();
					}
					this.blocks[no].setScale( ( (float) w  ) / (float)sourceBlock.getBitmap().getWidth());
					w = sourceBlock.getBitmap().getWidth();
					h = sourceBlock.getBitmap().getHeight();
				}
				
				if(this.blocks[no] == null) {
					
					this.blocks[no] = new ScaledBitmap();
				}
				this.blocks[no].setBitmap(BitmapPool.createBitmap(w, h, Bitmap.Config.RGB_565));
				Canvas c = new Canvas(this.blocks[no].getBitmap());

				// The parent bitmap may be recycled between load and draw, so one reload is tried.
				// If that bitmap is also recycled, the new block is recycled and the slot emptied.
				if (!sourceBlock.getBitmap().isRecycled()) {
					
					c.drawBitmap(sourceBlock.getBitmap(), null, new Rect(0, 0, w, h), paint);
	
				} else {
					
					//-----------------------------------------
					// Bitmapがなくなっている場合 ⇒ 取得し直し
					//-----------------------------------------
					sourceBlock = this.parent.loadBlock(no);
					if (sourceBlock == null) {
						return null;
					}
					
					if (!sourceBlock.getBitmap().isRecycled()) {
						
						c.drawBitmap(sourceBlock.getBitmap(), null, new Rect(0, 0, w, h), paint);
					} else {

						BitmapPool.recycleBitmap(this.blocks[no].getBitmap());
						this.blocks[no].setScale(0);
						this.blocks[no] = null;
					}
				}

			} finally {
				//-----------------------------------------
				// 不要なBitmapを開放
				//-----------------------------------------
				this.parent.releaseBlock(no);
			}
		}
		return this.blocks[no];
	}

	@Override
	public int getViewWidth() {
		return this.parent.getViewWidth();
	}

	/**
	 * A target equal to the parent image width gives exactly 1:1 with the parent's sizes. Other
	 * widths scale against the parent block width and return early, keeping the blocks, when the
	 * ratio is unchanged.
	 */
	@Override
	protected void setScale(int _w) {
		if (_w != 0) {
			
			if (_w == this.parent.getImgWidth()) {
				
				this.scaleDen = 1;
				this.scaleNum = 1;
				this.imgHeight = this.parent.getImgHeight();
				this.imgWidth =  this.parent.getImgWidth();
			} else {

				scaleDen = this.parent.getBlockWidth();
				int newScaleNum = (this.parent.getBlockWidth() * _w / this.parent.getImgWidth());

				if (newScaleNum == this.scaleNum) {
					return;
				}
				this.scaleNum = newScaleNum;
				this.computeLayout();
			}
			for (int i = 0; i < this.blocks.length; i++)
				this.blocks[i] = null;
		}
	}

	@Override
	public int getViewHeight() {
		return this.parent.getViewHeight();
	}
}
