/*
 * Dictionary search palette holding two parallel sets of controls, a portrait panel and a
 * landscape panel, each inflated once and added as a page. setView shows the panel for the current
 * orientation and hides the other with gone, and every accessor picks its control by the same
 * portrait test. A search starts in submitSearch, which hides the keyboard through
 * InputMethodManager with resultReceiver attached. If that hide is accepted, the search is marked
 * in searchPending and resultReceiver later posts searchRunnable; otherwise search runs at once
 * and routes the text by selectedItem to either the CharSelectHost or the ContentEventListener.
 * After a rotation, public helpers copy text, selection and focus from the now-hidden EditText
 * into the visible one.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.content.res.Configuration;
import android.os.ResultReceiver;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.listener.CharSelectHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteControl;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.FadeAnimator;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * 辞書パレット
 */
public class DictionaryPalet extends BasePalet implements PaletteControl {

	/**
	 * 使用辞書名
	 */
	private static final String DICTIONARY_NAME = "Dictionary";

	/**
	 * 設定可能な入力値の最大文字数
	 */
	public static final int MAX_INPUT_LENGTH = 20;

	/**
	 * 縦画面用の辞書リストSpinner
	 */
	private Spinner primarySpinner;

	/**
	 * 横画面用の辞書リストSpinner
	 */
	private Spinner secondarySpinner;

	/**
	 * 縦画面用のSearchボタン
	 */
	private Button primaryButton;

	/**
	 * 横画面用のSearchボタン
	 */
	private Button secondaryButton;

	/**
	 * 縦画面用の検索文字列入力EditText
	 */
	private EditText primaryEditText;

	/**
	 * 横画面用の検索文字列入力EditText
	 */
	private EditText secondaryEditText;

	/**
	 * 縦画面用の×ボタン
	 */
	private ImageButton primaryImageButton;

	/**
	 * 横画面用の×ボタン
	 */
	private ImageButton secondaryImageButton;

	/**
	 * 縦画面用のレイアウト
	 */
	private View primaryPanel;

	/**
	 * 横画面用のレイアウト
	 */
	private View secondaryPanel;

	/**
	 * 現在選択されている辞書
	 */
	private int selectedItem;

	/**
	 * 検索リスト押下アクションリスナ
	 */
	ItemTextProvider itemClickListener;

	/**
	 * コンテンツイベントリスナ
	 */
	private ContentEventListener contentListener = null;

	/**
	 * 辞書パレット切り替えリスナ
	 */
	CharSelectHost modeViewListener = null;

	/**
	 * InputMethodManager
	 */
	private InputMethodManager inputMethodManager = null;

	/**
	 * 検索ガード用フラグ
	 */
	boolean searchPending = false;

