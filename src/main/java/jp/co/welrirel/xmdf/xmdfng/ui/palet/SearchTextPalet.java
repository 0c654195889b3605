/*
 * Runs a text-search palette whose two layouts, one for portrait and one for landscape, each hold
 * a search field and buttons; only the layout for the current orientation is shown and wired to
 * listeners. searchFirst and searchNext go through runSearch, which records a direction, hides the
 * panel and asks to hide the soft keyboard; performSearch then passes the field's text to the
 * TextSearcher for a first, previous or next match and shows a toast on a miss. applySearchMode
 * switches between an edit mode and a result mode with prev, next and close buttons. The flags
 * searchEnabled, searchActive, isEditing and searchDirection decide which calls take effect, and
 * failures are mostly reported through notifyError as XmdfException2.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.OptionPanel;
import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class SearchTextPalet extends BasePalet implements
		OptionPanel
{

	/**
	 * Maximum number of characters the search field accepts; bindListeners installs it as a
	 * LengthFilter on whichever field is active.
	 */
	public static final int MAX_SEARCH_LENGTH = 20;
	/**
	 * Direction codes stored in searchDirection; performSearch maps FIRST_SEARCH, PREV_SEARCH and
	 * NEXT_SEARCH to the three TextSearcher calls, and each also picks its own error code when the
	 * search throws.
	 */
	public static final int FIRST_SEARCH = 0;
	public static final int PREV_SEARCH = 1;
	public static final int NEXT_SEARCH = 2;
	
	private static final String PALET_NAME = "SearchText";
	/**
	 * Direction meaning no search is pending: performSearch returns without searching when it sees
	 * this value, and both show2 and showing the soft input reset the direction to it.
	 */
	public static final int NO_DIRECTION = -1;
	/**
	 * Field initializers, including the listener and handler fields below, run before the
	 * constructor body, so they already exist when initViews wires them to views.
	 */
	public SearchTextPalet(Context context) {
		super(context, PALET_NAME);
		initViews();
	}

	public SearchTextPalet(Context context, AttributeSet attrs) {
		super(context, attrs, PALET_NAME);
		initViews();
	}

	/**
	 * Receiver of search requests; calls guarded by a null check do nothing while it is null, and
	 * refresh sets it back to null.
	 */
	TextSearcher								searchListener						= null;
	/**
	 * Only consumed by enterEditMode, which then applies isEditing to the field's focusability and
	 * clears this flag when the minimize button is gone.
	 */
	boolean										focusPending						= false;
	ProgressDialog								progressDialog;
	ViewGroup									portraitLayout;
	ViewGroup									landscapeLayout;
	/**
	 * False from disableSearch until show2; while false, beginSearch, endSearch, clearText and
	 * setPortLandSearchText do nothing.
	 */
	boolean										searchEnabled						= true;
	/**
	 * True between beginSearch and endSearch, or as set by setSearching; isShowing reports it, and
	 * it keeps each of beginSearch and endSearch from running twice in a row.
	 */
	private boolean								searchActive						= false;
	boolean										dismissPending						= false;
	/**
	 * Term of the most recent first search; clearText resets it to null.
	 */
	String										lastSearchText						= null;
	/**
	 * Set by requestShowInput and consumed by the next onSizeChanged, which then calls toggleInput
	 * once.
	 */
	private boolean								pendingShowInput					= false;

	/**
	 * Direction of the search that runSearch requested, read later by performSearch.
	 */
	int											searchDirection						= NO_DIRECTION;

	/**
	 * Orientation whose field last held the text; setPortLandSearchText copies text across only
	 * when the current orientation differs from it.
	 */
	private int									lastOrientation;
	private ResultReceiver						resultReceiver						= null;
	private InputMethodManager					inputMethodManager					= null;
	private boolean								isEditing;
	/**
	 * Whether a progress dialog was up when refresh ran; isVisible returns it, and
	 * showProgressDialog and hide clear it.
	 */
	private boolean								dialogWasShowing					= false;
	/**
	 * Receives the orientation value as its message code from bindListeners.
	 */
	private Handler								handler								= new SearchTextPaletHandler(this);
	View.OnClickListener						openSearchListener					= new SearchTextPaletSearchButtonListener(this);

	private View.OnTouchListener				editFocusTouchListener					= new SearchTextPaletFocusTouchListener(this);

	private OnKeyListener						editKeyListener						= new SearchTextPaletKeyListener(this);

	private View.OnClickListener				prevSearchListener					= new SearchTextPaletNextClickListener(this);

	private View.OnClickListener				nextSearchListener					= new SearchTextPaletPrevClickListener(this);

	private View.OnClickListener				closeSearchListener					= new SearchTextRestartListener(this);

	private View.OnClickListener				clearListener						= new SearchTextSearchListener(this);

	private View.OnClickListener				startSearchListener					= new SearchTextPaletSearchClickListener(this);

	private View.OnTouchListener				canvasTouchListener					= new SearchTextPaletTouchListener(this);

	private View.OnTouchListener				paletteTouchListener				= new SearchTextPaletTouchConsumeListener(this);

	private TextView.OnEditorActionListener		editorActionListener				= new SearchTextPaletEditorActionListener(this);

	private DialogInterface.OnClickListener		dialogClickListener					= new SearchTextPaletDialogClickListener(this);

	private DialogInterface.OnCancelListener	dialogCancelListener				= new SearchTextPaletDialogCancelListener(this);
	/**
	 * Hides the soft keyboard from the current orientation's field, toggles the soft input, then
	 * puts the palette back into edit mode; does nothing when no InputMethodManager was obtained.
	 */
	private void toggleInput()
	{
		try
		{
			if (inputMethodManager != null)
			{
				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					inputMethodManager.hideSoftInputFromWindow(portraitLayout.findViewById(ViewIds.portraitSearchText).getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				else
				{
					inputMethodManager.hideSoftInputFromWindow(landscapeLayout.findViewById(ViewIds.landscapeSearchText).getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}

				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				applySearchMode(true, getContext().getResources().getConfiguration().orientation);
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76512, e));
		}
	}

	/**
	 * Next-match search, skipped while there is no listener or the listener reports it is still
	 * effecting.
	 */
	final void searchNext() throws XmdfException2
	{
		if ((searchListener != null) && !searchListener.isNowEffecting())
		{
			runSearch(NEXT_SEARCH);
		}
	}

	/**
	 * First-match search, under the same listener checks as searchNext.
	 */
	final void searchFirst() throws XmdfException2
	{
		if ((searchListener != null) && !searchListener.isNowEffecting())
		{
			runSearch(FIRST_SEARCH);
		}
	}

	/**
	 * Reads the field of the current orientation only, so text left in the other layout is not
	 * counted; an empty string gives true.
	 */
	final boolean isSearchTextEmpty()
	{
		String entryText = null;
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			EditText editText = (EditText)portraitLayout.findViewById(ViewIds.portraitSearchText);
			entryText = editText.getText().toString();
		}
		else
		{
			EditText editText = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
			entryText = editText.getText().toString();
		}
		if ((entryText == null) || (entryText.length() <= 0))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Focuses the current orientation's field, makes its views clickable and hides the soft
	 * keyboard. When the minimize button is gone and focusPending is set, the field's focusability
	 * is first set to match isEditing and the flag is cleared, so that step happens once per
	 * pending request.
	 */
	private void enterEditMode()
	{
		try
		{
			if (searchListener != null)
			{
				EditText editText;
				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					editText = (EditText)portraitLayout.findViewById(ViewIds.portraitSearchText);
				}
				else
				{
					editText = (EditText)landscapeLayout.findViewById(ViewIds.landscapeSearchText);
				}
                if (getMinButtonVisibility() == View.GONE && focusPending)
				{
					editText.setFocusable(isEditing);
					editText.setFocusableInTouchMode(isEditing);
					focusPending = false;
				}

				editText.requestFocus();
				setViewsClickable(true);
				setInputMethodVisible(false);
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76504, e));
		}
	}

	/**
	 * Switches the layout for the given orientation between edit mode (isEdit true: search button
	 * shown; close, prev and next hidden; field focusable with a cursor; palette at the top) and
	 * result mode (the reverse, palette at the bottom, keyboard hidden). The mode is stored in
	 * isEditing, which dispatchKeyEventPreIme reads to decide which keys to pass on.
	 */
	void applySearchMode(boolean isEdit, int orientation)
	{
		Button toggleButton = (Button) landscapeLayout.findViewById(ViewIds.landscapeClearButton);
		if (isEdit)
		{
			setInputFocus(false);
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				portraitLayout.findViewById(ViewIds.portraitSearchButton).setVisibility(View.VISIBLE);
				portraitLayout.findViewById(ViewIds.portraitCloseButton).setVisibility(View.GONE);
				portraitLayout.findViewById(ViewIds.portraitPrevButton).setVisibility(View.GONE);
				portraitLayout.findViewById(ViewIds.portraitNextButton).setVisibility(View.GONE);
				EditText editText1 = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
				editText1.setCursorVisible(true);
				editText1.setFocusable(true);
				editText1.setFocusableInTouchMode(true);
			}
			else
			{
				ImageButton prevButton = (ImageButton) landscapeLayout.findViewById(ViewIds.landscapePrevButton);
				ImageButton nextButton = (ImageButton) landscapeLayout.findViewById(ViewIds.landscapeNextButton);
				landscapeLayout.findViewById(ViewIds.landscapeSearchButton).setVisibility(View.VISIBLE);
				landscapeLayout.findViewById(ViewIds.landscapeCloseButton).setVisibility(View.GONE);
				// Landscape uses INVISIBLE rather than GONE, so the hidden arrows still take up
				// their space in that layout.
				prevButton.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.INVISIBLE);
				EditText editText = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
				editText.setCursorVisible(true);
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
			}
			setPaletteGravity(Gravity.TOP);
		}
		else
		{
			setInputFocus(true);
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				portraitLayout.findViewById(ViewIds.portraitSearchButton).setVisibility(View.GONE);
				portraitLayout.findViewById(ViewIds.portraitCloseButton).setVisibility(View.VISIBLE);
				portraitLayout.findViewById(ViewIds.portraitPrevButton).setVisibility(View.VISIBLE);
				portraitLayout.findViewById(ViewIds.portraitNextButton).setVisibility(View.VISIBLE);
				EditText editText1 = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
				editText1.setCursorVisible(false);
				editText1.setFocusable(false);
				editText1.setFocusableInTouchMode(false);
			}
			else
			{
				ImageButton prevButton = (ImageButton) landscapeLayout.findViewById(ViewIds.landscapePrevButton);
				ImageButton nextButton = (ImageButton) landscapeLayout.findViewById(ViewIds.landscapeNextButton);
				landscapeLayout.findViewById(ViewIds.landscapeSearchButton).setVisibility(View.GONE);
				landscapeLayout.findViewById(ViewIds.landscapeCloseButton).setVisibility(View.VISIBLE);
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				EditText editText = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
				editText.setCursorVisible(false);
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
			}
			setPaletteGravity(Gravity.BOTTOM);
			try
			{
				// Reported rather than thrown, because this method declares no checked exception.
				setInputMethodVisible(false);
			}
			catch (XmdfException2 e)
			{
				notifyError(e);
			}
		}
		isEditing = isEdit;
		toggleButton.requestLayout();
		requestLayout();
	}

	/**
	 * Shows or hides the soft keyboard for the current orientation's field and returns the
	 * InputMethodManager's boolean result, or false without a manager. Hiding passes
	 * resultReceiver, so the hide result also reaches SearchTextPaletRefresher. Any failure is
	 * rethrown as XmdfException2, with one code for hiding and another for showing.
	 */
	private boolean setInputMethodVisible(boolean isVisible) throws XmdfException2
	{
		boolean visible = false;
		try
		{
			if (inputMethodManager != null)
			{
				EditText editText = null;

				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					editText = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
				}
				else
				{
					editText = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
				}
				if (isVisible)
				{
					visible = inputMethodManager.showSoftInput(editText, 0);
					// Opening the keyboard means editing a term again, so any pending direction is
					// dropped.
					searchDirection = NO_DIRECTION;
				}

				else
				{
					visible = inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, resultReceiver);
				}
			}

			return visible;
		}
		catch (Exception e)
		{
			if (!isVisible)
			{
				throw new XmdfException2(76507, e);
			}
			else
			{
				throw new XmdfException2(76505, e);
			}
		}
	}

	/**
	 * Wires the listeners to the given orientation's buttons, field and search area, and removes
	 * click, key, editor and area touch listeners from the other layout, so only the visible
	 * layout reacts. Ends by hiding the keyboard and posting the orientation to the handler.
	 */
	private void bindListeners(int orientation) throws XmdfException2
	{
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			portraitLayout.findViewById(ViewIds.portraitSearchButton).setOnClickListener(openSearchListener);
			portraitLayout.findViewById(ViewIds.portraitNextButton).setOnClickListener(prevSearchListener);
			portraitLayout.findViewById(ViewIds.portraitPrevButton).setOnClickListener(nextSearchListener);
			portraitLayout.findViewById(ViewIds.portraitClearButton).setOnClickListener(clearListener);
			portraitLayout.findViewById(ViewIds.portraitCloseButton).setOnClickListener(closeSearchListener);
			portraitLayout.findViewById(ViewIds.portraitStartButton).setOnClickListener(startSearchListener);
			EditText edit = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
			edit.setOnTouchListener(editFocusTouchListener);
			edit.setOnKeyListener(editKeyListener);
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
		    edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			edit.setOnEditorActionListener(editorActionListener);
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// Caps input at MAX_SEARCH_LENGTH characters; for example, a 25-character paste keeps
			// its first 20.
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_SEARCH_LENGTH) });
			portraitLayout.findViewById(ViewIds.portraitSearchArea).setOnTouchListener(canvasTouchListener);

			landscapeLayout.findViewById(ViewIds.landscapeSearchButton).setOnClickListener(null);
			landscapeLayout.findViewById(ViewIds.landscapeNextButton).setOnClickListener(null);
			landscapeLayout.findViewById(ViewIds.landscapePrevButton).setOnClickListener(null);
			landscapeLayout.findViewById(ViewIds.landscapeClearButton).setOnClickListener(null);
			landscapeLayout.findViewById(ViewIds.landscapeCloseButton).setOnClickListener(null);
			landscapeLayout.findViewById(ViewIds.landscapeStartButton).setOnClickListener(null);
			EditText otherEdit = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
			otherEdit.setOnClickListener(null);
			otherEdit.setOnKeyListener(null);
			otherEdit.setOnEditorActionListener(null);
			landscapeLayout.findViewById(ViewIds.landscapeSearchArea).setOnTouchListener(null);
		}
		else
		{
			landscapeLayout.findViewById(ViewIds.landscapeSearchButton).setOnClickListener(openSearchListener);
			landscapeLayout.findViewById(ViewIds.landscapeNextButton).setOnClickListener(prevSearchListener);
			landscapeLayout.findViewById(ViewIds.landscapePrevButton).setOnClickListener(nextSearchListener);
			landscapeLayout.findViewById(ViewIds.landscapeClearButton).setOnClickListener(clearListener);
			landscapeLayout.findViewById(ViewIds.landscapeCloseButton).setOnClickListener(closeSearchListener);
			landscapeLayout.findViewById(ViewIds.landscapeStartButton).setOnClickListener(startSearchListener);
			EditText edit = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
			edit.setOnTouchListener(editFocusTouchListener);
			edit.setOnKeyListener(editKeyListener);
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			edit.setOnEditorActionListener(editorActionListener);
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_SEARCH_LENGTH) });
			landscapeLayout.findViewById(ViewIds.landscapeSearchArea).setOnTouchListener(canvasTouchListener);

			portraitLayout.findViewById(ViewIds.portraitSearchButton).setOnClickListener(null);
			portraitLayout.findViewById(ViewIds.portraitNextButton).setOnClickListener(null);
			portraitLayout.findViewById(ViewIds.portraitPrevButton).setOnClickListener(null);
			portraitLayout.findViewById(ViewIds.portraitClearButton).setOnClickListener(null);
			portraitLayout.findViewById(ViewIds.portraitCloseButton).setOnClickListener(null);
			portraitLayout.findViewById(ViewIds.portraitStartButton).setOnClickListener(null);
			EditText otherEdit = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
			otherEdit.setOnClickListener(null);
			otherEdit.setOnKeyListener(null);
			otherEdit.setOnEditorActionListener(null);
			portraitLayout.findViewById(ViewIds.portraitSearchArea).setOnTouchListener(null);
		}
		setInputMethodVisible(false);
		// the handler is sent the orientation as its message
		handler.removeMessages(Configuration.ORIENTATION_PORTRAIT);
		// Removing both orientation codes first leaves at most one pending message, the one for
		// the latest orientation.
		handler.removeMessages(Configuration.ORIENTATION_LANDSCAPE);
		handler.sendEmptyMessage(orientation);
	}

	/**
	 * Shows the page for the given orientation, hides the other, and returns to edit mode.
	 */
	private void switchOrientation(int orientation)
	{
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			showChild(1);
			hideChild(2);
		}
		else
		{
			showChild(2);
			hideChild(1);
		}
		applySearchMode(true, orientation);
	}

	/**
	 * Only the current orientation's views change; the other layout's clickable state stays as it
	 * was.
	 */
	private void setViewsClickable(boolean isClickable)
	{
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			portraitLayout.findViewById(ViewIds.portraitSearchText).setClickable(isClickable);
			portraitLayout.findViewById(ViewIds.portraitSearchButton).setClickable(isClickable);
			portraitLayout.findViewById(ViewIds.portraitNextButton).setClickable(isClickable);
			portraitLayout.findViewById(ViewIds.portraitPrevButton).setClickable(isClickable);
			portraitLayout.findViewById(ViewIds.portraitCloseButton).setClickable(isClickable);
			portraitLayout.findViewById(ViewIds.portraitClearButton).setClickable(isClickable);
			portraitLayout.findViewById(ViewIds.portraitStartButton).setClickable(isClickable);
		}
		else
		{
			landscapeLayout.findViewById(ViewIds.landscapeSearchText).setClickable(isClickable);
			landscapeLayout.findViewById(ViewIds.landscapeSearchButton).setClickable(isClickable);
			landscapeLayout.findViewById(ViewIds.landscapeNextButton).setClickable(isClickable);
			landscapeLayout.findViewById(ViewIds.landscapePrevButton).setClickable(isClickable);
			landscapeLayout.findViewById(ViewIds.landscapeCloseButton).setClickable(isClickable);
			landscapeLayout.findViewById(ViewIds.landscapeClearButton).setClickable(isClickable);
			landscapeLayout.findViewById(ViewIds.landscapeStartButton).setClickable(isClickable);
		}
	}

	/**
	 * Records the direction and hides the panel through disableSearch before asking to hide the
	 * keyboard. Does nothing without an InputMethodManager.
	 */
	final void runSearch(int direction) throws XmdfException2
	{
		if (inputMethodManager != null)
		{
			searchDirection = direction;
			disableSearch();
			// when the soft input is not hidden now, the search is not run here
			if (!setInputMethodVisible(false))
			{
				// Runs only when the hide request returns false; when it returns true, no search
				// starts in this method.
				performSearch();
			}
		}
	}

	/**
	 * Reads the current orientation's field and hands the text to the listener. With a direction
	 * and non-empty text it searches; with a direction and empty text it calls show2, which brings
	 * back the panel hidden by runSearch; with NO_DIRECTION it returns without searching. Example:
	 * NEXT_SEARCH with "" leads to show2, while NEXT_SEARCH with "cat" calls
	 * nextTextSearch("cat").
	 */
	final void performSearch()
	{
		if (searchListener != null)
		{
			try
			{
				String searchText = null;
				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					EditText editText = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
					searchText = editText.getText().toString();
				}
				else
				{
					EditText editText = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
					searchText = editText.getText().toString();
				}
				if (((searchDirection == NO_DIRECTION) || (searchText.length() > 0)))
				{
					boolean success = false;

					switch (searchDirection)
					{
						// A first search is always treated as found and records the term; only
						// previous and next can report a miss.
						case FIRST_SEARCH:
							lastSearchText = searchText;
							searchListener.firstTextSearch(searchText);
							success = true;
							break;
						case PREV_SEARCH:
							success = searchListener.prevTextSearch(searchText);
							break;
						case NEXT_SEARCH:
							success = searchListener.nextTextSearch(searchText);
							break;
						default:
							return;
					}
					if (!success)
					{
						Toast.makeText(getContext(), ResourceIds.searchNotFound, 2000).show();
					}
				}
				else
				{
					show2();
				}
			}
			catch (Exception e)
			{
				// The error code follows the direction that was being searched.
				int code;
				switch (searchDirection)
				{
					case FIRST_SEARCH:
						code = 76506;
						break;
					case PREV_SEARCH:
						code = 76520;
						break;
					case NEXT_SEARCH:
						code = 76519;
						break;
					default:
						code = 76505;
						break;
				}
				notifyError(new XmdfException2(code, e));
			}
		}
	}

	/**
	 * Re-enables searching, makes the panel visible, clears the pending direction and focuses the
	 * current field, falling back to requestFocusFromTouch when plain focus is refused. It then
	 * hides the keyboard and tells the palette event listener, if set, that the search body event
	 * ended.
	 */
	@Override
	public void show2()
	{
		try
		{
			searchEnabled = true;
			setPanelVisibility(View.VISIBLE);
			searchDirection = NO_DIRECTION;
			EditText portraitText = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
			EditText landscapeText = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (!portraitText.requestFocus())
				{
					portraitText.requestFocusFromTouch();
				}
			}
			else
			{
				if (!landscapeText.requestFocus())
				{
					landscapeText.requestFocusFromTouch();
				}
			}

			setInputMethodVisible(false);
			if (getPaletEventListener() != null)
			{
				getPaletEventListener().endSearchBodyEvent();
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76502, e));
		}
	}

	/**
	 * Builds the dialog on first use and reuses it afterwards; hide discards it, so the next call
	 * builds a new one.
	 */
	@Override
	public void showProgressDialog(Context context, DialogInterface.OnKeyListener keyListener)
	{
		if (progressDialog == null)
		{
			progressDialog = DialogUtils.createProgressDialogWithButton(context, getContext().getString(ResourceIds.searchingMessage), keyListener,
					dialogCancelListener, dialogClickListener);
		}
		dialogWasShowing = false;
		progressDialog.show();
	}


	/**
	 * switchOrientation shows the page and resets edit mode before bindListeners wires that page's
	 * views.
	 */
	public void onConfigChanged(Configuration newConfig)
	{
		try
		{
			switchOrientation(newConfig.orientation);
			bindListeners(newConfig.orientation);
			if (isMinimized())
			{
				this.postUpdate();
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76511, e));
		}
	}

	/**
	 * Puts the title into both fields and at once starts a first search for it; nothing happens
	 * without a listener.
	 */
	@Override
	public void setTitle(String title)
	{
		try
		{
			if (searchListener != null)
			{
				EditText portraitText = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
				EditText landscapeText = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
				portraitText.setText(title);
				landscapeText.setText(title);
				beginSearch();
				searchFirst();
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76506, e));
		}
	}

	/**
	 * Acts only while a search is active and searching is enabled: puts the palette back into edit
	 * mode, ends the search on the listener and clears searchActive.
	 */
	public void endSearch(boolean isCanceled)
	{
		if (searchListener != null)
		{
			if (searchActive && searchEnabled)
			{
				try
				{
					if (false)
					{
						throw (XmdfException2) null;
					}
					applySearchMode(true, getContext().getResources().getConfiguration().orientation);
					searchListener.endSearch();
					searchActive = false;
				}
				catch (XmdfException2 e)
				{
					notifyError(new XmdfException2(76502, e));
				}
			}
		}
	}

	/**
	 * Reports the active-search flag, not whether the view is on screen.
	 */
	@Override
	public boolean isShowing()
	{
		return searchActive;
	}

	/**
	 * Dismisses the progress dialog if it is showing, discards it and clears dialogWasShowing.
	 */
	@Override
	public void hide()
	{
		if (isProgressShowing())
		{
			progressDialog.dismiss();
		}
		dialogWasShowing = false;
		progressDialog = null;
	}

	/**
	 * Closing order is: hide the keyboard, end any active search, tell the listener the palette
	 * ends and to show its bookmark icon, then let the base class close. The closed toast appears
	 * only when isFinalize is true.
	 */
	@Override
	protected void finishClose(boolean isFinalize)
	{
		try
		{
			setInputMethodVisible(false);
			endSearch(false);
			if (searchListener != null)
			{
				searchListener.endSearchPalette();
			}
			if (searchListener != null)
			{
				searchListener.showBookMarkIcon();
			}

			super.finishClose(isFinalize);
			if (isFinalize)
			{
				DialogUtils.showToastResId(getContext(), ResourceIds.searchClosed);
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76502, e));
		}
	}

	/**
	 * False when no dialog has been built or after hide discarded it.
	 */
	@Override
	public boolean isProgressShowing()
	{
		if (progressDialog != null)
		{
			return progressDialog.isShowing();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Outside edit mode, every key except home, enter, back, menu, volume up and down, and power
	 * is consumed here and never reaches the input method or the views.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		// outside edit mode only these keys are passed on
		if (!isEditing)
		{
			switch (event.getKeyCode())
			{
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_POWER:
					break;
				default:
					return true;
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * Reads whether the dialog is up before hide(), which clears dialogWasShowing, so that value
	 * survives for isVisible. Detaching the listener makes later search calls do nothing until
	 * setTextSearchListener supplies a new one.
	 */
	@Override
	public void refresh()
	{
		super.refresh();
		boolean isShowing = isProgressShowing();
		hide();
		dialogWasShowing = isShowing;
		searchListener = null;
		try
		{
			setInputMethodVisible(false);
		}
		catch (XmdfException2 e)
		{
			notifyError(e);
		}

	}
	/**
	 * State 0 returns to edit mode with clickable views; states 1 and 2 make the current views
	 * unclickable; any other state changes nothing here.
	 */
	@Override
	protected void onStateChanged(int newState)
	{
		super.onStateChanged(newState);
		switch (newState)
		{
			case 0:
				try
				{
					enterEditMode();
					setViewsClickable(true);
				}
				catch (Exception e)
				{
					notifyError(new XmdfException2(76504, e));
				}
				break;
			case 1:
				try
				{
					setViewsClickable(false);
				}
				catch (Exception e)
				{
					notifyError(new XmdfException2(76503, e));
				}
				break;
			case 2:
				try
				{
					setViewsClickable(false);
				}
				catch (Exception e)
				{
					notifyError(new XmdfException2(76503, e));
				}
				break;
		}
	}

	@Override
	public boolean isVisible()
	{
		return dialogWasShowing;
	}



	/**
	 * setKeyFocus runs before the base initialization. Portrait is inflated and added as a page
	 * first and landscape second, and both sets of buttons are scaled by the same factor before
	 * the starting orientation is applied.
	 */
	@Override
	public void initViews()
	{
		setKeyFocus(true);
		super.initViews();
		setBackGroundMinButton(DrawableIds.searchMinButton);
		ViewGroup defaultLayout = (ViewGroup)LayoutInflater.from(getContext()).inflate(LayoutIds.searchTextPortrait, null);
		portraitLayout = defaultLayout;
		addPage(defaultLayout);
		defaultLayout = (ViewGroup)LayoutInflater.from(getContext()).inflate(LayoutIds.searchTextLandscape, null);
		landscapeLayout = defaultLayout;
		addPage(defaultLayout);
		setOnTouchListener(paletteTouchListener);
		float factor = ViewerUtil.getScaleFactor(getContext());
		ViewerUtil.scaleViewLayout((View)portraitLayout.findViewById(ViewIds.portraitStartButton), factor);
		ViewerUtil.scaleViewLayout((View)portraitLayout.findViewById(ViewIds.portraitSearchButton), factor);
		ViewerUtil.scaleViewLayout((View)portraitLayout.findViewById(ViewIds.portraitCloseButton), factor);
		ViewerUtil.scaleViewLayout((View)portraitLayout.findViewById(ViewIds.portraitNextButton), factor);
		ViewerUtil.scaleViewLayout((View)portraitLayout.findViewById(ViewIds.portraitPrevButton), factor);
		ViewerUtil.scaleViewLayout((View)landscapeLayout.findViewById(ViewIds.landscapeStartButton), factor);
		ViewerUtil.scaleViewLayout((View)landscapeLayout.findViewById(ViewIds.landscapeSearchButton), factor);
		ViewerUtil.scaleViewLayout((View)landscapeLayout.findViewById(ViewIds.landscapeCloseButton), factor);
		ViewerUtil.scaleViewLayout((View)landscapeLayout.findViewById(ViewIds.landscapeNextButton), factor);
		ViewerUtil.scaleViewLayout((View)landscapeLayout.findViewById(ViewIds.landscapePrevButton), factor);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		resultReceiver = new SearchTextPaletRefresher(this, getHandler());
		// Recorded so setPortLandSearchText copies text only after a real rotation.
		lastOrientation = getContext().getResources().getConfiguration().orientation;
		switchOrientation(lastOrientation);
		super.setCanMove(false);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		try
		{
			if (searchListener != null)
			{
				searchListener.startSearchPalette();
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76506, e));
		}
	}

	/**
	 * Hides every menu item except the switch-input-method entry.
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getItemId() != android.R.id.switchInputMethod)
			{
				menu.getItem(i).setVisible(false);
			}
		}
	}

	/**
	 * Orientation comes from the new size: width less than height is portrait, anything else,
	 * including a square, is landscape. Example: 480 by 800 binds portrait, and 800 by 480 binds
	 * landscape.
	 */
	@Override
	protected void onSizeChanged(int newW, int newH, int oldW, int oldH)
	{
		try
		{
			super.onSizeChanged(newW, newH, oldW, oldH);
			bindListeners(newW < newH ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
			if (isMinimized())
			{
				this.postUpdate();
			}
			// A request saved by requestShowInput is handled once, after the new size is known.
			if (pendingShowInput)
			{
				toggleInput();
				pendingShowInput = false;
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76501, e));
		}
	}


	/**
	 * Leaves edit mode for the result layout with prev, next and close buttons.
	 */
	@Override
	public void setOptionPanelChange()
	{
		applySearchMode(false, getContext().getResources().getConfiguration().orientation);
	}
	/**
	 * After a rotation, copies the text and selection from the other orientation's field into the
	 * current one; empty text clears the target. Example: "abc" with the cursor after "c" in
	 * portrait becomes "abc" with selection 3 to 3 in landscape. Does nothing while searching is
	 * disabled or when the orientation has not changed.
	 */
	public void setPortLandSearchText()
	{
		try
		{
			if (searchEnabled)
			{
				int currentOrientation = getContext().getResources().getConfiguration().orientation;
				if (currentOrientation != lastOrientation)
				{
					EditText toEdit, from;

					if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
					{
						toEdit = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
						from = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
					}
					else
					{
						toEdit = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
						from = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
					}
					String searchTxt = from.getText().toString();
					final int selectionStart = from.getSelectionStart();
					final int selectionEnd = from.getSelectionEnd();
					if (searchTxt.length() > 0)
					{
						toEdit.setText(searchTxt);
						toEdit.setSelection(selectionStart, selectionEnd);
					}
					else
					{
						toEdit.setText(null);
					}
					lastOrientation = currentOrientation;
				}
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76511, e));
		}
	}
	public void setTextSearchListener(TextSearcher l)
	{
		searchListener = l;
	}

	/**
	 * Shows or hides the palette through the base class's active state.
	 */
	public void setVisiblePalette(boolean isVisible)
	{
		if (isVisible)
		{
			showActive();
		}
		else
		{
			hideActive();
		}
	}
	/**
	 * 検索中フラグを設定します。
	 */
	final void setSearching(boolean searching)
	{
		searchActive = searching;
	}

	/**
	 * Deferred until the next size change, when toggleInput runs.
	 */
	public void requestShowInput()
	{
		pendingShowInput = true;
	}

	/**
	 * Clears searchEnabled and hides the panel at the bottom; show2 reverses both.
	 */
	public void disableSearch()
	{
		searchEnabled = false;
		setPanelVisibility(View.INVISIBLE);
		setPaletteGravity(Gravity.BOTTOM);
	}

	/**
	 * Starts a search on the listener once; a second call while active does nothing, and so does a
	 * call while searching is disabled.
	 */
	public void beginSearch()
	{
		if ((searchListener != null) && !searchActive && searchEnabled)
		{
			try
			{
				if (false)
				{
					throw (XmdfException2) null;
				}
				searchListener.startSearch();
				searchActive = true;
			}
			catch (XmdfException2 e)
			{
				notifyError(new XmdfException2(76506, e));
			}
		}
	}

	public boolean isSearchEnabled()
	{
		return searchEnabled;
	}

	/**
	 * Clears both fields and the last term, so neither orientation keeps old text; ignored while
	 * searching is disabled.
	 */
	public void clearText()
	{
		try
		{
			if (searchEnabled)
			{
				lastSearchText = null;
				EditText portraitText = (EditText) portraitLayout.findViewById(ViewIds.portraitSearchText);
				EditText landscapeText = (EditText) landscapeLayout.findViewById(ViewIds.landscapeSearchText);
				portraitText.setText(null);
				landscapeText.setText(null);
			}
		}
		catch (Exception e)
		{
			notifyError(new XmdfException2(76506, e));
		}
	}
}
