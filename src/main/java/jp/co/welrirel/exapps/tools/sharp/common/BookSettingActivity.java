/*
 * Base activity for settings screens. onCreate builds the layout, adds a button bar whose return
 * click calls back(), sets up the settings list, records the activity with BookPreferenceActivity
 * and registers the SD card monitor; onDestroy undoes the last two. Subclasses supply content
 * through setBody, which wraps a view in a SettingsLayout and installs it through a
 * SettingsAdapter. onResume refreshes that adapter, or shows an SD card dialog instead when the
 * card state changed. Key handling swallows D-pad keys, the first Menu press and Search long
 * presses, and swallows every key while forbidAllKey(true) is in force.
 */
package jp.co.welrirel.exapps.tools.sharp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.welrirel.appparts.commonbutton.CommonButton;
import jp.co.welrirel.exapps.tools.view.InterceptLayout;
import jp.co.welrirel.exapps.tools.view.SettingsLayout;
import jp.co.welrirel.util.AnimIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 設定画面のベースアクティビティ
 */
public abstract class BookSettingActivity extends Activity {
    private static final String TAG = "BookSettingActivity";

    /** リソース保持用の変数 */
    private View body;

    /**
     * Set by getCommonButton; it stays null if inflation fails, yet onCreate, getButtonBar and the
     * return listener all use it.
     */
    private CommonButton mButtonBar;
    private LinearLayout mCommonButtonLayout;
    private InterceptLayout mInterceptLayout;
    /**
     * When true, dispatchKeyEvent consumes every key event, not only D-pad ones.
     */
    private boolean isForbidAllKey = false;
    /**
     * The settings ListView despite its name; setBody gives it its adapter, and onResume casts
     * that adapter to SettingsAdapter.
     */
    private ListView frameLayout;

