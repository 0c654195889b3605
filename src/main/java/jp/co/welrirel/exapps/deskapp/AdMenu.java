/*
 * Shows an ad in a window that slides up from the bottom of the activity, and takes it down again.
 * AdMenu holds the state, the listener and the ad web view. AdMenuView inflates the layout and
 * passes the web view back to AdMenu while the AdMenu constructor is running. DecorView is the
 * window root: it attaches itself, runs the in and out animations and removes itself.
 * DecorView.show sets STATE_SHOWING, hide and dismiss set STATE_HIDDEN again, and dismiss also
 * calls the listener's onAdEnd.
 */
package jp.co.welrirel.exapps.deskapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.welrirel.admodule.adwebview.AdWebView;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.uiparts.optionmenu.BaseDecorView;
import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.util.log.LogUtil;

public class AdMenu {
    
    private static final int STATE_NONE = 0;
    
    private static final int STATE_SHOWING = 1;
    
    /**
     * SHOWN and SHOWING share the value 1, so the code cannot tell them apart.
     */
    private static final int STATE_SHOWN = 1;
    
    private static final int STATE_HIDDEN = 2;
    
    private static final int NO_LIMIT = Integer.MAX_VALUE;
    
    /**
     * Static, so every AdMenu shares it. dismiss removes hideTask from it and then clears it;
     * nothing in this class assigns it.
     */
    static Handler pendingHandler;
    
    static String TAG = "AdMenu";
    
    /**
     * Set by the AdMenuView constructor from the inflated layout, so it is non-null once the
     * AdMenu constructor returns if the layout matches; show calls it with no null check.
     */
    AdWebView adWebView = null;
    
    /**
     * Holds the result of the last showIfAvailable call and is cleared in DecorView.dismiss.
     */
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
    
    DecorView decorView = null;
    
    Context context = null;
    
    /**
     * メニューを表すView
     */
    private AdMenuView menuView = null;
    
    /**
     * Starts hidden. DecorView.show sets STATE_SHOWING after the window is added, and hide and
     * dismiss put it back to STATE_HIDDEN.
     */
    int state = STATE_HIDDEN;
    
