/*
 * Abstract base for preference screens that adds a shared button bar, a styled ToolSlistView list
 * and navigation to other apps by explicit class name. onCreate builds the bar and list, records
 * the activity in a static registry and registers receivers for screen off, SD card state and user
 * present; onDestroy undoes each of those. The registry lets finishAll close stacked screens
 * oldest first. Several boolean flags live in the prefs_book SharedPreferences file behind small
 * getters and setters. A DPAD center press on a BookCheckBoxPreferenceScreen row starts that
 * preference's intent directly.
 */
package jp.co.welrirel.exapps.tools.sharp.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.Vector;

import jp.co.welrirel.appparts.commonbutton.CommonButton;
import jp.co.welrirel.exapps.tools.perference.BookCheckBoxPreferenceScreen;
import jp.co.welrirel.exapps.tools.view.ToolSlistView;
import jp.co.welrirel.util.AnimIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * <p>
 * タイトル: PreferenceActivity
 * </p>
 * <p>
 * 説明:設定用Prefencenceviewに表示
 * </p>
 */
public abstract class BookPreferenceActivity extends PreferenceActivity {

    private static final String TAG = "BookPreferenceActivity";

    /**
     * Shared by all instances: onCreate appends and onDestroy removes, so finishAll sees
     * activities oldest first. Vector methods are synchronized.
     */
    private static Vector activities = new Vector();;

    /** ToolTopアプリアプリーケーション名 */
    public static final String TOP_TOOLS_PACKAGENAME = "jp.co.welrirel.exapps.tools.ToolApp";

    /**
     * Target class for the store state in getState.
     */
    public static final String STORE_PACKAGENAME = "jp.co.welrirel.exapps.storeapp.StoreApp";

    /**
     * Desk class started by back, returnDesk and the Desk state.
     */
    public static final String DESK_PACKAGENAME = "jp.co.welrirel.exapps.deskapp.DeskApp";

    /**
     * Reset to false on every resume and whenever this class starts another app; read through
     * isMTD.
     */
    private boolean isMTD = false;
    
    /**
     * Lets isDLM report the VerCheck extra only once; saveStatusToExStatusManagerModule rearms it.
     */
    private boolean isFirst = true;
    
    /**
     * Chooses the exit animation in returnDesk; subclasses set it through setTop.
     */
    private boolean isTop = false;
    
    /**
     * Set by any DPAD center event seen in dispatchKeyEvent and cleared by setTrackClick.
     */
    private boolean isTrack = false;
    
    /** ファイルネーム */
    public static final String PREFS_BOOK = "prefs_book";

    /** メディア同期履歴更新フラグ */
    public static final String PREFS_MEDIA_SYNC = "media_sync_prefs";
    
    /** welcome画面に戻るか判定用フラグ */
    public static final String PREFS_RETURN_WELCOME = "return_welcome_prefs";

    /** SwitchAppから起動するかどうか */
    public static final String START_FROM_SWITCHAPP = "start_from_switchapp";

    /**
     * Inflated once by getCommonButton and added to mCommonButtonLayout in onCreate.
     */
    private CommonButton mButtonBar;

    /**
     * When true, dispatchKeyEvent overrides the transition of activities it starts.
     */
    private boolean mIsManualAnimation = false;

    /**
     * The first launch uses the first_enter/first_exit pair, and later launches use the next pair.
     */
    private boolean isFirstAnimation = true;

    private LinearLayout mCommonButtonLayout;

    private ScreenOffReceiver screenReceiver;

    /**
     * Read and cleared by onResume to choose how the list is reset.
     */
    boolean isScreenOff = false;

    /**
     * Assigned by casting getListView in onCreate, so the layout's list must be a ToolSlistView.
     */
    ToolSlistView sList;

    private BroadcastReceiver mKeyguardReceiver;

