package jp.co.welrirel.xmdf.xmdfng.listener;

import android.graphics.Bitmap;

/**
 * Receives images, for example from a loupe.
 */
public interface BitmapListener {

	/**
	 * 画像を受け取ります。
	 * @param img 伝搬された画像
	 * @param writeAfterUpdate 画像処理実行と更新のタイミングフラグ
	 */
	public abstract void onBitmapReady(Bitmap img,boolean writeAfterUpdate);

	/**
	 * 画像を受け取ります(onBitmapReady と同じ)。
	 */
	default void update(Bitmap img, boolean writeAfterUpdate) {
		onBitmapReady(img, writeAfterUpdate);
	}
}
