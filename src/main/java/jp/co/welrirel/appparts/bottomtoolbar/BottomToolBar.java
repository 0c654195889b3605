/*
 * Builds a RelativeLayout toolbar of six image buttons and a progress indicator from styled
 * attributes, and forwards button clicks to one listener. The constructor reads margins, drawables
 * and sizes, then places the progress bar at the right edge. Each button is anchored LEFT_OF a
 * view added earlier. The IDs 1 to 7 are both child view IDs and the keys getViewById uses, so
 * setItemVisibility and setItemEnabled can reach any item. onClick switches on the clicked view's
 * ID and calls the listener's matching method.
 */
package jp.co.welrirel.appparts.bottomtoolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import jp.co.welrirel.util.CodeTables;

/**
 * このクラスは{@code View.OnClickListener} を実装しています。
 * <p>
 * ボトムツールバーを表すレイアウトクラスです。
 */
public class BottomToolBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * 進捗中インジケーターを表すProgressBarのID。
	 */
	public static final int PROGRESS_ID = 7;

	/**
	 * アイテム１のID。
	 */
	public static final int ITEM_1 = 1;

	/**
	 * アイテム２のID。
	 */
	public static final int ITEM_2 = 2;

	/**
	 * アイテム３のID。
	 */
	public static final int ITEM_3 = 3;

	/**
	 * アイテム４のID。
	 */
	public static final int ITEM_4 = 4;

	/**
	 * アイテム５のID。
	 */
	public static final int ITEM_5 = 5;

	/**
	 * アイテム６のID。
	 */
	public static final int ITEM_6 = 6;

	/**
	 * デフォルトサイズ（大）を表します。
	 */
	private static final int DEFAULT_LARGE_SIZE = 80;

	/**
	 * デフォルトサイズ（小）を表します。
	 */
	private static final int DEFAULT_SMALL_SIZE = 60;

	/**
	 * デフォルトパディングを表します。
	 */
	private static final int DEFAULT_PADDING = 10;

	/**
	 * デフォルト値(ゼロ)を表します。
	 */
	private static final int DEFAULT_NONE = 0;

	/**
	 * デフォルトの有効状態（アイテム１）を表します。
	 */
	private static final boolean ENABLE_FLAG_1 = false;

	/**
	 * デフォルトの有効状態（アイテム２）を表します。
	 */
	private static final boolean ENABLE_FLAG_2 = false;

    /**
     * リスナデリゲートオブジェクト
     */
    private BottomToolBarClickListener listener;

    /**
     * ボタン１
     */
    private Button button1 = null;

    /**
     * ボタン２
     */
    private Button button2 = null;

    /**
     * ボタン３
     */
    private Button button3 = null;

    /**
     * ボタン４
     */
    private Button button4 = null;

    /**
     * ボタン５
     */
    private Button button5 = null;

    /**
     * ボタン６
     */
    private Button button6 = null;


    /**
     * ProgressBar
     */
    private ProgressBar progressBar;

	/**
	 * Without attributes, every margin, size and drawable falls back to its default, and every
	 * drawable is null.
	 */
	public BottomToolBar(Context context) {
		this(context, (AttributeSet)null);
	}

	public BottomToolBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * defStyle is used only as the default style resource when reading attributes; the superclass
	 * constructor does not receive it.
	 */
	public BottomToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				CodeTables.BOTTOM_TOOL_BAR, 0, defStyle);
		// Padding情報
		int item1Margin = DEFAULT_PADDING;
		int item2Margin = DEFAULT_PADDING;
		int item3Margin = DEFAULT_PADDING;
		int item4Margin = DEFAULT_PADDING;
		int item6Margin = DEFAULT_PADDING;
		int item5Margin = DEFAULT_PADDING;
		int progressMargin = DEFAULT_PADDING;

		// Each margin defaults to 10 px when its attribute is absent and becomes the right margin
		// of its item.
		item1Margin = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_ITEM1_MARGIN,
				item1Margin);
		item2Margin = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_ITEM2_MARGIN,
				item2Margin);
		item3Margin = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_ITEM3_MARGIN,
				item3Margin);
		item4Margin = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_ITEM4_MARGIN,
				item4Margin);
		item6Margin = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_ITEM6_MARGIN,
				item6Margin);
		item5Margin = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_ITEM5_MARGIN,
				item5Margin);
		progressMargin = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_PROGRESS_MARGIN,
				progressMargin);

		// Drawable
		Drawable imageId1 = a.getDrawable(
				CodeTables.BOTTOM_TOOL_BAR_ITEM1_DRAWABLE);
		// A missing drawable attribute gives null, which leaves that button with no background.
		Drawable imageId2 = a.getDrawable(
				CodeTables.BOTTOM_TOOL_BAR_ITEM2_DRAWABLE);
		Drawable imageId3 = a.getDrawable(
				CodeTables.BOTTOM_TOOL_BAR_ITEM3_DRAWABLE);
		Drawable imageId4 = a.getDrawable(
				CodeTables.BOTTOM_TOOL_BAR_ITEM4_DRAWABLE);
		Drawable imageId6 = a.getDrawable(
				CodeTables.BOTTOM_TOOL_BAR_ITEM6_DRAWABLE);
		Drawable imageId5 = a.getDrawable(
				CodeTables.BOTTOM_TOOL_BAR_ITEM5_DRAWABLE);
		Drawable imageId7 = a.getDrawable(
				CodeTables.BOTTOM_TOOL_BAR_PROGRESS_DRAWABLE);

		// サイズ
		int width = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_BUTTON_WIDTH,
				DEFAULT_NONE);
		int height = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_BUTTON_HEIGHT,
				DEFAULT_NONE);

		// The shared size applies only when both button width and height are non-zero. Otherwise
		// each button reads its own width and height, defaulting to 80 x 60. For example, width
		// 100 and height 0 makes item 1 use its ITEM1 width or 80, ignoring the 100.
		int widthLargeButtonDef = DEFAULT_LARGE_SIZE;
		int heightLargeButtonDef = DEFAULT_SMALL_SIZE;

		int widthLargeButton = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM1_WIDTH,
						widthLargeButtonDef) : width;
		int widthLargeButton6 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM6_WIDTH,
						widthLargeButtonDef) : width;
		int widthLargeButton4 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM4_WIDTH,
						widthLargeButtonDef) : width;
		int widthLargeButton3 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM3_WIDTH,
						widthLargeButtonDef) : width;
		int widthLargeButton2 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM2_WIDTH,
						widthLargeButtonDef) : width;
		int widthLargeButton5 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM5_WIDTH,
						widthLargeButtonDef) : width;


		int heightLargeButton = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM1_HEIGHT,
						heightLargeButtonDef) : height;
		int heightLargeButton6 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM6_HEIGHT,
						heightLargeButtonDef) : height;
		int heightLargeButton4 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM4_HEIGHT,
						heightLargeButtonDef) : height;
		int heightLargeButton3 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM3_HEIGHT,
						heightLargeButtonDef) : height;
		int heightLargeButton2 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM2_HEIGHT,
						heightLargeButtonDef) : height;
		int heightLargeButton5 = (DEFAULT_NONE == width || DEFAULT_NONE == height) ?
				a.getDimensionPixelSize(
						CodeTables.BOTTOM_TOOL_BAR_ITEM5_HEIGHT,
						heightLargeButtonDef) : height;

		// The progress bar never uses the shared button size; its own defaults are 80 x 60.
		int progressWidth = a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_PROGRESS_WIDTH,
				DEFAULT_LARGE_SIZE);
		int progressHeight= a.getDimensionPixelSize(
				CodeTables.BOTTOM_TOOL_BAR_PROGRESS_HEIGHT,
				DEFAULT_SMALL_SIZE);;

		// Every attribute has been read by now; the TypedArray must not be used after recycle.
		a.recycle();

		// Progress
		RelativeLayout.LayoutParams progressLayoutParam = null;
		// Target -1 selects the single-argument rule, pinning the progress bar to the parent's
		// right edge with no anchor view.
		progressLayoutParam = createLayoutParams(progressWidth, progressHeight, progressMargin, RelativeLayout.ALIGN_PARENT_RIGHT, -1);

    	progressBar = new ProgressBar(context);
    	// ID 7 is the anchor item 5 is placed against and the key getViewById returns the bar for.
    	progressBar.setId(PROGRESS_ID);
    	progressBar.setIndeterminateDrawable(imageId7);
    	progressBar.setFocusable(false);
    	// INVISIBLE rather than GONE keeps its space, so the buttons hold their positions when
    	// showProgress and hideProgress toggle it.
    	progressBar.setVisibility(View.INVISIBLE);
    	addView(progressBar, progressLayoutParam);

    	// アイテム５
    	RelativeLayout.LayoutParams layoutParam = null;
    	// Placement: 5 left of the progress bar, 6 left of 5, 4 and 3 left of 6, 2 left of 3, 1
    	// left of 2.
    	layoutParam = createLayoutParams(widthLargeButton5, heightLargeButton5, item5Margin, RelativeLayout.LEFT_OF, PROGRESS_ID);
    	addButton(context, ITEM_5, imageId5, layoutParam);

    	// アイテム６
    	layoutParam = createLayoutParams(widthLargeButton6, heightLargeButton6, item6Margin, RelativeLayout.LEFT_OF, ITEM_5);
    	addButton(context, ITEM_6, imageId6, layoutParam);

    	// アイテム４
    	layoutParam = createLayoutParams(widthLargeButton4, heightLargeButton4, item4Margin, RelativeLayout.LEFT_OF, ITEM_6);
    	addButton(context, ITEM_4, imageId4, layoutParam);

    	// アイテム３
    	layoutParam = createLayoutParams(widthLargeButton3, heightLargeButton3, item3Margin, RelativeLayout.LEFT_OF, ITEM_6);
    	addButton(context, ITEM_3, imageId3, layoutParam);

    	// アイテム２
    	layoutParam = createLayoutParams(widthLargeButton2, heightLargeButton2, item2Margin, RelativeLayout.LEFT_OF, ITEM_3);
    	addButton(context, ITEM_2, imageId2, layoutParam);

    	// アイテム１
    	layoutParam = createLayoutParams(widthLargeButton, heightLargeButton, item1Margin, RelativeLayout.LEFT_OF, ITEM_2);
    	addButton(context, ITEM_1, imageId1, layoutParam);
	}

	/**
	 * IDに対応するViewの取得
	 */
	private View getViewById(int id) {
		View view = null;

		switch (id) {
		case ITEM_1:
			view = button1;
			break;

		case ITEM_2:
			view = button2;
			break;

		case ITEM_3:
			view = button3;
			break;

		case ITEM_4:
			view = button4;
			break;

		case ITEM_5:
			view = button5;
			break;

		case ITEM_6:
			view = button6;
			break;

		case PROGRESS_ID:
			view = progressBar;
			break;

		default:
			break;
		}

		return view;
	}


	/**
	 * レイアウトパラメータの作成
	 */
	private RelativeLayout.LayoutParams createLayoutParams(int width, int height, int margin, int place, int target) {
		// Only the right margin is set, giving the gap between an item and the view to its right.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
    	params.setMargins(0, 0, margin, 0);

    	// The copy constructor carries width, height and margins into the RelativeLayout params
    	// before the placement rule is added.
    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(params);
    	if (-1 != target) {
    		// place is a relative verb such as LEFT_OF that needs the target view's ID.
    		p.addRule(place, target);
    	} else {
    		p.addRule(place);
    	}
    	return p;
	}

	/**
	 * ボタンの追加
	 */
	private void addButton(Context context, int id, Drawable drawable, RelativeLayout.LayoutParams layoutParam) {
		// Each button routes its clicks to this toolbar's onClick, which dispatches by the ID set
		// here.
		Button button = new Button(context);
    	button.setId(id);
    	// As a background, the image is stretched to the button's bounds.
    	button.setBackgroundDrawable(drawable);
    	button.setFocusable(false);
    	button.setOnClickListener(this);

		switch (id) {
		case ITEM_1:
	    	button1 = button;
	    	addView(button1, layoutParam);
			break;

		case ITEM_2:
			button2 = button;
			// Only item 2 starts disabled; setItemEnabled(ITEM_2, true) enables it.
			button2.setEnabled(ENABLE_FLAG_2);
	    	addView(button2, layoutParam);
			break;

		case ITEM_3:
			button3 = button;
			addView(button3, layoutParam);
			break;

		case ITEM_4:
			button4 = button;
			addView(button4, layoutParam);
			break;

		case ITEM_5:
			button5 = button;
			addView(button5, layoutParam);
			break;

		case ITEM_6:
			button6 = button;
			addView(button6, layoutParam);
			break;

		// A button created with an ID outside 1 to 6 is neither stored nor added to the layout.
		default:
			break;
		}
	}

    /**
     * 進捗中インジケーターを表示します。
     */
    public void showProgress() {
        // progressBar is created in the constructor, so it is present here.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 項目の非表示／表示を設定します。
     *
     * @param index 対象となる{@link View}のID(ITEM_１～ITEM_６、PROGRESS_ID)
     * @param visibility 非表示／表示を表す値({@code View.GONE}、{@code View.INVISIBLE}、{@code View.VISIBLE})
     */
    public void setItemVisibility(int index, int visibility) {
		// The visibility value is passed through unchanged; an unknown index is ignored.
		View view = getViewById(index);

    	if (null != view) {
    		view.setVisibility(visibility);
    	}
    }

	 /**
	  * 項目の有効／無効を設定します。
	  * @param index 対象となるアイテムのID.
	  * @param enable 有効／無効
	  */
    public void setItemEnabled(int index, boolean enable) {
		// Also accepts PROGRESS_ID, since getViewById maps it to the progress bar.
		View view = getViewById(index);

    	if (null != view) {
    		view.setEnabled(enable);
    	}
    }

	/**
	 * 進捗中インジケーターを非表示にします。
	 */
	 public void hideProgress() {
		 // INVISIBLE, not GONE, so the buttons do not shift when the indicator hides.
		 progressBar.setVisibility(View.INVISIBLE);
	 }

    /**
     * クリックされた時に呼び出されるメソッドです。
     *
     * @param v クリックされた{@link View}
     */
    @Override
    public void onClick(View v) {
        // setOnBottomToolBarClickListener must have been called first, because the listener is
        // invoked directly. Disabled buttons deliver no clicks.
        switch (v.getId()) {
        case ITEM_1:
        	listener.onItem1Click(v);
        	break;
        case ITEM_2:
        	listener.onItem2Click(v);
        	break;
        case ITEM_3:
         	listener.onItem3Click(v);
        	break;
        case ITEM_4:
         	listener.onItem4Click(v);
        	break;
        case ITEM_5:
         	listener.onItem5Click(v);
        	break;
        case ITEM_6:
         	listener.onItem6Click(v);
        	break;
        default:
        	break;
        }
    }

    /**
     * ボトムツールバーの子アイテムが選択された時に呼び出されるイベントリスナを設定します。
     * 
     * @param listener ボトムツールバーのクリックリスナ
     */
    public void setOnBottomToolBarClickListener( BottomToolBarClickListener listener ){
        // Only one listener is held; a later call replaces the earlier one.
        this.listener = listener;
    }
}
