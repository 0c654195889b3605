package jp.co.welrirel.exapps.deskapp;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.uiparts.optionmenu.BaseDecorView;
import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.util.log.LogUtil;

/**
 * メニューが開いている間表示するビュー
 */
public class AdMenu$DecorView extends BaseDecorView
{
  final AdMenu adMenu;

  public AdMenu$DecorView(AdMenu paramAdMenu, Context paramContext)
  {
    super(paramContext);
    this.adMenu = paramAdMenu;
    setVolumeControlStream(-2147483648);
  }

  public void show()
  {
    if (this.adMenu.adWebView != null)
    {
      LogUtil.trace(AdMenu.TAG, "AdWebView resumeTimers");
      this.adMenu.adWebView.resumeTimers();
    }
    // The window is full width with wrapped height. Because gravity is bottom, the vertical margin
    // lifts it above the bottom inset, given as a fraction of the screen height.
    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(-1, -2, 0, 0, 1003, 397320, -2);
    localLayoutParams.gravity = 80;
    localLayoutParams.verticalMargin = ((float) this.adMenu.settings.getBottomInset() / ScreenLayout.screenHeight);
    localLayoutParams.packageName = getContext().getPackageName();
    getChildAt(0).requestFocus();
    Animation localAnimation = AnimationUtils.loadAnimation(this.adMenu.context, ResourceIdsA.adMenuIn);
    getChildAt(0).setAnimation(localAnimation);
    localAnimation.setAnimationListener(new AdStartAnimationListener(this));
    ((Activity)getContext()).getWindowManager().addView(this, localLayoutParams);
    this.adMenu.state = 1;
    localAnimation.startNow();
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
    this.adMenu.decorView.getChildAt(0).requestFocus();
    // A new hide animation is started only when state is not HIDDEN and no hide animation is still
    // running, so repeated calls do not restart it. The window itself is not removed here; it
    // stays until dismiss().
    if ((this.adMenu.state != 2) && ((this.adMenu.hideAnimation == null) || (!this.adMenu.hideAnimation.hasStarted()) || (this.adMenu.hideAnimation.hasEnded())))
    {
      this.adMenu.hideAnimation = AnimationUtils.loadAnimation(this.adMenu.context, ResourceIdsA.adMenuOut);
      this.adMenu.decorView.getChildAt(0).setAnimation(this.adMenu.hideAnimation);
      this.adMenu.hideAnimation.setAnimationListener(new AdEndAnimationListener(this));
      this.adMenu.state = 2;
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
    // The state check keeps removeView from running twice for the same window.
    if (this.adMenu.state != 2)
    {
      ((Activity)getContext()).getWindowManager().removeView(this.adMenu.decorView);
      this.adMenu.state = 2;
      this.adMenu.decorView.removeAllViews();
      // Clearing decorView lets the next show() build a fresh window.
      this.adMenu.decorView = null;
      if (this.adMenu.listener != null)
        this.adMenu.listener.onAdEnd();
      if (AdMenu.pendingHandler != null)
      {
        // Any pending timed hide is cancelled, so it cannot fire after the menu is gone.
        AdMenu.pendingHandler.removeCallbacks(this.adMenu.hideTask);
        AdMenu.pendingHandler = null;
      }
      this.adMenu.adWebView.setAdDisplayStatus(0);
      this.adMenu.adAvailable = false;
      LogUtil.trace(AdMenu.TAG, "ad end.");
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    // Back is handled on key release, only for the first event and only while shown. The event is
    // still passed on to super.
    if ((paramKeyEvent.getAction() == 1) && (paramKeyEvent.getRepeatCount() == 0) && (paramKeyEvent.getKeyCode() == 4) && (this.adMenu.state == 1))
      hide();
    return super.dispatchKeyEvent(paramKeyEvent);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    requestFocus();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    // Once hiding has begun, every touch is intercepted, so children such as the close button no
    // longer get input.
    if (this.adMenu.state == 2)
      return true;
    return super.onInterceptTouchEvent(paramMotionEvent);
  }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean i = false;
    switch (paramMotionEvent.getAction())
    {
    // A touch outside the window starts the hide only while shown. The event is consumed in every
    // state.
    case MotionEvent.ACTION_OUTSIDE:
      if (this.adMenu.state == 1)
        hide();
      i = true;
    }
    return i;
  }
}
