/*
 * Lets the user pick up to two daily delivery times and start delivery, storing the picks through
 * a content provider under PeriodicalTimerSetting.CONTENT_URI plus "user". onCreate loads the
 * stored times into two spinners that share one list. onItemSelected writes each new pick back as
 * a delete or an update. onResume starts a service-state listener and a connectivity receiver, and
 * onPause stops them; both recompute whether the delivery button is enabled from the delivery
 * status, network, airplane mode and the communication restriction. The button opens a
 * confirmation dialog whose positive choice calls startDelivery.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import jp.co.welrirel.bsfw.serversync.apis.DeliveryTimerSettings;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.bsfw.serversync.timer.PeriodicalTimerSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.uiparts.dialog.CustomDialogBuilder;
import jp.co.welrirel.util.ArrayIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 配信設定画面です。
 * 
 */
public class ServerTimeSettings extends BookSettingActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	/**
	 * Each id is used twice: as the last path segment of the row URI and as the ContentValues key
	 * in the update.
	 */
	private static String SYNC_TIME_ID_1 = "1";
	private static String SYNC_TIME_ID_2 = "2";
	private final static String TAG = "ServerTimeSettings";

    private TelephonyManager mTelephonyManager;  // 電話状態管理用
	
	/**
	 * Built on the first button click and reused after that; networkError checks it so a
	 * connection error never covers a confirmation in progress.
	 */
	AlertDialog mDialogConfirm = null;

	Spinner mSyncTimeSpinner1 = null;
	Spinner mSyncTimeSpinner2 = null;

	Button mButton = null;

	private AlertDialog mErrorDialog;

	private String mServerTimeList[] = null;

	boolean isDelivery = true;
	/**
	 * Spinner positions last read or written for each slot. Position 0 means no time; position p
	 * stands for the stored value p-1.
	 */
	int mServerTime1;
	int mServerTime2;

	private Uri mUserUri = null;
	Spinner mParent;
	/**
	 * Set when a delete or update throws SQLiteFullException, so the next error dialog says the
	 * storage is full. It is reset once that dialog is shown.
	 */
	private boolean mDialogType;
	/**
	 * Holds the connection error dialog that networkError builds, so it can be dismissed in
	 * onDestroy.
	 */
	AlertDialog mDialogProcess = null;
    boolean mIsPhoneStateStarted = false;
    boolean mIsReceiverStarted = false;
    
	@Override
	protected void onDestroy() {

	    super.onDestroy();
		// Dismisses each dialog that is still showing and drops the reference, so a dialog never
		// outlives its window.
		if (mErrorDialog != null && mErrorDialog.isShowing()) {
			mErrorDialog.dismiss();
		}
		mErrorDialog = null;
		if (mDialogProcess != null && mDialogProcess.isShowing()) {
			mDialogProcess.dismiss();
		}
		mDialogProcess = null;
		if (mDialogConfirm != null && mDialogConfirm.isShowing()) {
			mDialogConfirm.dismiss();
		}
		mDialogConfirm = null;
	}

	@Override
	public void onPause() {
	    // Undoes both registrations made in onResume. unregisterReceiver needs a receiver that is
	    // currently registered, and every onPause follows an onResume.
	    super.onPause();
	    
        // PhoneStateListener停止
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        // ネットワーク状態受信用Receiver停止
        unregisterReceiver(mReceiver);

	}
	
	 @Override
	 protected void onResume() {

	     // The button state is recomputed on every resume, so a delivery status or airplane mode
	     // changed while paused is picked up before any broadcast arrives.
	     super.onResume();	 
	     
	     // PhoneStateListener起動
	     mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

	     // ネットワーク状態受信用Receiver起動
	     IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	     registerReceiver(mReceiver, filter);

	     // 配信設定処理
	     onAirplaneState();

	 }	
	
	@Override
	public void onStop() {
	    super.onStop();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setBody(LayoutIds.server_time_settings);

		// initSyncTime and onItemSelected treat entry 0 as "no time", and entry p as stored value
		// p-1.
		mServerTimeList = getResources().getStringArray(ArrayIds.server_time_list);
		mUserUri = Uri.withAppendedPath(PeriodicalTimerSetting.CONTENT_URI, "user");
		mButton = (Button) getViewById(ViewIds.delivery_button);
		mButton.setOnClickListener(this);
		mButton.setEnabled(true);
		mButton.setFocusable(false);
		// One adapter backs both spinners, so both offer the same positions and a position in one
		// can be compared with a position in the other.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				LayoutIds.server_time_spinner_item, mServerTimeList);

		adapter.setDropDownViewResource(LayoutIds.server_time_spinner_dropdown_item);

		mSyncTimeSpinner1 = (Spinner) getViewById(ViewIds.sync_time_spinner1);
		mSyncTimeSpinner1.setOnItemSelectedListener(this);
		mSyncTimeSpinner1.setFocusable(false);
		mSyncTimeSpinner1.setAdapter(adapter);
	
		mSyncTimeSpinner2 = (Spinner) getViewById(ViewIds.sync_time_spinner2);
		mSyncTimeSpinner2.setAdapter(adapter);
		mSyncTimeSpinner2.setOnItemSelectedListener(this);
		mSyncTimeSpinner2.setFocusable(false);
		
		// Runs after both adapters are set, so setSelection has entries to select.
		initSyncTime();

		// Fetched here because onResume, which runs after onCreate, passes it the listener.
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Builds a confirmation dialog that cannot be cancelled. Only the positive button starts
	 * delivery; the negative button just closes the dialog.
	 */
	private AlertDialog createDialog() {
		String mesg = getString(ResourceIds.delivery_confirm_message);
		 
		AlertDialog dialog = new CustomDialogBuilder(this)
				.setTitle(getString(ResourceIds.delivery_dialog_title))
				.setPositiveButton(getString(ResourceIds.positive_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDelivery();
							}
						})
				.setNegativeButton(getString(ResourceIds.negative_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setCancelable(false).setMessage(mesg).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		return dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is created lazily and shown again on later clicks.
		if (null == mDialogConfirm) {
			mDialogConfirm = createDialog();
		}
		mDialogConfirm.show();
	}

	/**
	 * アラートダイアログを作成する
	 */
	private AlertDialog createErrorDialog() {
		// Callers set the message before each show. Pressing the button disables both spinners,
		// and the dismiss listener enables them again when the dialog closes.
		AlertDialog dialog = new CustomDialogBuilder(this)
				.setTitle(getString(ResourceIds.error_dialog_title))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(ResourceIds.positive_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mSyncTimeSpinner1.setEnabled(false);
								mSyncTimeSpinner2.setEnabled(false);
							}
						}).setCancelable(false).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mSyncTimeSpinner1.setEnabled(true);
				mSyncTimeSpinner2.setEnabled(true);
			}
		});
		return dialog;
	}

	/**
	 * Reads the stored rows in order: the first row's "time" fills spinner 1 and the second row's
	 * fills spinner 2. A stored value v gives position v+1 ("3" gives 4). A null value, a missing
	 * row, an empty cursor or a failed query gives 0.
	 */
	private void initSyncTime() {
		Cursor cursor = null;
		int result1 = 0;
		int result2 = 0;
		try {
			cursor = getContentResolver().query(mUserUri, null, null, null, null);
		} catch (SQLiteFullException e) {
			if (mErrorDialog == null) {
				mErrorDialog = createErrorDialog();
			}
			mErrorDialog.setMessage(getString(ResourceIds.storage_full_message));
			mErrorDialog.show();
			LogUtil.error(TAG, e, "Call PeriodicalTimerSetting.query(),Exception");
			cursor = null;
		} catch (Exception e) {
			LogUtil.error(TAG, e, "Call PeriodicalTimerSetting.query(),Exception");
			cursor = null;
		}

		LogUtil.debug(TAG, "Call PeriodicalTimerSetting.query(),Return: ", cursor);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				String firstTime = cursor.getString(cursor.getColumnIndex("time"));
				LogUtil.trace(TAG, "firstTime:", firstTime);

				if (null == firstTime) {
					result1 = 0;
				} else {
					result1 = Integer.valueOf(firstTime) + 1;
				}
				
				if (cursor.moveToNext()) {
					String secondTime = cursor.getString(cursor.getColumnIndex("time"));
					LogUtil.trace(TAG, "secondTime:", secondTime);
					if (null == secondTime) {
						result2 = 0;
					} else {
						result2 = Integer.valueOf(secondTime) + 1;
					}
				}
			}
			else{
				result1 = 0;
				result2 = 0;
			}
		}

		// The stored positions are recorded before setSelection. When the spinner reports this
		// same position, onItemSelected matches it and returns without writing.
		mServerTime1 = result1;
		mSyncTimeSpinner1.setSelection(result1);

		mServerTime2 = result2;
		mSyncTimeSpinner2.setSelection(result2);

	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		Uri uri = null;
		String syncTimeId = null;
		
		if(parent == mSyncTimeSpinner1){
		    mParent = mSyncTimeSpinner1;

		    // The same position needs no write. This covers reselection and the callback caused by
		    // initSyncTime.
		    if(mServerTime1 == pos){
		    	return;
		    } else if(pos != 0 && (pos == mServerTime2)){
				if (null == mErrorDialog) {
					mErrorDialog = createErrorDialog();
				}
				mErrorDialog.setMessage(getString(ResourceIds.setting_error_message));
				mErrorDialog.show();
				return;
		    } else {
		    	syncTimeId = SYNC_TIME_ID_1;
		    }

		}else if(parent == mSyncTimeSpinner2){
		    mParent = mSyncTimeSpinner2;
		    
		    if(mServerTime2 == pos){
		    	return;
		    } else if(pos != 0 && (pos == mServerTime1)){
				if (null == mErrorDialog) {
					mErrorDialog = createErrorDialog();
				}
				mErrorDialog.setMessage(getString(ResourceIds.setting_error_message));
				mErrorDialog.show();
				return;
		    } else {
		    	syncTimeId = SYNC_TIME_ID_2;
		    }
		}

		uri = Uri.withAppendedPath(mUserUri, syncTimeId);
		int result = 0;
		// Position 0 clears the slot by deleting its row instead of storing a value.
		if (pos == 0) {
			try {
				result = getContentResolver().delete(uri, null, null);
			} catch (SQLiteFullException e) {
				mDialogType = true;
				LogUtil.error(TAG, e, "Call PeriodicalTimerSetting.delete(),Exception");
			} catch (Exception e) {
				LogUtil.error(TAG, e, "Call PeriodicalTimerSetting.delete(),Exception");
			}
			
			LogUtil.debug(TAG, "Call PeriodicalTimerSetting.delete(),Return: ", result);
		} else {
			
			ContentValues values = new ContentValues();
			values.put(syncTimeId, String.valueOf(pos - 1));
			
			try {
				result = getContentResolver().update(uri, values, null, null);
			} catch (SQLiteFullException e) {
				mDialogType = true;
				LogUtil.error(TAG, e, "Call PeriodicalTimerSetting.update(),Exception");
			} catch (Exception e) {
				LogUtil.error(TAG, e, "Call PeriodicalTimerSetting.update(),Exception");
			}
			LogUtil.debug(TAG, "Call PeriodicalTimerSetting.update(),Return: ", result);
		}
		// A result of 0 means either that no row was affected or that an exception kept result at
		// its initial 0. The stored position stays as it was.
		if(result==0){
			
			if (null == mErrorDialog) {
				mErrorDialog = createErrorDialog();
			}
			if(mDialogType){
				mErrorDialog.setMessage(getString(ResourceIds.storage_full_message));
			}else{
				mErrorDialog.setMessage(getString(ResourceIds.setting_error_message));	
			}
			mDialogType = false;
			mErrorDialog.show();
			
 			return;
 		}else{
 			// Success records the new position, so the next callback with this position is
 			// ignored.
 			if(parent == mSyncTimeSpinner1){
				mServerTime1 = pos;
			} else if (parent == mSyncTimeSpinner2){
				mServerTime2 = pos;
			}
 		}
		return;
	}

    @Override
    public void onNothingSelected(AdapterView parent) {
        // 何もしない
    }

	/**
	 * 接続エラーダイアログを作成する
	 */
	private AlertDialog createConnectErrorDialog() {
		String msg = getString(ResourceIds.connect_error_message);
		// The message is parsed as HTML. The single button only closes the dialog.
		AlertDialog dialog = new CustomDialogBuilder(this)
				.setTitle(getString(ResourceIds.delivery_dialog_title))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(ResourceIds.positive_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setCancelable(false)
				.setMessage(Html.fromHtml(msg)).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		return dialog;
	}

	/**
	 * 確認・処理中のダイアログが表示されていなければ、接続エラーダイアログを表示する。
	 */
	final void networkError() {
		LogUtil.debug(TAG, "networkError");
		if ((mDialogConfirm == null || !mDialogConfirm.isShowing())
				&& (mDialogProcess == null || !mDialogProcess.isShowing())) {
			// Whatever mDialogProcess held here is not showing. It is dismissed and replaced by a
			// fresh connection error dialog on each call that passes the check.
			if (mDialogProcess != null) {
				mDialogProcess.dismiss();
			}
			mDialogProcess = createConnectErrorDialog();
			if (mDialogProcess != null) {
				mDialogProcess.show();
			}
		}
	}

    /**
	 * 配信処理開始。
	 * 
	 */
	final void startDelivery() {
		LogUtil.debug(TAG, "Call SCDeliveryApi.startDelivery");

		// The timer starter gets the application context rather than the activity. Any exception
		// it throws is logged and shows the shared error dialog.
		TimerServiceStarter timerStarter = new TimerServiceStarter(getApplicationContext());
		try {
		    timerStarter.startToolTimer();
			LogUtil.debug(TAG, "startDelivery");
		} catch (Exception e) {
			LogUtil.error(TAG, e, "Call SCDeliveryApi.startDelivery(),Exception");
			if (null == mErrorDialog) {
				mErrorDialog = createErrorDialog();
			}
			mErrorDialog.show();
		}
	}

	/**
	 * APIを用いて配信設定を取得し、ボタンの状態を変更する。
	 */
	private void onAirplaneState() {
		boolean result;

		// If the status cannot be read, isDelivery keeps its previous value (true before the first
		// read). The button is still recomputed, with a null service state, so only the
		// airplane-mode setting is consulted.
		try {
            DeliveryTimerSettings deliveryTimerSettings = new DeliveryTimerSettings(this);
            result = deliveryTimerSettings.getStatus();
            isDelivery = result;
		} catch (Exception e) {
		    LogUtil.error(TAG, e, "SCDeliveryTimerApi.getDeliveryTimerStatus(), Exception:");
		}

		mButton.setEnabled(isDeliveryButtonEnable(null));

		return;
	}

	/**
	 * 電話の状態を受信するリスナー（モデム状態を監視）
	 */
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        // Registered in onResume for service-state changes only. Each change recomputes the button
        // using the reported ServiceState.
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            LogUtil.trace(TAG, "onServiceStateChanged", "ServiceState");

            // 配信ボタンの状態をセット
            mButton.setEnabled(isDeliveryButtonEnable(serviceState));
        }
	};

    /**
	 * 配信ボタンを有効にするかどうかを判定する
	 * 
	 * @param serviceState 携帯電話の状態（nullの場合は機内モード設定のみで判定）
	 * @return boolean 配信ボタンの状態
	 */
	final boolean isDeliveryButtonEnable(ServiceState serviceState) {
	    // Returns false whenever delivery is off. With delivery on, an active network enables the
	    // button at once. Without one, airplane mode disables it; otherwise the result of
	    // RestrictCommunication.getRestricted decides.
	    boolean enable = false;
	    
		//配信が有効か？
	    if(isDelivery){
	        if(isNetworkActive()){
	            //ネットワークアクティブ時
	            enable = true;
	        } else {
    	        // 機内モードでないか
    	        if(serviceState == null){
        	        //引数にnullが入っている場合は、取得に行く。
    	            enable = !isAirPlaneModeOn(this);
    	        } else {
    	            enable = !isAirPlaneModeOn(this, serviceState);
    	        }
    	        //機内モード時は無効のまま返す。
    	        if(!enable){
    	            // Airplane mode leaves the button disabled without consulting the
    	            // communication restriction.
    	            return enable;
    	        }
    	        
    	        //通信制限できるか？
    	        enable = RestrictCommunication.getRestricted(this);
	        }
	    }
	
	    return enable;
	}

	/**
	 * ネットワーク状態を取得する
	 * @return true アクティブである false アクティブでない
	 */
	private boolean isNetworkActive() {
	    // Active only when there is an active network and it reports itself available. No active
	    // network counts as inactive.
	    boolean active = false;

        ConnectivityManager conn = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo network = conn.getActiveNetworkInfo();
        if ((network != null) && network.isAvailable()){
            active = true;
            LogUtil.trace(TAG, "isNetworkActive", "true");
        } else {
            LogUtil.trace(TAG, "isNetworkActive", "false");
        }
	    return active;
	}

	/**
	 * 機内モードの状態を取得する
	 * @param ServiceState 携帯電話の状態
	 * @return boolean 機内モード状態
	 */
	private boolean isAirPlaneModeOn(Context context, ServiceState serviceState) {
	    // Counts as airplane mode only when the system setting is on and the radio also looks off.
	    // So the setting alone is not enough once a ServiceState is known.
	    boolean airPlaneMode = false;
	    
        airPlaneMode = isAirPlaneModeOn(context);
        
        boolean radioOff = false;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);    
	    // The radio is off when it is powered down, or when it is out of service and the SIM is
	    // absent or in an unknown state.
	    if((serviceState.getState() == ServiceState.STATE_POWER_OFF)
                    || ((serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE) 
                            && ((tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)))
                    || ((serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE) 
                            && ((tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)))){
            radioOff = true;
        } else {
            radioOff = false;
        }

        if(airPlaneMode && radioOff){
            airPlaneMode = true;
        } else {
            airPlaneMode = false;
        }
        
        return airPlaneMode;
	}

	/**
	 * 機内モードの状態を取得する
	 * @return true:機内モードON false:機内モードOFF
	 */
    private boolean isAirPlaneModeOn(Context context) {
        boolean airPlaneMode = false;

        // Any nonzero value means on. A missing setting defaults to 0, which means off.
        airPlaneMode = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        
        return airPlaneMode;
    }
	
    /**
     * ネットワーク状態を受信するレシーバ
     */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        LogUtil.trace(TAG, "onReceive", "ACTION=" + intent.getAction());
	    
	        // Registered for connectivity changes in onResume. Only broadcasts that carry extras
	        // trigger a button recompute, and the recompute has no service state.
	        Bundle bundle = intent.getExtras();
	        if(bundle !=null){

	            // 配信ボタンの状態をセット
                mButton.setEnabled(isDeliveryButtonEnable(null));

	        }
	    }
	};
}
