/*
 * Device-dependent switches and measurements for the viewer. It covers display density and xdpi, a
 * screen type used to rescale fonts, memory-based buffer limits, model-list lookups against
 * Build.MODEL, SDK-level tests, and reflective calls into View, SurfaceView, WebView and
 * SystemProperties. Most lookups compute once and keep the result in a static field, guarded by a
 * sentinel value or a checked flag, so the first call decides the result for the life of the
 * process. The model and memory tables come from the DeviceConfig interface this class implements.
 * No method synchronizes, so concurrent first calls may each compute the value.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.welrirel.util.ResourceIdsB;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

public class DeviceCompat implements DeviceConfig {
	private static final float ZERO_FLOAT = 0.0f;
	private static final int ZERO_INT = 0x00;
    /**
     * Sentinels for the caches: UNINITIALIZED means cachedMemoryLevel is not computed yet,
     * NOT_FOUND means the heap is below every threshold so the defaults apply, and UNSET marks
     * cachedModelLevel as not computed.
     */
    private static final int UNINITIALIZED = -2;
    private static final int NOT_FOUND = -1;
    private static final int UNSET = -1;
	
    private static final String SAMSUNG_MANUFACTURER = "samsung";
    
	/**
	 * Exact pixel sizes, in either orientation, that getScreenType maps to MODE_A (600x1024) and
	 * MODE_B (800x1366).
	 */
	private static final int TABLET_A_SHORT = 600;
	private static final int TABLET_A_LONG = 1024;
	private static final int TABLET_B_SHORT = 800;
	private static final int TABLET_B_LONG = 1366;

	/**
	 * Blend weights used by adjustFontSize to mix the requested size with the glyph width on
	 * MODE_B screens.
	 */
	private static final float WEIGHT_HALF = .5f;
	private static final float WEIGHT_QUARTER = .25f;
	private static final float WEIGHT_FIVE_EIGHTHS = .625f;
	private static final float WEIGHT_THREE_EIGHTHS = .375f;
	private static final float SCALE_FIVE_EIGHTHS = .625f;

	private static final int DEFAULT_MODEL_LEVEL = 15;
	
	/** メモリサイズ極小時：作業バッファサイズ */
    private static final int SIZE_DEFAULT_0 = 1400;

    /** メモリサイズ極小時：ページバッファサイズ */
    private static final int SIZE_DEFAULT_1 = 2390;
    
    /** メモリサイズ極小時：キャッシュサイズ */
    private static final int SIZE_DEFAULT_2 = 1200;
    
    /** メモリサイズ極小時：最大描画可能幅 */
    private static final int SIZE_DEFAULT_3 = 2048;
    
    /** メモリサイズ極小時：最大描画可能高さ */
    private static final int SIZE_DEFAULT_4 = 4096;

	/** xdpi の許容範囲 */
	private static final float DPI_TOLERANCE = 79.0f;
	
	private static final String ZOOM_METHOD_NEW = "adjustDefaultZoomDensity";
	private static final String ZOOM_METHOD_OLD = "updateDefaultZoomDensity";
	
	private static final int SCROLL_DELAY_LONG =500;
	private static final int SCROLL_DELAY_SHORT = 50;
	
	/**
	 * Screen types returned by getScreenType; of these, only MODE_B makes adjustFontSize change
	 * the size.
	 */
	public static final int MODE_A = 1;
	public static final int MODE_B = 2;
	public static final int MODE_C = 3;
	
	public static final int MODE_D = 0;
	public static final int MODE_E = 1;
	public static final int MODE_F = 2;
	public static final int MODE_G = 3;
	public static final int MODE_H = 4;

	
	/**
	 * getScreenType and getModelGroupIndex treat a cached value equal to this field as not yet
	 * computed, so changing it changes when they measure again.
	 */
	public static int sDefaultZoom = 0x00;
	
	private static float cachedXdpi = ZERO_FLOAT;
	private static int cachedDensityDpi = ZERO_INT;
	private static int cachedScreenType = ZERO_INT;
	
	private static int cachedModelGroup = 0x00;
	
	/**
	 * Index into the DeviceConfig memory tables, chosen from the app's maximum heap; it holds one
	 * of the sentinels above until a level is found.
	 */
	private static int cachedMemoryLevel = UNINITIALIZED;
	
	/**
	 * Each checked/result pair caches one model lookup; the result only means something once its
	 * checked flag is true.
	 */
	private static boolean excludedChecked = false;
	private static boolean excluded = false;
	
	private static int cachedModelLevel = UNSET;
	
	private static boolean modelListEChecked = false;
	private static boolean inModelListE = false;
	
	private static boolean modelListCChecked = false;
	private static boolean inModelListC = false;
	
	private static boolean modelListGChecked = false;
	private static boolean inModelListG = false;
	
	private static boolean modelListHChecked = false;
	private static boolean inModelListH = false;
	
	private static boolean modelListIChecked = false;
	private static boolean inModelListI = false;
	
	/**
	 * Cache for isLowMemoryDevice; samsungChecked stays false when the vendor data is incomplete,
	 * so that case is evaluated again on every call.
	 */
	private static boolean samsungChecked = false;
	private static boolean lowMemory = false;

    public final static String SAMSUNG_MODELS[] = {
    	    "FE6",
    	    "A01SH",
    	    "EB-A71GJ",
    	    "EB-W700G"
    };

	/**
	 * 端末ごとにフォントサイズを補正する
	 * @param fontSize Composerから指定されたフォントサイズ
	 * @param lArea 全角基準フォントX軸ピクセルサイズ
	 * @param context コンテキスト
	 * @return 端末ごとに調整されたフォントサイズ
	 */
    public static float adjustFontSize(float fontSize, boolean isHalf, boolean isFull, float lArea, Context context) {
        // Only the MODE_B screen size rescales; every other screen type returns fontSize
        // unchanged, including negative values, while MODE_B clamps them to zero.
        if(MODE_B == getScreenType(context)){
        	if(fontSize <= 0f){
        		fontSize = ZERO_FLOAT;
        	} else {
        		// Half-width is tested before full-width, so it wins when both flags are set. It
        		// caps the result at half the glyph width: for fontSize 24 and lArea 32, 12 + 8 =
        		// 20, which is capped to 16.
        		if (isHalf) {
        			fontSize = fontSize * WEIGHT_HALF + lArea * WEIGHT_QUARTER;
        			if (fontSize > lArea / 2) {
        				fontSize = lArea / 2;
        			}
        		} else if (isFull) {
        			// Full-width takes 5/8 of the request plus 3/8 of lArea, capped at lArea: for
        			// 24 and 32, 15 + 12 = 27, which stays under the cap.
        			fontSize = fontSize * WEIGHT_FIVE_EIGHTHS + lArea * WEIGHT_THREE_EIGHTHS;
        			if (fontSize > lArea) {
        				fontSize = lArea;
        			}
        		} else {
        			// With neither flag set, only sizes below lArea shrink to 5/8, so 24 with
        			// lArea 32 becomes 15 while 40 stays 40.
        			if (fontSize < lArea) {
        				fontSize = fontSize * SCALE_FIVE_EIGHTHS;
        			}
        		}
        	}
        }
		return fontSize;
	}
    
	/**
	 * ディスプレイのX軸方向の解像度を取得する。ただしxdpiが不正な値の場合、値を補正する。
	 * 取得した値は保持され、以降はその値を返す。
     *
	 * @return X軸(水平)解像度
	 */
	public static float getXdpi(Context context) {	
		// Uses the cache when it is filled; otherwise it measures the default display through the
		// Display overload, which stores the value.
		return cachedXdpi == ZERO_FLOAT ?  getXdpi(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()) : cachedXdpi;
	}
	
	public static float getXdpi(Display display) {

		float result = cachedXdpi;

		// ZERO_FLOAT marks an empty cache, so the display is measured again until a nonzero value
		// has been stored.
		if (cachedXdpi == ZERO_FLOAT) {

			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			float val = metrics.xdpi;
			// Values below 120 are replaced by the 160 dpi baseline.
			if( val < 120.0f ) {
				val = 160.0f;
			}
			else {
				// An xdpi more than 79 away from densityDpi or from ydpi is replaced by
				// densityDpi. For xdpi 320, ydpi 320 and densityDpi 240, the gap of 80 exceeds 79,
				// so 240 is used and the raw metrics are logged.
				if( Math.abs( val - metrics.densityDpi ) > DPI_TOLERANCE || Math.abs( val - metrics.ydpi ) > DPI_TOLERANCE ) {
					val = metrics.densityDpi;
					Logger.warn("xdpi = " + metrics.xdpi + ", ydpi =" + metrics.ydpi + ", densityDpi = " + metrics.densityDpi);
				}
			}
			result = val;
			cachedXdpi = result;
		}

		return result;
	}

	/**
	 * 対象端末のメモリ許容サイズを取得する
	 * @param itemType メモリ許容サイズの種別（種別0～4以外の値を指定した場合は0を返す）
	 * @return メモリ許容サイズ
	 */
	public static int getMemoryLimitSize(int itemType) {

		int result = 0;
		
		// The level is computed once. Setting NOT_FOUND before the loop means a heap below every
		// threshold keeps that value and never repeats the search.
		if(cachedMemoryLevel == UNINITIALIZED)
		{
			cachedMemoryLevel = NOT_FOUND;
	
			// 端末のアプリ最大ヒープサイズ（バイト）
			long appMaxHeap = Runtime.getRuntime().maxMemory();
	
			// The loop treats maxFileSize as ascending and keeps the index of the last threshold
			// not above the heap. With thresholds of 16, 32 and 64 MB, a 48 MB heap breaks at
			// index 2 and takes level 1. A heap of 64 MB or more reaches the last index and takes
			// level 2. A 12 MB heap breaks at index 0 and leaves NOT_FOUND.
			for(int i = 0; i < maxFileSize.length; i++)
			{
				if(appMaxHeap < maxFileSize[i])
				{
					if(i > 0)
					{
						cachedMemoryLevel = i-1;
					}
					break;
				}
				else if(i == maxFileSize.length - 1 && appMaxHeap >= maxFileSize[i])
				{
					cachedMemoryLevel = i;
				}
			}
		}
	
		// 対応するメモリが無かった場合は最小値を設定
		switch(itemType)
		{
		// The five tables are indexed in parallel by the same level, so each needs an entry for
		// every level that maxFileSize can produce.
		case 0:
			// 作業バッファサイズ
			result = SIZE_DEFAULT_0;
			if(cachedMemoryLevel != NOT_FOUND)
			{
				result = bufferSize[cachedMemoryLevel];
			}
			break;
	
		case 1:
			// ページバッファサイズ
			result = SIZE_DEFAULT_1;
			if(cachedMemoryLevel != NOT_FOUND)
			{
				result = pageBufferSize[cachedMemoryLevel];
			}
			break;
	
		case 2:
			// キャッシュサイズ
	
			result = SIZE_DEFAULT_2;
			if(cachedMemoryLevel != NOT_FOUND)
			{
				result = cacheSize[cachedMemoryLevel];
			}
			break;
	
		case 3:
			// 最大描画可能幅
	
			result = SIZE_DEFAULT_3;
			if(cachedMemoryLevel != NOT_FOUND)
			{
				result = maxWidth[cachedMemoryLevel];
			}
			break;
	
		case 4:
			// 最大描画可能高さ
	
			result = SIZE_DEFAULT_4;
			if(cachedMemoryLevel != NOT_FOUND)
			{
				result = maxHeight[cachedMemoryLevel];
			}
			break;
	
		default:
			break;
		}
	
		return result;
	}
	
	/**
	 * Reads the private mLayout field of SurfaceView by reflection and ORs FLAG_SECURE into the
	 * layout params object it holds, changing that object in place. Any reflection failure is
	 * logged, and the flags are not touched.
	 */
	public static void setSecureFlag(SurfaceView targetView) {
		try {
			Class<?> surfaceViewClass = Class.forName("android.view.SurfaceView");
			// WindowManager.LayoutParamsのmLayoutを取得

			Field mLayout = surfaceViewClass.getDeclaredField("mLayout");
			mLayout.setAccessible(true);
			WindowManager.LayoutParams flags = (WindowManager.LayoutParams) mLayout.get(targetView);
			flags.flags |= WindowManager.LayoutParams.FLAG_SECURE;
		} catch (Exception e) {
			Logger.error("Couldn't set FLAG_SECURE on Surface.");
			Logger.error(e);
		}
	}

	/**
	 * Below API 14 the view is left as it is.
	 */
	public static void setSoftwareLayerIfNeeded(View view) {
		if (isIcsOrLater()) {
			setSoftwareLayer(view);
		}
	}

	public static void setDefaultZoomDensity(WebView webView, int density) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class<?>[] paramTypes = new Class[] { int.class };
		// Zoom percent relative to the 160 dpi baseline, floored: density 240 gives 150, and 213
		// gives 133.
		Object[] args = new Object[] { Integer.valueOf((int) Math.floor((float) density / (float) DisplayMetrics.DENSITY_DEFAULT * 100)) };
		
		String methodName = null;
		
	    // The WebView method name depends on API level. A method that is not found, or a failure
	    // inside it, propagates to the caller as the declared exceptions.
	    if (android.os.Build.VERSION.SDK_INT >= 15) {
	    	methodName = ZOOM_METHOD_NEW;
	    } else {
	    	methodName = ZOOM_METHOD_OLD;
	    }
	    Method method = WebView.class.getDeclaredMethod(methodName, paramTypes);
		method.setAccessible(true);
		method.invoke(webView, args);
	}

	/**
	 * Starts from true and clears the flag only on an exact match in hdmiModels. An empty model
	 * name, or a model not in the list, therefore counts as excluded.
	 */
	public static boolean isExcludedModel() {
		if (!excludedChecked) {
			excluded = true;

			String model = android.os.Build.MODEL;

			if (model.length() != 0) {
				for (int i = 0; i < hdmiModels.length; i++) {

					if (model.equals(hdmiModels[i])) {
						excluded = false;
						break;
					}
				}
			}

			excludedChecked = true;
		}

		return excluded;
	}

	public static int getModelLevel() {

		int level = cachedModelLevel;

		// hdmiModel and scaleSteps are parallel arrays: the position of an exact model match
		// selects its step, and unmatched or empty models get 15.
		if (cachedModelLevel == UNSET) {
			String model = android.os.Build.MODEL;

			level = DEFAULT_MODEL_LEVEL;

			if (model.length() != 0) {
				for (int i = 0; i < hdmiModel.length; i++) {

					if (model.equals(hdmiModel[i])) {
						level = scaleSteps[i];
						break;
					}
				}
			}

			cachedModelLevel = level;
		}

		return level;
	}

	public static int getModelGroupIndex(Context context) {
		
		int modeIndex = cachedModelGroup;
		
		// A stored group is at least 1 and is then reused. When the resource array is missing, 0
		// is stored and the lookup runs again on each call.
		if(modeIndex == sDefaultZoom) {
			
			String model = android.os.Build.MODEL;
			
			String[] groupList = context.getResources().getStringArray(ResourceIdsB.model_limit_string_group);

		    if(groupList != null) {
		    	// Groups are matched by substring: the first non-empty entry containing the model
		    	// name wins, and the result is its index plus one. For groups "A B" and "C", model
		    	// C returns 2, and a model found in no group returns the array length plus one,
		    	// here 3.
		    	for(modeIndex = 0; modeIndex < groupList.length; modeIndex++) {
					if(groupList[modeIndex].length() > 0 && groupList[modeIndex].indexOf(model) != -1) {
						break;
					}
				}
		    	++modeIndex;
			} else {
				Logger.error("Not define resource : model_limit_string_group");
			}
			
			cachedModelGroup = modeIndex;
		}
		
		return modeIndex;
	}

	/**
	 * Looks up View.setLayerType and the LAYER_TYPE_SOFTWARE constant reflectively and calls the
	 * method with a null Paint. getInt reads a static field, so its argument is not used. Any
	 * failure, including a method that is not found, is logged and ignored.
	 */
	private static void setSoftwareLayer(View view) {
		try {
			Class<?> viewClass = Class.forName("android.view.View");
			Method setLayerTypeMethod = viewClass.getMethod("setLayerType", new Class[] { int.class, Paint.class });
			// setLayerTypeのオプションLAYER_TYPE_SOFTWAREを取得
			Field layerField = viewClass.getField("LAYER_TYPE_SOFTWARE");
			setLayerTypeMethod.invoke(view, layerField.getInt(View.class), null);
		} catch (Exception e) {
			Logger.error("Couldn't set layer-type to be SoftwareLayer");
			Logger.error(e);
		}
	}

	/**
	 * Whether the screen's shorter side is under 320 dp, from the system DisplayMetrics.
	 */
	public static boolean isSmallDisplay() {
		DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
		// For example, a 720x1280 screen at density 2.0 has a shorter side of 360 dp, so this
		// returns false.
		return Math.min(dm.widthPixels, dm.heightPixels) / dm.density < 320;
	}

	/**
	 * Whether the device has a vibrator: phones do, tablets (shorter side 600 dp or more) do not.
	 */
	public static boolean hasVibrator() {
		DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
		// For example, 800x1280 at density 1.0 gives 800 dp, so the result is false; 720x1280 at
		// 2.0 gives 360 dp and true.
		return Math.min(dm.widthPixels, dm.heightPixels) / dm.density < 600;
	}

	/**
	 * Whether the screen density is the xhdpi bucket, from the system DisplayMetrics.
	 */
	public static boolean isXhdpi() {
		return android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi
				== DisplayMetrics.DENSITY_XHIGH;
	}

	public static int getDensityDpi(Context context) {

		// Zero means not cached; the first call reads the default display's metrics.
		if (cachedDensityDpi == ZERO_INT) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

			cachedDensityDpi = dm.densityDpi;

			// densityDpiが取得出来ない場合はdensityから算出する
			if (cachedDensityDpi == ZERO_INT) {
				// For example, a density of 1.5 gives 240.
				cachedDensityDpi = (int) (dm.density * 160);
			}
		}

		return cachedDensityDpi;
	}

	public static boolean isInModelListC() {

		// Starts from true and clears the flag on an exact match in supportedModels. The result is
		// therefore always the opposite of isInModelListE, which searches the same list from
		// false.
		if (!modelListCChecked) {
			inModelListC = true;

			String model = android.os.Build.MODEL;

			if (model.length() != 0) {
				for (int i = 0; i < supportedModels.length; i++) {

					if (model.equals(supportedModels[i])) {
						inModelListC = false;
						break;
					}
				}
			}

			modelListCChecked = true;
		}

		return inModelListC;
	}

	public static int getScrollDelay()
	{
		// Models not in supportedModels get 500, and listed models get 50.
		return isInModelListC() ? SCROLL_DELAY_LONG : SCROLL_DELAY_SHORT;
	}

	public static boolean canUseHardwareAcceleration(Context cxt) {
		// The flags come from this app's own ApplicationInfo, so a debuggable build gets false on
		// every device.
		int myFlags = cxt.getApplicationInfo().flags;
		boolean isDebug = ((ApplicationInfo.FLAG_DEBUGGABLE & myFlags) != 0);

		boolean canUseHardwareAcceleration = false;

		boolean isSAMSUNG = isSamsung();

		// デバッグ以外で、「Android 4.0」、または、「Android 3.0×サムソン製」の端末に対して、
		// Hardware accelaration も有効とする
		if (!isDebug && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isSAMSUNG))) {
			canUseHardwareAcceleration = true;
		}
		return canUseHardwareAcceleration;
	}

	private static int getScreenType(Context context) {

		int screenType = cachedScreenType;
		// While sDefaultZoom is 0, every computed type is nonzero, so the display is measured only
		// once.
		if(cachedScreenType == sDefaultZoom)
		{
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

			// Only exact pixel sizes match, in either orientation: 1366x800 is MODE_B, 1024x600 is
			// MODE_A, and 1280x800 falls through to MODE_C.
			if((dm.widthPixels == TABLET_B_SHORT && dm.heightPixels == TABLET_B_LONG)
					||(dm.widthPixels == TABLET_B_LONG && dm.heightPixels == TABLET_B_SHORT)) {

				screenType = MODE_B;

			} else if((dm.widthPixels == TABLET_A_SHORT && dm.heightPixels == TABLET_A_LONG)
						||(dm.widthPixels == TABLET_A_LONG && dm.heightPixels == TABLET_A_SHORT)) {

				screenType = MODE_A;

			} else {

				screenType = MODE_C;

			}
			
			cachedScreenType = screenType;
		}

		return screenType;
	}

	public static boolean isInModelListE() {

		if (!modelListEChecked) {
			// Exact-match membership in supportedModels; an empty model name gives false.
			inModelListE = false;

			String model = android.os.Build.MODEL;

			if (model.length() != 0) {
				for (int i = 0; i < supportedModels.length; i++) {

					if (model.equals(supportedModels[i])) {
						inModelListE = true;
						break;
					}
				}
			}

			modelListEChecked = true;
		}

		return inModelListE;
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isInModelListG() {

		if (!modelListGChecked) {
			// Exact-match membership in allowedModels; an empty model name gives false.
			inModelListG = false;

			String model = android.os.Build.MODEL;

			if (model.length() != 0) {
				for (int i = 0; i < allowedModels.length; i++) {

					if (model.equals(allowedModels[i])) {
						inModelListG = true;
						break;
					}
				}
			}

			modelListGChecked = true;
		}

		return inModelListG;
	}

	public static boolean isInModelListH() {

		if (!modelListHChecked) {
			// Exact-match membership in firstModel; an empty model name gives false.
			inModelListH = false;

			String model = android.os.Build.MODEL;

			if (model.length() != 0) {
				for (int i = 0; i < firstModel.length; i++) {

					if (model.equals(firstModel[i])) {
						inModelListH = true;
						break;
					}
				}
			}

			modelListHChecked = true;
		}

		return inModelListH;
	}

	public static boolean isInModelListI() {

		if (!modelListIChecked) {
			// Exact-match membership in secondModel; an empty model name gives false.
			inModelListI = false;

			String model = android.os.Build.MODEL;

			if (model.length() != 0) {
				for (int i = 0; i < secondModel.length; i++) {

					if (model.equals(secondModel[i])) {
						inModelListI = true;
						break;
					}
				}
			}

			modelListIChecked = true;
		}

		return inModelListI;
	}

	public static boolean isLowMemoryDevice() {
		
		if (!samsungChecked) {
			// vendorInfo is read as a manufacturer name, a model prefix and a heap limit in
			// megabytes, at indexes 0, 1 and 2.
			lowMemory = false;

			final String MANUFACTURES = android.os.Build.MANUFACTURER;

			// If any vendorInfo entry is null or empty, false is returned without marking the
			// check done.
			for (int i = 0; i < vendorInfo.length; i++) {
				if(vendorInfo[i] == null || vendorInfo[i].length() == 0) {
					return lowMemory;
				}
			}
			
			
			// The manufacturer comparison ignores case; a mismatch is cached as false at once.
			if(MANUFACTURES != null && MANUFACTURES.length() != 0 && MANUFACTURES.equalsIgnoreCase(vendorInfo[0])) {
				
				String model = android.os.Build.MODEL;
				
				if (model.length() != 0) {

					// The model matches by prefix. The device counts as low-memory when the app's
					// maximum heap is at most the limit: a limit of 64 allows up to 67108864
					// bytes.
					if(model.startsWith(vendorInfo[1])) {
						
						final long PREMIT_HEAP_SIZE = Integer.parseInt(vendorInfo[2]) * 1024 * 1024;
						final long APP_MAX_HEAP = Runtime.getRuntime().maxMemory();
						if(APP_MAX_HEAP <= PREMIT_HEAP_SIZE) {
							lowMemory = true;
						}
					}
				}
			} else {
				lowMemory = false;
				samsungChecked = true;
				return lowMemory;
			}

			samsungChecked = true;
		}

		return lowMemory;
	}

	public static boolean isHoneycombRange() {
		// API levels 11 through 13.
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB
				|| Build.VERSION.SDK_INT == 12
				|| Build.VERSION.SDK_INT == 13;
	}

	public static boolean isHoneycomb12() {
		// API levels 11 and 12 only.
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB
				|| Build.VERSION.SDK_INT == 12;
	}

	public static boolean isAndroid13() {
		// API level 13 only; isAndroid13Alt tests the same level.
		return Build.VERSION.SDK_INT == 13;
	}

	public static boolean isAndroid13Alt() {
		return Build.VERSION.SDK_INT == 13;
	}

	public static boolean isIcsOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isGpuRenderingEnabled() {
		boolean result;

		try {
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

			// Calls the static SystemProperties.getBoolean reflectively, so the receiver passed to
			// invoke is ignored. It reads persist.sys.ui.hw with a default of false, and any
			// reflection or cast failure is logged and yields false.
			Boolean value = (Boolean)systemPropertiesClass.getMethod("getBoolean", new Class[]{String.class, boolean.class}).invoke(systemPropertiesClass, "persist.sys.ui.hw", false);

			result = value.booleanValue();
		} catch (Exception e) {
			Logger.error("Couldn't get Option Value of GPU-Rendering");
			Logger.error(e);
			result = false;
		}
		
        return result;
	}
	public static boolean isSamsung() {
		String manufacturer = android.os.Build.MANUFACTURER;
		// Case-insensitive match of Build.MANUFACTURER against samsung; a null manufacturer gives
		// false.
		return manufacturer != null && manufacturer.compareToIgnoreCase(SAMSUNG_MANUFACTURER) == 0 ;
	}

	/**
	 * 端末のフォントが JIS X 0213(拡張JIS)の文字を表示できるか。ICS 以降の端末は表示できるものとします。
	 */
	public static boolean isExtendedJisSupported() {
		return isIcsOrLater();
	}
}
