package jp.co.welrirel.exapps.deskapp.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.util.log.LogUtil;

/**
 * The desk's data hub. Holds one DataSet per shelf slot (0 new/unread, 1 recommend, 2 recently
 * viewed, 3 favorites, 4 subscriptions, the DataSource TYPE_* numbers) plus the opened
 * subscription (slot 5), loads them through DataSource and tells each slot's listener.
 * <p>
 * Operations on items run one at a time on worker threads (OperationTask, RefreshTask,
 * ReplaceDataTask); reorder pairs queued by sortItems are consumed by QueueConsumerTask.
 */
public class DataLoader {
    private static final String TAG = "DataLoader";

    /** Number of shelf slots. */
    private static final int SET_COUNT = 5;

    /** Slot of the opened subscription. */
    private static final int SUBSCRIPT_OPEN = 5;

    private static final String[] TYPE_NAMES = {
            "NEWUNREAD", "RECOMMEND", "RECENTLY", "FAVORITE", "SUBSCRIPT", "SUBSCRIPT_OPEN"
    };

    final Context context;

    /** Reorder pairs {from, to}; also the monitor that QueueConsumerTask waits on. */
    final Queue<int[]> operationQueue = new LinkedList<int[]>();

    private final DataSet[] dataSets = new DataSet[SET_COUNT + 1];

    private final DataLoadListener[] listeners = new DataLoadListener[SET_COUNT];

    /** Set by enableFilter: loads that take it stop early. */
    private final CancelFlag cancelFlag = new CancelFlag(false);

    private int selectedIndex = -1;

    private boolean subscriptOpen = false;

    private boolean changed = false;

    private Thread consumerThread;

    private Thread workerThread;

    public DataLoader(Context context) {
        this.context = context;
        for (int i = 0; i < dataSets.length; i++) {
            dataSets[i] = new DataSet(context);
            dataSets[i].dataType = TYPE_NAMES[i];
        }
    }

    // ----------------------------------------------------------------------------------------
    // access

    public void setListener(int slot, DataLoadListener listener) {
        if (slot >= 0 && slot < SET_COUNT) {
            listeners[slot] = listener;
        }
    }

    /**
     * @return the slot's set, or null for an index out of range (slot 5 only while a
     *         subscription is open)
     */
    public DataSet getDataSet(int index) {
        if (index >= 0 && index < SET_COUNT) {
            return dataSets[index];
        }
        if (index == SUBSCRIPT_OPEN && subscriptOpen) {
            return dataSets[SUBSCRIPT_OPEN];
        }
        return null;
    }

    public int getDataSetCount() {
        return subscriptOpen ? SET_COUNT + 1 : SET_COUNT;
    }

