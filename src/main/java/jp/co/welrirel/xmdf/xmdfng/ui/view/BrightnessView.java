/*
 * Controls screen brightness through a seek bar and reads and writes the system brightness
 * settings, inside a palette that reports its end and its errors to a PaletteListener. Seek bar
 * progress from 0 to 225 is snapped to steps of 25 and offset by 30, giving brightness from 30 to
 * 255. setBrightnessProgress stores that value in currentBrightness and, when a window was given,
 * applies it to that window's screenBrightness. syncFromSystem reads the system mode and
 * brightness at construction and again whenever the window gains focus or becomes visible,
 * disabling the seek bar in auto mode.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class BrightnessView extends LinearLayout implements SubFunctionView {
   public static final String BRIGHTNESS_MODE_KEY = "screen_brightness_mode";
   public static final int MODE_MANUAL = 0;
   public static final int MODE_AUTO = 1;
   /**
    * Top of the system brightness range; toScreenBrightness divides by it to get the window's 0 to
    * 1 scale.
    */
   private static final int MAX_BRIGHTNESS = 255;
   /**
    * Lowest brightness the seek bar gives: progress 0 maps to it, and syncFromSystem falls back to
    * it when the setting is missing.
    */
   private static final int MIN_BRIGHTNESS = 30;
   private static final float MIN_SCREEN_BRIGHTNESS = 0.0F;
   private static final int BRIGHTNESS_STEP = 25;
   /**
    * Equals MAX_BRIGHTNESS - MIN_BRIGHTNESS, so full progress maps to 255; it is a multiple of
    * BRIGHTNESS_STEP, so snapping can still reach it.
    */
   private static final int MAX_PROGRESS = 225;
   private static final int ICON_HEIGHT_DP = 58;
   private static final int ICON_WIDTH_DP = 32;
   private static final int PORTRAIT_WIDTH_DP = 600;
   private static final int LANDSCAPE_WIDTH_DP = 720;
   private static final int SEEKBAR_OFFSET_DP = 124;
   private static final int PADDING_LEFT_DP = 55;
   private static final int PADDING_RIGHT_DP = 65;
   SeekBar seekBar = null;
   private ImageView iconView = null;
   PaletteListener endListener = null;
   /**
    * Brightness from the last setBrightnessProgress call, in the 30 to 255 range.
    */
   int currentBrightness = 0;
   /**
    * Optional; without it, brightness changes are only kept in currentBrightness. windowParams is
    * that window's attribute object, edited in place and reapplied.
    */
   private Window window = null;
   private WindowManager.LayoutParams windowParams = null;
   private int portraitWidth = 0;
   private int landscapeWidth = 0;
   private SeekBar.OnSeekBarChangeListener seekListener = new BrightnessSeekBarListener(this);
   private OnClickListener iconClickListener = new BrightnessClickListener(this);
   private OnTouchListener containerTouchListener = new BrightnessNoOpTouchListener(this);
   private OnTouchListener rootTouchListener = new BrightnessPaletTouchListener(this);
   RegistryHandle helper;

   /**
    * Writes the value unchanged into the system brightness setting, with no clamping or offset;
    * writing system settings needs the WRITE_SETTINGS permission.
    */
   void setSystemBrightness(int seekValue) {
      Context context = this.getContext();
      ContentResolver resolver = context.getContentResolver();
      Settings.System.putInt(resolver, "screen_brightness", seekValue);
   }

   /**
    * Forwards the error to endListener. With none set, it rethrows the error wrapped in a
    * RuntimeException that carries the original stack trace.
    */
   void reportException(Exception e) {
      if(this.endListener == null) {
         RuntimeException runtimeException = new RuntimeException();
         runtimeException.initCause(e);
         runtimeException.setStackTrace(e.getStackTrace());
         throw runtimeException;
      } else {
         this.endListener.onPaletException(e);
      }
   }

   /**
    * true marks auto mode: the seek bar is disabled and the icon shows the auto-on image.
    */
   void setDimmed(boolean enabled) {
      if(enabled) {
         this.seekBar.setEnabled(false);
         this.iconView.setImageResource(DrawableIds.brightness_auto_on);
      } else {
         this.seekBar.setEnabled(true);
         this.iconView.setImageResource(DrawableIds.brightness_auto_off);
      }

   }

   /**
    * Maps 0 to 255 onto the window's 0 to 1 scale, so 130 gives about 0.51; nonpositive values
    * become 0.
    */
   private float toScreenBrightness(int trueBrightness) {
      float screenBrightness = (float)trueBrightness / (float)MAX_BRIGHTNESS;
      if(screenBrightness <= MIN_SCREEN_BRIGHTNESS) {
         screenBrightness = MIN_SCREEN_BRIGHTNESS;
      }

      return screenBrightness;
   }

   /**
    * Applies the system mode to the seek bar and icon, then moves the seek bar to the system
    * brightness minus 30, so 130 gives progress 100. If the brightness setting is missing, the
    * error is reported and 30 is used.
    */
   private void syncFromSystem() {
      int brightness = MIN_BRIGHTNESS;

      try {
         boolean autoMode = this.isAutoBrightnessMode();
         this.setDimmed(autoMode);
         brightness = this.readSystemBrightness();
      } catch (Settings.SettingNotFoundException e) {
         this.reportException(e);
      }

      this.seekBar.setProgress(brightness - MIN_BRIGHTNESS);
      // At or below 30 the seek bar lands on 0, which may leave its progress unchanged and fire no
      // callback, so the listener is called directly for that bottom value.
      if(brightness <= MIN_BRIGHTNESS) {
         this.seekListener.onProgressChanged(this.seekBar, 0, true);
      }

   }

   /**
    * Writes 1 for auto or 0 for manual into the system mode setting.
    */
   void setAutoBrightnessMode(boolean enableAuto) {
      Context context = this.getContext();
      ContentResolver resolver = context.getContentResolver();
      Settings.System.putInt(resolver, "screen_brightness_mode", enableAuto?1:0);
   }

   /**
    * Throws when the setting does not exist; syncFromSystem handles that case.
    */
   private int readSystemBrightness() throws Settings.SettingNotFoundException {
      Context context = this.getContext();
      ContentResolver resolver = context.getContentResolver();
      return Settings.System.getInt(resolver, "screen_brightness");
   }

   // Clamps the progress to the seek bar range and rounds it to the nearest step.
   final int snapToStep(int rawProgress) {
      if(rawProgress < 0) {
         rawProgress = 0;
      } else if(rawProgress > MAX_PROGRESS) {
         rawProgress = MAX_PROGRESS;
      }

      // Adding 12, about half a step, rounds to the nearest multiple of 25. For example, 37 gives
      // 49 / 25 = 1, so 25; 38 gives 50 / 25 = 2, so 50; 225 stays 225.
      int projectedValue = (rawProgress + 12) / BRIGHTNESS_STEP;
      return projectedValue * BRIGHTNESS_STEP;
   }

   /**
    * Snaps the progress, adds the floor of 30 and applies the result: 110 snaps to 100, giving
    * brightness 130 and a window brightness near 0.51.
    */
   final void setBrightnessProgress(int value) {
      int progress = this.snapToStep(value);
      int trueBrightness = progress + MIN_BRIGHTNESS;
      // currentBrightness, which a release saves, is always updated; the window brightness only
      // when there is a window.
      this.currentBrightness = trueBrightness;
      if(this.window != null) {
         this.windowParams.screenBrightness = this.toScreenBrightness(trueBrightness);
         this.window.setAttributes(this.windowParams);
      }

   }

   /**
    * A missing mode setting counts as manual; only the value 1 means auto.
    */
   final boolean isAutoBrightnessMode() {
      Context context = this.getContext();
      ContentResolver resolver = context.getContentResolver();
      int mode = Settings.System.getInt(resolver, "screen_brightness_mode", 0);
      return mode == 1;
   }

   /**
    * -1 is the window's no-override value, so the window goes back to following the system
    * brightness; refresh calls this.
    */
   final void restoreWindowBrightness() {
      if(this.window != null) {
         this.windowParams.screenBrightness = -1.0F;
         this.window.setAttributes(this.windowParams);
      }
   }

   /**
    * With no endListener nothing happens; otherwise the listener is told first and the helper
    * handle is unregistered after.
    */
   public void onPaletEnd() {
      try {
         if(this.endListener != null) {
            this.endListener.paletEnd(this);
            ObjectRegistry.unregister(this.helper);
         }
      } catch (Exception e) {
         this.reportException(e);
      }

   }

   /**
    * Orientation 2 is landscape and 1 is portrait; any other value keeps the current width.
    */
   public void updateWidth(Configuration newConfig) {
      ViewGroup.LayoutParams layoutParams = this.seekBar.getLayoutParams();
      if(newConfig.orientation == 2) {
         layoutParams.width = this.landscapeWidth;
      } else if(newConfig.orientation == 1) {
         layoutParams.width = this.portraitWidth;
      }

      this.seekBar.setLayoutParams(layoutParams);
   }

   /**
    * The window is optional; its attributes are fetched once here and reused by every later
    * brightness change.
    */
   public BrightnessView(Context context, Window parentWindow) {
      super(context);
      this.window = parentWindow;
      if(this.window != null) {
         this.windowParams = this.window.getAttributes();
      }

      LayoutInflater inflater = LayoutInflater.from(this.getContext());
      View view = inflater.inflate(LayoutIds.brightness_view, (ViewGroup)null);
      this.setGravity(17);
      this.addView(view);
      this.setOnTouchListener(this.rootTouchListener);
      LinearLayout container = (LinearLayout)this.findViewById(ViewIds.brightness_container);
      container.setOnTouchListener(this.containerTouchListener);
      this.seekBar = (SeekBar)this.findViewById(ViewIds.brightness_seek_bar);
      this.seekBar.setOnSeekBarChangeListener(this.seekListener);
      this.seekBar.setMax(MAX_PROGRESS);
      this.seekBar.setSecondaryProgress(MAX_PROGRESS);
      this.seekBar.setFocusable(true);
      this.seekBar.setFocusableInTouchMode(true);
      this.seekBar.requestFocus();
      this.seekBar.requestFocusFromTouch();
      // Density ratio against the 160 dpi baseline, for example 1.5 at 240 dpi.
      int density = DeviceCompat.getDensityDpi(this.getContext());
      float densityRatio = (float)density / 160.0F;
      float scaleFactor = ViewerUtil.getScaleFactor(this.getContext());
      // Devices outside that model list get a custom thumb of 32x58 scaled by the scale factor and
      // density, for example 48x87 at 240 dpi with factor 1.
      if(!DeviceCompat.isInModelListI()) {
         int thumbWidth = (int)(32.0F * scaleFactor * densityRatio);
         int thumbHeight = (int)(58.0F * scaleFactor * densityRatio);
         StateListDrawable stateDrawable = new StateListDrawable();
         int[] unSelectedstateSet = new int[]{-16842910};
         Bitmap unSelectedbitmap = BitmapFactory.decodeResource(this.getContext().getResources(), DrawableIds.brightness_thumb_disabled);
         BitmapDrawable unSelectedDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(unSelectedbitmap, thumbWidth, thumbHeight, false));
         // The disabled-thumb bitmap is registered first. The empty state set added next matches
         // any state, so it must stay last or it would shadow the first entry.
         stateDrawable.addState(unSelectedstateSet, unSelectedDrawable);
         int[] selectedstateSet = new int[0];
         Bitmap selectedbitmap = BitmapFactory.decodeResource(this.getContext().getResources(), DrawableIds.brightness_thumb);
         BitmapDrawable selectedDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(selectedbitmap, thumbWidth, thumbHeight, false));
         stateDrawable.addState(selectedstateSet, selectedDrawable);
         this.seekBar.setThumb(stateDrawable);
      }

      // Horizontal padding is half the scaled thumb width plus 55 on the left and 65 on the right,
      // so 71 and 81 with factor 1; these values are not density-scaled.
      int paddingLeft = (int)(32.0F * scaleFactor) / 2;
      paddingLeft += 55;
      int paddingRight = (int)(32.0F * scaleFactor) / 2;
      paddingRight += 65;
      this.seekBar.setPadding(paddingLeft, 0, paddingRight, 0);
      ViewGroup.LayoutParams seekBarParams = this.seekBar.getLayoutParams();
      int seekBarOffset;
      // Each density bucket yields about 124 pixels at its top density: 124 at 160 dpi,
      // floor(82.666664 * 1.5) = 123 at 240 dpi, and 124 at 320 dpi.
      if(density <= 160) {
         seekBarOffset = (int)Math.floor((double)(124.0F * densityRatio));
      } else if(density <= 240) {
         seekBarOffset = (int)Math.floor((double)(82.666664F * densityRatio));
      } else {
         seekBarOffset = (int)Math.floor((double)(62.0F * densityRatio));
      }

      // Seek bar widths per orientation: with factor 1 at 160 dpi, 720 - 124 = 596 in landscape
      // and 600 - 124 = 476 in portrait.
      this.landscapeWidth = (int)(720.0F * scaleFactor - (float)seekBarOffset);
      this.portraitWidth = (int)(600.0F * scaleFactor - (float)seekBarOffset);
      Configuration config = this.getContext().getResources().getConfiguration();
      if(config.orientation == 2) {
         seekBarParams.width = this.landscapeWidth;
      } else if(config.orientation == 1) {
         seekBarParams.width = this.portraitWidth;
      }

      this.seekBar.setLayoutParams(seekBarParams);
      this.iconView = (ImageView)this.findViewById(ViewIds.brightness_auto_icon);
      this.iconView.setOnClickListener(this.iconClickListener);
      ViewGroup.LayoutParams params = this.iconView.getLayoutParams();
      // Only the icon height is scaled; its width keeps the layout value.
      params.height = (int)((float)params.height * scaleFactor);
      this.iconView.setLayoutParams(params);
      // Reads the current system state before the palette is shown.
      this.syncFromSystem();
      // The handle is closed right away and later unregistered by onPaletEnd.
      this.helper = ObjectRegistry.createHandle();
      this.helper.close();
   }

   /**
    * Never calls super, so no key reaches the seek bar or other children. Back is consumed only on
    * key-up, where it ends the palette. D-pad keys are consumed and ignored. All other keys, and
    * Back key-down, return false.
    */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      boolean handled = false;

      try {
         switch(event.getKeyCode()) {
         case KeyEvent.KEYCODE_BACK:
            if(event.getAction() == KeyEvent.ACTION_UP) {
               this.onPaletEnd();
               handled = true;
            }
            break;
         case KeyEvent.KEYCODE_DPAD_UP:
         case KeyEvent.KEYCODE_DPAD_DOWN:
         case KeyEvent.KEYCODE_DPAD_LEFT:
         case KeyEvent.KEYCODE_DPAD_RIGHT:
         case KeyEvent.KEYCODE_DPAD_CENTER:
            handled = true;
            break;
         default:
            break;
         }
      } catch (Exception e) {
         this.reportException(e);
      }

      return handled;
   }

   /**
    * Consumes every trackball event without passing it to children.
    */
   @Override
   public boolean dispatchTrackballEvent(MotionEvent event) {
      return true;
   }

   @Override
   public void refresh() {
      this.restoreWindowBrightness();
   }

   /**
    * Resyncs whenever focus returns, so brightness or mode changes made outside this view show up;
    * errors go to reportException.
    */
   @Override
   public void onWindowFocusChanged(boolean hasWindowFocus) {
      if(hasWindowFocus) {
         try {
            this.syncFromSystem();
         } catch (Exception e) {
            this.reportException(e);
         }
      }

      super.onWindowFocusChanged(hasWindowFocus);
   }

   @Override
   protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      // 0 is View.VISIBLE, so the state is resynced each time the window becomes visible.
      if(visibility == 0) {
         try {
            this.syncFromSystem();
         } catch (Exception e) {
            this.reportException(e);
         }
      }

   }

   public void setEndListener(PaletteListener listener) {
      this.endListener = listener;
   }

}
