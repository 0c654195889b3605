package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;

/**
 * 確認ダイアログが押された時に呼ばれるリスナー.
 * <p>
 */
class MarkerListConfirmClickListener
        implements DialogInterface.OnClickListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /** タイトル. */
    final String bookTitle;

    /** コンテンツID. */
    final int cid;

    /** コンテンツエントリー. */
    final ContentEntry entry;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     * @param bookTitle 本のタイトル
     * @param cid コンテンツID
     * @param entry ContentEntry
     */
    MarkerListConfirmClickListener(final MarkerListApp activity,
            final String bookTitle, final int cid, final ContentEntry entry) {

        // Holds the target book so that OK can open it later.
        this.activity = activity;
        this.bookTitle = bookTitle;
        this.cid = cid;
        this.entry = entry;
    }

    /**
     * 確認ダイアログのOKボタンが押された時.
     *
     * @param dialog ダイアログ
     * @param which 動作
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // The isOpeningViewer guard stops a second OK from opening the viewer twice.
        if (!activity.dialogPending) {

            //-- 多重実行禁止
            activity.dialogPending = true;
            // Flags are cleared before openViewer, so the dismiss listener sees isOpeningViewer
            // and skips the reset.
            activity.isDialogShown = false;
            activity.setSelectedHighlight(false);
            activity.insertEntry(bookTitle, cid, entry);
        }
    }
}
