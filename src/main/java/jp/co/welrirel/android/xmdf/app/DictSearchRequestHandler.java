/*
 * Serves requests from the dictionary search view by forwarding them to the owning XmdfUIBase,
 * several only when its book view exists. startSearch sets the owner's enable flag, which
 * getSearchResult then checks. It also keeps the preview state: previewSetting installs an
 * internal PreviewForwarder on the surface view on the first call and builds a PreviewDispInfo,
 * updatePreview moves the preview to a new bookmark, and previewDestroy clears all of it. The
 * PreviewForwarder and GaijiImageRequestForwarder created here call back into this object and its
 * owner.
 */
package jp.co.welrirel.android.xmdf.app;

import android.graphics.Point;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.PreviewDispInfo;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.SearchResultInfo;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;

/**
 * リクエストハンドラ
 */
class DictSearchRequestHandler implements DictSearchRequestListener {

	final XmdfUIBase base;

	/**
	 * Non-null from the first previewSetting until previewDestroy; its presence marks an active
	 * preview and gates updatePreview.
	 */
	private PreviewDispInfo previewInfo;
	/**
	 * Set by setXmdfDrawPreviewListener; PreviewForwarder hands completed bitmaps to it, and
	 * previewDestroy drops it.
	 */
	XmdfDraw.XmdfDrawPreviewListener externalPreviewListener;
	/**
	 * Last bookmark the preview jumped to; updatePreview compares against it to skip repeat jumps,
	 * and previewSetting replays it after reconfiguring.
	 */
	private BookMark bookMark;
	private XmdfDraw.XmdfDrawPreviewListener internalPreviewListener;
	private GaijiListAdapter.RequestGaijiImageListener imageListener;

	DictSearchRequestHandler(XmdfUIBase owner) {
		base = owner;
		internalPreviewListener = new PreviewForwarder(this);
		imageListener = new GaijiImageRequestForwarder(this);
	}

	@Override
	public void clearSearch() {
		base.clearSearchResultMode();
	}

	@Override
	public GaijiListAdapter.RequestGaijiImageListener getRequestGaijiImageListener() {
		return imageListener;
	}

	/**
	 * Returns null unless a book view exists, the last startSearch succeeded, and the owner
	 * reports the search flow at its result stage.
	 */
	@Override
	public SearchResultListInfo getSearchResult(int bodyFlag, boolean isForward) {
		SearchResultListInfo ret = null;

		if (base.mBookView != null) {
			if (base.mIsEnableGetSearchResult) {	// 検索実行を許可されていること
				if (base.isSearchFlowResult()) {
					ret = base.getSearchResultList(bodyFlag, isForward);
				}
			}
		}

		return ret;
	}

	@Override
	public boolean isDictEditText(Point pos) {
		boolean ret = false;

		// With no book view the kind stays 0, so the check below yields false; only event kind 256
		// counts as the edit text.
		long eventKind = 0;
		if (base.mBookView != null) {
			eventKind = base.getPointerController().getPointerStatus(pos).getEventKind();
		}

		// 編集テキストのイベント種別
		if (eventKind == 256L) {
			ret = true;
		}

		return ret;
	}

	@Override
	public boolean isSearchFlowTop() {
		return base.isSearchFlowTop();
	}

	@Override
	public void onUpdateEditLayout() {
		// Redraws the search view regions onto the surface bitmap and then the surface, only while
		// the search flow is at its top.
		if (isSearchFlowTop()) {
			base.mXmdfDictSearchView.drawRegions(base.mXmdfSurface.getBitmap());
			base.mXmdfSurface.redraw();
		}
	}

	@Override
	public void previewDestroy() {
		// With no preview set this does nothing, so a second call is a no-op.
		if (previewInfo != null) {
			base.previewDestruction();
			previewInfo = null;
			externalPreviewListener = null;
			bookMark = null;
		}
	}

