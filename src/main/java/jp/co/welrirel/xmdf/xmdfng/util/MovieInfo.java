package jp.co.welrirel.xmdf.xmdfng.util;

/**
 * しおりのロケータに付いた動画の再生情報(LocatorInfo が実装する).
 */
public interface MovieInfo {
	/** 動画ファイルのパス */
	String getPath();

	/** 自動再生するか */
	boolean isAutoPlay();

	/** 全画面で再生するか(ロケータの強調欄) */
	boolean isHighlight();

	/** 再生開始位置(ロケータのフォントサイズ欄) */
	int getFontSize();
}
