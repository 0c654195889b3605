/*
 * Adapts a list of LibraryEntry notifications to a list view that has one extra empty row before
 * and one after the data. Adapter position p therefore shows entry p-1, and getCount is size+2.
 * The end rows are transparent FrameLayout spacers. Data rows are NotifyItem views filled with a
 * read/new icon, a kind icon, the label, the path as send date and the id. removeItem lets
 * RemoveDataAnimator measure the visible rows before the entry is removed. The getView calls that
 * follow then run the per-row animation while the app's delete-animating flag stays on.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.co.welrirel.bsfw.cmc.content.LibraryEntry;
import jp.co.welrirel.exapps.notifyapp.components.NotifyItem;
import jp.co.welrirel.util.IntegerIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * APリストのアイテム追加クラス.
 * 
 * 
 */
public class NotifyListAdapter extends BaseAdapter {

    /** アイテムの分類：一般、お詫び、緊急、特別. */
    private static final int KIND_GENERAL = 1;

    /**
     * Kind codes 1 to 4 come from LibraryEntry.getKind and are mapped to icons in getIconForKind;
     * any other value gets the empty kind icon.
     */
    private static final int KIND_APOLOGIZE = 2;

    private static final int KIND_URGENT = 3;

    private static final int KIND_SPECIAL = 4;

    /** 登録データのリスト. */
    public ArrayList notifications;

    /** NotifyApp. */
    final NotifyApp app;

    /** コンテキスト. */
    private Context context;

    /** 削除アニメーション処理. */
    private RemoveDataAnimator animator;

    /** アニメーション時間. */
    int animDuration = 500;

    /** アイテムのスタイル. */
    public int itemStyle = 0;

    /**
     * コンストラクタ.
     * 
     * @param app NotifyApp
     * @param context コンテキスト
     * @param notifications 登録データのリスト
     */
    public NotifyListAdapter(final NotifyApp app, final Context context,
            final ArrayList notifications) {
        super();
        this.app = app;
        this.context = context;
        this.notifications = notifications;
        // The 500 default is always replaced here by the anim_duration integer resource, which
        // RemoveDataAnimator uses for every slide and bounce.
        animDuration = this.context.getResources().getInteger(IntegerIds.anim_duration);
    }

    /**
     * Picks the icon for an entry's kind code from bitmaps held by the app; for example kind 3
     * gives mIconKindUrgent, and kind 0 or 7 gives mIconKindEmpty.
     */
    private Bitmap getIconForKind(final int kind) {
        Bitmap iconUsed;
        switch (kind) {
            case KIND_GENERAL:
                iconUsed = this.app.mIconKindGeneral;
                break;
            case KIND_APOLOGIZE:
                iconUsed = this.app.mIconKindApologize;
                break;
            case KIND_URGENT:
                iconUsed = this.app.mIconKindUrgent;
                break;
            case KIND_SPECIAL:
                iconUsed = this.app.mIconKindSpecial;
                break;
            default:
                iconUsed = this.app.mIconKindEmpty;
                break;
        }
        return iconUsed;
    }

    /**
     * データの更新を行う.
     */
    public void refresh() {
        // データ変更を通知する
        this.notifyDataSetChanged();
    }

    /**
     * １件データ削除.
     * 
     * @param position 削除するアイテムの位置
     */
    public void removeItem(final int position) {
        // 先頭・最終アイテム以外の場合のみ
        if (position > 0 && position < getCount() - 1) {
            // position is an adapter position, so only data rows 1 to getCount()-2 are removed;
            // with 3 entries getCount is 5, so positions 1 to 3 remove entries 0 to 2. The
            // animator is created on first use and reused for later deletions.
            if (this.animator == null) {
                this.animator = new RemoveDataAnimator(this);
            }
            // Must run before the removal and notifyDataSetChanged, because it measures the rows
            // still on screen and matches them by id against a list that still holds the deleted
            // entry.
            this.animator.prepareAnimation(position);
            // データを削除する
            this.notifications.remove(position - 1);
            // データ変更を通知する
            notifyDataSetChanged();
            // Sends message 0 to the app's handler hl after the data change has been posted.
            this.app.hl.sendEmptyMessage(0);
        }
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which is how the two spacer
        // rows are disabled.
        return false;
    }

    @Override
    public final int getCount() {
        // A null list means no rows at all, not even the two spacers.
        if (this.notifications == null) {
            return 0;
        } else {
            // The two extra rows are the top spacer at position 0 and the bottom spacer at size+1.
            return this.notifications.size() + 2;
        }
    }

