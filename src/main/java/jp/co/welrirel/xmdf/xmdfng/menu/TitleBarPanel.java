/*
 * Horizontal title bar of three buttons and a title: buttons 1 and 2 sit left, the title takes the
 * weighted middle, and button 3 comes last. The constructor uses fixed pixel sizes where
 * DeviceCompat.isInModelListI() is true and sizes multiplied by ViewerUtil's scale factor
 * elsewhere, then enters MODE_MAIN. setMenuMode decides which buttons show, the title text and the
 * title margins. setExchangeShown and the title setters store state that setMenuMode reapplies on
 * the next mode change. Clicks go through one ButtonClickDispatcher to per-button listeners, and
 * touches on the bar itself are consumed.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import static jp.co.welrirel.xmdf.xmdfng.menu.MenuPresenter.MODE_EXTRA;
import static jp.co.welrirel.xmdf.xmdfng.menu.MenuPresenter.MODE_MAIN;
import static jp.co.welrirel.xmdf.xmdfng.menu.MenuPresenter.MODE_OPTION;
import static jp.co.welrirel.xmdf.xmdfng.menu.MenuPresenter.MODE_SUB;
import static jp.co.welrirel.xmdf.xmdfng.menu.TitleBarLayout.weightedParams;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class TitleBarPanel extends LinearLayout {
   
    /**
     * Returns true for every event, so touches on the bar that no button takes are consumed here
     * rather than reported unhandled to the parent.
     */
    private View.OnTouchListener touchListener;

    /**
     * One dispatcher shared by all three buttons; it picks the matching per-button listener at
     * click time.
     */
    private View.OnClickListener clickListener;

    /**
     * ボタン 1
     */
    Button firstButton;
        
    /**
     * ボタン 2
     */
    Button secondButton;

    /**
     * ボタン 3
     */
    Button thirdButton;

    /**
     * タイトル
     */
    private TextView titleView;

    final TitleBarLayout titleBarLayout;

    /**
     * ボタン 1 クリックリスナー
     */
    View.OnClickListener firstButtonListener;

    /**
     * ボタン 2 クリックリスナー
     */
    View.OnClickListener secondButtonListener;

    /**
     * ボタン 3 クリックリスナー
     */
    View.OnClickListener thirdButtonListener;

    /**
     * Last value given to setExchangeShown; it decides whether button 3 shows in MODE_SUB and
     * MODE_OPTION.
     */
    private boolean exchangeShown;

    /**
     * Current MenuPresenter MODE_ value from setMenuMode; updateThirdButtonBackground and
     * setExchangeShown branch on it.
     */
    private int menuMode;

    /**
     * Title id kept for re-entering MODE_MAIN; 0 means none, and setTitleText resets it to 0.
     */
    private int titleResId;

    /**
     * Title text kept for re-entering MODE_MAIN; when non-null it wins over titleResId.
     */
    private CharSequence titleText;

    public TitleBarPanel(TitleBarLayout menuBar, Context context) {
        super(context);

        this.touchListener = new ConsumeTouchListener(this);
        this.clickListener = new ButtonClickDispatcher(this);
        this.titleBarLayout = menuBar;

        // Multiplies sizes and margins on the scaled branch; ratio 1.5 makes buttons 1 and 2 120
        // pixels wide and button 3 180.
        float ratio = ViewerUtil.getScaleFactor(context);
        
         // ボタン
        firstButton = new Button(context);
        secondButton = new Button(context);
        thirdButton = new Button(context);

        // タイトル
        titleView = new TextView(context);

        // None of the buttons can take focus, by key or in touch mode.
        firstButton.setFocusable(false);
        firstButton.setFocusableInTouchMode(false);

        secondButton.setFocusable(false);
        secondButton.setFocusableInTouchMode(false);

        thirdButton.setFocusable(false);
        thirdButton.setFocusableInTouchMode(false);

        // The words of buttons 1 and 3 fit the scaled button sizes without the theme's padding
        // and capitals.
        firstButton.setPadding(0, 0, 0, 0);
        firstButton.setAllCaps(false);
        thirdButton.setPadding(0, 0, 0, 0);
        thirdButton.setAllCaps(false);

        // タイトル
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFFFFFFFF);
        if (DeviceCompat.isInModelListI()) {
            titleView.setTextSize(32);
        } else {
            // setTextSize(float) takes scaled pixels, so dividing by density gives about 32 *
            // ratio pixels at default font scale: ratio 1.5 and density 2 give 24 sp, about 48
            // pixels.
            titleView.setTextSize(32*ratio/getResources().getDisplayMetrics().density);
        }
        titleView.setSingleLine();
        // A title too long for the space ends in an ellipsis instead of wrapping.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setFocusableInTouchMode(false);
        titleView.setFocusable(false);
        titleView.setSelected(true);

        // クリックリスナーを設定
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);

        LayoutParams subHomeParams;
        LayoutParams titleParams;
        LayoutParams returnParams;
        // Widths on the scaled branch are cast to int, so 80 * 1.33 becomes 106.
        if (DeviceCompat.isInModelListI()) {
            // ボタン 1
            subHomeParams = new FirstButtonParams(this, 80, LayoutParams.FILL_PARENT, menuBar);

            // ボタン 2
            titleParams = new SecondButtonParams(this, 80, LayoutParams.FILL_PARENT, menuBar);

            // ボタン 3
            returnParams = new ThirdButtonParams(this, 120, LayoutParams.FILL_PARENT, menuBar);
        } else {
            // ボタン 1
            subHomeParams = new FirstScaledButtonParams(this, (int)(80*ratio), LayoutParams.FILL_PARENT, menuBar, ratio);

            // ボタン 2
            titleParams = new SecondScaledButtonParams(this, (int)(80*ratio), LayoutParams.FILL_PARENT, menuBar, ratio);

            // ボタン 3
            returnParams = new ThirdScaledButtonParams(this, (int)(120*ratio), LayoutParams.FILL_PARENT, menuBar);
        }
        
        // ボタンを追加
        this.addView(firstButton, subHomeParams);
        this.addView(secondButton, titleParams);
        // The title sits between buttons 2 and 3 with the weighted params, so it takes the width
        // the buttons leave.
        this.addView(titleView, TitleBarLayout.weightedParams);
        this.addView(thirdButton, returnParams);
        // Set on the panel itself, so it covers touches on the bar outside the buttons.
        this.setOnTouchListener(touchListener);

        // Runs after the children are added because it sets their visibility and text; a new panel
        // starts with only button 1 visible.
        setMenuMode(MODE_MAIN);
    }

    /**
     * Only MODE_SUB and MODE_OPTION change button 3; other modes leave it as it is, and
     * setMenuMode makes it GONE there.
     */
    private void updateThirdButtonBackground() {
        if (menuMode == MODE_SUB) {
            thirdButton.setBackgroundResource(DrawableIds.thirdButtonSubBackground);
            thirdButton.setText(ResourceIds.title_bar_contents);
        } else if (menuMode == MODE_OPTION) {
            thirdButton.setBackgroundResource(DrawableIds.thirdButtonOptionBackground);
            thirdButton.setText(ResourceIds.title_bar_pages);
        }
    }

    public int getMenuMode() {
        return menuMode;
    }

    /**
     * タイトルの文字列 ID
     *
     * @param resId タイトルの文字
     */
    public void setTitleResId(int resId) {
        titleResId = resId;
        // The title shows at once only when the layout's titleView reports MODE_MAIN; otherwise
        // setMenuMode(MODE_MAIN) applies the id later, and only if no titleText is stored.
        if (titleBarLayout.titleView.getMenuMode() == MODE_MAIN) {
            titleView.setText(resId);
        }
    }

    /**
     * タイトルの文字列
     *
     * @param text タイトルの文字
     */
    public void setTitleText(CharSequence text) {
        titleText = text;
        // Clearing the id leaves this text as the only stored title, so re-entering MODE_MAIN
        // shows it.
        titleResId = 0;
        if (titleBarLayout.titleView.getMenuMode() == MODE_MAIN) {
            titleView.setText(text);
        }
    }

    /**
     * 切替ボタンの表示/非表示
     *
     * @param exchangeShown 切替ボタンを表示する場合は true
     */
    public void setExchangeShown(boolean exchangeShown) {
        this.exchangeShown = exchangeShown;
        // Outside MODE_SUB and MODE_OPTION only the flag changes, and setMenuMode applies it
        // later. Hiding here uses INVISIBLE, which keeps the button's width in the row, while
        // setMenuMode uses GONE.
        if (menuMode == MODE_OPTION || menuMode == MODE_SUB) {
            if (this.exchangeShown) {
                updateThirdButtonBackground();
                thirdButton.setVisibility(View.VISIBLE);
            } else {
                thirdButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the backgrounds of buttons 1 and 2 and the label of button 1, then marks the layout's
     * backgroundApplied flag; button 3 is styled by updateThirdButtonBackground instead.
     */
    void setButtonBackgrounds() {
        firstButton.setBackgroundResource(DrawableIds.firstButtonBackground);
        firstButton.setText(ResourceIds.title_bar_close);
        secondButton.setBackgroundResource(DrawableIds.secondButtonBackground);
        titleBarLayout.backgroundApplied = true;
    }
    
    /**
     * メニューモードを設定
     *
     * @param menuMode {@linkplain MenuPresenter#MODE_MAIN}、
     * {@linkplain MenuPresenter#MODE_SUB}、{@linkplain MenuPresenter#MODE_OPTION}、
     * {@linkplain MenuPresenter#MODE_EXTRA}
     */
    public void setMenuMode(int menuMode) {
        this.menuMode = menuMode;
        // weightedParams is a static field of TitleBarLayout, so these margins change for every
        // view that uses it, and requestLayout applies them. The margins are plain pixels and are
        // not multiplied by the ratio.
        switch (this.menuMode) {
        case MODE_MAIN:
            weightedParams.leftMargin = 16;
            weightedParams.rightMargin = 104;
            this.requestLayout();
            //タイトル設定
            if (titleText != null) {
                titleView.setText(titleText);
            } else if (titleResId != 0) {
                titleView.setText(titleResId);
            }
            // ボタンを表示
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.GONE);
            thirdButton.setVisibility(View.GONE);
            break;
        case MODE_SUB:
            weightedParams.leftMargin = 36;
            weightedParams.rightMargin = 4;
            this.requestLayout();
            // ボタンを表示
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.GONE);
            //タイトル設定
            titleView.setText(ResourceIds.subModeTitle);

            // Button 3 follows the stored exchange flag and gets its SUB background and label
            // before it shows.
            if (exchangeShown) {
                updateThirdButtonBackground();
                thirdButton.setVisibility(View.VISIBLE);
            } else {
                thirdButton.setVisibility(View.GONE);
            }
            break;
        case MODE_OPTION:
            weightedParams.leftMargin = 36;
            weightedParams.rightMargin = 4;
            this.requestLayout();
            // ボタンを表示
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.GONE);
            //タイトル設定
            titleView.setText(ResourceIds.optionModeTitle);

            if (exchangeShown) {
                updateThirdButtonBackground();
                thirdButton.setVisibility(View.VISIBLE);
            } else {
                thirdButton.setVisibility(View.GONE);
            }
            break;
        // Uses the MODE_MAIN margins but has its own fixed title, and button 3 stays GONE.
        case MODE_EXTRA:
            weightedParams.leftMargin = 16;
            weightedParams.rightMargin = 104;
            this.requestLayout();
            // ボタンを表示
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.GONE);
           //タイトル設定
            titleView.setText(ResourceIds.extraModeTitle);
            thirdButton.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * ボタン 1 クリックリスナーを設定
     *
     * @param listener ボタンをクリックしたときに呼び出されるクリックリスナー
     */
    public void setFirstButtonListener(View.OnClickListener listener) {
        // ButtonClickDispatcher reads this at each click, so a new listener applies to the next
        // click and null makes the button do nothing.
        firstButtonListener = listener;
    }
    
    /**
     * ボタン 2 クリックリスナーを設定
     *
     * @param listener ボタンをクリックしたときに呼び出されるクリックリスナー
     */
    public void setSecondButtonListener(View.OnClickListener listener) {
        secondButtonListener = listener;
    }

    /**
     * ボタン 2 を押下状態にする
     * 
     * @param pressed ボタン 2 の状態
     */
    public void setSecondButtonPressed(boolean pressed) {
        // Changes only the pressed look of button 2; no click is sent.
        secondButton.setPressed(pressed);
    }

    /**
     * ボタン 1 の画面座標を取得
     * 
     * @return ボタン 1 の画面座標
     */
    public Rect getFirstButtonRect() {
        Rect rect = new Rect();
        // The rectangle is in root-view coordinates; the visibility flag that getGlobalVisibleRect
        // returns is dropped.
        firstButton.getGlobalVisibleRect(rect);
        return rect;
    }

    /**
     * ボタン 3 クリックリスナーを設定
     *
     * @param listener ボタンをクリックしたときに呼び出されるクリックリスナー
     */
    public void setThirdButtonListener(View.OnClickListener listener) {
        thirdButtonListener = listener;
    }

    /* (非 Javadoc)
     * @see android.view.View#setClickable(boolean)
     */
    @Override
    public void setClickable(boolean clickable) {
        // Only button 2's clickability changes; the superclass method is not called, so the
        // panel's own clickable state stays as it was.
        secondButton.setClickable(clickable);
    }


}