    /**
     * @return the content at position pos of the slot, or null
     */
    public ContentInfo2 getItem(int pos, Integer slot) {
        DataSet set = getDataSet(slot != null ? slot.intValue() : selectedIndex);
        return set != null ? set.getContentAt(pos) : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * True while reorder pairs are waiting in the queue.
     */
    public boolean isSorting() {
        synchronized (operationQueue) {
            return !operationQueue.isEmpty();
        }
    }

    /**
     * Queues moving the favorite at from to the place of the favorite at to (operation 3).
     */
    public void sortItems(int from, int to) {
        synchronized (operationQueue) {
            operationQueue.add(new int[] {
                    from, to
            });
            operationQueue.notify();
        }
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Opens the subscription at position of slot addr: its back numbers become slot 5.
     */
    public void openSubscript(int addr, int position) {
        DataSet set = getDataSet(addr);
        ContentInfo2 content = set != null ? set.getContentAt(position) : null;
        if (content == null) {
            return;
        }
        DataSet open = dataSets[SUBSCRIPT_OPEN];
        open.setCurrentContent(content);
        open.setItems(DataSource.getListByType(context, DataSource.TYPE_SUBSCRIPTION_OPEN, content,
                cancelFlag));
        subscriptOpen = true;
    }

    public void closeSubscript() {
        subscriptOpen = false;
        dataSets[SUBSCRIPT_OPEN].clear();
    }

    // ----------------------------------------------------------------------------------------
    // operations

    /**
     * Runs operation op on the item at a1 of the slot given by payload (an Integer; else the
     * selected slot) on a worker thread; a2 is the page or, for operation 3, the target position.
     */
    public void runOperationAsync(int op, int a1, int a2, Object payload) {
        runAsync(new OperationTask(this, op, a1, a2, payload));
    }

    /**
     * Selects slot index and reloads it on a worker thread.
     */
    public void runSetOperationAsync(int index) {
        selectedIndex = index;
        runAsync(new ReplaceDataTask(this, 3));
    }

    /**
     * Operation codes: 0 remove from recommend, 1 add to favorites (item menu's select), 2 remove
     * from favorites (its deselect), 3 move a favorite (a1 to a2), 4 back to new/unread, 5 make
     * secret, 6 clear secret.
     *
     * @return true when the database changed
     */
    boolean performOperation(int op, int a1, int a2, Object payload) {
        int slot = payload instanceof Integer ? ((Integer) payload).intValue() : selectedIndex;
        try {
            if (op == 3) {
                DataSet favorites = dataSets[DataSource.TYPE_FAVORITE];
                ContentInfo2 entry = favorites.getContentAt(a1);
                ContentInfo2 target = favorites.getContentAt(a2);
                return entry != null && target != null
                        && DataSource.changeFavoriteOrder(context, entry, target);
            }
            ContentInfo2 entry = getItem(a1, Integer.valueOf(slot));
            if (entry == null) {
                return false;
            }
            switch (op) {
                case 0:
                    return DataSource.removeRecommendEntry(context, entry);
                case 1:
                    return DataSource.addToFavorite(context, entry);
                case 2:
                    return DataSource.removeFromFavorite(context, entry);
                case 4:
                    return DataSource.moveToNewUnread(context, entry);
                case 5:
                    return DataSource.addToSecret(context, entry);
                case 6:
                    return DataSource.removeFromSecret(context, entry);
                default:
                    return false;
            }
        } catch (SQLiteFullException e) {
            LogUtil.error(TAG, "failed to perform operation : ", e);
            return false;
        }
    }

    /**
     * Reloads the sets that operation op changed and tells the listeners.
     */
    void performAfterAnimation(int op, int a1, Object payload) {
        try {
            switch (op) {
                case 3:
                    reloadFavorites();
                    break;
                case 4:
                    reloadUnreadSet();
                    reloadRecentlyViewed();
                    break;
                default:
                    // A book's favourite flag, secret flag or deletion shows in every set.
                    reloadAll(cancelFlag);
                    break;
            }
        } catch (SQLiteFullException e) {
            LogUtil.error(TAG, "failed to reload after operation : ", e);
        }
        notifyListenersIfReady();
    }

    // ----------------------------------------------------------------------------------------
    // reloads

    private void load(int slot, CancelFlag flag) {
        List list = DataSource.getListByType(context, slot, flag);
        // A failed load (null) or a cancelled one keeps the old items.
        if (list != null && (flag == null || !flag.isCancelled())) {
            dataSets[slot].setItems(list);
        }
    }

    private void reloadAll(CancelFlag flag) {
        for (int i = 0; i < SET_COUNT; i++) {
            load(i, flag);
        }
    }

    public void reloadUnreadSet() {
        load(DataSource.TYPE_NEW_UNREAD, cancelFlag);
    }

    public void reloadUnreadSetFiltered(CancelFlag flag) {
        load(DataSource.TYPE_NEW_UNREAD, flag);
    }

    /** The new/unread set, where periodicals arrive. */
    public void reloadPeriodicalSet() {
        load(DataSource.TYPE_NEW_UNREAD, cancelFlag);
    }

    /** The new/unread set after a change of the whole shelf. */
    public void reloadAllShelf() {
        load(DataSource.TYPE_NEW_UNREAD, cancelFlag);
    }

    /** The recommend and recently-viewed sets. */
    public void reloadShelves() {
        load(DataSource.TYPE_RECOMMEND, cancelFlag);
        load(DataSource.TYPE_RECENTLY, cancelFlag);
    }

    /** The sets of the two browser tabs (slots 0 and 1). */
    public void reloadFirstSets() {
        load(DataSource.TYPE_NEW_UNREAD, cancelFlag);
        load(DataSource.TYPE_RECOMMEND, cancelFlag);
    }

    public void refreshRecentSet() {
        load(DataSource.TYPE_RECOMMEND, cancelFlag);
    }

    public void refreshRecentSetFiltered(CancelFlag flag) {
        load(DataSource.TYPE_RECOMMEND, flag);
    }

    public void reloadRecentlyViewed() {
        load(DataSource.TYPE_RECENTLY, cancelFlag);
    }

    public void reloadRecentlyViewedFiltered(CancelFlag flag) {
        load(DataSource.TYPE_RECENTLY, flag);
    }

    public void reloadFavorites() {
        load(DataSource.TYPE_FAVORITE, cancelFlag);
    }

    public void reloadFavoritesFiltered(CancelFlag flag) {
        load(DataSource.TYPE_FAVORITE, flag);
    }

    public void reloadSubscriptSet() {
        load(DataSource.TYPE_SUBSCRIPTION, cancelFlag);
    }

    public void reloadSubscriptSetFiltered(CancelFlag flag) {
        load(DataSource.TYPE_SUBSCRIPTION, flag);
    }

    /** The subscription set. */
    public void reloadPeriodicals() {
        load(DataSource.TYPE_SUBSCRIPTION, cancelFlag);
    }

    /**
     * Reloads the opened subscription's back numbers, if one is open; byBookmark picks the
     * series query instead of the by-date one.
     */
    public void refreshPeriodicals(boolean byBookmark) {
        if (!subscriptOpen) {
            return;
        }
        DataSet open = dataSets[SUBSCRIPT_OPEN];
        ContentInfo2 content = open.getCurrentContent();
        if (content != null) {
            List list = DataSource.getSubscriptListOpen(context, content, cancelFlag, byBookmark);
            if (list != null) {
                open.setItems(list);
            }
        }
    }

    /**
     * Marks every item of every set changed (an orientation change redraws them all), else
     * re-reads each item's flags from its content.
     */
    public void updateItemFlags(boolean all) {
        for (DataSet set : dataSets) {
            for (Object item : set.getItems()) {
                if (all) {
                    ((DataItem) item).changed = true;
                } else {
                    ((DataItem) item).refresh();
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // control

    /**
     * Tells every slot's listener once all shelf sets have been loaded.
     */
    public void notifyListenersIfReady() {
        for (int i = 0; i < SET_COUNT; i++) {
            if (!dataSets[i].isLoaded()) {
                return;
            }
        }
        for (int i = 0; i < SET_COUNT; i++) {
            notifyListener(i);
        }
    }

    public void notifyListener(int slot) {
        DataLoadListener listener = slot >= 0 && slot < SET_COUNT ? listeners[slot] : null;
        if (listener != null) {
            listener.onDataUpdated(this, changed);
        }
    }

    /**
     * Deletes the expired contents and reloads all sets under a progress dialog (RefreshTask).
     */
    public void deleteExpiredAndReplaceAsync() {
        runAsync(new RefreshTask(this));
    }

    /**
     * Reloads the sets that the desk reports as changed (ReplaceDataTask, action 0).
     */
    public void replaceChangedAsync() {
        runAsync(new ReplaceDataTask(this, 0));
    }

    public void releaseDataSets() {
        for (DataSet set : dataSets) {
            set.clear();
        }
        subscriptOpen = false;
    }

    public void enableFilter() {
        cancelFlag.setCancelled(true);
    }

    public void disableFilter() {
        cancelFlag.setCancelled(false);
    }

    /**
     * First load: every shelf set on a worker thread, then the listeners and their onFinish.
     */
    public void start() {
        resumeLoader();
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    reloadAll(cancelFlag);
                } catch (SQLiteFullException e) {
                    LogUtil.error(TAG, "failed to load data : ", e);
                }
                notifyListenersIfReady();
                for (DataLoadListener listener : listeners) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                // As RefreshTask: the progress that startShowingData opened closes after the load.
                if (context instanceof DeskApp) {
                    ((DeskApp) context).closeProgressDialog();
                }
            }
        });
    }

    /**
     * Starts the consumer of the reorder queue if it is not running.
     */
    public synchronized void resumeLoader() {
        if (consumerThread == null || !consumerThread.isAlive()) {
            consumerThread = new Thread(new QueueConsumerTask(this), "DataLoader-queue");
            consumerThread.start();
        }
    }

    public synchronized void stopLoaderThread() {
        if (consumerThread != null) {
            consumerThread.interrupt();
            consumerThread = null;
        }
    }

    /**
     * Stops both threads and drops the queued pairs.
     */
    public void shutdown() {
        stopLoaderThread();
        synchronized (this) {
            if (workerThread != null) {
                workerThread.interrupt();
                workerThread = null;
            }
        }
        synchronized (operationQueue) {
            operationQueue.clear();
        }
    }

    /**
     * Runs task after the one before it, on its own thread.
     */
    private synchronized void runAsync(final Runnable task) {
        final Thread previous = workerThread;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        LogUtil.error(TAG, "thread had been interrupted : ", e);
                        return;
                    }
                }
                task.run();
            }
        }, "DataLoader");
        workerThread.start();
    }
}