	@Override
	public void previewSetting(FontInfo fontInfo, Rect rRect) {
		if (base.mBookView != null) {
			// Flag bits: 4 for font info, 2 for a preview rectangle, 1 on the first setting. For
			// example, a first call with both gives 7; a later call with only a rectangle gives 2.
			int settingFlag = 0;
			if (fontInfo != null) {
				settingFlag += 4;
			}

			if (rRect != null) {
				settingFlag += 2;
			}

			// The internal listener is installed only on the first setting; later calls keep it.
			if (previewInfo == null) {
				base.mXmdfSurfaceView.setXmdfDrawPreviewListener(internalPreviewListener);
				settingFlag += 1;
			}

			// A preview canvas is requested only when a rectangle is given; otherwise canvas and
			// rect are both null.
			previewInfo = new PreviewDispInfo(settingFlag, (rRect == null) ? null : base.mXmdfSurfaceView.getPreviewCanvas(rRect), rRect, fontInfo);
			base.previewSetting(previewInfo);

			// After reconfiguring, the preview returns to the last bookmark it showed.
			if (bookMark != null) {
				base.previewJump(bookMark);
			}
		}
	}

	@Override
	public void requestJump(BookMark mark) {
		if (base.mBookView != null) {
			base.jumpToBookMark(mark);
		}
	}

	@Override
	public boolean requestJump(SearchResultData searchResultData) {
		boolean isSuc = true;
		// Clears the search list and re-enables drawing before the jump so the surface can update;
		// with no book view or null data it returns false and leaves search state alone.
		if (base.mBookView != null && searchResultData != null) {
			clearSearch();						// 検索リストクリア
			setIsEnableDrawUpdate(true);		// 更新可能状態にする

			// Only block number, char ID and flow ID are copied from the result; the content name
			// is not set here.
			BookMark bookMark = new BookMark();
			bookMark.setBlockNo(searchResultData.getBlockNo());
			bookMark.setCharID(searchResultData.getCharID());
			bookMark.setFlowID(searchResultData.getFlowID());
			requestJump(bookMark);

		} else {
			//bookviewが無効、またはデータなし
			isSuc = false;
		}
		return isSuc;
	}

	@Override
	public void requestReleasePointer(Point pos) {
		if (base.mBookView != null) {
			base.releasePointer(pos);
		}
	}

	@Override
	public void setIsEnableDrawUpdate(boolean isEnable) {
		// Surfaceに対して描画允可/不可を出す
		base.mXmdfSurface.setIsEnableDraw(isEnable);
	}

	@Override
	public void setXmdfDrawPreviewListener(XmdfDraw.XmdfDrawPreviewListener listener) {
		externalPreviewListener = listener;
	}

	@Override
	public boolean startSearch(String word) {
		// The flag is cleared first, so a rejected call (no book view, or flow neither at top nor
		// at result) makes getSearchResult return null afterwards.
		base.mIsEnableGetSearchResult = false;
		if (base.mBookView != null)	{

			if (isSearchFlowTop() || base.isSearchFlowResult()) {

				// The first search creates SearchResultInfo with the word; later searches only
				// replace the word and keep the rest.
				if (base.mSearchResultInfo == null) {
					base.mSearchResultInfo = new SearchResultInfo(1, word, null);
				} else {
					base.mSearchResultInfo.setSearchWord(word);
				}

				base.mIsEnableGetSearchResult = base.getSearchResultOpen(base.mSearchResultInfo);
			}
		}

		return base.mIsEnableGetSearchResult;
	}

	@Override
	public void updatePreview(BookMark mark) {
		if (previewInfo != null && mark != null) {
			// Jumps only when the mark differs from the last one in content name, block, char ID
			// or flow ID, so identical updates do not re-jump; null marks and calls with no
			// preview are ignored.
			if (bookMark == null || bookMark.getContentsName() != mark.getContentsName()
					|| bookMark.getBlockNo() != mark.getBlockNo()
					|| bookMark.getCharID() != mark.getCharID()
					|| bookMark.getFlowID() != mark.getFlowID()) {
				bookMark = mark;
				base.previewJump(mark);
			}
		}
	}

}
