/*
 * Lays out tab buttons in equal shares of a LinearLayout and sets their enabled, selected and
 * focus state by child position. The attribute constructor reads text size and item count from
 * XML, while the index constructor sets only index and leaves both at 0. Buttons are added through
 * addTabButton, and the other methods treat child i as button type i.
 */
package jp.co.welrirel.exapps.bookshelfapp.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 本棚タブ.
 */
public class BookshelfTabView extends LinearLayout {

    /**
     * Passed as the fallback to getDimensionPixelOffset, which returns it unconverted, so it means
     * 14 pixels rather than 14 sp.
     */
    private static final int DEFAULT_TEXT_SIZE = 14;

    private static final int DEFAULT_INDEX = 0;

    public static final int DEFAULT_ITEM_COUNT = 5;

    private static final String TAG = "BookshelfTabView";
    private int itemCount;
    private int textSize;
    /**
     * Set only by the index constructor; the attribute constructor leaves it at 0.
     */
    public int index;

    public BookshelfTabView(Context context, int index) {

        super(context);
        this.index = index;
    }

    /**
     * コンストラクタ.
     * 
     * @param context
     *            コンテキスト
     * @param attrs
     *            属性
     */
    public BookshelfTabView(Context context, AttributeSet attrs) {

        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                CodeTables.BookshelfTabView);

        // The dimension is converted to pixels and truncated, so 14.7px becomes 14; addTabButton
        // applies it with COMPLEX_UNIT_PX so it is not scaled a second time.
        textSize = a.getDimensionPixelOffset(
                CodeTables.BookshelfTabView_textSize,
                DEFAULT_TEXT_SIZE);
        itemCount = a.getInt(
                CodeTables.BookshelfTabView_itemCount, DEFAULT_ITEM_COUNT);
        LogUtil.trace(TAG, "mTabItemCount:", itemCount);

        a.recycle();
    }

    /**
     * TABボタンの追加.
     * 
     * @param button
     *            ボタン
     * @param index
     *            インデックス
     */
    public void addTabButton(Button button, int index) {

        // With itemCount 0, as after the index constructor or an itemCount attribute of 0, the
        // button is not added at all.
        if (0 != itemCount) {

            // Equal weights of 1.0 with FILL_PARENT give every button the same size along the
            // orientation, so three buttons each take a third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT, 1.0f);

            // ボタンの文字サイズの設定.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            button.setGravity(Gravity.CENTER);
            button.setIncludeFontPadding(false);
            button.setPadding(0, 0, 0, 0);

            addView(button, index, params);
        }
    }

    /**
     * フォーカスの有無設定.
     * 
     * @param isFocus
     *            フォーカスがあるか
     */
    @Override
    public void setFocusable(boolean isFocus) {

        // Every child is cast to Button below, so any other child type throws ClassCastException.
        super.setFocusable(isFocus);

        // 子Viewにも設定
        for (int i = 0; i < getChildCount(); i++) {

            ((Button) getChildAt(i)).setFocusable(isFocus);
        }
    }

    /**
     * ボタンの有効無効化.
     * 
     * @param buttonType
     *            ボタンの種別
     * @param isEnable
     *            有効無効
     */
    public void setTabItemEnabled(int buttonType, boolean isEnable) {

        for (int i = 0; i < getChildCount(); i++) {

            View childView = getChildAt(i);

            if (childView != null) {

                // The matching child is always enabled and all others follow isEnable: buttonType
                // 2 with false leaves only child 2 enabled, and an out-of-range type applies
                // isEnable to every child.
                if (buttonType == i) {

                    childView.setEnabled(true);
                } else {

                    childView.setEnabled(isEnable);
                }
            }
        }
    }

    /**
     * ボタンの選択.
     * 
     * @param buttonType
     *            ボタン種別
     */
    public void setTabItemSelected(int buttonType) {
        for (int i = 0; i < getChildCount(); i++) {

            View childView = getChildAt(i);

            if (childView != null) {

                // Only the matching child ends up selected and pressed: buttonType 1 marks child 1
                // and clears the rest, and an out-of-range type clears every child.
                if (buttonType == i) {
                    childView.setSelected(true);
                    childView.setPressed(true);
                } else {
                    childView.setSelected(false);
                    childView.setPressed(false);
                }
            }
        }
    }
}
