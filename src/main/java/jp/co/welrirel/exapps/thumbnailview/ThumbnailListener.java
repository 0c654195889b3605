package jp.co.welrirel.exapps.thumbnailview;

/**
 * サムネイルビューのリスナを提供する。
 */
public interface ThumbnailListener {

	/**
	 * 選択完了時のイベント。
	 * 
	 * @param path   選択したページのパス。
	 * @param bookId 選択されたページの contents_view_id.
	 * @param index  選択したページの dsp_order.
	 */
	public void onViewSelected(String path, long bookId, int index);
	
	
	/**
	 * Called when pressed back key.
	 */
	public void onBackKey();


	/**
	 * Called when dismissed.
	 */
	public void onDismissed();
}
