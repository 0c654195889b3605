/*
 * Reloads the shelf data behind a progress dialog, then notifies listeners. Without sync it
 * reloads favorites and periodicals only. With sync it first removes expired contents and inserts
 * an empty row at the provider's "release" path, each step guarded so a failure is logged and
 * reloading continues. It then also reloads the all-books shelf and the other shelves. The
 * loader's context is cast to DeskApp, so it must be one.
 */
package jp.co.welrirel.exapps.deskapp.app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

class RefreshTask implements Runnable {
    final DataLoader loader;

    RefreshTask(DataLoader dataloader) {
        this.loader = dataloader;
    }

    @Override
    public void run() {
        String message = this.loader.context.getResources().getString(ResourceIds.progress_message);
        ((DeskApp) this.loader.context).openProgressDialog(message);
        // The branch without sync skips cleanup and the shelf reloads.
        if (!BookAppUtil.isSyncAvailable(this.loader.context)) {
            this.loader.reloadFavorites();
            this.loader.reloadPeriodicals();
            this.loader.refreshPeriodicals(false);
        } else {
            try {
                // Runs before the reloads so expired contents do not reach the shelves. A full
                // database is logged separately from other failures.
                ContentManager.removeExpiredContents(this.loader.context);
            } catch (SQLiteFullException sqlitefullexception) {
                LogUtil.error("DataLoader", "delete expired contents SQLiteFullException", sqlitefullexception);
            } catch (Exception exception) {
                LogUtil.error("DataLoader", "delete expired contents exception", exception);
            }
            try {
                Uri uri = Uri.withAppendedPath(ProviderHelper.APP_URI, "release");
                ((DeskApp) this.loader.context).getContentResolver().insert(uri, new ContentValues());
            } catch (Exception exception1) {
                LogUtil.error("DataLoader", "uri is null ", exception1);
            }
            this.loader.reloadFavorites();
            this.loader.reloadAllShelf();
            this.loader.reloadShelves();
            this.loader.reloadPeriodicals();
            this.loader.refreshPeriodicals(false);
        }
        // Listeners are notified and the dialog is closed on both branches.
        this.loader.notifyListenersIfReady();
        ((DeskApp) this.loader.context).closeProgressDialog();
    }
}
