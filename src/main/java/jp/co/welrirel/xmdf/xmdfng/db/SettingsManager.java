/*
 * Reading-view settings sit behind a singleton whose BookViewSetting is held in a static field, so
 * every caller shares one store. initialize must run before most instance methods, since they call
 * the setting object directly and throw while it is null; isInitialized, isSmoothFlag and
 * isPreviewEnabled check for that case. Several methods with is-prefixed names write a value and
 * return the setting's result. A few values live only in fields of the singleton instance and are
 * never handed to the setting object.
 */
package jp.co.welrirel.xmdf.xmdfng.db;

import android.content.Context;
import android.graphics.Typeface;

import java.util.List;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.setting.bookview.SettingItem;

public class SettingsManager {
	
	
	private static BookViewSetting setting = null;
	private SettingsManager() {
	}
	
	/**
	 * Clears only the shared setting; the singleton and its in-memory fields keep their values, so
	 * isInitialized turns false until initialize runs again.
	 */
	public static void reset() {
		setting = null;
	}
	
	
	/**
	 * Creates the setting once; later calls keep the existing object even when given another
	 * Context.
	 */
	public static void initialize(Context ctx) {
		if (setting == null) {
			setting = new BookViewSetting(ctx);
		}
	}
	
	private static SettingsManager _instance = null;
	public static SettingsManager getInstance() {
		if(_instance == null){
			_instance = new SettingsManager();
		}
		return _instance;
	}


	public boolean setFontSize(int position) {
		return setting.setFontSize(position);
	}
	
	/**
	 * Writes the font type through setFontType despite its name, and returns that call's result.
	 */
	public boolean isOptionEnabled(int position) {
		return setting.setFontType(position);
	}
	
	public Typeface[] getTypefaces(String cachedNameLIst) {
		return setting.getTypefaces(cachedNameLIst);
	}
	
	public boolean setColumnCount(int position) {
		return setting.setColumnCount(position);
	}

	public boolean isInitialized() {
		return setting == null ? false : true;
	}
	
	public boolean setCharSpacing(int position) {
		return setting.setCharSpacing(position);
	}

	public boolean setLineSpacing(int position) {
		return setting.setLineSpacing(position);
	}

	/**
	 * Any position other than VALUE_DISABLED turns shadow on; VALUE_DISABLED itself passes false.
	 */
	public boolean setShadow(int position) {
		return setting.setShadow(position != BookViewSetting.VALUE_DISABLED);
	}

	public boolean setItalic(int position) {
		return setting.setItalic(position != BookViewSetting.VALUE_DISABLED);
	}

	/**
	 * Writes vertical writing; isOptionFlagSet below writes bold the same way.
	 */
	public boolean isStyleFlagSet( boolean enabled) {
		return setting.setVerticalWriting( enabled );
	}
	
	public boolean isOptionFlagSet( boolean enabled) {
		return setting.setBold( enabled );
	}
	
	public boolean setItalic( boolean enabled) {
		return setting.setItalic( enabled );
	}
	
	public boolean setUseDefaultFont( boolean enabled) {
		return setting.setUseDefaultFont( enabled );
	}
	
	public boolean setAutoFontSize( boolean enabled) {
		return setting.setAutoFontSize( enabled );
	}
	
	public boolean setLandscapeLock( boolean enabled) {
		return setting.setLandscapeLock( enabled );
	}

	public int getFontSize() {
		return setting.getFontSize();
	}

	public int getFontIndex() {
		return setting.getFontType();
	}
	
	public int getColumnCount() {
		return setting.getColumnCount();
	}

	public int getCharSpacing() {
		return setting.getCharSpacing();
	}

	public int getLineSpacing() {
		return setting.getLineSpacing();
	}

	public boolean isCharacterOrientation() {
		return setting.isVerticalWriting();
	}

	public boolean isBoldFlag() {
		return setting.isBold();
	}

	public boolean isShadow() {
		return setting.isShadow();
	}


	public boolean isItalic() {
		return setting.isItalic();
	}
	

	public int getBrightness() {
		return setting.getBrightness();
	}

	// Underline mode always reports page mode 1.
	public int getPageMode() {
		return isUnderline() ? 1 : setting.getPaperColor();
	}
	/**
	 * True only when the text color value is exactly 1.
	 */
	public boolean isTextColorWhite() {
		return setting.getTextColor() == 1 ? true : false;
	}
	public boolean isUnderline() {
		return setting.isUnderline();
	}


	public boolean isAutoFontSize() {
		return setting.isAutoFontSize();
	}