    @Override
    public final Object getItem(final int position) {
        // Returns null for the spacers and for positions out of range; with 3 entries, positions 1
        // to 3 give entries 0 to 2, and positions 0, 4 or 5 give null.
        if (this.notifications != null
                && position < this.notifications.size() + 2
                && position >= 0 && position != 0
                && position != this.notifications.size() + 1) {
            return this.notifications.get(position - 1);
        }
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        // Ids are just positions, so they shift when an entry is removed; -1 is returned only when
        // there is no list.
        if (this.notifications == null) {
            return -1;
        } else {
            return position;
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Type 1 is the spacer FrameLayout and type 0 the NotifyItem; these must agree with
        // getView so that recycled views can be cast safely.
        if (position == 0 || position == this.notifications.size() + 1) {
            // ダミーアイテム
            return 1;
        } else {
            // 登録アイテム
            return 0;
        }
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        LogUtil.trace("NotifyApp",
                "EfficientAdapter -----> getView(position:", position,
                ",view:", convertView, ")");
        View rtn;
        // Spacer rows are position 0 and the last position; every other position is a data row
        // whose entry is at position-1.
        if (position == 0 || position == getCount() - 1) {
            int height = 0;
            // The list height is recorded in the app only when a spacer is bound in touch mode
            // with no menu showing.
            if (this.app.mListDisplayView.isInTouchMode()
                    && !this.app.mListDisplayView.isMenuShowing) {
                // ListViewの高さを取得
                this.app.mListLayoutHeight =
                    this.app.mListDisplayView.getHeight();
                // 最大バウンス距離を初期化
                this.app.mListDisplayView.maxBounceDistance = 0;
                String tag = "NotifyApp";
                LogUtil.trace(tag, "*****getView(mListLayoutHeight):",
                        this.app.mListLayoutHeight);
                // 高さが設定されていない場合はマージンは0とする。
                if (this.app.mListLayoutHeight > 0) {
                    height = this.app.mListDisplayView.maxBounceDistance;
                    LogUtil.trace(tag, "max bounce distance:", height);
                }
            }

            // New and recycled spacers both get fresh layout params, so a recycled spacer never
            // keeps its old height.
            if (convertView == null) {
                // Area View
                final FrameLayout liv = new FrameLayout(this.context);
                liv.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, height));
                liv.setBackgroundColor(Color.TRANSPARENT);
                rtn = liv;
            } else {
                // Area View（既存のものを使いまわし）
                FrameLayout liv;
                liv = (FrameLayout) convertView;
                liv.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, height));
                rtn = liv;
            }
        } else {
            NotifyItem ni;
            // The cast holds because data rows have their own view type, so the list only hands
            // NotifyItem views back for them.
            if (convertView == null) {
                ni = new NotifyItem(this.context, this.itemStyle);
            } else {
                ni = (NotifyItem) convertView;
            }

            // A non-null, non-empty extra selects mIconNotifyEmpty, and a null or empty one
            // selects mIconNotifyNew; setIcon is called with true for this icon and with false for
            // the kind icon.
            if (((LibraryEntry) this.notifications.get(position - 1))
                    .getExtra() != null
                    && !"".equals(((LibraryEntry) this.notifications
                            .get(position - 1)).getExtra())) {
                ni.setIcon(this.app.mIconNotifyEmpty, true);
            } else {
                ni.setIcon(this.app.mIconNotifyNew, true);
            }
            ni.setIcon(getIconForKind(((LibraryEntry) this.notifications
                    .get(position - 1)).getKind()), false);
            ni.setTitle(((LibraryEntry) this.notifications.get(position - 1))
                    .getLabel());
            // The entry's path is what gets shown as the send date.
            ni.setSendDate(((LibraryEntry) this.notifications.get(position - 1))
                    .getPath());

            // 識別子のセット
            if (((LibraryEntry) this.notifications.get(position - 1)).getId() == 
            		null) {
                // A null id becomes an empty label; RemoveDataAnimator later matches the visible
                // rows to entries through this label.
                ni.label = "";
            } else {
            	ni.label =
            		((LibraryEntry) this.notifications.get(position - 1)).getId();
            }

            // 非表示になっている場合は、表示する。
            if (ni.getVisibility() == View.INVISIBLE) {
                // A recycled item left INVISIBLE is shown again before it is reused.
                ni.setVisibility(View.VISIBLE);
            }

            // 削除アニメーション中はアニメーションを開始する
            if (this.app.mIsDeleteAnimating && this.animator != null) {
                // While a deletion is animating, each data row bound during the refresh is handed
                // to the animator, which decides from its position and the prepared offsets
                // whether the row moves.
                this.animator.animateRemoval(position, ni);
            }
            rtn = ni;
        }
        return rtn;
    }

    @Override
    public int getViewTypeCount() {
        // Two types: 0 for data rows and 1 for spacers, matching getItemViewType.
        return 2;
    }

    @Override
    public final boolean isEnabled(final int position) {
        // The spacers at 0 and size+1 can be neither selected nor clicked.
        if (position == 0 || position == this.notifications.size() + 1) {
            return false;
        }
        return true;
    }
}
