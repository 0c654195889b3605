/*
 * Watches eject and checking broadcasts for removable storage through static state shared by the
 * whole process, and shows one reusable alert that cannot be cancelled. registerReceiver attaches
 * the shared SdCardStateReceiver, which calls handleStateChange for each broadcast.
 * handleStateChange tells a listener context and, when that context's activity is in front or has
 * focus, sets stateChanged and calls showSdcardDialog. The receiver also writes unmounting, which
 * isUnmounting combines with the current storage state. resetState clears the change and
 * suppression flags but leaves unmounting as it is.
 */
package jp.co.welrirel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.util.List;

import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.uiparts.dialog.DialogBuilder;
import jp.co.welrirel.util.log.LogUtil;

public class SdCardStateMonitor {
    /**
     * Log Tag 定義.
     */
    private static final String TAG = "SdCardStateMonitor";

    /**
     * Built on the first show and then reused. Later calls with other contexts show this same
     * instance, built with the first context.
     */
    static AlertDialog sdCardDialog = null;

    /**
     * The receiver sets this to true on eject and to false on checking; it is public so the
     * receiver can write it directly.
     */
    public static boolean unmounting = false;

    /** SD Card の状態を保持. */
    static boolean stateChanged = false;

    /** SD Card の状態変更通知受取処理. */
    private static final BroadcastReceiver receiver = new SdCardStateReceiver();

    /**
     * ダイアログを表示するかどうかのフラグ.
     */
    private static boolean suppressDialog = false;

    public static void registerReceiver(final Context context) {
    	// When storage is not removable, nothing is registered. unregisterReceiver makes the same
    	// check, so the two calls stay paired.
    	if (ExternalStorage.checkRemovable()) {
	        final IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_MEDIA_EJECT);
	        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
	        // Media broadcasts carry a file URI, and a filter with no data scheme would match none
	        // of them.
	        filter.addDataScheme("file");
             context.registerReceiver(receiver, filter);
    	}
    }

    public static void handleStateChange(Context context, final Intent intent) {
        // The listener hears of every broadcast, even when no dialog is shown afterwards.
        if (context instanceof SdCardStateListener) {
            ((SdCardStateListener) context).onSdCardStateChanged();
        }
        // Because || short-circuits, hasWindowFocus runs only when the task check is false, and
        // context must then be an Activity for the cast to work.
        if ((isTopActivityOwnedBy(context)) || (((Activity) context).hasWindowFocus())) {
            /* SD CardのBroadcast情報を受け取ったのでSdCardのステータスを更新 */
            stateChanged = true;

            LogUtil.trace(TAG, "hasWindowFocus()->showSdcardDialog Context: " + context);
            showSdcardDialog(context);
        }
    }

    public static void setSuppressDialog(final boolean suppress) {
        suppressDialog = suppress;
    }

    public static boolean isUnmounting() {
    	// Returns true only when unmounting is set and the storage state is none of the five
    	// listed below. For example, after an eject while the state still reads mounted, the
    	// result is true.
    	boolean ret = true;
    	String state = ExternalStorage.getStorageState();
        if (unmounting == true) {
            LogUtil.trace(TAG, "isUnmounting: " + (!state.equals(Environment.MEDIA_SHARED) && !state.equals(Environment.MEDIA_UNMOUNTED)));
        	if (state.equals(Environment.MEDIA_SHARED) ||
            		 state.equals(Environment.MEDIA_CHECKING) ||
            		 state.equals(Environment.MEDIA_UNMOUNTED) ||
            		 state.equals(Environment.MEDIA_REMOVED) ||
            		 state.equals(Environment.MEDIA_BAD_REMOVAL)) {
            	ret = false;
            }
        } else {
            LogUtil.trace(TAG, "isUnmounting: false");
        	ret = false;
        }
        return ret;
    }

    /**
     * SdCardStateReceiver登録解除
     * @param context Context
     */
    public static void unregisterReceiver(final Context context) {
    	if (ExternalStorage.checkRemovable()) {
        	context.unregisterReceiver(receiver);
    	}

        // Unregistering also clears suppression, so the next registration starts with dialogs
        // allowed.
        suppressDialog = false;
    }

    /**
     * SDカードの状態変更フラグをチェックする.
     * @return true: 状態変更有り, false:状態変更無し
     */
    public static boolean isStateChanged() {
        LogUtil.trace(TAG, "mIsSdCardStateChanged: " + stateChanged);
        return stateChanged;
    }

    public static void dismissDialog() {
        // Passing null is accepted, because dismissSdcardDialog never reads its argument.
        dismissSdcardDialog(null);
    }

    /**
     * SDカードを引き抜いた場合、ダイアログを表示する.
     * @param context 該当アクティビティのContext
     */
    public static void showSdcardDialog(final Context context) {
        LogUtil.trace(TAG, "showSdcardDialog(): mSupressDialogFlag=" + suppressDialog);

        // Returns without showing when dialogs are suppressed or the dialog is already visible. A
        // dialog that was dismissed is shown again.
        if (!suppressDialog) {
            if (sdCardDialog != null && sdCardDialog.isShowing()) {
                return;
            }
        } else {
            return;
        }
        if (sdCardDialog == null) {
            // With setCancelable(false) the back key cannot close it, and its button listener
            // stays bound to the context from this first creation.
            sdCardDialog = new DialogBuilder(context).setMessage(ResourceIds.sdCardDialogMessage).setPositiveButton(ResourceIds.sdCardDialogButton,
                            new LaunchDeskAppListener(context)).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).create();
            sdCardDialog.setOnDismissListener(new DialogDismissListener());
        }
        sdCardDialog.show();
    }

    public static void resetState() {
        stateChanged = false;
        suppressDialog = false;
    }

    public static void dismissSdcardDialog(final Context context) {
        LogUtil.trace(TAG, "SdCardStateMonitor dissmiss Dialog!");
        if (sdCardDialog == null) {
            return;
        }
        // The object is kept after dismiss, so the next showSdcardDialog reuses it rather than
        // building a new one.
        sdCardDialog.dismiss();
    }

    public static boolean isSuppressDialog() {
        return suppressDialog;
    }

    /**
     * Decides by class name. It reads the two most recent tasks and checks, using contains,
     * whether a task's top activity short name includes the context's simple class name.
     */
    private static boolean isTopActivityOwnedBy(final Context context) {
        if (context == null) {
            return false;
        }
        final ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(2);
        String topActivity = "";
        String secondActivity = "";
        // With a null or empty list, both names stay empty strings.
        if ((taskList != null) && (taskList.size() > 0)) {
            topActivity =  taskList.get(0).topActivity.getShortClassName();
        }
        LogUtil.trace(TAG, "topActivity: ", topActivity);
        LogUtil.trace(TAG, "context name: ", context.getClass().getSimpleName());
        // A launcher in front means false, even if the second task would have matched.
        if ((topActivity == null) || (topActivity.contains("Launcher"))) {
            return false;
        }
        // The check uses contains, not equals, so a short name such as .ui.MainActivity matches a
        // context class named MainActivity.
        if ((topActivity != null) && (topActivity.contains(context.getClass().getSimpleName()))) {
            return true;
        }
        if ((taskList != null) && (taskList.size() > 1)) {
            secondActivity =  taskList.get(1).topActivity.getShortClassName();
        }
        LogUtil.trace(TAG, "secondActivity: ", secondActivity);
        // The second task is checked only when the top one neither matched nor was a launcher.
        if ((topActivity != null) && (secondActivity.contains(context.getClass().getSimpleName()))) {
            return true;
        }
        return false;
    }
}