	public boolean isUseDefaultFont() {
		return setting.isUseDefaultFont();
	}

	public boolean isLandscapeLock() {
		return setting.isLandscapeLock();
	}
	
	public boolean isSmoothFlag() {
		return setting == null ? false : setting.isSmoothing();
	}
	
	/**
	 * Writes smoothing as isSizeFlagSet does, but drops the returned result.
	 */
	public void setColorFlag(boolean enabled) {
		setting.setSmoothing( enabled );
	}

	

	public List getFontList(){
		return setting.getFontList();
	}

	/**
	 * Looks up the font list entry whose position equals the current font index and returns its
	 * summary; for font index 2 and entry positions 0, 2, 5, the second entry is used. A null or
	 * empty list, or no match, leaves index at -1 and yields an empty string.
	 */
	public String getSettingName()
	{
		int pos = getInstance().getFontIndex();
		int index = -1;
		List list = getInstance().getFontList();
		if(list != null && list.size() != 0){
			for(int i = 0; i < list.size(); i++){
				if(((SettingItem) list.get(i)).getPosition() == pos){
					index = i;
					break;
				}
			}
		}
		return (index >= 0 && index<list.size()) ? ((SettingItem) list.get(index)).getSummary() : "";
	}

	
	public List getSettingAltList() {
		return setting.queryFontNames();
	}

	/** 画面回転の設定値(0:自動回転、それ以外:固定したビュー向き種別)。保存先はありません。 */
	private int settingC = 0;

	/** 挿し絵サイズ(拡大モード)。保存先はありません。 */
	private int magnifyMode = 0;

	/** 画像ビューの横スクロール指定。保存先はありません。 */
	private boolean horizonLayout = false;

	/**
	 * Writes the font size through setFontSize and returns its result.
	 */
	public boolean isSettingEnabled(int position) {
		return setFontSize(position);
	}

	/**
	 * Writes ruby on or off; isRubyFlag reads it back.
	 */
	public boolean isFlagEnabled(boolean enabled) {
		return setting.setRubyEnabled(enabled);
	}

	/**
	 * Writes the color mode; getColorTheme and getViewColor read it back.
	 */
	public boolean isFontEnabled(int position) {
		return setting.setColorMode(position);
	}

	public boolean isSizeFlagSet(boolean enabled) {
		return setting.setSmoothing(enabled);
	}

	/**
	 * Stores the picture size in this instance only and always returns true; getMagnifyMode and
	 * getPictureSize both read it.
	 */
	public boolean isStyleEnabled(int position) {
		magnifyMode = position;
		return true;
	}

	public int getMagnifyMode() {
		return magnifyMode;
	}

	public int getPictureSize() {
		return magnifyMode;
	}

	public int getSettingC() {
		return settingC;
	}

	/**
	 * Stores the rotation value in this instance only and always returns true; setSettingC routes
	 * through here.
	 */
	public boolean isSizeOptionSet(int position) {
		settingC = position;
		return true;
	}

	public boolean isSettingU() {
		return false;
	}

	/**
	 * Same value as getPageMode, including the fixed 1 in underline mode.
	 */
	public int getEffectType() {
		return getPageMode();
	}

	public boolean isHardwareVibration() {
		return false;
	}

	public boolean isHorizonLayout() {
		return horizonLayout;
	}

	public void setHorizonLayout(boolean enabled) {
		horizonLayout = enabled;
	}

	public int getFontId() {
		return getFontIndex();
	}

	public boolean getDirection() {
		return isCharacterOrientation();
	}

	public boolean getBoldFlag() {
		return isBoldFlag();
	}

	public boolean isRubyFlag() {
		return setting.isRubyEnabled();
	}

	public boolean getRubyFlag() {
		return isRubyFlag();
	}

	public boolean isRubyVisible() {
		return isRubyFlag();
	}

	public int getColorTheme() {
		return setting.getColorMode();
	}

	public int getViewColor() {
		return getColorTheme();
	}

	public int getLayoutMode() {
		return setting.getLayoutMode();
	}

	/**
	 * Any column count other than LAYOUT_ONE counts as multi-column.
	 */
	public boolean isMultiColumn() {
		return getColumnCount() != BookViewSetting.LAYOUT_ONE;
	}

	/**
	 * Mirrors isSmoothFlag, so it returns false before initialize rather than throwing.
	 */
	public boolean isPreviewEnabled() {
		return isSmoothFlag();
	}

	public void setSettingC(int position) {
		isSizeOptionSet(position);
	}
}