    public BookPreferenceActivity() {
        // One receiver per instance, so registerReceiver and unRegisterReceiver work on the same
        // object.
        screenReceiver = new ScreenOffReceiver(this);
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes the oldest registered activity unconditionally, then keeps finishing from the front
     * until the list is empty or the front class name contains ToolApp, which is left alone.
     * Example: [A, B, ToolApp, C] finishes A and B and keeps ToolApp and C. Removing before finish
     * means the later removeActivity in onDestroy finds nothing to remove.
     */
    public static void finishAll() {

        if (activities.size() == 0) {
            return;
        }
        Activity activity = (Activity)activities.firstElement();
        LogUtil.debug(TAG, "finish ", activity.getClass().getName());
        activities.remove(activity);
        activity.finish();
        
        while(!activities.isEmpty() && !(((Activity)activities.firstElement()).getClass().getName()).contains("ToolApp")){
            Activity actTool = (Activity)activities.firstElement();
            LogUtil.debug(TAG, "finish ", actTool.getClass().getName());
            activities.remove(actTool);
            actTool.finish();
        }
    }

    /**
     * Inflates only on the first call and returns the cached bar afterwards; only the first
     * inflater argument is used, and a failed inflate is logged and leaves mButtonBar null.
     */
    private CommonButton getCommonButton(LayoutInflater ...layoutInflater ) {
        if (mButtonBar == null) {
            try {
                mButtonBar = (CommonButton)layoutInflater[0].inflate(LayoutIds.common_button, null);
                mButtonBar.setFocusable(false);
            } catch (InflateException e) {
                LogUtil.error(TAG,
                        e);
            }
        }
        return mButtonBar;
    }

    private void getParamTarget(){
        
        @SuppressWarnings("unused")
        Intent intent = getIntent();
    }

    /**
     * Maps a short state name to a fully qualified activity class name by exact, case-sensitive
     * match; an unknown name yields an empty string, which saveStatusToExStatusManagerModule
     * treats as no target.
     */
    private String getState(String state) {
        String ret = "";
        
        // 最初ので判断し次の画面に遷移する
        if (state.equals("NFY")) {
            ret = "jp.co.welrirel.exapps.notifyapp.NotifyApp";
        } else if (state.equals("store")) {
            ret = STORE_PACKAGENAME;
        } else if (state.equals("tool")){
            ret = TOP_TOOLS_PACKAGENAME;
        }else if (state.equals("DLM")){
            ret = "jp.co.welrirel.exapps.downloadmanagerapp.book.DownloadManagerBookApp";
        }else if (state.equals("Viewer")) {
            ret = "jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity";
        } else if (state.equals("bookshelf")) {
            ret = "jp.co.welrirel.exapps.bookshelfapp.BookShelfApp";
        } else if (state.equals("Desk")) {
            ret = DESK_PACKAGENAME;
        }
        return ret;

    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The start goes through the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
     */
    public void back() {
        Intent i = new Intent("android.intent.action.MAIN");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("SetDefaultHome", false);
        i.setClassName(getApplicationContext(),
                DESK_PACKAGENAME);
        getApplicationContext().startActivity(i);
        overridePendingTransition(0, AnimIds.return_top_exit);
        isMTD = false;
        LogUtil.debug(TAG,
                "saveStatusToExStatusManagerModule,back desk");
    }

    public void clearPreferenceFocus() {
        // Position -1 leaves no row selected.
        setSelection(-1);
    }

    /**
     * Handles the center key release itself when the selected row is a
     * BookCheckBoxPreferenceScreen. If that row is enabled, its intent is started, with an
     * optional manual transition. The event is consumed even when the row is disabled. Other keys
     * and other rows go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Tracking is marked on both the down and up events of the center key, before any other
        // check.
        if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER){
            this.isTrack = true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() == KeyEvent.ACTION_UP
                && event.getRepeatCount() == 0) {
            // A negative position means nothing is selected, so nothing is launched.
            if (sList.getSelectedItemPosition() >= 0) {
                Object selected = sList.getSelectedItem();
                if (selected instanceof BookCheckBoxPreferenceScreen) {
                    BookCheckBoxPreferenceScreen prefs = (BookCheckBoxPreferenceScreen)selected;
                    if (prefs.isRowEnabled()) {
                        startActivity(((BookCheckBoxPreferenceScreen)sList.getSelectedItem()).getIntent());
                        if (mIsManualAnimation) {
                            if (isFirstAnimation) {
                                overridePendingTransition(AnimIds.first_enter,
                                    AnimIds.first_exit);
                                isFirstAnimation = false;
                            } else {
                                overridePendingTransition(AnimIds.next_enter,
                                        AnimIds.next_exit);
                            }
                        }
                    }
                    // Returning true stops the default dispatch of this event for the row.
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    protected CommonButton getButtonBar() {
        return mButtonBar;
    }

    public String getMTDPackageName() {
        return TOP_TOOLS_PACKAGENAME;
    }

    protected ToolSlistView getSListView() {
        return sList;
    }

    /**
     * Returns true only on the first call after creation or after
     * saveStatusToExStatusManagerModule, and only when the VerCheck extra equals the string true.
     * That first call clears isFirst whether or not the extra matched, so later calls return false
     * until it is rearmed.
     */
    protected boolean isDLM() {
         boolean dlmcheck = false;
        String strDLM = null;

        Intent i = getIntent();
        // getStringExtra gives null when the extra is absent; the null-safe equals below treats
        // that as false.
        strDLM = i.getStringExtra("VerCheck");

        LogUtil.debug(TAG,
                "VerCheck=", strDLM);

        if (isFirst) {
            if ("true".equals(strDLM)) {
                dlmcheck = true;
                
            }
            isFirst = false;

        } else {
            dlmcheck = false;
        }

        return dlmcheck;
    }

    /**
     * Subclasses can override this; the base always answers false.
     */
    protected boolean isFromSwitchApp() {
        return false;
    }

    /**
     * Defaults to true when the key is missing, unlike the other two flags, which default to
     * false.
     */
    protected boolean isGetMediaSync() {
        boolean ret = false;
        SharedPreferences pref = getSharedPreferences(PREFS_BOOK,
                Context.MODE_PRIVATE);
        if (pref != null) {
            ret = pref.getBoolean(PREFS_MEDIA_SYNC, true);
        }

        return ret;
    }

    protected boolean isMTD() {
        return isMTD;
    }

    protected boolean isReturnWelcome() {
        boolean ret = false;
        SharedPreferences pref = getSharedPreferences(PREFS_BOOK,
                Context.MODE_PRIVATE);
        if (pref != null) {
             ret = pref.getBoolean(PREFS_RETURN_WELCOME, false);
        }

        return ret;
    }

    protected boolean isStartFromSwitchApp() {
        boolean ret = false;
        SharedPreferences pref = getSharedPreferences(PREFS_BOOK,
                Context.MODE_PRIVATE);
        if (pref != null) {
             ret = pref.getBoolean(START_FROM_SWITCHAPP, false);
        }

        return ret;
    }

    public boolean isTrackClick() {
        return isTrack;
    }

    /**
     * The content view must be set before the button layout and list are looked up;
     * getCommonButton fills mButtonBar, which the next lines use directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutIds.book_preference_activity);
        mCommonButtonLayout = (LinearLayout)findViewById(ViewIds.common_button_layout);
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCommonButtonLayout.addView(getCommonButton(layoutInflater));
        mButtonBar.setTextIndicator(this.getTitle());
        mButtonBar.setFocusable(false);

        sList = (ToolSlistView)getListView();
        // Removes the list's own cache hint, selector highlight, background and dividers.
        sList.setCacheColorHint(0);
        sList.setSelector(new ColorDrawable(0));
        sList.setBackgroundColor(0);
        sList.setDividerHeight(0);
        
        // Paired with removeActivity in onDestroy so the static list follows live instances.
        addActivity(this);

        // スクリーンオフレシーバ登録
        registerReceiver();

        // マウント状態が変わったときの対応
        SdCardStateMonitor.registerReceiver(this);
        
        IntentFilter filter = new IntentFilter();

        // キーガードモードOFF監視
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Kept in a field so onDestroy can unregister the same instance.
        mKeyguardReceiver = new ListRefreshReceiver(this);
        registerReceiver(mKeyguardReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Each registration made in onCreate is undone before super.onDestroy.
        unRegisterReceiver();
        
        // マウント状態変更監視解除
        SdCardStateMonitor.unregisterReceiver(this);
        SdCardStateMonitor.dismissDialog();

        removeActivity(this);
        if (mKeyguardReceiver != null) {
            unregisterReceiver(mKeyguardReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fresh menu key press is consumed so no options menu opens, and a long press of key
        // code 84 with repeat count 1 is consumed as well.
        if (keyCode == KeyEvent.KEYCODE_MENU && !event.isCanceled()
                && event.getRepeatCount() == 0) {
            return true;
        } else if ((keyCode == 84 && !event.isCanceled()
                && event.getRepeatCount() == 1 && event.isLongPress())) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is acted on at key up only when the down event was tracked and not cancelled, and
        // it is routed to onBackPressed; a tracked release of key code 84 is swallowed.
        if ((getApplicationInfo().targetSdkVersion >= 5) && keyCode == KeyEvent.KEYCODE_BACK
        && event.isTracking() && !event.isCanceled() && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        } else if ((keyCode == 84 && event.isTracking() && !event.isCanceled() && event
                .getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        LogUtil.debug(TAG,"onNewIntent");
        // Replacing the stored intent lets later getIntent calls, such as in isDLM, see the newest
        // extras.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a screen off, the flag is cleared and setChangeTouchMode gets false; otherwise it
        // gets true and the selection is cleared.
        if(isScreenOff){
            isScreenOff = false;
            sList.setChangeTouchMode(false);
        }else{
            sList.setChangeTouchMode(true);
            clearPreferenceFocus();
        }

        isMTD = false;

        // An SD card state change recorded while the screen was away is reported on return.
        if (SdCardStateMonitor.isStateChanged()) {
            SdCardStateMonitor.showSdcardDialog(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        getParamTarget();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only ACTION_SCREEN_OFF is registered here; that broadcast is delivered only to receivers
     * registered at runtime.
     */
    protected void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Starts the desk activity with an Initial extra and SetDefaultHome false, then picks the exit
     * animation from isTop.
     */
    protected void returnDesk() {

        String state[][] = new String[1][2];
        state[0][0] = "Initial";
        state[0][1] = "";

        Intent i = new Intent("android.intent.action.MAIN");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(state[0][0], state[0][1]);
        i.putExtra("SetDefaultHome", false);
        i.setClassName(getApplicationContext(),
                DESK_PACKAGENAME);
        getApplicationContext().startActivity(i);
        if (isTop) {
            overridePendingTransition(0, AnimIds.return_top_exit);
        } else {
            overridePendingTransition(0, AnimIds.return_exit);
        }

        isMTD = false;

        LogUtil.debug(TAG,
                "saveStatusToExStatusManagerModule,returnDesk:");

    }

    /**
     * 対象のアプリへ移行する。
     * 
     * @param stateName
     *            遷移先画面
     * @param param
     *            パラメータのリスト
     * 
     */
    public void saveStatusToExStatusManagerModule(String stateName,
            String param[][]) {
        
        String state = null;

        // An empty result means an unknown name, and nothing is started.
        state = getState(stateName);
        
        if(state != null){
            if (!state.equals("")) {
                Intent i = new Intent("android.intent.action.MAIN");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
                // Rows whose array or key is null are skipped; each other row adds key param[i][0]
                // with value param[i][1]. Example: {{"mode","1"}, null} adds one extra.
                for (int index = 0; index < param.length; index++) {
                    if (param[index] != null && param[index][0] != null) {
    
                        i.putExtra(param[index][0], param[index][1]);
                    }
                }
    
                // Only the desk target gets SetDefaultHome false, as in back and returnDesk.
                if (stateName.equals("Desk")) {
                    i.putExtra("SetDefaultHome", false);
                }
    
                i.setClassName(getApplicationContext(),
                        state);
                getApplicationContext().startActivity(i);
                isMTD = false;
                // Rearms isDLM so its next call reads VerCheck again.
                isFirst = true;
    
                LogUtil.debug(TAG,
                        "saveStatusToExStatusManagerModule,state:", stateName);
                // This applies to the activity just started.
                overridePendingTransition(AnimIds.switch_enter, AnimIds.switch_exit);
            }
        }
    }

    public void setManualAnimation(boolean manual) {
        mIsManualAnimation = manual;
    }

    /**
     * commit writes synchronously; isGetMediaSync reads the same file and key.
     */
    public void setMediaSync(boolean mediaSync) {
        SharedPreferences pref = getSharedPreferences(PREFS_BOOK,
                Context.MODE_PRIVATE);
        Editor ed = pref.edit();
        ed.putBoolean(PREFS_MEDIA_SYNC, mediaSync);
        ed.commit();
    }

    /**
     * Stored for isReturnWelcome, which reads it back with a default of false.
     */
    public void setReturnWelcome(boolean returnWelcome) {
        SharedPreferences pref = getSharedPreferences(PREFS_BOOK,
                Context.MODE_PRIVATE);
        Editor ed = pref.edit();
        ed.putBoolean(PREFS_RETURN_WELCOME, returnWelcome);
        ed.commit();
    }

    /**
     * Stored for isStartFromSwitchApp, which reads it back with a default of false.
     */
    public void setStartFromSwitchApp(boolean startFromSwitchApp) {
        SharedPreferences pref = getSharedPreferences(PREFS_BOOK,
                Context.MODE_PRIVATE);
        Editor ed = pref.edit();
        ed.putBoolean(START_FROM_SWITCHAPP, startFromSwitchApp);
        ed.commit();
    }

    protected void setTop(boolean top) {

        isTop = top;
    }
    
    /**
     * Clears the flag that dispatchKeyEvent sets on the center key.
     */
    public void setTrackClick(){
        this.isTrack = false;
    }

    /**
     * Paired with registerReceiver and called from onDestroy.
     */
    protected void unRegisterReceiver() {
        unregisterReceiver(screenReceiver);
    }
}
