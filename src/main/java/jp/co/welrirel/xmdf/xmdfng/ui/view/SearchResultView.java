/*
 * A dictionary search panel that inflates a portrait layout and a landscape layout together and
 * shows only the one that matches the orientation at creation. Its buttons, edit fields, result
 * list, preview and book view are wired to listener objects that are created as fields and hold
 * this view. search() runs the query through XmdfDictBase.searchAll and either fills the list with
 * the returned adapter or shows an empty-result text. selectItem swaps the list for the book view
 * at the chosen hit, and handleBack swaps it back; a back press from the list resets everything
 * and notifies the back listener. Keyboard hiding reports through SearchResultReceiver, which
 * posts updateTask and focusTask. release() should come last, because it nulls the views and
 * removes those posted tasks.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.ResultReceiver;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.app.GaijiListAdapter;
import jp.co.welrirel.android.xmdf.app.GaijiListData;
import jp.co.welrirel.android.xmdf.app.XmdfDictBase;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;
import jp.co.welrirel.android.xmdf.app.OnOutOfMemoryErrorListener;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.StringIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ViewAnimator;
import jp.co.welrirel.xmdf.xmdfng.util.CancelAwareGestureDetector;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class SearchResultView
  extends FrameLayout
{
  /**
   * Cap on typed query length, applied through a LengthFilter to both edit fields in
   * setupEditText.
   */
  public static final int MAX_QUERY_LENGTH = 20;
  /**
   * Unscaled base sizes that adjustSizes multiplies by the device scale factor unless
   * DeviceCompat.isInModelListE(). With a scale of 1.5 they become text 48, item height 90, head
   * margin 42 and result margin 72.
   */
  private static final int BASE_TEXT_SIZE = 32;
  private static final boolean SCALE_ENABLED = true;
  private static final int ITEM_HEIGHT = 60;
  private static final int HEAD_ITEM_MARGIN = 28;
  private static final int RESULT_ITEM_MARGIN = 48;
  private static final int PAD_SIZE_DP = 20;
  /**
   * Runs searches and previews and owns the open dictionary books; it is built in initViews on the
   * draw view of the active layout.
   */
  private XmdfDictBase dictBase = null;
  /**
   * Portrait layout; bottomLayout is the landscape one. Both stay attached, so both sets of edit
   * fields, titles and buttons exist in either orientation.
   */
  private View topLayout;
  private View bottomLayout;
  /**
   * Holds the list area; initViews attaches it only to the result frame of the active layout.
   */
  private View listContainer;
  public Button topSearchButton = null;
  public Button bottomSearchButton = null;
  private TextView topTitleView;
  private TextView bottomTitleView;
  ImageButton toggleButton = null;
  private EditText topEditText = null;
  private EditText bottomEditText = null;
  private ImageButton topClearButton = null;
  private ImageButton bottomClearButton = null;
  private FrameLayout topResultLayout = null;
  private FrameLayout bottomResultLayout = null;
  ExListView resultList = null;
  private TextView topEmptyView = null;
  private TextView bottomEmptyView = null;
  /**
   * Dictionary files handed to searchAll; set through setDictionary.
   */
  private String[] dictionaryPaths = null;
  /**
   * Per-dictionary titles indexed by a result item's getAddId(); when null or out of range,
   * selectItem falls back to dictionaryTitle.
   */
  private String[] dictionaryLabels = null;
  /**
   * Most methods check this first, and release() sets it to null, so after release those methods
   * do nothing.
   */
  SearchResultXMDFView xmdfView = null;
  OnXmdfExceptionListener exceptionListener = null;
  /**
   * 1 when created in portrait, 2 in landscape; fixed in initViews and exposed by getPaneMode.
   */
  private int paneMode = 1;
  private String dictionaryTitle = null;
  private View.OnClickListener backClickListener;
  private InputMethodManager inputMethodManager = null;
  /**
   * Set by searchOrPend while a keyboard hide is in progress instead of searching; cleared
   * whenever the keyboard is shown.
   */
  boolean pendingSearch = false;
  private XmdfDrawView drawView = null;
  LinearLayout footerLayout = null;
  RegistryHandle registryHandle;
  /**
   * File of the last previewed item. When a preview comes from a different file, the open books
   * are closed first; search() resets it to null.
   */
  private String lastBookPath = null;
  /**
   * While false, every key dispatched to this view first pulls focus to it.
   */
  boolean focusLocked;
  GestureDetector gestureDetector = null;
  int counter = 0;
  /**
   * Position opened by selectItem, or -1. handleBack selects it again so the list returns to the
   * same row.
   */
  private int savedPosition = -1;
  boolean touchMoved = false;
  boolean touchCanceled = false;
  /**
   * True from a hide request that was accepted until the keyboard is shown again or the view is
   * released; while true, search, handleBack and onTouchEvent skip their focus requests.
   */
  boolean suppressFocus = false;
  // State kept for the touch, key, focus and update helpers.
  boolean touching = false;
  boolean touchedOutside = false;
  boolean touchedHeadItem = false;
  boolean keyNavigation = false;
  boolean focusPending = false;
  boolean pendingUpdate = false;
  ProgressBarView progressPanel = null;
  SearchResultFadeCallback callback = null;
  /**
   * Scaled text size from adjustSizes; search() passes it as the character size index of the
   * result font.
   */
  private float textSizeBase = 32.0F;
  /**
   * Layout params shared with every adapter search() creates. adjustSizes changes their height and
   * margins in place, so later adapters get the scaled values; -1 is MATCH_PARENT.
   */
  private LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(-1, 60);
  private LinearLayout.LayoutParams headItemParams = new SearchResultLayoutParams(this, -1, -1);
  private LinearLayout.LayoutParams resultItemParams = new SearchResultItemLayoutParams(this, -1, -1);
  private View.OnClickListener buttonClickListener = new SearchResultButtonClickListener(this);
  private AdapterView.OnItemSelectedListener itemSelectedListener = new SearchResultItemSelectedListener(this);
  private AdapterView.OnItemClickListener itemClickListener = new SearchResultItemClickListener(this);
  private View.OnKeyListener listKeyListener = new SearchResultKeyFocusListener(this);
  private View.OnTouchListener listTouchListener = new SearchResultTouchFocusListener(this);
  private View.OnTouchListener xmdfTouchListener = new SearchResultTouchListener(this);
  /**
   * Passed to hideSoftInputFromWindow so the hide result reaches SearchResultReceiver.
   */
  private ResultReceiver resultReceiver = new SearchResultReceiver(this, getHandler());
  /**
   * Posted by SearchResultReceiver after the keyboard is hidden, with focusTask 130 ms later;
   * release() removes both.
   */
  Runnable updateTask = new SearchResultUpdateTask(this);
  Runnable focusTask = new SearchResultFocusTask(this);
  private View.OnTouchListener layoutTouchListener = new SearchResultFooterTouchListener(this);
  private GestureDetector.SimpleOnGestureListener gestureListener = new SearchResultGestureListener(this);
  private Animation.AnimationListener animationListener = new SearchResultAnimationListener(this);
  private View.OnClickListener zoomToggleListener = new SearchResultZoomToggleListener(this);
  View.OnClickListener clickListener = new SearchResultClickListener(this);
  private TextView.OnEditorActionListener editorActionListener = new SearchResultEditorActionListener(this);
  private View.OnTouchListener rootTouchListener = new SearchResultTouchConsumeListener(this);
  private View.OnKeyListener editKeyListener = new SearchResultKeyListener(this);
  private View.OnTouchListener editTouchListener = new SearchResultTouchResetListener(this);
  private DialogInterface.OnClickListener dialogClickListener = new SearchResultDialogClickListener(this);
  /**
   * Posted by handleBack when leaving the book view; release() removes it.
   */
  private Runnable layoutRunnable = new SearchResultLayoutRunnable(this);
  
  /**
   * Delegates to the listener constructor with no exception or out-of-memory listener.
   */
  public SearchResultView(Context context)
  {
    this(context, null, null);
  }
  
  /**
   * Builds with no listeners; setXmdfExceptionListener can supply one later.
   */
  public SearchResultView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews(null, null);
  }
  
  public SearchResultView(Context context, OnXmdfExceptionListener xmdfExceptionListener, OnOutOfMemoryErrorListener outOfMemoryListener)
  {
    super(context);
    initViews(xmdfExceptionListener, outOfMemoryListener);
  }
  
  private void loadItemPreview(int position){
    if ((this.xmdfView == null) || (!this.dictBase.isInitialized())) {
      return;
    }
    if (position != -1)
    {
      GaijiListData item = (GaijiListData)this.resultList.getAdapter().getItem(position);
      if (item != null)
      {
        if ((this.lastBookPath != null) && (!this.lastBookPath.equals(item.getFileName()))) {
          this.dictBase.closeBooks();
        }
        this.lastBookPath = item.getFileName();
        if (!item.isHeadItem()) {
          this.dictBase.updatePreview(item);
        }
      }
    }
  }
  
  /**
   * Search buttons share buttonClickListener and are kept unfocusable so key focus stays on the
   * list or edit field.
   */
  private void setupButton(Button button)
  {
    if (button != null)
    {
      button.setOnClickListener(this.buttonClickListener);
      button.setFocusable(false);
    }
  }
  
  /**
   * Fields start unfocusable and become focusable only through setEditsFocusable(true). The IME
   * shows a Done action, handled by editorActionListener, and input is capped at MAX_QUERY_LENGTH
   * characters.
   */
  private void setupEditText(EditText editText)
  {
    if (editText != null)
    {
      editText.setOnKeyListener(this.editKeyListener);
      editText.setOnTouchListener(this.editTouchListener);
      editText.setOnEditorActionListener(this.editorActionListener);
      setEditFocusable(editText, false);
      editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_QUERY_LENGTH) });
      editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
  }
  
  /**
   * Sets both flags so the field can take focus neither from keys nor from touch.
   */
  private void setEditFocusable(EditText editText, boolean focusable)
  {
    if (editText != null)
    {
      editText.setFocusable(focusable);
      editText.setFocusableInTouchMode(focusable);
    }
  }
  
  /**
   * Clear buttons go through clickListener and stay out of key focus.
   */
  private void setupImageButton(ImageButton button)
  {
    if (button != null)
    {
      button.setOnClickListener(this.clickListener);
      button.setFocusable(false);
    }
  }
  
  /**
   * The preview footer gets a touch listener but never takes focus.
   */
  private void setupLayout(LinearLayout layout)
  {
    if (layout != null)
    {
      layout.setOnTouchListener(this.layoutTouchListener);
      layout.setFocusable(false);
      layout.setFocusableInTouchMode(false);
    }
  }
  
  /**
   * Order matters here. Both layouts are inflated and added, then listContainer goes into the
   * result frame of the active one, and only after that are the list, preview and book view looked
   * up through that layout, so views inside listContainer can be found. adjustSizes runs before
   * any search so adapters get scaled params.
   */
  private void initViews(OnXmdfExceptionListener listener, OnOutOfMemoryErrorListener outOfMemoryListener)
  {
    // Handle freed and nulled in release().
    registryHandle = ObjectRegistry.createHandle();
    setOnTouchListener(rootTouchListener);
    exceptionListener = listener;
    topLayout = LayoutInflater.from(getContext()).inflate(LayoutIds.search_result_portrait, null);
    bottomLayout = LayoutInflater.from(getContext()).inflate(LayoutIds.search_result_landscape, null);
    listContainer = LayoutInflater.from(getContext()).inflate(LayoutIds.search_result_list, null);
    addView(topLayout);
    addView(bottomLayout);
    topResultLayout = ((FrameLayout)topLayout.findViewById(ViewIds.search_result_frame_portrait));
    bottomResultLayout = ((FrameLayout)bottomLayout.findViewById(ViewIds.search_result_frame_landscape));
    topEmptyView = ((TextView)topLayout.findViewById(ViewIds.search_empty_text_portrait));
    // Pointing up and left focus at itself stops the d-pad from leaving the empty-result text in
    // those directions.
    topEmptyView.setNextFocusUpId(ViewIds.search_empty_text_portrait);
    topEmptyView.setNextFocusLeftId(ViewIds.search_empty_text_portrait);
    topTitleView = ((TextView)topLayout.findViewById(ViewIds.search_title_portrait));
    topEditText = ((EditText)topLayout.findViewById(ViewIds.search_edit_portrait));
    setupEditText(topEditText); 
    topClearButton = ((ImageButton)topLayout.findViewById(ViewIds.search_clear_button_portrait));
    setupImageButton(topClearButton);
    topSearchButton = ((Button)topLayout.findViewById(ViewIds.search_button_portrait));
    setupButton(topSearchButton);
    bottomEmptyView = ((TextView)bottomLayout.findViewById(ViewIds.search_empty_text_landscape));
    bottomEmptyView.setNextFocusUpId(ViewIds.search_empty_text_landscape);
    bottomEmptyView.setNextFocusLeftId(ViewIds.search_empty_text_landscape);
    bottomTitleView = ((TextView)bottomLayout.findViewById(ViewIds.search_title_landscape));
    bottomEditText = ((EditText)bottomLayout.findViewById(ViewIds.search_edit_landscape));
    setupEditText(bottomEditText);
    bottomClearButton = ((ImageButton)bottomLayout.findViewById(ViewIds.search_clear_button_landscape));
    setupImageButton(bottomClearButton);
    bottomSearchButton = ((Button)bottomLayout.findViewById(ViewIds.search_button_landscape));
    setupButton(bottomSearchButton);
    // Orientation is read once here; paneMode records the choice for later callers.
    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
    {
      topResultLayout.addView(listContainer);
      paneMode = 1;
      resultList = ((ExListView)topLayout.findViewById(ViewIds.search_result_list));
      drawView = ((XmdfDrawView)topLayout.findViewById(ViewIds.search_preview_draw_view));
      footerLayout = ((LinearLayout)topLayout.findViewById(ViewIds.search_preview_layout));
      toggleButton = ((ImageButton)topLayout.findViewById(ViewIds.search_preview_toggle_button));
      xmdfView = ((SearchResultXMDFView)topLayout.findViewById(ViewIds.search_result_xmdf_view));
    }
    else
    {
      bottomResultLayout.addView(listContainer);
      paneMode = 2;
      resultList = ((ExListView)bottomLayout.findViewById(ViewIds.search_result_list));
      drawView = ((XmdfDrawView)bottomLayout.findViewById(ViewIds.search_preview_draw_view));
      footerLayout = ((LinearLayout)bottomLayout.findViewById(ViewIds.search_preview_layout));
      toggleButton = ((ImageButton)bottomLayout.findViewById(ViewIds.search_preview_toggle_button));
      xmdfView = ((SearchResultXMDFView)bottomLayout.findViewById(ViewIds.search_result_xmdf_view));
    }
    setupResultList(resultList);
    setupDrawView(drawView);
    setupLayout(footerLayout);
    setupToggleButton(toggleButton);
    setupXmdfView(xmdfView);
    adjustSizes();
    dictBase = new XmdfDictBase(getContext(), drawView, exceptionListener, outOfMemoryListener);
    gestureDetector = new CancelAwareGestureDetector(getContext(), gestureListener);
    // Toggle image reflects the preview setting as stored now.
    setToggleBackground(isFooterEnabled());
    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
    {
      topLayout.setVisibility(View.VISIBLE);
      bottomLayout.setVisibility(View.INVISIBLE);
    }
    else
    {
      bottomLayout.setVisibility(View.VISIBLE);
      topLayout.setVisibility(View.INVISIBLE);
    }
    // Null when the service is missing; setKeyboardVisible then always returns false.
    inputMethodManager = ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
    // Takes focus so this view receives key events such as back.
    requestFocus();
    requestLayout();
  }
  
  private void setupDrawView(XmdfDrawView view)
  {
    if (view != null)
    {
      // The draw view is put in image-view mode and kept out of focus, so it only displays
      // previews.
      view.setImageViewMode(true);
      view.setFocusable(false);
      view.setFocusableInTouchMode(false);
    }
  }
  
  /**
   * Two-touch mode follows the preview setting as read at setup time.
   */
  private void setupResultList(ExListView listView)
  {
    if (listView != null)
    {
      listView.setIsEnableSkipDisableItem(true);
      listView.setIsEnableFocusManage(true);
      listView.setTwoTouchMode(isFooterEnabled());
      listView.setIsEnableNoFocusItemSelect(true);
      listView.setIsEnableFocusSelect(true);
      listView.setOnItemClickListener(this.itemClickListener);
      listView.setOnKeyListener(this.listKeyListener);
      listView.setOnTouchListener(this.listTouchListener);
      listView.setOnItemSelectedListener(this.itemSelectedListener);
    }
  }
  
  private void setupXmdfView(SearchResultXMDFView view)
  {
    if (view != null)
    {
      view.setOnTouchListener(this.xmdfTouchListener);
      view.setSearchFlowOnClickListener(this.dialogClickListener);
    }
  }
  
  /**
   * Reports any Exception, and any OutOfMemoryError wrapped in an XmdfException2, to
   * exceptionListener instead of letting it propagate out of a listener callback.
   */
  void selectItemSafely(int position)
  {
    try
    {
      selectItem(position);
    }
    catch (Exception e)
    {
      XmdfUIBase.onXmdfException(e, this.exceptionListener);
    }
    catch (OutOfMemoryError error)
    {
      XmdfUIBase.onXmdfException(new XmdfException2(76426, error), this.exceptionListener);
    }
  }
  
  private void setupToggleButton(ImageButton button)
  {
    if (button != null)
    {
      button.setOnClickListener(this.zoomToggleListener);
      button.setFocusable(false);
    }
  }
  
  /**
   * Both fields get the same text so the query survives a rotation either way.
   */
  private void setEditTexts(String text)
  {
    topEditText.setText(text);
    bottomEditText.setText(text);
  }
  
  void setEditsFocusable(boolean focusable)
  {
    setEditFocusable(topEditText, focusable);
    setEditFocusable(bottomEditText, focusable);
  }
  
  /**
   * Returns false without an InputMethodManager. Showing the keyboard clears pendingSearch and
   * suppressFocus, so a later show cancels a deferred search. Hiding passes resultReceiver so the
   * outcome comes back asynchronously.
   */
  private boolean setKeyboardVisible(EditText editText, boolean visible)
  {
    boolean result = false;
    if (inputMethodManager != null) {
      if (visible)
      {
        this.pendingSearch = false;
        this.suppressFocus = false;
        result = inputMethodManager.showSoftInput(editText, 0);
      }
      else
      {
        result = inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, this.resultReceiver);
      }
    }
    return result;
  }
  
  /**
   * savedPosition is cleared first, so a head item, an unready dictionary or a released view
   * leaves it at -1. For a result item, the title comes from dictionaryLabels[addId] when in range
   * (labels of length 3 and addId 3 fall back to dictionaryTitle). The list is hidden and the book
   * view shown. Books opened for previews are closed before the selected book opens at a bookmark
   * built from the item.
   */
  void selectItem(int position)
  {
    this.savedPosition = -1;
    if ((this.xmdfView == null) || (!this.dictBase.isInitialized())) {
      return;
    }
    if (position != -1)
    {
      GaijiListData item = (GaijiListData)this.resultList.getAdapter().getItem(position);
      if (!item.isHeadItem())
      {
        this.savedPosition = position;
        if ((this.dictionaryLabels != null) && (item.getAddId() < this.dictionaryLabels.length)) {
          setTitle(this.dictionaryLabels[item.getAddId()]);
        } else {
          setTitle(this.dictionaryTitle);
        }
        this.resultList.setVisibility(View.INVISIBLE);
        setEditsFocusable(false);
        this.toggleButton.setVisibility(View.GONE);
        // INVISIBLE keeps the footer's space while it is enabled; GONE collapses it.
        if (isFooterEnabled()) {
          this.footerLayout.setVisibility(View.INVISIBLE);
        } else {
          this.footerLayout.setVisibility(View.GONE);
        }
        this.xmdfView.setVisibility(View.VISIBLE);
        this.xmdfView.requestFocus();
        this.footerLayout.requestLayout();
        this.resultList.requestLayout();
        BookMark bookMark = XmdfDictBase.createBookMarkFromList(item);
        this.dictBase.closeBooks();
        this.xmdfView.openBook(item.getFileName(), null, null, bookMark);
      }
    }
  }
  
  /**
   * Writes the title into both title views through a format string, so the inactive layout matches
   * after a rotation; does nothing after release.
   */
  private void setTitle(String title)
  {
    if (xmdfView != null)
    {
      topTitleView.setText(topLayout.getResources().getString(StringIds.search_title_format, new Object[] { title }));
      bottomTitleView.setText(bottomLayout.getResources().getString(StringIds.search_title_format, new Object[] { title }));
    }
  }
  
  void setToggleBackground(boolean enabled)
  {
    if (enabled) {
      toggleButton.setBackgroundResource(DrawableIds.preview_toggle_on);
    } else {
      toggleButton.setBackgroundResource(DrawableIds.preview_toggle_off);
    }
  }
  
  void storeColorFlag(boolean colorFlag)
  {
    SettingsManager.getInstance().setColorFlag(colorFlag);
  }
  
  /**
   * Only null or zero length counts as blank; a query of spaces still searches.
   */
  private boolean isBlank(String text)
  {
    return (text == null) || (text.length() <= 0);
  }
  
  /**
   * Title and header heights copy the search button heights so the header row lines up with the
   * button. The input rows get a left padding sized from a base font size of 20. The shared item
   * params are changed in place; with a scale of 2, item height becomes 120 and result margin 96.
   */
  void adjustSizes()
  {
    int itemHeight = ITEM_HEIGHT;
    int textSize = BASE_TEXT_SIZE;
    int headMargin = HEAD_ITEM_MARGIN;
    int resultMargin = RESULT_ITEM_MARGIN;
    if (!DeviceCompat.isInModelListE())
    {
      float scale = ViewerUtil.getScaleFactor(getContext());
      itemHeight = Math.round(ITEM_HEIGHT * scale);
      textSize = Math.round(BASE_TEXT_SIZE * scale);
      headMargin = Math.round(HEAD_ITEM_MARGIN * scale);
      resultMargin = Math.round(RESULT_ITEM_MARGIN * scale);
    }
    int topButtonHeight = topSearchButton.getLayoutParams().height;
    int bottomButtonHeight = bottomSearchButton.getLayoutParams().height;
    ViewGroup.LayoutParams layoutParams = topTitleView.getLayoutParams();
    layoutParams.height = topButtonHeight;
    topTitleView.setLayoutParams(layoutParams);
    layoutParams = bottomTitleView.getLayoutParams();
    layoutParams.height = bottomButtonHeight;
    bottomTitleView.setLayoutParams(layoutParams);
    View view = topLayout.findViewById(ViewIds.search_header_portrait);
    layoutParams = view.getLayoutParams();
    layoutParams.height = topButtonHeight;
    view.setLayoutParams(layoutParams);
    view = bottomLayout.findViewById(ViewIds.search_header_landscape);
    layoutParams = view.getLayoutParams();
    layoutParams.height = bottomButtonHeight;
    view.setLayoutParams(layoutParams);
    int padding = (int)FontInfoManager.getSizeFromBaseFontSize(getContext(), 20.0F);
    view = findViewById(ViewIds.search_input_row_portrait);
    view.setPadding(padding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    view = findViewById(ViewIds.search_input_row_landscape);
    view.setPadding(padding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    textSizeBase = textSize;
    itemLayoutParams.height = itemHeight;
    headItemParams.height = itemHeight;
    headItemParams.leftMargin = headMargin;
    resultItemParams.height = itemHeight;
    resultItemParams.leftMargin = resultMargin;
  }
  
  /**
   * Read from SettingsManager on each call, so a changed setting applies at the next layout
   * decision.
   */
  final boolean isFooterEnabled()
  {
    return SettingsManager.getInstance().isPreviewEnabled();
  }
  
  /**
   * Handles two levels of back. When the book view is showing, it releases the book, shows the
   * list again and reselects savedPosition. Otherwise, once the dictionary is initialized, it
   * clears the results and calls the back listener. Returns false when neither applies, so
   * dispatchKeyEvent lets the event through.
   */
  final boolean handleBack(){
    if (xmdfView != null)
    {
      if (xmdfView.getVisibility() == View.VISIBLE)
      {
        setTitle(dictionaryTitle);
        xmdfView.releaseBook();
        xmdfView.setVisibility(View.GONE);
        getHandler().post(layoutRunnable);
        resultList.setVisibility(View.VISIBLE);
        setEditsFocusable(false);
        toggleButton.setVisibility(View.VISIBLE);
        if (isFooterEnabled()) {
          footerLayout.setVisibility(View.VISIBLE);
        } else {
          footerLayout.setVisibility(View.GONE);
        }
        requestLayout();
        if (!suppressFocus) {
          resultList.requestFocus();
        }
        if (savedPosition != -1) {
          resultList.setSelection(savedPosition);
        }
        return true;
      }
      if (dictBase.isInitialized())
      {
        resetResults();
        if (backClickListener != null) {
          backClickListener.onClick(this);
        }
        return true;
      }
    }
    return false;
  }
  
  /**
   * When a hide request is accepted, the search waits (pendingSearch); when it is not, the
   * keyboard was not up and the search runs now.
   */
  final void searchOrPend(){
    if (!hideKeyboard()) {
      searchNow();
    } else {
      pendingSearch = true;
    }
  }
  
  /**
   * A blank query leaves the current results untouched.
   */
  final void searchNow(){
    String query = getQuery();
    if (!isBlank(query)) {
      search(query);
    }
  }
  
  /**
   * Chooses by the current orientation rather than paneMode, so it follows a rotation.
   */
  private EditText activeEditText(){
    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      return topEditText;
    } else {
      return bottomEditText;
    }
  }
  
  final boolean isQueryEmpty()
  {
    return isBlank(getQuery());
  }
  
  public void fadeIn()
  {
    ViewAnimator.fadeIn(this);
  }
  
  /**
   * When a book is open, it first goes back to the list, then closes books, copies the query into
   * both fields and forgets the last previewed file. A result font from textSizeBase and a base
   * font from the device default size are built and handed to searchAll with the dictionary paths.
   * A null adapter and an empty adapter both take the empty-result branch.
   */
  public void search(String query){
    if (xmdfView != null)
    {
      if(xmdfView.getVisibility() == VISIBLE) handleBack();
      dictBase.closeBooks();
      setEditTexts(query);
      lastBookPath = null;
      setToggleBackground(isFooterEnabled());
      setEditsFocusable(false);
      xmdfView.setImageViewMode(false);
      FontInfo fontInfo = new FontInfo();
      fontInfo.setCharSizeIndex((byte)(int)textSizeBase);
      FontInfo baseFontInfo = new FontInfo();
      int defaultBaseFontSize = FontInfoManager.getDefaultBaseFontSize(getContext());
      baseFontInfo.setCharSizeIndex((byte)defaultBaseFontSize);
      baseFontInfo.setBaseFontSize((byte)defaultBaseFontSize);
      LtxCharPitchDataInfo charPitchInfo = new LtxCharPitchDataInfo(new int[]{0}, 0);
      LtxLinePitchSizeInfo linePitchSizeInfo = new LtxLinePitchSizeInfo(0, 0, 130, 250);
      LtxLinePitchDataInfo linePitchInfo = new LtxLinePitchDataInfo(new LtxLinePitchSizeInfo[] { linePitchSizeInfo }, 0, 25, 25);
      baseFontInfo.setLtxCharPitchDataInfo(charPitchInfo);
      baseFontInfo.setLtxLinePitchDataInfo(linePitchInfo);
      GaijiListAdapter adapter = dictBase.searchAll(getContext(), dictionaryPaths, fontInfo, baseFontInfo, query, true);
      // Adapter items use the shared layout params set by adjustSizes, and head items are
      // disabled.
      if (adapter != null) {
        adapter.setFontTypeValue(0);
        adapter.setViewLayoutParam(itemLayoutParams);
        adapter.setLayoutParamsHeadItem(headItemParams);
        adapter.setLayoutParamsResultItem(resultItemParams);
        adapter.setIsEnableHeadItemDisable(true);
      }
      if ((adapter != null) && (adapter.getCount() != 0)){
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
          topResultLayout.setVisibility(View.VISIBLE);
          topEmptyView.setVisibility(View.GONE);
        }
        else
        {
          bottomResultLayout.setVisibility(View.VISIBLE);
          bottomEmptyView.setVisibility(View.GONE);
        }
        resultList.setAdapter(adapter);
        xmdfView.setZoder();
        if (!suppressFocus)
        {
          resultList.requestFocus();
          resultList.requestFocusFromTouch();
        }
        // Selects the first row.
        resultList.setSelection(0);
        if (isFooterEnabled()) {
          footerLayout.setVisibility(View.VISIBLE);
        } else {
          footerLayout.setVisibility(View.GONE);
        }
      }
      else{
        // The empty-result text is made focusable so key focus has somewhere to land when there is
        // no list.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
          topResultLayout.setVisibility(View.GONE);
          topEmptyView.setVisibility(View.VISIBLE);
          topEmptyView.setFocusable(true);
          topEmptyView.setFocusableInTouchMode(true);
          if (!suppressFocus)
          {
            topEmptyView.requestFocus();
            topEmptyView.requestFocusFromTouch();
          }
        }
        else
        {
          bottomResultLayout.setVisibility(View.GONE);
          bottomEmptyView.setVisibility(View.VISIBLE);
          bottomEmptyView.setFocusable(true);
          bottomEmptyView.setFocusableInTouchMode(true);
          if (!suppressFocus)
          {
            bottomEmptyView.requestFocus();
            bottomEmptyView.requestFocusFromTouch();
          }
        }
        footerLayout.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Acts on the edit field of the current orientation; see the two-argument overload for the
   * return value and side effects.
   */
  public boolean setKeyboardVisible(boolean visible)
  {
    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      return setKeyboardVisible(topEditText, visible);
    }
    return setKeyboardVisible(bottomEditText, visible);
  }
  
  /**
   * animationListener is told when the fade ends; fadeOutQuick runs the same fade with duration 0
   * and no listener.
   */
  public void fadeOutWithListener(){
    ViewAnimator.fadeOut(this, animationListener);
  }
  
  public void fadeOutQuick(){
    ViewAnimator.fadeOut(this, null, 0L);
  }
  
  public int getPaneMode(){
    return paneMode;
  }
  
  /**
   * Back is acted on only at key up. When handleBack consumes it, super never sees it; an
   * exception from handleBack goes to exceptionListener and the event then falls through to super.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event){
    if (!focusLocked) {
      requestFocus();
    }
    if (KeyEvent.ACTION_UP == event.getAction())
    {
      if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
      {
        try
        {
          if (handleBack()) {
            return true;
          }
        }
        catch (Exception e)
        {
          XmdfUIBase.onXmdfException(e, exceptionListener);
        }
      }
    }
    return super.dispatchKeyEvent(event);
  }
  
  /**
   * Frees the list adapter, draw view, open book and dictionary search state, hides the whole
   * panel and puts the book view back in image mode. The keyboard is hidden even when the view is
   * already released.
   */
  public void resetResults(){
    if (xmdfView != null)
    {
      if (resultList != null)
      {
        resultList.onFilterComplete(1);
        ListAdapter adapter = resultList.getAdapter();
        if ((adapter != null) && ((adapter instanceof GaijiListAdapter))) {
          ((GaijiListAdapter)adapter).releaseSearchListView();
        }
      }
      if (drawView != null) {
        drawView.releaseAll();
      }
      xmdfView.releaseBook();
      dictBase.releaseSearchListView();
      setVisibility(View.GONE);
      xmdfView.setImageViewMode(true);
    }
    hideKeyboard();
  }
  
  /**
   * Drops the view references after resetting and removes posted tasks, so queued updates, layouts
   * and focus changes cannot run afterwards. The registry handle is freed and nulled here.
   */
  public void release(){
    if (xmdfView != null)
    {
      resetResults();
      xmdfView.setVisibility(View.GONE);
      resultList.setVisibility(View.GONE);
      xmdfView = null;
      topLayout = null;
      bottomLayout = null;
      listContainer = null;
      bottomSearchButton = null;
      topSearchButton = null;
      bottomResultLayout = null;
      topResultLayout = null;
      bottomTitleView = null;
      topTitleView = null;
      bottomEmptyView = null;
      topEmptyView = null;
      bottomEditText = null;
      topEditText = null;
      topClearButton = null;
      bottomClearButton = null;
      if (footerLayout != null)
      {
        footerLayout.setVisibility(View.GONE);
        footerLayout = null;
      }
      drawView = null;
      toggleButton = null;
    }
    if (getHandler() != null)
    {
      getHandler().removeCallbacks(updateTask);
      getHandler().removeCallbacks(layoutRunnable);
      getHandler().removeCallbacks(focusTask);
    }
    suppressFocus = false;
    ObjectRegistry.releaseHandle(registryHandle);
    registryHandle = null;
    exceptionListener = null;
    buttonClickListener = null;
  }
  
  /**
   * When the hide is not accepted, the fields are made unfocusable at once. When it is accepted,
   * focus requests are held back (suppressFocus) until the receiver's posted tasks run.
   */
  public boolean hideKeyboard(){
    boolean hidden = setKeyboardVisible(false);
    if (!hidden) {
      setEditsFocusable(false);
    } else {
      suppressFocus = true;
    }
    return hidden;
  }
  
  /**
   * Returns "" rather than null when no edit field is available.
   */
  public String getQuery()
  {
    String query = "";
    EditText activeEdit = activeEditText();
    if (activeEdit != null) {
      query = activeEdit.getText().toString();
    }
    return query;
  }
  
  /**
   * Hides every context menu item except switching the input method.
   */
  @Override
  protected void onCreateContextMenu(ContextMenu menu)
  {
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).getItemId() != android.R.id.switchInputMethod) {
        menu.getItem(i).setVisible(false);
      }
    }
  }
  
  /**
   * Always returns true, so every touch that reaches this view is consumed and none passes to
   * views behind the panel.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event){
    if ((getVisibility() == View.VISIBLE) && (!suppressFocus)) {
      requestFocus();
    }
    return true;
  }
  
  public void setBackClickListener(View.OnClickListener listener){
    backClickListener = listener;
  }
  
  public void setContentEventListener(ContentEventListener listener){
    if (xmdfView != null) {
      xmdfView.setContentEventListener(listener);
    }
  }
  
  /**
   * Clears any labels, so this overload always titles every result with the single title.
   */
  public void setDictionary(String[] paths, String title)
  {
    if (xmdfView != null)
    {
      dictionaryPaths = paths;
      dictionaryTitle = title;
      dictionaryLabels = null;
      setTitle(title);
    }
  }
  
  /**
   * Labels are set after the delegate call because that call clears them.
   */
  public void setDictionary(String[] paths, String[] labels, String title)
  {
    if (xmdfView != null)
    {
      setDictionary(paths, title);
      dictionaryLabels = labels;
    }
  }
  
  /**
   * Copies the text from the field of the previous orientation into the current one; after
   * rotating to portrait, the landscape field's text fills the portrait field.
   */
  public void setSearchEditTextOnConfigurationChanged(){
    String queryText = "";
    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      queryText = bottomEditText.getText().toString();
    } else {
      queryText = topEditText.getText().toString();
    }
    EditText activeEdit = activeEditText();
    if (activeEdit != null) {
      activeEdit.setText(queryText);
    }
  }
  
  public void setXmdfExceptionListener(OnXmdfExceptionListener listener)
  {
    exceptionListener = listener;
  }

}
