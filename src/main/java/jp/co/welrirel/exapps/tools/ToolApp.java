package jp.co.welrirel.exapps.tools;

import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;

import jp.co.welrirel.bsfw.cmc.content.InformationStore;
import jp.co.welrirel.bsfw.serversync.apis.UpdateStatusInfo;
import jp.co.welrirel.exapps.tools.sharp.common.BookPreferenceActivity;
import jp.co.welrirel.util.AnimIds;
import jp.co.welrirel.util.IconIds;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.log.LogUtil;

/**
 * This class creates the top menu of the tools.
 *
 */
public class ToolApp extends BookPreferenceActivity {

    /** Log tag name. */
    private static final String TAG = "ToolApp";

    /** The key of books settings. */
    private static final String BOOK_SETTINGS = "books_settings";
    /** The key of download manager. */
    private static final String DOWNLOAD_MANAGER = "download_manager";
    /** The key of service notify. */
    private static final String SERVICE_NOTIFY = "service_notify";
    /** The key of manual. */
    private static final String MANUAL = "manual";
    /** While set, clicks on menu items are ignored. */
    boolean isMtd = false;
    /** Whether the screen was started by switching applications. */
    private boolean isFromSwitchApp = false;
    /**
     * IconPreference for DownloadManager
     * reference for judgement of dlm notification .
     */
    private IconPreferenceScreen downloadManager;
    /** IconPreference for NotificationManager
     * reference for judgement of info notification.
     */
    private IconPreferenceScreen serviceNotify;
    /** Judge whether remove iconpreference or not when switched . */
    private boolean isRemove = false;
    /** Judge whether there is iconpreference or not when switched . */
    private boolean isFirstStart = false;

