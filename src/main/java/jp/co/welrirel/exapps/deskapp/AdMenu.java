package jp.co.welrirel.exapps.deskapp;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;

import jp.co.welrirel.admodule.adwebview.AdWebView;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;

public class AdMenu {
    
    private static final int STATE_NONE = 0;
    
    private static final int STATE_SHOWING = 1;
    
    /**
     * SHOWN and SHOWING share the value 1, so the code cannot tell them apart; the decor view
     * writes the literals 1 and 2 directly.
     */
    private static final int STATE_SHOWN = 1;
    
    private static final int STATE_HIDDEN = 2;
    
    private static final int NO_LIMIT = Integer.MAX_VALUE;
    
    static Handler pendingHandler;
    
    static String TAG = "AdMenu";
    
    AdWebView adWebView = null;
    
    boolean adAvailable = false;
    
    /**
     * メニューが閉じられる時に指定される遷移アニメーション
     */
    
    public Animation hideAnimation = null;
    
    int layoutId = 0;
    
    AdEventListener listener = null;
    
    /**
     * メニュー表示中に表示されるビュー
     */
    
    AdMenu$DecorView decorView = null;
    
    Context context = null;
    
    /**
     * メニューを表すView
     */
    private AdMenu$AdMenuView menuView = null;
    
    /**
     * The menu starts as HIDDEN so that hide() and dismiss() do nothing before the first show().
     */
    int state = STATE_HIDDEN;
    
    ScreenLayout settings = ScreenLayout.getInstance();
    
    /**
     * 表示中のメニューをhideするタスク
     */
    Runnable hideTask = new AdMenuHideTask(this);
    
    /**
     * 
     * @param context
     * @param layoutId
     */
    public AdMenu(Context context, int layoutId) {
        this.layoutId = layoutId;
        this.context = context;
        menuView = new AdMenu$AdMenuView(this, this.context);
    }
    
    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }
    
    public boolean show() {
        if (state == STATE_SHOWING) {
            return true;
        }
        
        
        // show() needs adWebView, which only the AdMenuView constructor assigns from the inflated
        // layout; it returns false without touching any view when no ad is available.
        adAvailable = adWebView.showIfAvailable();
        if (adAvailable == false) {
            return false;
        }
        
        // A decor view already present means the menu is attached, so a repeated call adds nothing
        // and still returns true.
        if (decorView == null) {
            // メニューの外を表すビュー
            decorView = new AdMenu$DecorView(this, context);
            // メニューのビュー全体をデコレータビューに追加
            decorView.addView(menuView);
            // デコレータビューを表示
            decorView.show();
        }
        
        return true;
    }
    
    public void dismiss() {
        // When state is HIDDEN the decor view has already been removed, or is on its way out, so
        // this call does nothing.
        if (!(state == STATE_HIDDEN) && decorView != null) {
            decorView.dismiss();
        }
    }
    
    public void hide() {
        if (!(state == STATE_HIDDEN) && decorView != null) {
            decorView.hide();
        }
    }
    
    /**
     * This reports whether an ad was available at the last show(), not whether the view is on
     * screen; dismiss() clears it.
     */
    public boolean isShown() {
        return adAvailable;
    }
    
}
