/*
 * A list view with public flags that other code sets to track full-screen, style, menu, long-press
 * and repositioning state. The attribute-set constructor reads the row height from styled
 * attributes. Every layout done outside touch mode reports touch mode as on, and gaining window
 * focus skips the inherited handler.
 */
package jp.co.welrirel.exapps.notifyapp.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.EBookListView;
import jp.co.welrirel.util.log.LogUtil;

public class NotifyList extends EBookListView
{

	private static final String TAG = "NotifyList";

	/** true: 一覧が画面全体を占めている */
	public boolean fullScreen;

	/** 項目の表示スタイル */
	public int itemStyle;

	/** true: メニュー表示中 */
	public boolean isMenuShowing;

	/** true: 長押し中 */
	public boolean isLongPressed;

	/** true: 表示位置を設定し直した */
	public boolean positionChanged;

	public NotifyList(Context context)
	{
		super(context);
	}

	public NotifyList(Context attributes, android.util.AttributeSet attr)
	{
		super(attributes, attr);

		TypedArray arr = attributes.obtainStyledAttributes(attr, CodeTables.notifyList);

		// Height in pixels from the item-height attribute, or 0 when the attribute is absent.
		itemHeight = arr.getDimensionPixelOffset(CodeTables.notifyListItemHeight, 0);

	}

	public NotifyList(Context context, android.util.AttributeSet attributes, int intParam)
	{
		super(context, attributes, intParam);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		LogUtil.trace(TAG, "onLayout");
		super.onLayout(changed, l, t, r, b);
		// Outside touch mode, each layout pass reports a switch into touch mode to the inherited
		// handler.
		if (isInTouchMode())
		{
			/*
			 * タッチモード時は何もしない
			 */
		} else
		{
			this.onTouchModeChanged(true);
		}

	}

	/**
	 * 設定し直した表示位置を反映する
	 */
	public void applyPosition()
	{
		// The flag is cleared here, so repeated calls refresh the scrollbars only once per change.
		if (positionChanged)
		{
			positionChanged = false;
			refreshScrollBars();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		LogUtil.trace(TAG, "onWindowFocusChanged");
		// Losing focus still reaches the inherited handler; gaining it does nothing.
		if (hasWindowFocus)
		{
			/*
			 * フォーカス取得時はsuper.onWindowFocusChangedを呼ばない
			 */
		} else
		{
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}

}