    /** {@inheritDoc}
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // D-pad center, up, down, left and right always take the else branch and are consumed by
        // returning true, so they never reach views or onKeyDown/onKeyUp; with isForbidAllKey true
        // every key does; for example Back with the flag false is dispatched normally.
        if (isForbidAllKey == false && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER &&
                event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN &&
                event.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT &&
                event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT &&
                event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP) {
            return super.dispatchKeyEvent(event);
        } else {
            // 何もしない
            return true;
        }
    }

    public void forbidAllKey(boolean forbid){
        isForbidAllKey = forbid;
    }
    
    /** {@inheritDoc}
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // コンテントビュー設定
        setContentView(LayoutIds.bookSettingActivity);

        // ボタンバーのレイアウト取得
        mCommonButtonLayout = (LinearLayout)findViewById(ViewIds.commonButtonLayout);
        // ボタンバーの設定
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must come before the bar's indicator, focus and listener are set below, since
        // getCommonButton is what assigns mButtonBar.
        CommonButton button = getCommonButton(inflater);
        mCommonButtonLayout.addView(button);

        //ボタンバーのテキストインジケータ
        mButtonBar.setTextIndicator(getTitle());
        
        mButtonBar.setFocusable(false);
        
        // intercept layout初期化
        mInterceptLayout = (InterceptLayout)findViewById(ViewIds.interceptLayout);

        // リストビュー設定
        frameLayout = (ListView) findViewById(ViewIds.settingListView);
        // A cache color hint of 0 is transparent, so scrolling paints no opaque background behind
        // items.
        frameLayout.setCacheColorHint(0);
        frameLayout.setHapticFeedbackEnabled(false);
        frameLayout.setDividerHeight(0);

        // 生成されたアクティビティを記録
        BookPreferenceActivity.addActivity(this);
        
        // 戻るボタン設定
        getButtonBar().setOnReturnClickListener(new ReturnButtonListener(this));

        /** SdCardStateMonitor */
        SdCardStateMonitor.registerReceiver(this);
    }

    
    /**
     * Inflates only on the first call and caches the result; on InflateException it logs and
     * returns the field, which is null if no call has succeeded.
     */
    private CommonButton getCommonButton(LayoutInflater inflater) {
        try {
            if (mButtonBar == null) {
                mButtonBar = (CommonButton)inflater.inflate(LayoutIds.commonButton, null);
                mButtonBar.setFocusable(false);
            }
        } catch (InflateException e) {
            LogUtil.error(TAG, e);
        }
        return mButtonBar;
    }

    /** {@inheritDoc}
	 * @see android.app.Activity#onDestroy()
	 */
    @Override
    protected void onDestroy() {
        /** SdCardStateMonitor */
        SdCardStateMonitor.unregisterReceiver(this);
        // Unregistering and dismissing here pair with registerReceiver in onCreate and the dialog
        // shown in onResume.
        SdCardStateMonitor.dismissDialog();
        // 破棄されたアクティビティをLISTから削除
        BookPreferenceActivity.removeActivity(this);
        super.onDestroy();
    }

    /** {@inheritDoc}
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, uncanceled Menu press is consumed; repeats still go to super.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && (event.isCanceled() == false)
                && event.getRepeatCount() == 0) {
            return true;
        }
        // A Search long press is consumed only at repeat count 1 with the long-press flag set; the
        // first press and later repeats go to super.
        if (keyCode == KeyEvent.KEYCODE_SEARCH
                && (event.isCanceled() == false)
                && event.getRepeatCount() == 1 && event.isLongPress() == true) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** {@inheritDoc}
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        
        // Starts true so the Back branch, which only calls onBackPressed, reports the event as
        // handled.
        boolean keyReturnVal = true;  
        // Back release acts only when the press was tracked, not canceled and not repeated, and
        // the app targets SDK level 5 or higher.
        if (getApplicationInfo().targetSdkVersion >= 5
                && keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled() && event.getRepeatCount() == 0) {
                          
            onBackPressed();
            
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH
                && event.isTracking() && !event.isCanceled()
                && event.getRepeatCount() == 0) {
            
            keyReturnVal = true;
            
        } else {
            
            keyReturnVal = super.onKeyUp(keyCode, event);
            
        }
        
        return keyReturnVal;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** {@inheritDoc}
	 * @see android.app.Activity#onResume()
	 */
    @Override
    protected void onResume() {
        super.onResume();
        
        /** SdCardStateMonitor */
        if (SdCardStateMonitor.isStateChanged()) {
        	// On an SD card state change only the dialog is shown; the list is not refreshed on
        	// this resume.
        	SdCardStateMonitor.showSdcardDialog(this);
        } else {
            // Null until setBody runs; any adapter set here must be a SettingsAdapter or the cast
            // throws.
            if (frameLayout.getAdapter() != null) {
                ((SettingsAdapter) frameLayout.getAdapter()).refresh();
            }
        }
    }

    /** {@inheritDoc}
	 * @see android.app.Activity#onStart()
	 */
    @Override
    protected void onStart() {
        super.onStart();
        
        // パラメータの取得
        getParamTarget();
    }


    /**
     * Deskへ戻るための処理を実装します。
     */
    protected void back() {
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the application
        // context, not on this activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SetDefaultHome", false);
        intent.setClassName(
                getApplicationContext(),
                "jp.co.welrirel.exapps.deskapp.DeskApp");
        getApplicationContext().startActivity(intent);

        // Only the exit animation is set, and this activity is not finished here.
        overridePendingTransition(0,AnimIds.backExit);
        LogUtil.debug(TAG,"saveStatusToExStatusManagerModule,back desk");
    }


    /**
     * 表示用のレイアウトを設定します。
     * 
     * @param resourceId リソースID
     */
    protected void setBody(int resourceId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept in body for getViewById; setBody(View) called alone leaves body unchanged.
        body = inflater.inflate(resourceId, null);
        setBody(body);
    }

    /**
     * 表示用のViewを設定します。
     * 
     * @param view 
     */
    protected void setBody(View view) {
        // Each call builds a new layout and adapter, replacing whatever an earlier setBody
        // installed.
        SettingsLayout bodyLayout = new SettingsLayout(this);
        bodyLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setAdapter(new SettingsAdapter(this, bodyLayout));
   }

    /**
     * 何もしません。
     */
    private void getParamTarget() {
    }

    /**
     * 指定したIDに対応するViewを返します。
     * 
     * @param id リソースID
     * @return 対応するView
     */
    public View getViewById(int id) {
        // Needs setBody(int) to have run first, otherwise body is null; returns null if the id is
        // not in the body.
        return body.findViewById(id);
    }

    
    /**
     * 指定されたstateに対応するアプリを、paramsの値をExtraに設定して起動します。
     * paramsの内容は以下のフォーマットとなります。
     * 
     * <PRE style="border: thin solid teal; font-family: monospace;">
     *     
     *                      [KEY][VALUE]
     * [
     *      [KEY][VALUE]  ,…
     * ]
     *          
     * </PRE> 
     * 
     * @param state
     * @param params
     */
    public void saveStatusToExStatusManagerModule(String state, String[][] params) {
        // getState gives an empty string, never null, for an unknown state, so nothing starts;
        // state must be non-null because equals is called on it.
        String moduleName = getState(state);
        if(moduleName != null && !moduleName.equals("")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each non-null row with a non-null key adds one string extra, key at index 0 and
            // value at index 1, so rows need two entries; for example {{"page","3"}, null} adds
            // page=3 and skips the null row.
            for(int i=0;i<params.length;i++){
                if(params[i] != null && params[i][0] != null){
                    intent.putExtra(params[i][0], params[i][1]);
                }
            }
            // Desk側の場合、ホーム画面として起動しないように設定
            if(state.equals("Desk")){
                intent.putExtra("SetDefaultHome", false);
            }
            intent.setClassName(
                    getApplicationContext(), moduleName);
            // Application context again, hence the new-task flag; unlike back(), both enter and
            // exit animations are overridden.
            getApplicationContext().startActivity(intent);
            LogUtil.debug(TAG,"saveStatusToExStatusManagerModule,state:",state);
            overridePendingTransition(AnimIds.moveEnter, AnimIds.moveExit);
        }
    }    

    
    /**
     * stateよりアプリのクラスを返します。
     * 対応するクラスが存在しない場合、空文字を返します。
     * 
     * @param state 状態
     * @return クラス名
     */
    private String getState(String state) {
        // Exact, case-sensitive match: "dlm" yields the empty string while "DLM" yields a class
        // name.
        String moduleName = "";
        if(state.equals("NFY")){
            moduleName = "jp.co.welrirel.exapps.notifyapp.NotifyApp";
        } else if(state.equals("store")){
            moduleName = "jp.co.welrirel.exapps.storeapp.StoreApp";
        } else if(state.equals("tool")){
            moduleName = "jp.co.welrirel.exapps.tools.ToolApp";
        } else if(state.equals("DLM")){
            moduleName = "jp.co.welrirel.exapps.downloadmanagerapp.book.DownloadManagerBookApp";
        } else if(state.equals("Viewer")){
            moduleName = "jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity";
        } else if(state.equals("bookshelf")){
            moduleName = "jp.co.welrirel.exapps.bookshelfapp.BookShelfApp";
        } else if(state.equals("Desk")){
            moduleName = "jp.co.welrirel.exapps.deskapp.DeskApp";
        }
        return moduleName;
    }

    /**
     * ButtonBarを返します。
     * （子クラスからようが無ければprivateにしたほうがよい）
     * 
     * @return 　CommonButton
     */
    public CommonButton getButtonBar(){
        return mButtonBar;
    }
    
    /**
     * ButtonBarLayoutを返します。
     *（子クラスからようが無ければprivateにしたほうがよい）
     * 
     * @return 　InterceptLayout
     */
    protected InterceptLayout getButtonBarLayout(){
        return mInterceptLayout;
    }
    
    /**
     * レイアウトを返します。
     * （子クラスからようが無ければprivateにしたほうがよい）
     * 
     * @return 　ListView
     */
    protected ListView getSListView(){
        return frameLayout;
    }
    
    /**
     * Same class name that getState returns for state tool.
     */
    public String getMTDPackageName(){
        return "jp.co.welrirel.exapps.tools.ToolApp";
    }
    
    /**
     * return_welcome_preference_key
     * @return boolean
     */
    protected boolean isReturnWelcome() {
        // Reads return_welcome_prefs from the private prefs_book file; false when the key is
        // absent.
        SharedPreferences pref = getSharedPreferences("prefs_book", Activity.MODE_PRIVATE);
        if(pref != null)
            return pref.getBoolean("return_welcome_prefs", false);
        else
            return false;
    }
}
