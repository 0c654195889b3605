/*
 * Presents mApp.mDataList to the list view with an extra spacer row at each end, so list position
 * p shows data item p-1 and positions 0 and size+1 are spacers. getView builds or recycles a
 * transparent FrameLayout for each spacer, with a height taken from the list's bounce settings,
 * and a BookItemView for each data row, copying the DownloadItem's fields into it. removeItem
 * primes a RemoveDataAnimator from the current on-screen layout before deleting the item and
 * notifying, so the next round of getView calls can start the per-row slides. The adapter holds no
 * data of its own; the list, flags and durations all live on the app object.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

class BookListAdapter extends BaseAdapter {

    final DownloadManagerBookApp mApp;
    /**
     * Passed to each BookItemView this adapter constructs; a change only reaches views created
     * afterwards, because recycled views are reused without it.
     */
    public int mItemFlag;
    /**
     * Created on the first removeItem call and reused for later removals; prepareAnimation resets
     * its counters each time.
     */
    private RemoveDataAnimator mRemoveAnimator;

    public BookListAdapter(DownloadManagerBookApp app, Context context) {
        super();

        mItemFlag = 0;
        mApp = app;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list view ask isEnabled for each position, which is what keeps
        // the two spacer rows unselectable.
        return false;
    }
    @Override
    public int getCount() {
        // A null list gives no rows at all; otherwise two spacer rows are added, so an empty list
        // still gives 2 rows and three items give 5.
        return (mApp.mDataList == null ? 0 : mApp.mDataList.size() + 2);
    }
    @Override
    public Object getItem(int position) {
        Object obj = null;
        // Spacer positions and out-of-range positions yield null; e.g. with three items, position
        // 2 returns the item at index 1.
        if (mApp.mDataList != null &&
                position < mApp.mDataList.size() + 2 && position >= 0 &&
                position != 0 && position != mApp.mDataList.size() + 1) {
            obj = mApp.mDataList.get(position - 1);
        }
        return obj;
    }
    @Override
    public long getItemId(int position) {
        return (mApp.mDataList == null ? -1 : position);
    }
    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the two spacers and type 0 the data rows; with getViewTypeCount of 2,
        // spacers and BookItemViews recycle in separate pools, which the casts in getView rely on.
        return (position == 0 || position == mApp.mDataList.size() + 1 ? 1 : 0);
    }
    public void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * position is a data index, not a list position: it is bounded by the item count and shifted
     * by one for the animator. prepareAnimation has to run before the remove, because it measures
     * the rows still on screen and a count that still includes this item. Empty message 0 then
     * goes to the app's hl handler.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < getCount() - 2) {
            if (mRemoveAnimator == null) {
                mRemoveAnimator = new RemoveDataAnimator(this);
            }
            mRemoveAnimator.prepareAnimation(position + 1);
            mApp.mDataList.remove(position);
            notifyDataSetChanged();
            mApp.hl.sendEmptyMessage(0);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        LogUtil.trace("DownloadManagerBookApp", "EfficientAdapter -----> getView(position:",
                Integer.valueOf(position), ",view:", convertView, ")");

        if (position == 0 || position == getCount() - 1) {
            int headerHeight;
            // Spacers collapse to zero height outside touch mode or while bouncing is disabled;
            // otherwise the list height is recorded on the app, and the spacer takes
            // maxBounceDistance only when that height is positive, i.e. once the list has been
            // laid out.
            if (! mApp.mListDisplayView.isInTouchMode() || mApp.mListDisplayView.bounceDisabled) {
                headerHeight = 0;
            }
            else {
                mApp.mListLayoutHeight = mApp.mListDisplayView.getHeight();
                mApp.mListDisplayView.maxBounceDistance = 0;
                LogUtil.trace("DownloadManagerBookApp", "*****getView(mListLayoutHeight):",
                        Integer.valueOf(mApp.mListLayoutHeight));
                if (mApp.mListLayoutHeight > 0) {
                    headerHeight = mApp.mListDisplayView.maxBounceDistance;
                    LogUtil.trace("DownloadManagerBookApp", "max bounce distance:", Integer.valueOf(headerHeight));
                }
                else {
                    headerHeight = 0;
                }
            }

            // A new spacer is a transparent full-width FrameLayout; a recycled one only gets fresh
            // layout params, so its height follows the current bounce setting.
            if (convertView == null) {
                view = new FrameLayout(mApp);
                view.setLayoutParams(new AbsListView.LayoutParams(-1, headerHeight));
                view.setBackgroundColor(0);
            }
            else {
                FrameLayout fl = (FrameLayout) convertView;
                fl.setLayoutParams(new AbsListView.LayoutParams(-1, headerHeight));
                view = fl;
            }
        }
        else {
            // Data rows reuse the recycled BookItemView and rebind every field, since the view may
            // have shown another item.
            if (convertView == null) {
                view = new BookItemView(mApp, new DownloadControllerListener(mApp), mItemFlag);
            }
            else {
                view = convertView;
            }

            BookItemView itemView = (BookItemView)view;
            // List position p maps to data index p-1; the fields below are copied straight from
            // that DownloadItem.
            itemView.index = ((DownloadItem)mApp.mDataList.get(position - 1)).contentId;
            itemView.title = ((DownloadItem)mApp.mDataList.get(position - 1)).title;
            itemView.summaryView.setText(ViewIds.titleText, ((DownloadItem)mApp.mDataList.get(position - 1)).title);
            itemView.summaryAltView.setText(ViewIds.titleText, ((DownloadItem)mApp.mDataList.get(position - 1)).title);
            itemView.progress = ((DownloadItem)mApp.mDataList.get(position - 1)).progress;
            // e.g. progress 40 gives "40%" followed by mApp.progressValue.
            itemView.statusText = ((DownloadItem)mApp.mDataList.get(position - 1)).progress + "%" + mApp.progressValue;
            itemView.type = ((DownloadItem)mApp.mDataList.get(position - 1)).status;
            itemView.enabled = ((DownloadItem)mApp.mDataList.get(position - 1)).enabled;
            itemView.status = ((DownloadItem)mApp.mDataList.get(position - 1)).downloadState;
            itemView.lastStatus = ((DownloadItem)mApp.mDataList.get(position - 1)).lastStatus;
            // Rows whose download state is 4 get their message from the scheduled-delivery lookup;
            // every other state uses the plain lookup, both keyed by content id and type.
            if (itemView.status == 4) {
                itemView.deliveryText = mApp.getMessageByIdAndStatusForScheduledDelivery(itemView.index, itemView.type);
            }
            else {
                itemView.deliveryText = mApp.getMessageByIdAndStatus(itemView.index, itemView.type);
            }
            itemView.set3GIcon(null);
            itemView.configItemView(((DownloadItem)mApp.mDataList.get(position - 1)).status);

            // A recycled view may have been left invisible, so it is made visible again before
            // being shown.
            if (view.getVisibility() == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE); // View.VISIBLE=0x00000000, View.INVISIBLE=0x00000004.
            }

            // While a removal is animating, each data row rebound after notifyDataSetChanged is
            // handed to the animator, which decides by position whether and how far it moves.
            if (mApp.mIsDeleteAnimating && mRemoveAnimator != null) {
                mRemoveAnimator.startItemAnimation(position, view);
            }

            // During a restart-all run every rebound row slides in; ScrollAnimationListener ends
            // the run.
            if (mApp.mStartAllAnimationFlag && mApp.mIsRunStartAllAnimation) {
                startScrollAnimation2(position, view);
            }

            // Touch listeners are set on every bind, so recycled rows carry the app's current
            // listener.
            view.findViewById(ViewIds.itemBodyArea).setOnTouchListener(mApp.mOnTouchListener);
            view.findViewById(ViewIds.itemControlArea).setOnTouchListener(mApp.mOnTouchListener);
            view.findViewById(ViewIds.itemIconArea).setOnTouchListener(mApp.mOnTouchListener);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return (position == 0 || position == mApp.mDataList.size() + 1 ? false : true); // header, footerは選択不可
    }

    /**
     * Slides the row from mDistance pixels off its place back into place over mRestartAllDuration;
     * the listener gets the position so the run can end once the row the app wants to scroll to
     * finishes.
     */
    private void startScrollAnimation2(int position, View v) {

        LogUtil.trace("DownloadManagerBookApp", "EfficientAdapter -----> startScrollAnimation(p, v):",
                Integer.valueOf(position), v);

        Animation anim = new TranslateAnimation(0.0f, 0.0f, mApp.mDistance, 0.0f);
        anim.setFillAfter(false);
        anim.setDuration(mApp.mRestartAllDuration);
        anim.setAnimationListener(new ScrollAnimationListener(this, position));
        v.startAnimation(anim);
    }

}
