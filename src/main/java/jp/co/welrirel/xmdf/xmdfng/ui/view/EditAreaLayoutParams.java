package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.LinearLayout;

/**
 * 左マージン付きのレイアウトパラメータ.
 */
class EditAreaLayoutParams extends LinearLayout.LayoutParams {

    /**
     * 親view
     */
    final DictAppEditAreaView editArea;

    /**
     * コンストラクタ.
     *
     * @param editArea  親viewのthis
     * @param width     width
     * @param height    height
     */
    EditAreaLayoutParams(DictAppEditAreaView editArea,int width,int height) {
        super(width, height);
        this.editArea = editArea;
        // Fixed 16 pixel left margin, set in raw pixels rather than dp.
        leftMargin = 16;
    }
}
