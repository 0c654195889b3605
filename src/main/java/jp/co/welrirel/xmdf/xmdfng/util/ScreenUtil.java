/*
 * Delegates a static orientation-map reset to ViewerUtil.resetOrientationMaps.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

/**
 * 画面の向きのユーティリティ.
 */
public class ScreenUtil {
	/**
	 * 画面の向きの対応表を捨て、次に使うときに今の画面から作り直させる.
	 */
	public static void resetOrientation() {
		ViewerUtil.resetOrientationMaps();
	}
}
