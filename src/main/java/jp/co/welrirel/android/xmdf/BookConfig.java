package jp.co.welrirel.android.xmdf;

/**
 * ブックのConfigurationの情報を管理するクラス。
 * 
 * <pre>
 * <b>クラス名</b> : BookConfig
 * <b>機能概要</b> : ブックのConfigurationの情報を管理するクラス。
 * </pre>
 */
public class BookConfig {

	/**
	 * 目次機能
	 */
	public boolean indexAvailable = false;
	/**
	 * 書籍情報機能
	 */
	public boolean bookInfoAvailable = false;
	/**
	 * 履歴（戻る）
	 */
	public boolean historyBackwardAvailable = false;
	/**
	 * 履歴（進む）
	 */
	public boolean historyForwardAvailable = false;
	/**
	 * 本の先頭
	 */
	public boolean topOfBookAvailable = false;
	/**
	 * 本の最終
	 */
	public boolean endOfBookAvailable = false;
	/**
	 * テキスト／コミック共通縦横書き
	 */
	public boolean directionAvailable = false;
	/**
	 * テキスト／コミック共通ルビ表示ON／OFF
	 */
	public boolean rubyAvailable = false;
	/**
	 * テキスト共通文字サイズ変更
	 */
	public boolean fontSizeAvailable = false;
	/**
	 * テキスト共通太字表示ON／OFF
	 */
	public boolean fontBoldAvailable = false;
	/**
	 * テキスト共通書体変更
	 */
	public boolean fontNameAvailable = false;
	/**
	 * テキスト／コミック共通画面に合わせる
	 */
	public boolean fitAvailable = false;
	/**
	 * テキスト／コミック共通リンク下線表示ON／OFF
	 */
	public boolean linkUnderLAvailable = false;
	/**
	 * テキスト／コミック共通前景色変更
	 */
	public boolean fgColorAvailable = false;
	/**
	 * テキスト／コミック共通背景色変更
	 */
	public boolean bgColorAvailable = false;
	/**
	 * テキスト／コミック共通リンク色変更
	 */
	public boolean lkColorAvailable = false;
	/**
	 * コミック１画面
	 */
	public boolean comicPageViewAvailable = false;
	/**
	 * コミックサムネイル
	 */
	public boolean comicFreeViewAvailable = false;
	/**
	 * コミック共通拡大縮小
	 */
	public boolean comicZoomAvailable = false;
	/**
	 * 辞書ブックマーク
	 */
	public boolean dictBookMarkAvailable = false;
	/**
	 * 単語帳
	 */
	public boolean wordBookAvailable = false;
	/**
	 * 一括連続全角スペースジャンプのON/OFF(縦書きのみ)
	 */
	public boolean sJumpAvailable = false;
	/**
	 * コラム表示ON／OFFコラム機能有無
	 */
	public boolean columnAvailable = false;
	/**
	 * テキスト／コミック一括全文検索
	 */
	public boolean searchAllAvailable = false;
	/**
	 * テキスト共通段落書式の余白
	 */
	public boolean marginAvailable = false;
	/**
	 * テキスト共通段落書式の行間
	 */
	public boolean linePitchAvailable = false;
	/**
	 * テキスト共通段落書式の字間
	 */
	public boolean charPitchAvailable = false;
	/**
	 * 総合ブラウザ拡大率
	 */
	public boolean magnificationAvailable = false;
	/**
	 * bgColorAvailableを取得します。
	 * 
	 * @return the bgColorAvailable
	 */
	public boolean isBgColorAvailable() {
		return bgColorAvailable;
	}
	/**
	 * bookInfoAvailableを取得します。
	 * 
	 * @return the bookInfoAvailable
	 */
	public boolean isBookInfoAvailable() {
		return bookInfoAvailable;
	}
	/**
	 * charPitchAvailableを取得します。
	 * 
	 * @return the charPitchAvailable
	 */
	public boolean isCharPitchAvailable() {
		return charPitchAvailable;
	}
	/**
	 * columnAvailableを取得します。
	 * 
	 * @return the columnAvailable
	 */
	public boolean isColumnAvailable() {
		return columnAvailable;
	}
	/**
	 * comicFreeViewAvailableを取得します。
	 * 
	 * @return the comicFreeViewAvailable
	 */
	public boolean isComicFreeViewAvailable() {
		return comicFreeViewAvailable;
	}
	/**
	 * comicPageViewAvailableを取得します。
	 * 
	 * @return the comicPageViewAvailable
	 */
	public boolean isComicPageViewAvailable() {
		return comicPageViewAvailable;
	}
	/**
	 * comicZoomAvailableを取得します。
	 * 
	 * @return the comicZoomAvailable
	 */
	public boolean isComicZoomAvailable() {
		return comicZoomAvailable;
	}
	/**
	 * dictBookMarkAvailableを取得します。
	 * 
	 * @return the dictBookMarkAvailable
	 */
	public boolean isDictBookMarkAvailable() {
		return dictBookMarkAvailable;
	}
	/**
	 * directionAvailableを取得します。
	 * 
	 * @return the directionAvailable
	 */
	public boolean isDirectionAvailable() {
		return directionAvailable;
	}
	/**
	 * endOfBookAvailableを取得します。
	 * 
	 * @return the endOfBookAvailable
	 */
	public boolean isEndOfBookAvailable() {
		return endOfBookAvailable;
	}
	/**
	 * fgColorAvailableを取得します。
	 * 
	 * @return the fgColorAvailable
	 */
	public boolean isFgColorAvailable() {
		return fgColorAvailable;
	}
	/**
	 * fitAvailableを取得します。
	 * 
	 * @return the fitAvailable
	 */
	public boolean isFitAvailable() {
		return fitAvailable;
	}
	/**
	 * fontBoldAvailableを取得します。
	 * 
	 * @return the fontBoldAvailable
	 */
	public boolean isFontBoldAvailable() {
		return fontBoldAvailable;
	}
	/**
	 * fontNameAvailableを取得します。
	 * 
	 * @return the fontNameAvailable
	 */
	public boolean isFontNameAvailable() {
		return fontNameAvailable;
	}
	/**
	 * fontSizeAvailableを取得します。
	 * 
	 * @return the fontSizeAvailable
	 */
	public boolean isFontSizeAvailable() {
		return fontSizeAvailable;
	}
	/**
	 * historyBackwardAvailableを取得します。
	 * 
	 * @return the historyBackwardAvailable
	 */
	public boolean isHistoryBackwardAvailable() {
		return historyBackwardAvailable;
	}
	/**
	 * historyForwardAvailableを取得します。
	 * 
	 * @return the historyForwardAvailable
	 */
	public boolean isHistoryForwardAvailable() {
		return historyForwardAvailable;
	}
	/**
	 * indexAvailableを取得します。
	 * 
	 * @return the indexAvailable
	 */
	public boolean isIndexAvailable() {
		return indexAvailable;
	}
	/**
	 * linePitchAvailableを取得します。
	 * 
	 * @return the linePitchAvailable
	 */
	public boolean isLinePitchAvailable() {
		return linePitchAvailable;
	}
	/**
	 * linkUnderLAvailableを取得します。
	 * 
	 * @return the linkUnderLAvailable
	 */
	public boolean isLinkUnderLAvailable() {
		return linkUnderLAvailable;
	}
	/**
	 * lkColorAvailableを取得します。
	 * 
	 * @return the lkColorAvailable
	 */
	public boolean isLkColorAvailable() {
		return lkColorAvailable;
	}
	/**
	 * magnificationAvailableを取得します。
	 * 
	 * @return the magnificationAvailable
	 */
	public boolean isMagnificationAvailable() {
		return magnificationAvailable;
	}
	/**
	 * marginAvailableを取得します。
	 * 
	 * @return the marginAvailable
	 */
	public boolean isMarginAvailable() {
		return marginAvailable;
	}
	/**
	 * rubyAvailableを取得します。
	 * 
	 * @return the rubyAvailable
	 */
	public boolean isRubyAvailable() {
		return rubyAvailable;
	}
	/**
	 * sJumpAvailableを取得します。
	 * 
	 * @return the sJumpAvailable
	 */
	public boolean isSJumpAvailable() {
		return sJumpAvailable;
	}
	/**
	 * searchAllAvailableを取得します。
	 * 
	 * @return the searchAllAvailable
	 */
	public boolean isSearchAllAvailable() {
		return searchAllAvailable;
	}
	/**
	 * topOfBookAvailableを取得します。
	 * 
	 * @return the topOfBookAvailable
	 */
	public boolean isTopOfBookAvailable() {
		return topOfBookAvailable;
	}
	/**
	 * wordBookAvailableを取得します。
	 * 
	 * @return the wordBookAvailable
	 */
	public boolean isWordBookAvailable() {
		return wordBookAvailable;
	}
}
