/*
 * Zoomed block grid scaled so that its image becomes _w pixels wide; setScale, run by the
 * GimBlockZoom constructor, ignores zero.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

public class GimBlockScaled extends GimBlockZoom {
	
	public GimBlockScaled(GimBlock _g, int _w){
		super(_g, _w);
	}
	
	@Override
	public void setScale(int _w){
		
		if (_w != 0) {
			
			scaleDen = this.parent.getImgWidth();
			scaleNum = _w;
			computeLayout();
			for (int i = 0; i < this.blocks.length; i++)
				this.blocks[i] = null;
		}
	}
}
