/*
 * Adapts activity.mDataList to the list view and adds a blank spacer row before and after the
 * data. Positions therefore run from 0 to size+1, and data item i sits at position i+1. Data rows
 * are BookItemViews refilled from a DownloadItem on each getView. Spacers are transparent
 * FrameLayouts that are disabled and report view type 1. The adapter keeps no copy of the data and
 * reads the activity's list on every call.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * VupListAdapter クラスです。
 */
class VupListAdapter extends BaseAdapter {
    final DownloadManagerVupApp activity;

    /**
     * Passed only to newly created BookItemViews; views reused through convertView keep the mode
     * they were created with.
     */
    public int displayMode = 0;

    public VupListAdapter(DownloadManagerVupApp activity, Context context) {
        this.activity = activity;
    }

    /*
    * リスト情報を更新します。
    */
    public void refresh() {
        notifyDataSetChanged();
    }

   /**
   * 無効な項目が存在するか否かを返します。
   * @return 常にfalseを返します。
   */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /*
    * アダプタに保持するデータ数を返します。
    */
    @Override
    public int getCount() {
        // For example, 3 items give a count of 5: spacer, three data rows, spacer. A null list
        // gives 0, not two spacers.
        return activity.mDataList == null ? 0 : activity.mDataList.size() + 2;
    }

    /*
    * 指定位置のデータを返します。
    */
    @Override
    public Object getItem(int position) {
        // Spacers and out-of-range positions give null. With 3 items, position 1 maps to index 0
        // and position 4 gives null.
        return activity.mDataList == null
                || activity.mDataList.size() + 2 <= position || position < 0
                || position == 0 || position == activity.mDataList.size() + 1
                ? null : activity.mDataList.get(position - 1);
    }

   /**
   * 指定位置の項目に対するIDを返します。
   * @return 指定位置
   */
    @Override
    public long getItemId(int position) {
        // The position itself is the ID, so an ID follows the row's place, not the item.
        return activity.mDataList == null ? -1 : position;
    }

    /*
     * 指定位置の項目に対する表示種別を返します。 @see
     * android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the two spacers, so the list recycles FrameLayouts only into spacer slots
        // and BookItemViews only into data slots. This keeps the casts in getView valid, and
        // getViewTypeCount must stay 2 to match.
        return position == 0 || position == activity.mDataList.size() + 1 ? 1 : 0;
    }

    /*
    * 指定位置の項目に対するビューを返します。
    */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int listHeight = 0;
        View view = null;
        LogUtil.trace("DownloadManagerVupApp", "EfficientAdapter -----> getView(position:", position,
                ",view:", convertView, ")");
        // getCount() - 1 equals mDataList.size() + 1, the trailing spacer.
        if (position != 0 && position != getCount() - 1) {
            if (convertView == null) {
                view = (BookItemView) new BookItemView(this.activity, null, this.displayMode);
            } else {
                // Every display field of a recycled view is overwritten below, and index is set to
                // the item's contentId for the click listeners.
                view = (BookItemView) convertView;
            }
            ((BookItemView) view).index = ((DownloadItem) activity.mDataList.get(position - 1)).contentId;
            ((BookItemView) view).title = ((DownloadItem) activity.mDataList.get(position - 1)).title;

            // build display
            ((BookItemView) view).summaryView.setText(ViewIds.book_title,
                    ((DownloadItem) activity.mDataList.get(position - 1)).title);
            ((BookItemView) view).summaryAltView.setText(ViewIds.book_title,
                    ((DownloadItem) activity.mDataList.get(position - 1)).title);
            ((BookItemView) view).progress = ((DownloadItem) activity.mDataList.get(position - 1)).progress;
            ((BookItemView) view).statusText = ((DownloadItem) activity.mDataList.get(position - 1)).progress + "%"
                    + activity.progressValue;

            ((BookItemView) view).type = ((DownloadItem) activity.mDataList.get(position - 1)).status;
            ((BookItemView) view).enabled = ((DownloadItem) activity.mDataList.get(position - 1)).enabled;
            ((BookItemView) view).status = ((DownloadItem) activity.mDataList.get(position - 1)).downloadState;
            ((BookItemView) view).lastStatus = ((DownloadItem) activity.mDataList.get(position - 1)).lastStatus;
            ((BookItemView) view).deliveryText = activity.getMessageByIdAndStatus(
                    ((BookItemView) view).index, ((BookItemView) view).type);
            ((BookItemView) view).set3GIcon(null);
            ((BookItemView) view).configVersionUpView(((DownloadItem) activity.mDataList.get(position - 1)).status);

            // A view left INVISIBLE is shown again; other visibility states are left as they are.
            if (view.getVisibility() == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            // listHeight starts at 0 and can only take maxBounceDistance right after that is set
            // to 0, so spacers get height 0 on both paths. The list's own height is still recorded
            // in mListLayoutHeight.
            if (activity.mListDisplayView.isInTouchMode()
                    && !activity.mListDisplayView.bounceLocked) {
                activity.mListLayoutHeight = activity.mListDisplayView.getHeight();

                // 最大バウンス量を0に設定
                activity.mListDisplayView.maxBounceDistance = 0;
                if (activity.mListLayoutHeight > 0) {
                    listHeight = activity.mListDisplayView.maxBounceDistance;
                    LogUtil.trace("DownloadManagerVupApp", "max bounce distance:", listHeight);
                }
            }

            FrameLayout blankLayout;

            // New spacers get a transparent background. A recycled spacer only has its layout
            // params reset and keeps the background it was created with.
            if (convertView == null) {
                blankLayout = new FrameLayout(activity);

                blankLayout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, listHeight));
                blankLayout.setBackgroundColor(Color.TRANSPARENT);

            } else {
                blankLayout = (FrameLayout)convertView;
                blankLayout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, listHeight));
            }
            view = blankLayout;

        }
        return view;
    }

    /*
    * 表示種別数を返します。
    */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /*
    * 位置の項目が有効か否かを返します。
    */
    @Override
    public boolean isEnabled(int position) {
        // Spacer rows are disabled so they cannot be clicked or selected. areAllItemsEnabled
        // returns false so the list checks this method for each position.
        return position == 0 || position == activity.mDataList.size() + 1 ? false : true;
    }

}
