package jp.co.welrirel.exapps.thumbnailview.gallery;

/**
 * These are callbacks for changes in the visible page range and for pages being invalidated.
 */
public interface GalleryListener {
	
	
	/**
	 * ページIndexが変更されたときに呼ばれる
	 * 
	 * @param newCount Current index
	 * @param visibleCount Number of pages to be visible
	 * 
	 * @return true to update a content of each page, false otherwise
	 */
	public boolean onRangeChanged(int newCount, int visibleCount);
	
	
	/**
	 * ページを無効化したときに呼ばれる。
	 */
	public void onInvalidate();
}
