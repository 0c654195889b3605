package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * プレビュー表示用情報の設定・取得を行うクラスです。
 */
public class PreviewDispInfo {

	
	/**
	 * プレビュー画像の描画先を設定・取得するフラグです。
	 */
	public static final int XE_SETTING_PREVIEW_DRAW_OUTPUT = 0x00000001;

	/**
	 * プレビュー表示矩形を設定・取得するフラグです。
	 */
	public static final int XE_SETTING_PREVIEW_WINRECT = 0x00000002;

	/**
	 * プレビュー表示の文字情報を設定・取得するフラグです。
	 */
	public static final int XE_SETTING_PREVIEW_CHAR_INFO = 0x00000004;
	
	/**
	 * フラグを格納する変数です。
	 */
	private long flag;
	/**
	 * プレビュー画像の描画先です。
	 */
	private Canvas drawOutput;
	/**
	 * プレビュー表示位置です。
	 */
	private Rect previewWindowRect;
	/**
	 * プレビュー表示の文字情報です。
	 */
	private FontInfo previewCharInfo;

	/**
	 * コンストラクタです。
	 * @param flg フラグ
	 * <br>{@link #XE_SETTING_PREVIEW_DRAW_OUTPUT}
	 * <br>{@link #XE_SETTING_PREVIEW_WINRECT}
	 * <br>{@link #XE_SETTING_PREVIEW_CHAR_INFO}
	 * @param drawOutput プレビュー画像の描画先
	 * @param previewWindowRect プレビュー表示矩形
	 * @param previewCharInfo プレビュー表示文字情報
	 */
	public PreviewDispInfo(long flg,
						   Canvas drawOutput,
						   Rect previewWindowRect,
						   FontInfo previewCharInfo) {
		// 引数チェック
		try {
			// Only the flag is validated. The canvas, rect and font info are stored as given,
			// including null.
			ArgumentCheck argcheck = ArgumentCheck.getInstance();

			// These three bits appear to be combined into one mask. For example, 0x1|0x4 sets both
			// the draw output and the char info.
			long ckInt[] = { XE_SETTING_PREVIEW_DRAW_OUTPUT,
									 XE_SETTING_PREVIEW_WINRECT,
									 XE_SETTING_PREVIEW_CHAR_INFO};
			argcheck.checkflag(flg, ckInt);
		} catch ( java.lang.IllegalArgumentException ex ) {
			throw ex;
		}
		this.flag    	   			  = flg;
		this.drawOutput			  = drawOutput;
		this.previewWindowRect	= previewWindowRect;
		this.previewCharInfo	   = previewCharInfo;
	}

	/**
	 * プレビュー画像の描画先を取得します。
	 * @return プレビュー画像の描画先
	 */
	public Canvas getDrawOutput() {
		return drawOutput;
	}

	/**
	 * フラグを取得します。
	 * @return フラグ
	 * <br>{@link #XE_SETTING_PREVIEW_DRAW_OUTPUT}
	 * <br>{@link #XE_SETTING_PREVIEW_WINRECT}
	 * <br>{@link #XE_SETTING_PREVIEW_CHAR_INFO}
	 */
	public long getFlag() {
		return this.flag;
	}

	/**
	 * プレビュー表示の文字情報を取得します。
	 * @return プレビュー表示の文字情報
	 */
	public FontInfo getPreviewCharInfo() {
		return previewCharInfo;
	}

	/**
	 * プレビュー表示位置を取得します。
	 * @return プレビュー表示矩形
	 */
	public Rect getPreviewWindowRect() {
		return previewWindowRect;
	}
	/**
	 * プレビュー画像の描画先を設定します。
	 * @param drawOutput プレビュー画像の描画先
	 */
	public void setDrawOutput(Canvas drawOutput) {
		this.drawOutput = drawOutput;
	}

	/**
	 * フラグを設定します。
	 * @param flag フラグ
	 *<br>{@link #XE_SETTING_PREVIEW_DRAW_OUTPUT}
	 *<br>{@link #XE_SETTING_PREVIEW_WINRECT}
	 *<br>{@link #XE_SETTING_PREVIEW_CHAR_INFO}
	 */
	public void setFlag(long flag) {
		// The setter skips the constructor's flag check, so any long can be stored here.
		this.flag = flag;
	}

	/**
	 * プレビュー表示の文字情報を設定します。
	 * @param previewCharInfo プレビュー表示の文字情報
	 */
	public void setPreviewCharInfo(FontInfo previewCharInfo) {
		this.previewCharInfo = previewCharInfo;
	}

	/**
	 * プレビュー表示位置を設定します。
	 * @param previewWindowRect プレビュー表示矩形
	 */
	public void setPreviewWindowRect(Rect previewWindowRect) {
		this.previewWindowRect = previewWindowRect;
	}

}