    /** SCInfo object. */
    private UpdateStatusInfo scInfo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must run before super.onCreate so the base class sees the media-sync setting while it
        // initialises.
        this.setMediaSync(true);
        super.onCreate(savedInstanceState);
        // Set top menu
        super.setTop(true);
        // Load the preferences from the XML resource
        this.addPreferencesFromResource(IconIds.b);
        // get IconPreference for judging the existence of
        // inform of download manager
        downloadManager = (IconPreferenceScreen)
                this.findPreference(DOWNLOAD_MANAGER);
        // get IconPreference for judging the existence of inform of
        // services notifications
        serviceNotify = (IconPreferenceScreen) this
                .findPreference(SERVICE_NOTIFY);
        // Marks that both icon items are present, so the first switch-app start knows they can be
        // removed.
        isFirstStart = true;
        getButtonBar().setOnReturnClickListener(
                new ToolAppBackListener(this));
    }

    /**
     * Handles the release of a key.
     * 
     * @param keyCode
     *           the key code
     * @param event
     *           the event
     * @return                                                      
     * true : The back button process                         
     * false : The other button process
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // On targets at ECLAIR or later a finished, untracked-free back press closes the whole
        // tool stack instead of just this screen.
        boolean handled;
        // Judge which Android version it is
        if (getApplicationInfo().targetSdkVersion >= android.os.Build
                .VERSION_CODES.ECLAIR) {
            // The key must have been tracked since key-down, not cancelled, and not a repeat, so a
            // long-press or a stray release does not exit.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.isTracking() && !event.isCanceled()
                    && event.getRepeatCount() == 0) {
                finishAll();
                // 0 means no enter animation; only the exit animation is played.
                overridePendingTransition(0, 
                        AnimIds.I);
                handled = true;
            } else {
                handled = super.onKeyUp(keyCode, event);
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        // Back button process
        return handled;
    }

    /**
     * initialize download manager.
     */
    private void startDownloadManager() {
        // Set to Not dl notification confirmation
        String[][] values = new String[2][2];
        // Each row is a {key, value} pair passed to the status module under the "DLM" name.
        values[0][0] = "VerUpDL";
        values[0][1] = "false";
        values[1][0] = "VerCheck";
        values[1][1] = "false";
        // Perform saveStatusTo method
        saveStatusToExStatusManagerModule(
                "DLM", values);
    }

    /**
     * Initialize manual.
     */
    private void startManual() {
        // Set manual content ID
        String[][] values = new String[3][2];
        // Rows are {key, value} pairs; MarkerID is deliberately an empty string.
        values[0][0] = "ContentID";
        values[0][1] = "MANUAL";
        values[1][0] = "MarkerID";
        values[1][1] = "";
        values[2][0] = "VerCheck";
        values[2][1] = "false";
        // Perform saveStatusTo method
        saveStatusToExStatusManagerModule(
                "Viewer", values);
    }

    /**
     * Initialize notification.
     */
    private void startServiceNotify() {
        // Set to Not information confirmation
        String[][] values = new String[2][2];
        // Rows are {key, value} pairs passed under the "NFY" name.
        values[0][0] = "VerCheck";
        values[0][1] = "false";
        values[1][0] = "ContentID";
        values[1][1] = "";
        // Perform saveStatusTo method
        saveStatusToExStatusManagerModule(
                "NFY", values);
    }

    /**
     * Handles a click on a menu item.
     * 
     * @param preferenceScreen
     *            PreferenceScreen object.
     * @param preference
     *            Preference object.
     * @return true: the click was handled false: the click was not handled
     */
    @Override
    public boolean onPreferenceTreeClick(
            final PreferenceScreen preferenceScreen,
            final Preference preference) {
        // Returns true only when a known item was handled while clicks were allowed; otherwise the
        // default handling runs.
        boolean ret = false;
        // other menu
        if (BOOK_SETTINGS.equals(preference.getKey())) {
            
            if (!isMtd) {
                // Get the intent from Preference
                Intent intent = preference.getIntent();
                // Set the intent
                if (isFromSwitchApp) {
                    // Tells the settings screen it was reached from a switch-app start.
                    intent.putExtra("FromSwitchApp", true);
                }
                // Start the book settings screen
                startActivity(intent);
                // Specify the movement of the Activity change
                overridePendingTransition(
                        AnimIds.F,
                        AnimIds.G);
                ret = true;
            }
        } else if (DOWNLOAD_MANAGER.equals(preference.getKey())) {            
            if (!isMtd) {
                // initialize download manager.
                startDownloadManager();
                ret = true;
            }
        } else if (SERVICE_NOTIFY.equals(preference.getKey())) {            
            if (!isMtd) {
                // initialize notification.
                startServiceNotify();
                ret = true;
            }
        } else if (MANUAL.equals(preference.getKey())) {            
            if (!isMtd) {
                // initialize manual.
                startManual();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    protected void onPause() {
        // Method of Super class
        super.onPause();
    }

    /**
     * Called when this activity is resume.
     */
    @Override
    protected void onResume() {
        // Paired with setVisible(false) in onStop so the window is hidden while stopped.
        setVisible(true);
        super.onResume();
        // Check Removable Device Status
        if (!SdCardStateMonitor.isStateChanged()) {
            // Notification badges are refreshed only when the removable storage state has not
            // changed.
            scInfo = new UpdateStatusInfo(this);
            // Skipped on a switch-app start because both icon items were removed from the screen
            // in onStart.
            if (!isFromSwitchApp) {
                // Boolean value to judge whether there is DLM inform or not
                boolean isDLMInform = false;
                try {
                    // Judge whether there is DLM inform of not
                    isDLMInform = scInfo.hasPendingDownloads();
                    LogUtil.debug(
                            TAG, "Call SCInfo.hasDlmNotification,"
                            + "Return:", String.valueOf(isDLMInform));
                } catch (Exception e) {

                    // On failure isDLMInform stays false, so the download icon is hidden.
                    LogUtil.error(TAG, e, "Call SCInfo.hasDlmNotification,"
                            + "Exception");
                }

                // Change icon preference when having DLM notification
                if (isDLMInform) {
                    downloadManager.setShowIcon(true);
                } else {
                    downloadManager.setShowIcon(false);
                }
                // Get the number of DB information of unread services
                int unreadCount = 0;
                // Judge whether there is Service Notify inform or not
                try {
                    // Get the number of DB information of unread services
                    unreadCount = InformationStore.countNullEntries(this);
                    LogUtil.debug(TAG, "Call "
                            + "KJFInformationTableAccess.getUnreadCount(this),",
                            "Return:", String.valueOf(unreadCount));
                } catch (SQLiteFullException e) {

                    LogUtil.error(TAG, e, "Call "
                            + "KJFInformationTableAccess.getUnreadCount(this),"
                            + "Exception");
                } catch (Exception e) {

                    // On any failure unreadCount stays 0, so the notification icon is hidden.
                    LogUtil.error(TAG, e, "Call "
                            + "KJFInformationTableAccess.getUnreadCount(this),"
                            + "Exception");
                }
                // Change icon preference when having Service Notify
                if (unreadCount > 0) {
                    serviceNotify.setShowIcon(true);
                } else {
                    serviceNotify.setShowIcon(false);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Put state of preferences
        super.setStartFromSwitchApp(false);
        // Initialization
        isFromSwitchApp = false;
        // Show list view
        super.getSListView().setVisibility(View.VISIBLE);
        // Set title on the button bar
        super.getButtonBar().setTextIndicator(getTitle());
        // when the application switches.
        if (super.isFromSwitchApp()) {
            // Put state of preferences
            super.setStartFromSwitchApp(true);
            // Judge whether it is the first time to start or not
            if (isFirstStart) {
                // Items are looked up again because the screen may have been rebuilt since
                // onCreate.
                PreferenceScreen preferenceScreen = this.getPreferenceScreen();
                downloadManager = (IconPreferenceScreen) this
                        .findPreference(DOWNLOAD_MANAGER);
                // get IconPreference for judging the existence
                // of inform of services notifications
                serviceNotify = (IconPreferenceScreen) this
                        .findPreference(SERVICE_NOTIFY);
                // remove iconpreference
                preferenceScreen.removePreference(downloadManager);
                // Both icon items are removed only once per switch-app session, guarded by
                // isFirstStart.
                preferenceScreen.removePreference(serviceNotify);
            }
            // Set flag when application switches.
            isFromSwitchApp = true;
            // Set flag when Removed Iconpreference
            isRemove = true;
            isFirstStart = false;
        } else {
            // Returning from a switch-app session rebuilds the full menu from the resource so the
            // removed items come back.
            if (isRemove) {
                // Remove all iconpreference
                this.getPreferenceScreen().removeAll();
                this.addPreferencesFromResource(IconIds.b);

                // get IconPreference for judgement of dlm
                // notification of download manager.
                downloadManager = (IconPreferenceScreen)
                        this.findPreference(DOWNLOAD_MANAGER);

                // get IconPreference for judgement of info
                // notification.
                serviceNotify = (IconPreferenceScreen)
                        this.findPreference(SERVICE_NOTIFY);
                // Allows a later switch-app start to remove the restored items again.
                isFirstStart = true;
            }

        }
        // Allow clicks on menu items
        isMtd = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the window after stopping; onResume makes it visible again.
        setVisible(false);
    }
}
