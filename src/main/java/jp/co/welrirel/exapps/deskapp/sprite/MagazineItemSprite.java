/*
 * Item sprite built on BasicItem that the grid and touch managers create for empty slots. bind
 * places it at a point and can drop its transform, and setActive flips its enabled state.
 */
package jp.co.welrirel.exapps.deskapp.sprite;

import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;

/**
 * 雑誌Deskのスプライト基底クラス
 * 
 */
public class MagazineItemSprite extends BasicItem {

    /** クラス名　*/
    @SuppressWarnings("unused")
    private static final String TAG = "MagazineItem";

    private boolean loaded = false;
    

    /**
     * コンストラクタ
     * 
     */
    public MagazineItemSprite() {
    }

    /**
     * コピーコンストラクタ
     * 
     * @param src
     */
    public MagazineItemSprite(MagazineItemSprite src) {
        super();
        copyFrom(src);
    }

    /**
     * 設定
     * 
     * @param position
     *            位置
     * @param keepTransform
     *            falseなら変換をリセット
     */
    public void bind(Point3 position, boolean keepTransform) {
        // The move comes first and the transform reset second; with keepTransform true only the
        // position changes.
        moveTo(position);
        if (!keepTransform) {
            resetTransform();
        }
    }

    /**
     * アクティブ化
     * 
     * @param renew
     *            有効にするか
     * @param load
     *            未使用
     */
    public final void setActive(boolean renew, boolean load) {
        // Acts only on a real change, so asking for the state it already has leaves scale and flag
        // alone; e.g. enabled with renew false sets scale 2.0, then disables.
        if (renew != isEnabled()) {
            setScale(2.0f);

            setEnabled(renew);
        }
    }


}
