/*
 * Contract for the class that creates palettes: it takes a palette control listener, returns a
 * loupe callback for a bitmap listener, and is told of palette visibility.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback;

/**
 * パレットの生成元クラス
 */
public interface PaletteHost {
    public void setISelectPaletteListener(PaletteControl l);
    public void removeCharSelDecideViewAndChangePoint();
    public LoupeCallback setIXELoupe(BitmapListener listener);
    public void setPaletShowNowListener(boolean visible);
	public boolean clearMode();
}
