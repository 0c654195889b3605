/*
 * Handles a choice in the book-end menu dialog by mapping the clicked position through
 * activity.BookendMenuID to an action id, so the menu order can differ from the action numbering.
 * Action 0 closes an open navigation palette, or otherwise moves the content view to its top.
 * Action 1 shares the current content. Action 2 opens a book search, or closes the activity like
 * action 3 when the content is not downloadable; action 3 removes a dialog and finishes the
 * activity.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;
import android.view.View;

import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;

/**
 * 본설정 화면에서 목차, 공유, 책검색, 책장으로 돌아가기버튼이 내리눌린 때의 처리이다.
 * 
 */
class BookendMenuClickListener implements DialogInterface.OnClickListener {
	final XmdfUIActivity activity;

	/**
	 * 생성 Activity객체에 대한 참조를 확보한다.
	 * 
	 * @param xmdfUIActivity
	 *            객체
	 */
	BookendMenuClickListener(final XmdfUIActivity xmdfUIActivity) {
		this.activity = xmdfUIActivity;
	}

	@Override
	public void onClick(final DialogInterface dlg, final int result) {
        // Ids other than 0 to 3 match no case and have no effect.
        switch (activity.BookendMenuID[result]) {
        case 0:
            // 본설정 화면에서 목차를 눌렀을때
            try {
                if (activity._naviPalet != null
                    && activity._naviPalet.getWindowVisibility() == View.VISIBLE) {
                    //조종판이 열려있을때
                    activity._naviPalet.hide();
                } else {
                    // 본설정 화면에서 목차를 눌렀을때
                    ((NaviControl)activity.mContentView).moveTop();
                }
            } catch (Exception ee) {
                activity.onViewerException(new XmdfException2(
                                           76103, ee));
            }
            break;

        case 1:
            BookAppUtil.shareContentById(activity, ContentType.getInstance().getFilePath());
            break;

        case 2:
            if (BookAppUtil.isDownloadable(activity.getApplicationContext(),
                                           ContentType.getInstance()
                                           .getFilePath())) {
                BookAppUtil.openBookSearchById(activity, ContentType.getInstance().getFilePath());
            } else {
                activity.removeDialog(2147483638);
                activity.finish();
            }
            break;

        case 3:
            activity.removeDialog(2147483638);
            activity.finish();
            break;
        }
	}

}
