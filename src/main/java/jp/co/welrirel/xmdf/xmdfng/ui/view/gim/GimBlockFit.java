/*
 * Zoomed block grid that scales its parent to fit a given width, then shrinks further when the
 * resulting height exceeds a device memory limit; the GimBlockZoom constructor runs onSizeChanged.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;

public class GimBlockFit extends GimBlockZoom {

    public GimBlockFit(GimBlock _g, int _w, int _h) {
        super(_g, _w, _h);
    }

    @Override
    protected void onSizeChanged(int w, int h) {

        if (w != 0 && h != 0) {

            // Example: parent block 256 and parent image 1000 wide with w 720 give 184/256. If the
            // height then exceeds the limit, the ratio becomes limit / parent image height and the
            // layout is recomputed.
            this.scaleDen = this.parent.getBlockWidth();
            int newScaleNum = this.parent.getBlockWidth() * w / this.parent.getImgWidth();

            int viewWidthLimit;
            if (this.parent.view.getKind() == 2) {
                viewWidthLimit = DeviceCompat.getMemoryLimitSize(4);
            } else {
                viewWidthLimit = DeviceCompat.getMemoryLimitSize(1);
            }

            if (newScaleNum != this.scaleNum || this.imgHeight > viewWidthLimit) {

                this.scaleNum = newScaleNum;
                this.computeLayout();

                // 高さが上限を超える場合は上限に合わせる
                if(this.imgHeight>viewWidthLimit){
                    this.scaleNum = viewWidthLimit;
                    this.scaleDen = this.parent.getImgHeight();
                    this.computeLayout();
                }

                // Blocks rendered at the old ratio are dropped by reference.
                for (int i = 0; i < this.blocks.length; i++) this.blocks[i] = null;
            }
        }
    }
}
