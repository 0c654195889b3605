/*
 * Keeps page views by integer index along with the file paths written for each view, and deletes
 * those files once too many views have files. putView and getView manage the index map. addFile
 * attaches a path to the view now at an index and queues that view in arrival order. Once more
 * than MAX_CACHED_FILES views are queued, the files of the earliest one are deleted. removeView
 * and closeAll call close on views, which must implement ViewHost.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import jp.co.welrirel.xmdf.xmdfng.PageTitleInfo;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PagingEffect;

public class ViewCache {

    private static final int MAX_CACHED_FILES = 2000;

    /**
     * Views in the order of their first added file; a view that is already queued is not moved, so
     * eviction is first in, first out.
     */
    private ArrayList viewOrder = new ArrayList();
    private Hashtable viewsByKey = new Hashtable();
    /**
     * Keyed by the View object rather than the index, so replacing the view at an index starts a
     * new file list.
     */
    private Hashtable filesByKey = new Hashtable();

    /**
     * Queues the view at key unless it is already queued. When the 2001st view arrives, the first
     * view's files are deleted from disk and it leaves the queue, but its list stays in
     * filesByKey.
     */
    private void evictOldest(Integer key) {
        Iterator iter = viewOrder.iterator();
        boolean found = false;
        while (iter.hasNext()) {
            View v = (View) iter.next();
            if (v.equals(viewsByKey.get(key))) {
                found = true;
                break;
            }
        }

        if (!found) {
            // Add view to LRU queue
            viewOrder.add(viewsByKey.get(key));

            if (viewOrder.size() > MAX_CACHED_FILES) {
                // Over the limit: delete the files of the oldest view
                ArrayList files = (ArrayList) filesByKey.get(viewOrder.get(0));
                Iterator fileIter = files.iterator();
                while (fileIter.hasNext()) {
                    String path = (String) fileIter.next();
                    File f = new File(path);
                    if (f.exists()) {
                        f.delete();
                    }
                }

                viewOrder.remove(0);
            }
        }
    }

    public View getView(int index) {
        if (containsView(index)) {
            return (View) viewsByKey.get(Integer.valueOf(index));
        }
        return null;
    }

    public ArrayList getAllViews() {
        ArrayList all = new ArrayList();
        // The order follows Hashtable enumeration, not index order.
        Enumeration enmr = viewsByKey.keys();
        while (enmr.hasMoreElements()) {
            all.add(viewsByKey.get(enmr.nextElement()));
        }
        return all;
    }

    public void putView(int index, View view) {
        viewsByKey.put(index, view);
    }

    /**
     * Removes every cached view that container holds when direction is 2, 3 or 6, and leaves
     * container untouched for other directions. It iterates over a copy, so removing views does
     * not disturb the loop.
     */
    public void removeViewsForEffect(int pageIndex, ViewGroup container, PagingEffect effect,
            int direction) {
        ArrayList views = getAllViews();
        Iterator iter = views.iterator();
        while (iter.hasNext()) {
            View v = (View) iter.next();
            if (direction == 2 || direction == 3 || direction == 6) {
                if (container.indexOfChild(v) > -1) {
                    container.removeView(v);
                }
            }
        }
    }

    public void addFile(Integer index, String path) {
        // Ignored when no view is stored at index or path is null. The list is looked up before
        // the view is queued and created when missing.
        if (containsView(index.intValue()) && path != null) {
            ArrayList files = (ArrayList) filesByKey.get(viewsByKey.get(index));
            evictOldest(index);

            if (files == null) {
                files = new ArrayList();
                filesByKey.put(viewsByKey.get(index), files);
            }

            files.add(path);
        }
    }

    /**
     * Returns what the view's close gives, or null when there is no view at index; the view's
     * files and queue place remain.
     */
    public PageTitleInfo removeView(int index) {
        PageTitleInfo info = null;
        if (containsView(index)) {
            info = ((ViewHost) viewsByKey.get(index)).close();
            viewsByKey.remove(Integer.valueOf(index));
        }
        return info;
    }

    public void closeAll() {
        Enumeration enmr = viewsByKey.keys();
        while (enmr.hasMoreElements()) {
            View v = (View) viewsByKey.get(enmr.nextElement());
            ((ViewHost) v).close();
        }
        viewsByKey.clear();
    }

    /**
     * closeAll leaves filesByKey intact, so this still finds every path afterwards. The lists are
     * kept, and files that are already gone are skipped by the exists check.
     */
    public void deleteAllFiles() {
        Enumeration enmr = filesByKey.keys();
        while (enmr.hasMoreElements()) {
            ArrayList files = (ArrayList) filesByKey.get(enmr.nextElement());
            Iterator fileIter = files.iterator();
            while (fileIter.hasNext()) {
                String path = (String) fileIter.next();
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    public boolean containsView(int index) {
        return viewsByKey.containsKey(Integer.valueOf(index));
    }

    public int size() {
        return viewsByKey.size();
    }
}
