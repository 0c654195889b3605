/*
 * Reloads only the data that the DeskApp flags report as changed, chosen by the action code.
 * Action 0 checks periodical, downloaded-book, all-shelf and recommendation changes and notifies
 * all listeners only if something was reloaded. Action 3 reloads just the periodical set and
 * notifies listener 0. Any other action does nothing. A full database is logged. Other exceptions
 * propagate.
 */
package jp.co.welrirel.exapps.deskapp.app.data;

import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.util.log.LogUtil;

class ReplaceDataTask implements Runnable {
    final DataLoader loader;
    final int action;

    ReplaceDataTask(DataLoader dataloader, int i) {
        this.loader = dataloader;
        this.action = i;
    }

    @Override
    public void run() {
        LogUtil.debug("DataLoader", "start replaceData : ", Integer.valueOf(action));

        try {
            DeskApp deskapp = (DeskApp) this.loader.context;
            if (this.action == 0) {
                boolean isScriptChange = deskapp.isPeriodicalChanged();
                boolean isBookChange = deskapp.isBookDownloaded();
                boolean isRecommended = deskapp.isRecommendChanged();
                boolean work = false;

                // Favorites are reloaded when either periodicals or books changed.
                if (isScriptChange || isBookChange) {
                    this.loader.reloadFavorites();

                    // The shelves are reloaded only when a book was downloaded and the all-books
                    // shelf also changed.
                    if (isBookChange && deskapp.isAllShelfChanged()) {
                        this.loader.reloadAllShelf();
                        this.loader.reloadShelves();
                    }
                    if (isScriptChange) {
                        this.loader.reloadPeriodicals();
                        this.loader.refreshPeriodicals(false);
                    }
                    work = true;
                }
                // Example: only a recommendation change refreshes the recent set, sets work, and
                // still notifies.
                if (isRecommended) {
                    this.loader.refreshRecentSet();
                    work = true;
                }
                // With no flag set, nothing is reloaded and listeners are not called.
                if (work) {
                    this.loader.notifyListenersIfReady();
                }
            } else if (this.action == 3 && deskapp.isPeriodicalChanged()) {
                this.loader.reloadPeriodicalSet();
                this.loader.notifyListener(0);
            }
        } catch (SQLiteFullException sqlitefullexception) {
            LogUtil.error("DataLoader", "failed to perform operation : ",
                    sqlitefullexception);
        }
        LogUtil.debug("DataLoader", "end replaceData : ", Integer
                .valueOf(action));
    }
}
