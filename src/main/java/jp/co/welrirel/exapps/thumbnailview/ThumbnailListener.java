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
	public void onItemSelected(String path, long bookId, int index);
	
	
	/**
	 * Called when pressed back key.
	 */
	public void onBackKey();


	/**
	 * Called when the view has loaded and is about to be shown.
	 */
	public void onReady();
}
