/*
 * Computes and plays the slide that covers a row removal in the book list. prepareAnimation runs
 * before the item leaves the data list: it inspects the BookItemView children now on screen, works
 * out how far the remaining rows must move and whether rows on both sides of the gap move, and
 * raises mIsDeleteAnimating, clearing it again when no animation fits. BookListAdapter.getView
 * then calls startItemAnimation for each rebound row while that flag is set. The two listener
 * classes count running animations in mRunningCount, and the one whose end brings it to zero calls
 * finishDeleteAnimation to clear the flag.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import jp.co.welrirel.util.log.LogUtil;

class RemoveDataAnimator {

    final BookListAdapter mAdapter;
    /**
     * List position (data index plus one) of the removed row, in the same terms as the positions
     * getView passes to startItemAnimation; -1 until the first prepare.
     */
    int mRemovePosition;
    /**
     * Signed slide distance: a positive value moves rows above the gap down into it, a negative
     * one moves rows at or below the gap up from one row lower.
     */
    int mMoveHeight;
    /**
     * Animations started but not yet ended, shared by both listener types.
     */
    int mRunningCount;
    /**
     * Distance for rows below the gap when both sides move; -1 when only one side moves.
     */
    int mLastMoveHeight;

    RemoveDataAnimator(BookListAdapter adapter) {
        super();
        mAdapter = adapter;
        mRemovePosition = -1;
        mMoveHeight = 0;
        mRunningCount = 0;
        mLastMoveHeight = -1;
    }

    /**
     * Called by a listener when the running count drops to zero, so getView stops starting removal
     * slides.
     */
    final void finishDeleteAnimation() {
        mAdapter.mApp.mIsDeleteAnimating = false;
    }

    /**
     * Each animation starts at the offset the row had before the removal and ends at its new
     * place, with fill-after off so nothing stays shifted. With a positive mMoveHeight, rows above
     * the gap start mMoveHeight higher, and rows at or below it move only in the split case,
     * starting mLastMoveHeight lower under the tail listener. With zero or negative mMoveHeight
     * only rows at or below the gap move, starting -mMoveHeight lower; e.g. -100 gives a start 100
     * pixels down.
     */
    final void startItemAnimation(int position, View v) {
        LogUtil.trace("DownloadManagerBookApp", "RemoveDataAnimation -----> startAnimation(p, v):",
                Integer.valueOf(position), v);

        Animation anim = new TranslateAnimation(0.0f, 0.0f, mMoveHeight * -1.0f, 0.0f);
        anim.setFillAfter(false);
        anim.setDuration(mAdapter.mApp.mDeleteDuration);
        anim.setAnimationListener(new RemoveAnimationListener(this));

        if (mMoveHeight > 0) {
            if (position < mRemovePosition) {
                v.startAnimation(anim);
            }

            if (position >= mRemovePosition && mLastMoveHeight > 0) {
                Animation animLast = new TranslateAnimation(0.0f, 0.0f, mLastMoveHeight * 1.0f, 0.0f);
                animLast.setFillAfter(false);
                animLast.setDuration(mAdapter.mApp.mDeleteDuration);
                animLast.setAnimationListener(new RemoveTailAnimationListener(this));
                v.startAnimation(animLast);
            }
        }
        else if (position >= mRemovePosition) {
            v.startAnimation(anim);
        }
    }

    /**
     * position is a list position. The flag is raised first and cleared again in each branch that
     * finds nothing to animate: fewer than two data rows on screen, fewer than two items in total,
     * no data row found, or an on-screen row whose content id maps to no index.
     */
    public void prepareAnimation(int position) {
        LogUtil.trace("DownloadManagerBookApp", "RemoveDataAnimation -----> beforeAnimation(p):",
                Integer.valueOf(position));
        mRemovePosition = position;
        mRunningCount = 0;
        mLastMoveHeight = -1;
        mAdapter.mApp.mIsDeleteAnimating = true;
        int dataChildCount = 0;
        int visibleItemCount = mAdapter.mApp.mListDisplayView.getChildCount();
        int firstDataIndex, firstItemTop;
        int i = 0;
        while (i < visibleItemCount) {
            View childView = mAdapter.mApp.mListDisplayView.getChildAt(i);
            if (childView instanceof BookItemView) {
                dataChildCount++;
            }
            i++;
        }

        if (dataChildCount <= 1) {
            mAdapter.mApp.mIsDeleteAnimating = false;
        }
        else {
            // getCount still includes the item being removed, since the adapter removes it only
            // after this method returns; so dataItemCount - 1 is the index of the last item before
            // removal.
            int dataItemCount = mAdapter.getCount() - 2;
            if (dataItemCount <= 1) {
                mAdapter.mApp.mIsDeleteAnimating = false;
            }
            else {
                View firstDataView = null;
                i = 0;
                for (i = 0; i < visibleItemCount; i++) {
                    View childView = mAdapter.mApp.mListDisplayView.getChildAt(i);
                    if (childView != null && childView instanceof BookItemView) {
                        firstDataView = childView;
                        break;
                    }
                }

                i = visibleItemCount - 1;
                View lastDataView = null;
                while (i >= 0) {
                    View lastView = mAdapter.mApp.mListDisplayView.getChildAt(i);
                    if (lastView != null && lastView instanceof BookItemView) {
                        lastDataView = lastView;
                        break;
                    }
                    i--;
                }

                if (firstDataView == null || lastDataView == null) {
                    mAdapter.mApp.mIsDeleteAnimating = false;
                }
                else {
                    int firstDataHeight = firstDataView.getHeight();
                    firstDataIndex = mAdapter.mApp.getIndexById(((BookItemView)firstDataView).index);
                    int lastDataIndex = mAdapter.mApp.getIndexById(((BookItemView)lastDataView).index);
                    // getIndexById maps a row's content id to its data index; -1 is treated as not
                    // found.
                    if (firstDataIndex == -1 || lastDataIndex == -1) {
                        mAdapter.mApp.mIsDeleteAnimating = false;
                    }
                    else {
                        firstItemTop = firstDataView.getTop();
                        int firstItemBottom = firstDataView.getBottom();
                        int lastItemBottom = lastDataView.getBottom();
                        int listbottom = mAdapter.mApp.mListDisplayView.getBottom();
                        int firstDataIndexNew, firstItemTopNew;
                        // If the first data child lies wholly above the top, whole rows are
                        // skipped to reach the first one still on screen, each step using the
                        // first row's height; e.g. top -250 with height 100 gives n = 2, index +2
                        // and top -50.
                        if (firstItemBottom <= 0) {
                            int n = (0 - firstItemTop) / firstDataHeight;
                            firstDataIndexNew = firstDataIndex + n;
                            firstItemTopNew = firstItemTop + firstDataHeight * n;
                        }
                        else {
                            firstDataIndexNew = firstDataIndex;
                            firstItemTopNew = firstItemTop;
                        }

                        int lastDataIndexNew, lastItemBottomNew;
                        // Likewise, whole rows hanging past the list bottom are stepped back; e.g.
                        // bottom 1150 against 1000 with height 100 gives n2 = 1 and bottom 1050,
                        // while 1030 gives n2 = 0.
                        if (lastItemBottom >= listbottom) {
                            int n2 = (lastItemBottom - listbottom) / firstDataHeight;
                            lastDataIndexNew = lastDataIndex - n2;
                            lastItemBottomNew = lastItemBottom - firstDataHeight * n2;
                        }
                        else {
                            lastDataIndexNew = lastDataIndex;
                            lastItemBottomNew = lastItemBottom;
                        }

                        // firstTop is how far the first row sits below the top padding and
                        // lastBottom how much room is left below the last row; a negative value
                        // means that row is cut off.
                        int firstTop = firstItemTopNew - mAdapter.mApp.mListDisplayView.getPaddingTop();
                        int lastBottom = mAdapter.mApp.mListDisplayView.getHeight() - lastItemBottomNew - mAdapter.mApp.mListDisplayView.getPaddingBottom();
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(            position):",
                                Integer.valueOf(mRemovePosition));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(    visibleItemCount):",
                                Integer.valueOf(visibleItemCount));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(      dataChildCount):",
                                Integer.valueOf(dataChildCount));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(       dataItemCount):",
                                Integer.valueOf(dataItemCount));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(       firstDataView):",
                                firstDataView);
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(        lastDataView):",
                                lastDataView);
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(firstDataView.height):",
                                Integer.valueOf(firstDataHeight));
                        LogUtil.trace("DownloadManagerBookApp",
                                "--------------------------------------------------");
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(     firstDataIndex*):",
                                Integer.valueOf(firstDataIndex));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(      lastDataIndex*):",
                                Integer.valueOf(lastDataIndex));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(       firstItemTop*):",
                                Integer.valueOf(firstItemTop));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(     lastItemBottom*):",
                                Integer.valueOf(lastItemBottom));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(     firstItemBottom):",
                                Integer.valueOf(firstItemBottom));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(ListView.getBottom()):",
                                Integer.valueOf(listbottom));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(ListView.getHeight()):",
                                Integer.valueOf(mAdapter.mApp.mListDisplayView.getHeight()));
                        LogUtil.trace("DownloadManagerBookApp",
                                "--------------------------------------------------");
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(  firstDataIndexNew*):",
                                Integer.valueOf(firstDataIndexNew));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(   lastDataIndexNew*):",
                                Integer.valueOf(lastDataIndexNew));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(    firstItemTopNew*):",
                                Integer.valueOf(firstItemTopNew));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(  lastItemBottomNew*):",
                                Integer.valueOf(lastItemBottomNew));
                        LogUtil.trace("DownloadManagerBookApp",
                                "--------------------------------------------------");
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(            firstTop):",
                                Integer.valueOf(firstTop));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(          lastBottom):",
                                Integer.valueOf(lastBottom));
                        LogUtil.trace("DownloadManagerBookApp",
                                "--------------------------------------------------");
                        // Type 1: the list is at its end with the last row fully shown and earlier
                        // rows off the top, so rows above the gap slide down one row height.
                        if (lastDataIndexNew == dataItemCount - 1 && lastBottom >= 0 && firstDataIndexNew > 0) {
                            LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(     TYPE):", "1");
                            mMoveHeight = firstDataHeight;
                        }
                        else if (lastDataIndexNew < dataItemCount - 1 && firstDataIndexNew >= 0) {
                            LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(     TYPE):", "2");
                            mMoveHeight = firstDataHeight * -1;
                        }
                        else if (lastDataIndexNew == dataItemCount - 1 && firstDataIndexNew == 0 && firstTop >= 0) {
                            LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(     TYPE):", "3"); // すべて表示されている場合
                            mMoveHeight = firstDataHeight * -1;
                            if (mRemovePosition == dataItemCount) {
                                mAdapter.mApp.mIsDeleteAnimating = false;
                            }
                        }
                        else {
                            // Types 4 and 5: the list is at its end but rows are cut off, so the
                            // one-row gap is split between rows above (mMoveHeight) and below
                            // (mLastMoveHeight), whose sum is one row height. e.g. height 100,
                            // firstTop -30, lastBottom -20: 50 is not over 100, so type 5 gives 30
                            // down and 70 up; with firstTop -80 and lastBottom -60, 140 is over
                            // 100, so type 4 gives 40 and 60.
                            if ((firstTop + lastBottom) * -1 > firstDataHeight) {
                                LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(     TYPE):", "4");
                                mMoveHeight = lastBottom + firstDataHeight;
                            }
                            else {
                                LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(     TYPE):", "5");
                                mMoveHeight = firstTop * -1;
                            }
                            mLastMoveHeight = firstDataHeight - mMoveHeight;
                        }
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(    moveH):",
                                Integer.valueOf(mMoveHeight));
                        LogUtil.trace("DownloadManagerBookApp", "beforeAnimation(moveHLast):",
                                Integer.valueOf(mLastMoveHeight));
                    }
                }
            }
        }

    }
}
