/*
 * A list row view that inflates a notification layout into itself and fills in its parts: subject
 * text, send date and time, and a sender icon in either a normal or an edit-mode thumbnail view.
 * Every constructor calls init, which builds the content; the setters then look up child views
 * inside that content. setSendDate passes the incoming timestamp through formatDate to get a
 * minute-precision local string, then splits it into date and time halves. Touch handling only
 * records where the latest press began and keeps the last event.
 */
package jp.co.welrirel.exapps.notifyapp.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import jp.co.welrirel.appparts.summarydisplayview.SummaryView;
import jp.co.welrirel.appparts.thumbnaildisplayview.ThumbnailDisplayItem;
import jp.co.welrirel.appparts.thumbnaildisplayview.ThumbnailDisplayView;
import jp.co.welrirel.appparts.thumbnailmerge.ThumbnailItem;
import jp.co.welrirel.appparts.thumbnailmerge.ThumbnailSettings;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

public class NotifyItem extends LinearLayout
{

	// date時間文字列書式
	private static final String minuteFormat = "yyyy/MM/dd HH:mm";
	/**
	 * The seconds and ISO patterns are parsed in GMT, while minuteFormat output uses the device's
	 * default zone, so a value is shifted into local time as it is shortened.
	 */
	private static final String secondFormat = "yyyy/MM/dd HH:mm:ss";

	// UTC zone
	private static final String gmtZone = "GMT";

	// ISO系書式
	private static final String isoFormat = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Root of the inflated row layout; every setter searches for its child views from here.
	 */
	private View contentView;

	public String label = "";

	/**
	 * Coordinates of the most recent ACTION_DOWN relative to this view, truncated to whole pixels.
	 */
	public int[] touchStart = new int[2];
	public MotionEvent lastTouchEvent = null;
	/**
	 * Row height in pixels; zero or less makes init fall back to FILL_PARENT.
	 */
	public int itemHeight = 0;

	public NotifyItem(Context context)
	{
		super(context);

		init();
	}

	public NotifyItem(Context context, int itemHeight)
	{
		super(context);

		// Set before init, because init reads it to size the layout params.
		this.itemHeight = itemHeight;

		init();
	}

	public NotifyItem(Context context, AttributeSet attributes)
	{
		super(context, attributes);

		init();
	}

	public void setSendDate(String dateText)
	{
		String[] dateArray = { "", "" };

		SummaryView sendDateTextView = (SummaryView) contentView.findViewById(ViewIds.sendDate);

		SummaryView sendTimeTextView = (SummaryView) contentView.findViewById(ViewIds.sendTime);

		dateText = formatDate(dateText);

		// The formatted text is split at spaces; the first part goes to the date view and the
		// second to the time view.
		dateArray = dateText.split(" ");
		sendDateTextView.setText(ViewIds.sendDateText, dateArray[0]);
		sendTimeTextView.setText(ViewIds.sendTimeText, dateArray[1]);
	}

	public void setTitle(String title)
	{

		SummaryView subjectTextView = (SummaryView) contentView.findViewById(ViewIds.subject);

		subjectTextView.setText(ViewIds.subjectText, title);
	}

	public void setIcon(Bitmap icon, boolean isEditMode)
	{

		ThumbnailDisplayView senderIcon;

		// Edit mode uses a separate thumbnail view from the layout, and the other view is left
		// untouched.
		if (isEditMode)
		{
			senderIcon = (ThumbnailDisplayView) contentView.findViewById(ViewIds.senderIconEdit);
		} else
		{
			senderIcon = (ThumbnailDisplayView) contentView.findViewById(ViewIds.senderIcon);
		}

		ThumbnailDisplayItem[] previewDatas = new ThumbnailDisplayItem[1];

		ThumbnailSettings iconSettings = new ThumbnailSettings(icon, -1, -1);

		ThumbnailItem iconEffect = new ThumbnailItem();

		ThumbnailDisplayItem iconData = new ThumbnailDisplayItem();

		// The icon is placed at the origin of the thumbnail with no offset.
		iconSettings.offsetX = 0;
		iconSettings.offsetY = 0;

		iconData.mergeParams = iconSettings;
		iconData.imageInfo = iconEffect;

		// setMergeLayout receives a one-entry array, so this icon is the only image merged.
		previewDatas[0] = iconData;
		senderIcon.setMergeLayout(previewDatas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		LogUtil.trace("NotifyItem", "onTouchEvent");
		// Only the press start is stored; move and up events just replace lastTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchStart[0] = (int) ev.getX();
			touchStart[1] = (int) ev.getY();
		}

		lastTouchEvent = ev;

		// LinearLayout's handling decides the return value and any click behaviour.
		return super.onTouchEvent(ev);
	}

	private void init()
	{
		// AbsListView params let the row sit in a list; width always fills the parent.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				(itemHeight > 0) ? itemHeight : AbsListView.LayoutParams.FILL_PARENT));

		LayoutInflater inflater;

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root nothing is attached during inflation, so the addView below is what
		// places the content in this row.
		contentView = inflater.inflate(LayoutIds.notifyItem, null);

		addView(contentView);

		setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.notifyItemBackground));
	}

	private String formatDate(String dateString)
	{
		DateFormat minuteFormatter = new SimpleDateFormat(minuteFormat);

		DateFormat secondFormatter = new SimpleDateFormat(secondFormat);

		DateFormat isoFormatter = new SimpleDateFormat(isoFormat);

		minuteFormatter.setTimeZone(TimeZone.getDefault());
		secondFormatter.setTimeZone(TimeZone.getTimeZone(gmtZone));
		isoFormatter.setTimeZone(TimeZone.getTimeZone(gmtZone));

		// A GMT time of 15:06:07 in the seconds pattern, on a device nine hours ahead, comes out
		// as 00:06 of the next day; text that fails this pattern is retried as ISO with a literal
		// T.
		try
		{
			// 秒付き日時文字列の変換を実行
			dateString = minuteFormatter.format(secondFormatter.parse(dateString));
		} catch (ParseException exception1)
		{
			try
			{
				// ISO系日時文字列変換を実行
				dateString = minuteFormatter.format(isoFormatter.parse(dateString));
			} catch (ParseException exception2)
			{
				// 変換に失敗した場合、そのまま返す
			}
		}

		// If neither pattern parses, the input is returned unchanged.
		return dateString;
	}

}
