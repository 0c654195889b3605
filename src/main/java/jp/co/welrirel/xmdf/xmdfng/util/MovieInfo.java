package jp.co.welrirel.xmdf.xmdfng.util;

/**
 * しおりのロケータに付いた動画の再生情報(LocatorInfo が実装する).
 */
public interface MovieInfo {
	/** 動画ファイルのパス */
	String getPath();

	/** 自動再生するか */
	boolean isAutoPlay();
}