    /**
     * Supplies the bottom inset that lifts the window above the bottom edge of the screen.
     */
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
        // layoutId has to be set before this line, because the AdMenuView constructor inflates
        // adMenu.layoutId and writes adMenu.adWebView.
        menuView = new AdMenuView(this, this.context);
    }
    
    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }
    
    public boolean show() {
        // Returns true at once while the window is up, without asking the web view again.
        if (state == STATE_SHOWING) {
            return true;
        }
        
        
        // On false the window is left alone and the caller is told the ad could not be shown.
        adAvailable = adWebView.showIfAvailable();
        if (adAvailable == false) {
            return false;
        }
        
        // If decorView still exists, for example after hide but before dismiss clears it, nothing
        // is attached again, yet true is still returned.
        if (decorView == null) {
            // メニューの外を表すビュー
            decorView = new DecorView(this, context);
            // メニューのビュー全体をデコレータビューに追加
            decorView.addView(menuView);
            // デコレータビューを表示
            decorView.show();
        }
        
        return true;
    }
    
    public void dismiss() {
        // dismiss and hide do nothing once state is STATE_HIDDEN, which hide itself sets, or when
        // no window was ever created.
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
     * Reports adAvailable rather than state, so it stays true from a successful show, through
     * hide, until dismiss clears it.
     */
    public boolean isShown() {
        return adAvailable;
    }
    
    /**
     * メニューが開いている間表示するビュー
     */
    public static class DecorView extends BaseDecorView
    {
      final AdMenu adMenu;

      public DecorView(AdMenu adMenu, Context context)
      {
        super(context);
        this.adMenu = adMenu;
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
      }

      public void show()
      {
        if (this.adMenu.adWebView != null)
        {
          LogUtil.trace(AdMenu.TAG, "AdWebView resumeTimers");
          this.adMenu.adWebView.resumeTimers();
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, 397320, PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // The inset becomes a fraction of the screen height; for example, an inset of 96 on a
        // height of 1920 gives 0.05. The float cast keeps the division from truncating to 0.
        layoutParams.verticalMargin = ((float) this.adMenu.settings.getBottomInset() / ScreenLayout.screenHeight);
        layoutParams.packageName = getContext().getPackageName();
        getChildAt(0).requestFocus();
        Animation animation = AnimationUtils.loadAnimation(this.adMenu.context, ResourceIdsA.adMenuIn);
        getChildAt(0).setAnimation(animation);
        animation.setAnimationListener(new AdStartAnimationListener(this));
        ((Activity)getContext()).getWindowManager().addView(this, layoutParams);
        // Set only after addView returns, so a failed add leaves the state hidden.
        this.adMenu.state = STATE_SHOWING;
        animation.startNow();
      }

      public void hide()
      {
        if (this.adMenu.adWebView != null)
        {
          LogUtil.trace(AdMenu.TAG, "AdWebView pauseTimers");
          this.adMenu.adWebView.pauseTimers();
          this.adMenu.adWebView.setAdDisplayStatus(0);
          LogUtil.trace(AdMenu.TAG, "ad hidden.");
        }
        // Uses adMenu.decorView rather than this, so decorView must still be set; dismiss is what
        // nulls it.
        this.adMenu.decorView.getChildAt(0).requestFocus();
        // Starts the out animation only if the menu is not hidden and no earlier hide animation is
        // still running. A second hide during the animation finds STATE_HIDDEN and skips.
        if ((this.adMenu.state != STATE_HIDDEN) && ((this.adMenu.hideAnimation == null) || (!this.adMenu.hideAnimation.hasStarted()) || (this.adMenu.hideAnimation.hasEnded())))
        {
          this.adMenu.hideAnimation = AnimationUtils.loadAnimation(this.adMenu.context, ResourceIdsA.adMenuOut);
          this.adMenu.decorView.getChildAt(0).setAnimation(this.adMenu.hideAnimation);
          this.adMenu.hideAnimation.setAnimationListener(new AdEndAnimationListener(this));
          // The state changes before the animation starts, so touches are intercepted, and Back or
          // outside touches stop calling hide while it plays.
          this.adMenu.state = STATE_HIDDEN;
          this.adMenu.hideAnimation.startNow();
          this.adMenu.decorView.invalidate();
        }
      }

      public void dismiss()
      {
        if (this.adMenu.adWebView != null)
        {
          LogUtil.trace(AdMenu.TAG, "AdWebView pauseTimers");
          this.adMenu.adWebView.pauseTimers();
        }
        // Removes the window once. Afterwards state is STATE_HIDDEN and decorView is null, so a
        // repeat call only pauses the timers.
        if (this.adMenu.state != STATE_HIDDEN)
        {
          ((Activity)getContext()).getWindowManager().removeView(this.adMenu.decorView);
          this.adMenu.state = STATE_HIDDEN;
          this.adMenu.decorView.removeAllViews();
          this.adMenu.decorView = null;
          if (this.adMenu.listener != null)
            this.adMenu.listener.onAdEnd();
          // Drops a queued hideTask so no delayed hide is left pending for a removed window.
          if (AdMenu.pendingHandler != null)
          {
            AdMenu.pendingHandler.removeCallbacks(this.adMenu.hideTask);
            AdMenu.pendingHandler = null;
          }
          this.adMenu.adWebView.setAdDisplayStatus(0);
          this.adMenu.adAvailable = false;
          LogUtil.trace(AdMenu.TAG, "ad end.");
        }
      }

      @Override
      public boolean dispatchKeyEvent(KeyEvent event)
      {
        // Hides only on a Back key release with no repeats while shown; the event is still passed
        // on to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getRepeatCount() == 0) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (this.adMenu.state == STATE_SHOWN))
          hide();
        return super.dispatchKeyEvent(event);
      }

      @Override
      protected void onAttachedToWindow()
      {
        super.onAttachedToWindow();
        requestFocus();
      }

      @Override
      public boolean onInterceptTouchEvent(MotionEvent event)
      {
        // Returning true while hidden keeps the close button and web view from getting touches
        // during the out animation.
        if (this.adMenu.state == STATE_HIDDEN)
          return true;
        return super.onInterceptTouchEvent(event);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event)
      {
        boolean handled = false;
        switch (event.getAction())
        {
        // A touch reported outside the window hides the shown menu and is consumed; every other
        // action returns false.
        case MotionEvent.ACTION_OUTSIDE:
          if (this.adMenu.state == STATE_SHOWN)
            hide();
          handled = true;
        }
        return handled;
      }
    }
    

    /**
     * Wires the inflated layout by child index. Child 1 must be a LinearLayout whose child 0 is
     * the close ImageView, and child 3 must be the AdWebView; any other layout fails with a cast
     * or null error here.
     */
    public static class AdMenuView extends LinearLayout
    {
      ImageView closeButton;
      private LinearLayout innerLayout;
      final AdMenu adMenu;

      public AdMenuView(AdMenu adMenu, Context context)
      {
        super(context);
        this.closeButton = null;
        this.innerLayout = null;
        this.adMenu = adMenu;
        ViewGroup menuLayout = (ViewGroup)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(this.adMenu.layoutId, null);
        this.innerLayout = ((LinearLayout)menuLayout.getChildAt(1));
        this.closeButton = ((ImageView)this.innerLayout.getChildAt(0));
        this.adMenu.adWebView = ((AdWebView)menuLayout.getChildAt(3));
        int displayWidth = ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getWidth();
        // Heights follow the display width: at a width of 1080, the web view is 1080 / 6 = 180 px
        // tall and the whole menu 1080 * 3 / 10 = 324 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayWidth / 6);
        this.adMenu.adWebView.setLayoutParams(layoutParams);
        addView(menuLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayWidth * 3 / 10));
        this.closeButton.setOnTouchListener(new AdMenuTouchListener(this, adMenu));
      }
    }
}
