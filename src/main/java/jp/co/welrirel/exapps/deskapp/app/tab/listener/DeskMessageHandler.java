/*
 * Runs the owner's UI actions on the given looper, chosen by the message's what code. The actions
 * are the detail dialog, showing and dismissing the progress dialog, a background load, sharing,
 * and book search. The detail, share and search cases read the current item of the selected page,
 * which must be a DeskTabView returning a DataItem. Share and search call stepAngle() before
 * launching.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.ResourceIds;

class DeskMessageHandler extends Handler {

	final TabSprite owner;

	DeskMessageHandler(TabSprite owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			final DataItem dataitem = (DataItem) ((DeskTabView) owner.getSelectedPage()).getCurrentItem();
			((DeskApp) owner.context).showBookDetalDialog(dataitem);
			break;

		case 1:
			final String mess = owner.context.getResources().getString(
					ResourceIds.detailLoadingMessage);
			((DeskApp) owner.context).showProgressDialog(mess);

			break;

		case 2:
			((DeskApp) owner.context).dismissProgressDialog();

			break;

		case 3:

			// A new LoadTask is created for each message because an AsyncTask instance can execute
			// only once.
			LoadTask loadtask = new LoadTask(owner);
			loadtask.execute((Object[]) null);

			break;

		case 4:
			final DataItem dataitem2 = (DataItem) ((DeskTabView) owner.getSelectedPage())
					.getCurrentItem();
			owner.stepAngle();
			BookAppUtil.shareContentById(owner.getActivity(), dataitem2
					.getContent().getContentId());
			break;
		case 5:
			final DataItem dataitem3 = (DataItem) ((DeskTabView) owner.getSelectedPage())
					.getCurrentItem();
			owner.stepAngle();
			BookAppUtil.openBookSearchById(owner.getActivity(), dataitem3
					.getContent().getContentId());
			break;
		default:
			break;
		}
	}
}
