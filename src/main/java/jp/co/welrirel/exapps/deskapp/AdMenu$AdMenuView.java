package jp.co.welrirel.exapps.deskapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.welrirel.admodule.adwebview.AdWebView;

public class AdMenu$AdMenuView extends LinearLayout
{
  ImageView closeButton;
  private LinearLayout innerLayout;
  final AdMenu adMenu;

  public AdMenu$AdMenuView(AdMenu paramAdMenu, Context paramContext)
  {
    super(paramContext);
    this.closeButton = null;
    this.innerLayout = null;
    this.adMenu = paramAdMenu;
    // The inflated layout must have a LinearLayout at index 1 whose first child is an ImageView,
    // and an AdWebView at index 3, or these casts fail.
    ViewGroup localViewGroup = (ViewGroup)((LayoutInflater)paramContext.getSystemService("layout_inflater")).inflate(this.adMenu.layoutId, null);
    this.innerLayout = ((LinearLayout)localViewGroup.getChildAt(1));
    this.closeButton = ((ImageView)this.innerLayout.getChildAt(0));
    // This is the only place that sets adMenu.adWebView, which is why AdMenu builds this view in
    // its constructor.
    this.adMenu.adWebView = ((AdWebView)localViewGroup.getChildAt(3));
    // Sizes come from the display width. On a 600 px wide display the ad is 100 px high and the
    // whole block is 180 px.
    int i = ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getWidth();
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, i / 6);
    this.adMenu.adWebView.setLayoutParams(localLayoutParams);
    addView(localViewGroup, new ViewGroup.LayoutParams(-1, i * 3 / 10));
    this.closeButton.setOnTouchListener(new AdMenuTouchListener(this, paramAdMenu));
  }
}