	/**
	 * 初回表示フラグ
	 */
	private boolean firstDisplayKeyboard = false;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public DictionaryPalet(Context context) {
		super(context, DICTIONARY_NAME);
		// Java runs the listener field initializers after super returns and before this call, so
		// every listener that initViews binds is already built.
		initViews();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性リスト
	 */
	public DictionaryPalet(Context context, AttributeSet attrs) {
		super(context, attrs, DICTIONARY_NAME);
		initViews();
	}

	/**
	 * このパレットでは処理なし.
	 */
	@Override
	public void show2(){
	}
	/**
	 * 文字入力受付にする.
	 */
	private void enableEditFocus(){
		setPaletteVisible(true);
	}
	/**
	 * 現在の画面向きに合わせて、有効なEditTextを取得する.
	 * 
	 * @return 有効なEditText
	 */
	final EditText getCurrentEditText() {
		// Only ORIENTATION_PORTRAIT selects the portrait control; landscape and any other
		// configuration value, such as undefined, fall to the landscape control.
		return (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? primaryEditText
				: secondaryEditText;
	}

	/**
	 * 入力文字列が空であるかを調べる.
	 * 
	 * @return true:空、false:空でない
	 */
	final boolean isCurrentTextEmpty() {
		// Reads through getSearchText, so the check follows the visible orientation, and a missing
		// EditText counts as empty.
		return isEmptyText(getSearchText());
	}

	/**
	 * 有効なEditTextにフォーカスを当てる.
	 */
	private void requestEditFocus() {
		// Focusability has to be restored before requestFocus, because Android ignores a focus
		// request on a view that is not focusable; setupEditText and hideKeyboardAndUnfocus can
		// both leave the edits unfocusable.
		setEditFocusable(true);
		final EditText editText = getCurrentEditText();
		if (editText != null) {
			editText.requestFocus();
		}
	}

	/**
	 * 検索を行う.
	 */
	final void search() {
		// The palette is hidden first, so it disappears even when the text is empty and nothing is
		// searched.
		setVisibility(INVISIBLE);

		final String text = getSearchText();
		if (!isEmptyText(text)) {
			// Routing example: selectedItem 0 sends the text to the content listener's search
			// manager, while selectedItem 2 sends it to the CharSelectHost through requestSearch.
			if (isItemSelected()) {
				dispatchSearch(text);
			} else {
				searchWithManager(text);
			}
		}
	}

	/**
	 * リストのアイテムが選択されているか調べる.
	 * 
	 * @return true:アイテム選択済み、false:アイテム未選択
	 */
	private boolean isItemSelected() {
		// Spinner position 0 counts as no dictionary chosen; any position of 1 or more counts as a
		// selected dictionary.
		return (selectedItem >= 1);
	}

	/**
	 * Searchボタンが押されたときの処理.
	 * キーボードを非表示にできなかった場合はすぐに検索し、
	 * 非表示にした場合は結果の受信後に検索する.
	 */
	final void submitSearch() {
		// The palette is hidden before the keyboard, and the keyboard hide result then decides
		// whether the search can run now.
		hideActiveGone();

		// A rejected hide request runs the search synchronously; an accepted one sets
		// searchPending and leaves the search to resultReceiver, which posts searchRunnable on a
		// hidden result.
		if (!hideKeyboardAndUnfocus()) {
			search();
		} else {
			searchPending = true;
		}
	}

	/**
	 * 現在の画面向きに合わせて、Buttonを取得する.
	 * 
	 * @return Button
	 */
	private Button getCurrentButton() {
		return (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? primaryButton
				: secondaryButton;
	}

	/**
	 * キーボードを非表示にする.
	 */
	void hideSoftKeyboard() {
		if (inputMethodManager != null) {
			// requestEditFocus makes both edits focusable again and focuses the visible one before
			// the keyboard is hidden.
			requestEditFocus();
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				inputMethodManager.hideSoftInputFromWindow(
						primaryEditText.getWindowToken(),
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else {
				inputMethodManager.hideSoftInputFromWindow(
						primaryEditText.getWindowToken(),
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			// After the implicit-only hide, toggleSoftInput with HIDE_NOT_ALWAYS is issued as
			// well; it toggles, so its effect depends on whether the keyboard is still showing at
			// that point.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * ButtonのClickListenerを設定する.
	 * 
	 * @param targetButton
	 *            Button
	 */
	private void bindButtonClick(final Button targetButton) {
		if (targetButton != null) {
			// searchClickListener goes on each panel's searchButton; the dictionaryButton gets
			// buttonClickListener through bindSearchButtonClick instead.
			targetButton.setOnClickListener(searchClickListener);
		}
	}

	/**
	 * 単一のEditTextに必要なListenerなどを設定する.
	 * 
	 * <dl>
	 * <li>KeyListener：キー入力時の動作</li>
	 * <li>TouchListener：タッチ時の動作</li>
	 * <li>EditorActionListener：キーボードのアクションボタン押下時の動作</li>
	 * </dl>
	 * 
	 * @param targetEditText
	 *            EditText
	 */
	private void setupEditText(final EditText targetEditText) {
		if (targetEditText != null) {
			targetEditText.setOnKeyListener(keyListener);
			targetEditText.setOnTouchListener(editTouchListener);
			targetEditText.setOnEditorActionListener(editorActionListener);
			// Edits start unfocusable, so touching them does not raise the keyboard until
			// setEditFocusable(true) runs, as requestEditFocus does.
			setEditTextFocusable(targetEditText, false);
			// Input is capped at MAX_INPUT_LENGTH, 20 characters; setFilters replaces any filters
			// from the layout, and text set through setText is cut to 20 as well.
			targetEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_INPUT_LENGTH) });
			// The action key is shown as Done, and editorActionListener receives that action.
			targetEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}

	/**
	 * 画面の向きが変更された際に、有効なEditTextに、無効なEditTextから文字列を複写する.
	 * 
	 * @param fromEditText
	 *            コピー元のEditText
	 * @param toEditText
	 *            コピー先のEditText
	 */
	private void copyText(final EditText fromEditText, final EditText toEditText) {
		if (fromEditText != null && toEditText != null) {
			// The text is copied as a plain String, so spans in the source are not carried over
			// and the target's length filter applies again.
			toEditText.setText(fromEditText.getText().toString());
		}
	}

	/**
	 * 単一のEditTextにフォーカスを当てられるか否かを設定する.
	 * 
	 * @param editText
	 *            EditText
	 * @param focusable
	 *            true:フォーカス可、false:フォーカス不可
	 */
	private void setEditTextFocusable(final EditText editText, final boolean focusable) {
		if (editText != null) {
			// Both flags are set together so the edit behaves the same in touch mode as with keys.
			editText.setFocusable(focusable);
			editText.setFocusableInTouchMode(focusable);
		}
	}

	/**
	 * ×ボタンのClickListenerを設定する.
	 * 
	 * @param targetImageButton
	 *            ×ボタン
	 */
	private void bindImageButtonClick(final ImageButton targetImageButton) {
		if (targetImageButton != null) {
			targetImageButton.setOnClickListener(imageClickListener);
		}
	}

	/**
	 * 単一のSpinnerにListenerなどを設定する.
	 * 
	 * <dl>
	 * <li>ItemSelectedListener：Spinnerのリストから選択時に呼び出される。</li>
	 * <li>TouchListener：Spinnerタッチ時の動作</li>
	 * </dl>
	 * 
	 * @param targetSpinner
	 *            Spinner
	 */
	private void setupSpinner(final Spinner targetSpinner) {
		if (targetSpinner != null) {
			targetSpinner.setOnItemSelectedListener(spinnerSelectListener);
			// spinnerTouchListener sees each touch before the spinner itself handles it.
			targetSpinner.setOnTouchListener(spinnerTouchListener);
		}
	}

	/**
	 * 辞書パレットのViewのTouchListenerを設定する.
	 * 
	 * @param view
	 *            対象のView
	 */
	private void bindTouchListener(final View view) {
		if (view != null) {
			view.setOnTouchListener(viewTouchListener);
		}
	}

	/**
	 * ButtonのClickListenerを設定する.
	 * 
	 * @param targetButton
	 *            Button
	 */
	private void bindSearchButtonClick(final Button targetButton) {
		if (targetButton != null) {
			targetButton.setOnClickListener(buttonClickListener);
		}
	}

	/**
	 * 入力文字が空であるかを調べる.
	 * 
	 * @param text
	 *            Editに入力された文字列
	 * @return true:空、false:空でない
	 */
	private boolean isEmptyText(final String text) {
		// Only null or zero length counts as empty; a text made of spaces is still searched.
		return (text == null || text.length() <= 0);
	}

	/**
	 * 向きの変更に伴い、フォーカスを当て直す.
	 * 
	 * @param fromEditText
	 *            変更前のフォーカス
	 * @param toEditText
	 *            変更後の新たなフォーカス
	 */
	private void requestFocusIfFocused(final EditText fromEditText, final EditText toEditText) {
		// Focus moves only if the now-hidden EditText held it, so an unfocused palette stays
		// unfocused after rotation.
		if (fromEditText != null && toEditText != null && fromEditText.isFocused()) {
			toEditText.requestFocus();
		}
	}
	/**
	 * Start and Stop Keyboard.
	 * @param view view of editText.
	 * @param show show hide flag.
	 * @return recieve result.
	 */
	private boolean showOrHideSoftInput(final EditText view, final boolean show) {
		boolean accepted = false;
		if (inputMethodManager != null) {
			if (show) {
				// Showing the keyboard clears searchPending, so a search deferred by submitSearch
				// is no longer marked as waiting.
				searchPending = false;
				accepted = inputMethodManager.showSoftInput(view, 0);
			} else {
				// The hide request carries resultReceiver, which gets the IME result code later
				// and posts searchRunnable on a hidden result; flags 0 allow hiding an explicitly
				// shown keyboard too.
				accepted = inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0, resultReceiver);
			}
		}
		// False both when the IME rejects the request and when no InputMethodManager was obtained.
		return accepted;
	}

	/**
	 * リスナに対して、検索動作を依頼する.
	 * 
	 * @param searchTerm
	 *            検索用文字列
	 */
	private void dispatchSearch(final String searchTerm) {
		// With no CharSelectHost set, the search term is dropped.
		if (modeViewListener != null) {
			modeViewListener.requestSearch(searchTerm);
		}
	}

	/**
	 * パレット画面の向きが変わった際に、選択範囲を保つ.
	 * 
	 * @param fromEditText
	 *            もう一方のEditText
	 * @param toEditText
	 *            現在の有効なEditText
	 */
	private void copySelection(final EditText fromEditText, final EditText toEditText) {
		// Selection offsets index the other edit's text, so the current edit should already hold a
		// copy of that text, as setTextSearchEditTextOnConfigurationChanged makes, or setSelection
		// can throw for out-of-range offsets.
		if (fromEditText != null && toEditText != null && fromEditText.isFocused()) {
			toEditText.setSelection(fromEditText.getSelectionStart(), fromEditText.getSelectionEnd());
		}
	}

	/**
	 * 検索動作を依頼する.
	 * 
	 * @param searchTerm
	 *            検索用文字列
	 */
	private void searchWithManager(final String searchTerm) {
		// With no ContentEventListener set, the search term is dropped.
		if (contentListener != null) {
			contentListener.searchBySearchManager(searchTerm);
		}
	}

	/**
	 * EditTextにフォーカスを当てられるか否かを設定する.
	 * 
	 * @param focusable
	 *            true:フォーカス可、false:フォーカス不可
	 */
	final void setEditFocusable(final boolean focusable) {
		// Applies to both orientations at once, so the hidden edit never keeps a different
		// focusability from the visible one.
		setEditTextFocusable(primaryEditText, focusable);
		setEditTextFocusable(secondaryEditText, focusable);
	}

	/**
	 * パレットの表示状態を切り替える.
	 */
	@Override
	public void setVisiblePalette(boolean isVisible){
		// Clickability is switched before showActive or hideActive runs, so the controls already
		// match the new state.
		setClickableAll(isVisible);
		if(isVisible){
			showActive();
		}else{
			hideActive();
		}
	}
	/**
	 * クリックをできるかできないかセットする.
	 * @param value クリック可
	 */
	private void setClickableAll(boolean value){
		// Runs only after initViews has inflated both panels; each id looked up here is
		// dereferenced directly, so both layouts must contain dictionaryButton, searchButton,
		// searchEditText and clearButton.
		primarySpinner.setClickable(value);
		secondarySpinner.setClickable(value);
		secondaryPanel.findViewById(ViewIds.dictionaryButton).setClickable(value);
		primaryPanel.findViewById(ViewIds.dictionaryButton).setClickable(value);
		secondaryPanel.findViewById(ViewIds.searchButton).setClickable(value);
		primaryPanel.findViewById(ViewIds.searchButton).setClickable(value);
		secondaryPanel.findViewById(ViewIds.searchEditText).setClickable(value);
		primaryPanel.findViewById(ViewIds.searchEditText).setClickable(value);
		secondaryPanel.findViewById(ViewIds.clearButton).setClickable(value);
		primaryPanel.findViewById(ViewIds.clearButton).setClickable(value);
	}
	/**
	 * 現在の向きのEditTextに対してキーボードを表示または非表示にする.
	 * @param show true:表示、false:非表示
	 * @return 結果
	 */
	private boolean hideSoftKeyboardForCurrent(boolean show){
		// The parameter is passed straight through as showOrHideSoftInput's show: true shows the
		// keyboard and false hides it.
		return (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? showOrHideSoftInput(primaryEditText, show) : showOrHideSoftInput(secondaryEditText,show);
	}

	/**
	 * Searchボタン
	 */
	private OnClickListener buttonClickListener = new DictionaryPaletSearchListener(this);

	/**
	 * reflect new configuration in view.
	 * 
	 * @param newConfig
	 *            new configuration
	 */
	public void applyConfiguration(final Configuration newConfig) {
		// The panel is switched from newConfig, then the keyboard is hidden for the EditText that
		// the resources' current configuration selects; the hide result is not used.
		setView(newConfig.orientation);
		hideSoftKeyboardForCurrent(false);
	}

	/**
	 * 表示アニメーション開始.
	 * 
	 * @param listener
	 *            an Animation listener
	 */
	@Override
	public void startAnimation(final Animation.AnimationListener listener) {
		// animationEndListener is an inherited field, stored here before resetPalette calls
		// open().
		animationEndListener = listener;
		resetPalette();
	}

	/**
	 * このパレットでは処理なし.
	 * 
	 * @param flag
	 *            要否
	 */
	@Override
	public void setPaletteVisible(final boolean flag) {
	}

	/**
	 * パレットを開く.
	 */
	@Override
	public void resetPalette() {
		open();
	}

	/**
	 * このパレットでは処理なし.
	 * 
	 * @param enable
	 *            指定の値
	 */
	@Override
	public void setPaletteEnabled(final boolean enable) {
	}

	/**
	 * 常に1を返す.
	 * 
	 * @return index
	 */
	@Override
	public int getSelectedIndex() {
		return 1;
	}

	/**
	 * このパレットでは処理なし.
	 */
	@Override
	public void update() {
	}

	/**
	 * パレットを閉じる際の処理.
	 * 
	 * @param front
	 *            フラグ
	 */
	@Override
	public void finishClose(final boolean front) {
		// The keyboard is hidden first and its return value is ignored.
		hideKeyboardAndUnfocus();
		if (modeViewListener != null) {
			// Only with a CharSelectHost set is the mode cleared and the selection view removed.
			enableEditFocus();
			modeViewListener.clearMode();
			modeViewListener.removeCharSelDecideViewAndChangePoint();
		}
		// The base close runs after the listener cleanup; the toast follows only when front is
		// true.
		super.finishClose(front);
		if (front) {
			DialogUtils.showToastResId(getContext(), ResourceIds.dictionaryCloseMessage);
		}
	}

	/**
	 * 許可されないタイミングのACTION_DOWNは配信せずに消費する.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// An ACTION_DOWN is delivered only when ViewerUtil.isDoubleTapAllowed accepts its down
		// time; otherwise it is consumed by returning true, so neither the palette nor its
		// children see that gesture start. Every other action is passed on unchanged.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			boolean dispatchFlag = ViewerUtil.isDoubleTapAllowed(ev.getDownTime());
			if(dispatchFlag){
				return super.dispatchTouchEvent(ev);
			}
			return true;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * キーボードを非表示にする.
	 */
	@Override
	public void refresh() {
		// Any exception from the IME call is reported through notifyError instead of propagating.
		try{
			hideSoftKeyboardForCurrent(false);
		}catch(Exception e){
			notifyError(e);
		}
	}

	/**
	 * 状態変更通知.
	 * 
	 * @param state
	 *            現在の状態
	 */
	@Override
	protected void onStateChanged(final int state) {
		super.onStateChanged(state);
		// State 0 makes all controls clickable, states 1 and 2 make them inert, and any other
		// state leaves clickability as it was.
		switch (state) {
		case 0:
			setClickableAll(true);
			break;
		case 1:
			setClickableAll(false);
			break;
		case 2:
			setClickableAll(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 検索テキストを取得する.
	 * 
	 * @return text
	 */
	public String getSearchText() {
		// Returns an empty string, never null, when the current EditText is missing.
		final EditText currentEditText = getCurrentEditText();
		return (currentEditText != null) ? currentEditText.getText()
				.toString() : "";
	}

	/**
	 * 初期化処理を行う.
	 */
	@Override
	protected void initViews() {
		super.initViews();

		setBackGroundMinButton(DrawableIds.dictionaryMinButton);

		//現在のパレットイベントがルーペイベントかどうかを設定
		setLoupeEnabled(true);

		// paletteTouchListener handles touches on the palette itself; each panel's touch area gets
		// viewTouchListener separately below.
		setOnTouchListener(paletteTouchListener);

		// 縦画面用
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// Each panel is inflated with no parent and then added as a page, so the layout root's own
		// layout parameters are not applied at inflation.
		primaryPanel = inflater.inflate(LayoutIds.dictionaryPaletPortrait, null);
		addPage(primaryPanel);

		primarySpinner = (Spinner) primaryPanel.findViewById(ViewIds.dictionarySpinner);
		setupSpinner(primarySpinner);

		primaryButton = (Button) primaryPanel.findViewById(ViewIds.searchButton);
		bindButtonClick(primaryButton);

		primaryEditText = (EditText) primaryPanel.findViewById(ViewIds.searchEditText);
		setupEditText(primaryEditText);

		primaryImageButton = (ImageButton) primaryPanel
				.findViewById(ViewIds.clearButton);
		bindImageButtonClick(primaryImageButton);

		bindSearchButtonClick((Button) primaryPanel.findViewById(ViewIds.dictionaryButton));
		bindTouchListener(primaryPanel.findViewById(ViewIds.portraitTouchArea));

		// 横画面用
		secondaryPanel = inflater.inflate(LayoutIds.dictionaryPaletLandscape, null);
		addPage(secondaryPanel);

		secondarySpinner = (Spinner) secondaryPanel.findViewById(ViewIds.dictionarySpinner);
		setupSpinner(secondarySpinner);

		secondaryButton = (Button) secondaryPanel.findViewById(ViewIds.searchButton);
		bindButtonClick(secondaryButton);

		secondaryEditText = (EditText) secondaryPanel
				.findViewById(ViewIds.searchEditText);
		setupEditText(secondaryEditText);

		secondaryImageButton = (ImageButton) secondaryPanel
				.findViewById(ViewIds.clearButton);
		bindImageButtonClick(secondaryImageButton);

		bindSearchButtonClick((Button) secondaryPanel.findViewById(ViewIds.dictionaryButton));
		bindTouchListener(secondaryPanel.findViewById(ViewIds.landscapeTouchArea));

		inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(
						Context.INPUT_METHOD_SERVICE);

		// Only the spinners, clear buttons and search buttons are scaled; the edits and dictionary
		// buttons keep their layout sizes.
		final float scale = ViewerUtil.getScaleFactor(getContext());
		ViewerUtil.scaleViewLayout(primarySpinner, scale);
		ViewerUtil.scaleViewLayout(primaryImageButton, scale);
		ViewerUtil.scaleViewLayout((View) primaryButton, scale);
		ViewerUtil.scaleViewLayout(secondarySpinner, scale);
		ViewerUtil.scaleViewLayout(secondaryImageButton, scale);
		ViewerUtil.scaleViewLayout((View) secondaryButton, scale);

		// Both panels are added by now; setView leaves only the one for the current orientation
		// visible, and setCanMove(false) fixes the palette in place.
		setView(getContext().getResources().getConfiguration().orientation);
		super.setCanMove(false);
	}

	@Override
	public void open() {
		super.open();
	}

	/**
	 * ルーペを有効にし、文字選択モードを設定する.
	 */
	@Override
	protected void onAttachedToWindow() {
		//現在のパレットイベントがルーペイベントかどうかを設定
		setLoupeEnabled(true);

		// Char-select mode is entered only when a CharSelectHost is already set; show2 has an
		// empty body in this class.
		if (modeViewListener != null) {
			modeViewListener.setCharSelectMode();
			show2();
		}
		super.onAttachedToWindow();
	}

	/**
	 * 入力方法の切り替え以外のメニュー項目を非表示にする.
	 * 
	 * @param menu
	 *            an ContextMenu
	 */
	@Override
	protected void onCreateContextMenu(final ContextMenu menu) {
		// Hides every item except the input-method switch, leaving the others in the menu but
		// invisible.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getItemId() != android.R.id.switchInputMethod) {
				menu.getItem(i).setVisible(false);
			}
		}
	}

	/**
	 * サイズ変更通知.
	 * 
	 * @param w
	 *            新しい幅
	 * @param h
	 *            新しい高さ
	 * @param oldw
	 *            古い幅
	 * @param oldh
	 *            古い高さ
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		try {
			super.onSizeChanged(w, h, oldw, oldh);

			// firstDisplayKeyboard is one-shot: the first size change after
			// setFirstDisplaySoftKeyboard pins the palette to the top, relayouts, hides the
			// keyboard and clears the flag.
			if (firstDisplayKeyboard) {

				setPaletteGravity(Gravity.TOP);
				requestLayout();

				hideSoftKeyboard();
				firstDisplayKeyboard = false;
			}
		} catch (final Exception e) {
			notifyError(e);
		}
	}

	/**
	 * パレットコンテントイベントリスナの設定.
	 * 
	 * @param contentListener
	 *            パレットコンテントイベントリスナ
	 */
	public void setContentEventListener(final ContentEventListener contentListener) {
		this.contentListener = contentListener;
	}

	/**
	 * 選択文字パレットのリスナを設定する.
	 * 
	 * @param listner
	 *            リスナ
	 */
	public void setDictionaryModeViewListener(final CharSelectHost listner) {
		modeViewListener = listner;
	}

	/**
	 * 初回表示フラグを立てる.
	 */
	public void setFirstDisplaySoftKeyboard() {
		firstDisplayKeyboard = true;
	}

	/**
	 * 辞書名リストを設定する.
	 * 
	 * @param values
	 *            辞書名リスト
	 * @param selected
	 *            初期に選択された辞書名
	 */
	public void setListItem(final String[] values, final int selected) {

		// One adapter backs both spinners, so their item lists stay identical.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), LayoutIds.dictionarySpinnerItem, values);
		adapter.setDropDownViewResource(LayoutIds.dictionarySpinnerDropdownItem);
		primarySpinner.setAdapter(adapter);
		secondarySpinner.setAdapter(adapter);

		// setSelectItem stores the index again and applies it to both spinners.
		selectedItem = selected;
		setSelectItem(selectedItem);
	}

	/**
	 * 選択項目のリスナを設定する.
	 * 
	 * @param listener
	 *            リスナ
	 */
	public void setOnListItemClickListener(final ItemTextProvider listener) {
		itemClickListener = listener;
	}

	/**
	 * 選択リストで選択されている辞書を指定する.
	 * 
	 * @param selected
	 *            選択リストの項目
	 */
	public void setSelectItem(final int selected) {
		selectedItem = selected;

		// Both spinners get the same index; it is not checked against the adapter size here.
		primarySpinner.setSelection(selectedItem);
		secondarySpinner.setSelection(selectedItem);
	}

	/**
	 * 検索文字列入力EditTextに文字列を設定する.
	 * 
	 * @param text
	 *            文字列
	 */
	@Override
	public void setSelectText(final String text) {

		// Both edits get the text, so no copy is needed after a rotation, and the 20-character
		// filter applies to each.
		primaryEditText.setText(text);
		secondaryEditText.setText(text);
	}

	/**
	 * 向きの変更に伴い、選択範囲を変更する.
	 */
	public void setSelectionSearchEditTextOnConfigurationChanged() {
		// Should run after setTextSearchEditTextOnConfigurationChanged so the copied offsets fall
		// inside the current text.
		copySelection(getOtherEditText(), getCurrentEditText());
	}

	/**
	 * 向きの変更に伴い、検索文字列入力EditTextにあった文字列をコピーする.
	 */
	public void setTextSearchEditTextOnConfigurationChanged() {
		copyText(getOtherEditText(), getCurrentEditText());
	}

	/**
	 * 向きの変更に伴い、有効にするGroup取得をする.
	 * 
	 * @param orientaion
	 *            画面の向き
	 */
	@Override
	public void setView(final int orientaion) {

		// The opposite orientation is derived from the argument: portrait hides the landscape
		// child, and any other value hides the portrait child.
		showChild(orientaion);
		goneChild((orientaion == Configuration.ORIENTATION_PORTRAIT) ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT);
		requestLayout();
	}

	/**
	 * Searchボタンのリスナ
	 */
	OnClickListener searchClickListener = new DictionaryPaletButtonListener(this);

	/**
	 * 子ViewのTouchListener
	 */
	private OnTouchListener viewTouchListener = new DictionaryPaletHideTouchListener(this);

	/**
	 * パレットをタッチされた際のListener.
	 */
	private View.OnTouchListener paletteTouchListener = new DictionaryPaletSelectTouchListener(this);

	/**
	 * 選択リストのリスナ
	 */
	private AdapterView.OnItemSelectedListener spinnerSelectListener = new DictionaryPaletItemSelectListener(this);

	/**
	 * Spinnerをタッチされた際のListener.
	 */
	private OnTouchListener spinnerTouchListener = new DictionaryPaletScrollTouchListener(this);
	/**
	 * キーボード非表示の結果を受け取り、検索処理を投げるReceiver.
	 */
	private ResultReceiver resultReceiver = new DictionaryPaletKeyboardHiddenReceiver(this, getHandler());

	/**
	 * Posted on the palette's handler by resultReceiver when the keyboard reports hidden.
	 */
	Runnable searchRunnable = new DictionaryPaletDelayedRunnable(this);

	/**
	 * ×ボタンのリスナ
	 */
	View.OnClickListener imageClickListener = new DictionaryPaletSearchClickListener(this);

	/**
	 * キー入力のリスナ.
	 */
	private OnKeyListener keyListener = new DictionaryPaletKeyListener(this);

	/**
	 * EditTextタッチ時の動作
	 */
	private OnTouchListener editTouchListener = new DictionaryPaletTouchListener(this);

	/**
	 * 単一のEditTextに対するアクションイベントリスナ.
	 */
	private TextView.OnEditorActionListener editorActionListener = new DictionaryPaletEditorListener(this);

	/**
	 * 現在の画面向きのButtonをクリックする.
	 */
	public void clickCurrentButton() {
		// performClick runs searchClickListener, the listener bound to the current panel's
		// searchButton in initViews.
		final Button currentButton = getCurrentButton();
		if (currentButton != null) {
			currentButton.performClick();
		}
	}

	/**
	 * フェード表示し、ルーペを有効にする.
	 */
	public void applyLoupeEffect() {
		FadeAnimator.show(this);
		setLoupeEnabled(true);
	}

	/**
	 * パレットを表示する.
	 */
	public void showPalette() {
		// Unlike applyLoupeEffect, this shows the palette at once, with no fade.
		setVisibility(VISIBLE);
		setLoupeEnabled(true);
	}

	/**
	 * キーボードを非表示にして、フォーカスを外す.
	 * 
	 * @return true:キーボードを非表示にした false:非表示にしなかった（この場合フォーカス不可にする）
	 */
	public boolean hideKeyboardAndUnfocus() {
		// When the hide is not accepted the edits are made unfocusable; when it is, they keep
		// their focusability and the result arrives later at resultReceiver.
		final boolean hidden = hideSoftKeyboardForCurrent(false);
		if (!hidden) {
			setEditFocusable(false);
		}
		return hidden;
	}

	/**
	 * フォーカスを当て直す.
	 */
	public void refocusAfterConfigChange() {
		// Pairs with the text and selection copies after a rotation, and moves focus only if the
		// hidden edit had it.
		requestFocusIfFocused(getOtherEditText(), getCurrentEditText());
	}

	/**
	 * 現在の画面向きでは無効な、もう一方のEditTextを取得する.
	 * 
	 * @return 無効なEditText
	 */
	public EditText getOtherEditText() {
		// Mirror of getCurrentEditText: portrait returns the landscape edit, and any other
		// orientation returns the portrait edit.
		return (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? secondaryEditText
				: primaryEditText;
	}

	/**
	 * 最小化状態か(isMinimized と同じ).
	 */
	public boolean isMinMode() {
		return isMinimized();
	}

	/**
	 * パレットの配置gravity(getGravity と同じ).
	 */
	public int getPaletteGravity() {
		return getGravity();
	}
}
