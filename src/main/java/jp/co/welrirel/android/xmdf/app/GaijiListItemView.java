/*
 * Builds one row of the search result list: a vertical content block with a text line and, when
 * details are shown, a detail line, followed by an optional next icon. The text comes from
 * GaijiListData or SearchResultData depending on the adapter's search-list mode, and all drawing
 * goes through GaijiListAdapter.setView with the adapter's shared gaiji maps. Pending rows draw an
 * empty detail line; refreshContent later redraws the text and fills the detail with the simple
 * explanation, and expandDetail clears the row so the next refresh draws both.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.welrirel.android.xmdf.SearchResultData;

class GaijiListItemView extends LinearLayout {

	final GaijiListAdapter adapter;
	private LinearLayout contentLayout =  new LinearLayout(getContext());
	private LinearLayout textLayout =  new LinearLayout(getContext());
	private LinearLayout detailLayout =  new LinearLayout(getContext());

	private LinearLayout nextIconArea;
	private ImageView nextIcon;

	/**
	 * Entry position and text, copied from the data in the constructor and reused to look up the
	 * explanation and to redraw.
	 */
	private long flowId = -1;
	private int blockNo = -1;
	private char[] resultChars = null;

	/**
	 * textDrawn holds setView's last return and gates the text redraw in refreshContent;
	 * detailPending marks a detail line still waiting for its explanation.
	 */
	private boolean textDrawn = false;
	private boolean detailPending = false;
	/**
	 * Head items report not enabled and get no next icon.
	 */
	private boolean headItem = false;

	/**
	 * Stays null unless the row is built from GaijiListData.
	 */
	private String fileName = null;


	public GaijiListItemView(final GaijiListAdapter owner, Context context, SearchResultData searchResultData, boolean isPending) {
		this(owner, context, null, searchResultData, isPending);
	}

	public GaijiListItemView(final GaijiListAdapter owner, Context context, GaijiListData gaijiListData, boolean isPending) {
		this(owner, context, gaijiListData, null, isPending);
	}

	public GaijiListItemView(final GaijiListAdapter owner, Context context, GaijiListData gaijiListData, SearchResultData searchResultData, boolean isPending) {
		super(context);

		adapter = owner;

		// Search-list mode reads gaijiListData and the other mode reads searchResultData, so the
		// caller must pass the one matching the adapter's mode; the two short constructors pass
		// null for the other.
		if (adapter.mIsSearchListMode) {
			resultChars = gaijiListData.getResultString().toCharArray();
			flowId = gaijiListData.getFlowID();
			blockNo = gaijiListData.getBlockNo();
			fileName = gaijiListData.getFileName();
			headItem = gaijiListData.isHeadItem();
		} else {
			resultChars = searchResultData.getResultString().toCharArray();
			flowId = searchResultData.getFlowID();
			blockNo = searchResultData.getBlockNo();
		}


		detailPending = isPending;

		contentLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setOrientation(LinearLayout.HORIZONTAL);
		detailLayout.setOrientation(LinearLayout.HORIZONTAL);
		textLayout.setGravity(Gravity.CENTER_VERTICAL);
		detailLayout.setGravity(Gravity.CENTER_VERTICAL);

		setGravity(Gravity.CENTER_VERTICAL);

		// The adapter's layout params, when set, apply to both inner lines; the detail line is
		// attached only with details shown in search-list mode.
		if (adapter.mViewLayout != null) {
			contentLayout.addView(textLayout, adapter.mViewLayout);
			if (adapter.mIsDisplayDetail && adapter.mIsSearchListMode) {
				contentLayout.addView(detailLayout, adapter.mViewLayout);
			}
		} else {
			contentLayout.addView(textLayout);
			if (adapter.mIsDisplayDetail && adapter.mIsSearchListMode) {
				contentLayout.addView(detailLayout);
			}
		}

		// Head and result items each use their own params when the adapter has them, else default
		// params.
		if (adapter.mIsSearchListMode) {
			if (adapter.mLayoutParamsHeadItem != null && gaijiListData.isHeadItem()) {
				addView(contentLayout, adapter.mLayoutParamsHeadItem);
			} else if (adapter.mLayoutParamsResultItem != null && !gaijiListData.isHeadItem()) {
				addView(contentLayout, adapter.mLayoutParamsResultItem);
			} else {
				addView(contentLayout);
			}
		} else {
			addView(contentLayout);
		}

		if (adapter.mIsEnableNextIcon) {
			// The mode check short-circuits before gaijiListData is read, which is null outside
			// search-list mode; there every row gets the icon when enabled.
			if (!adapter.mIsSearchListMode || !gaijiListData.isHeadItem()) {
				nextIconArea = new LinearLayout(getContext());
				nextIcon = new ImageView(getContext());

				nextIconArea.setGravity(Gravity.CENTER);
				nextIcon.setImageResource(adapter.mNextIconId);

				if (adapter.mLayoutParamsNextIcon != null) {
					nextIconArea.addView(nextIcon, adapter.mLayoutParamsNextIcon);
				} else {
					nextIconArea.addView(nextIcon);
				}

				if (adapter.mLayoutParamsNextIconArea != null) {
					addView(nextIconArea, adapter.mLayoutParamsNextIconArea);
				} else {
					addView(nextIconArea);
				}
			}
		}

		// The text draw passes !isPending, so a pending row passes false; the return value is kept
		// in textDrawn.
		textDrawn = GaijiListAdapter.setView(adapter.mSearchListView, adapter.mRequestGaijiImageListener, resultChars, textLayout, Color.BLACK, true, context, adapter.mTypeValue, adapter.mCharSize, fileName, !isPending,
			GaijiListAdapter.mGaijiMapForSearchList, GaijiListAdapter.mGaijiMapForGaijiImage);

		if (adapter.mIsDisplayDetail && adapter.mIsSearchListMode) {
			// A pending row gets an empty detail line at size 16; otherwise the explanation is
			// looked up now from the adapter's bookmark, flow ID, block number and file name.
			if (isPending) {
				char[] initialChars = "".toCharArray();
				GaijiListAdapter.setView(adapter.mSearchListView, adapter.mRequestGaijiImageListener, initialChars, detailLayout, Color.BLACK, true, context, adapter.mTypeValue, 16.0F, fileName, false,
						GaijiListAdapter.mGaijiMapForSearchList, GaijiListAdapter.mGaijiMapForGaijiImage);
			} else {
				char[] explanationChars = GaijiListAdapter.getSimpleExplanation(adapter.mBookMark, adapter.mSearchListView, flowId, blockNo, fileName);
				GaijiListAdapter.setView(adapter.mSearchListView, adapter.mRequestGaijiImageListener, explanationChars, detailLayout, Color.BLACK, false, context, adapter.mTypeValue, 16.0F, fileName, true,
					GaijiListAdapter.mGaijiMapForSearchList, GaijiListAdapter.mGaijiMapForGaijiImage);
			}
		}
	}

	public void refreshContent() {
		// Redraws the text, passing true where the constructor passed !isPending, only if the last
		// draw returned true.
		if (textDrawn) {
			textLayout.removeAllViews();
			textDrawn = GaijiListAdapter.setView(adapter.mSearchListView, adapter.mRequestGaijiImageListener, resultChars, textLayout, Color.BLACK, true, getContext(), adapter.mTypeValue, adapter.mCharSize, fileName, true,
				GaijiListAdapter.mGaijiMapForSearchList, GaijiListAdapter.mGaijiMapForGaijiImage);
		}

		// Fills a pending detail line once: the flag is cleared first, so later refreshes leave
		// the detail alone.
		if (adapter.mIsDisplayDetail && adapter.mIsSearchListMode && detailPending) {
			detailPending = false;
			detailLayout.removeAllViews();
			char[] explanationChars = GaijiListAdapter.getSimpleExplanation(adapter.mBookMark, adapter.mSearchListView, flowId, blockNo, fileName);
			GaijiListAdapter.setView(adapter.mSearchListView, adapter.mRequestGaijiImageListener, explanationChars, detailLayout, Color.BLACK, false, getContext(), adapter.mTypeValue, 16.0F, fileName, true,
				GaijiListAdapter.mGaijiMapForSearchList, GaijiListAdapter.mGaijiMapForGaijiImage);
		}
	}

	/**
	 * Clears both lines and marks them for the next refreshContent, and turns on detail display in
	 * the adapter for rows built afterwards; this row's detail shows only if its detail line was
	 * attached in the constructor.
	 */
	public void expandDetail() {
		textDrawn = true;
		detailPending = true;
		adapter.mIsDisplayDetail = true;
		textLayout.removeAllViews();
		detailLayout.removeAllViews();
	}

	/**
	 * Head items always report not enabled and other rows always report enabled, whatever
	 * setEnabled was given.
	 */
	@Override
	public boolean isEnabled() {
		return !headItem;
	}
}
