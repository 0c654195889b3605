/*
 * Renders the owner's fit bitmap in RGB_565 and publishes it to owner.fitBitmap, doing both while
 * holding owner.lock.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

class BitmapLoader implements Runnable {

    final GimMihirakiZoomMng owner;

    BitmapLoader(GimMihirakiZoomMng owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Bitmap result;
            synchronized (owner.lock) {
                result = owner.renderFitBitmap(Bitmap.Config.RGB_565);
                owner.fitBitmap = result;
            }
        } catch (Exception e) {
            Logger.info(e);
        }
    }
}
