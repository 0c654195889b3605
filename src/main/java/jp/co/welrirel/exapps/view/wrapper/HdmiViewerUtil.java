/*
 * Holds HDMI helpers for the viewer wrapper. isNotHdcpModel looks up Build.MODEL once in
 * DeviceConfig.hdmiStatePaths and caches the answer and the matching flag file path. readHdcpFlag
 * relies on that lookup to know which file to read. closeViewerByHdmi restarts ViewWrapperActivity
 * with a close flag.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.DeviceConfig;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * Hdmiビューアユーティリティクラス
 */
public class HdmiViewerUtil {

	/**
	 * ログタグ
	 */
	private static final String TAG = HdmiViewerUtil.class.getSimpleName();

	/**
	 * HDCPフラグ読込
	 */
	static boolean readHdcpFlag() throws XmdfException2 {
		
		BufferedReader in = null;

		FileInputStream fis = null;

		boolean ret = false;

		// This call also fills hdcpFilePath, so the path is set before it is opened; unlisted
		// models skip the read and return false.
		if (!isNotHdcpModel()) {
			try {
				fis = new FileInputStream(hdcpFilePath);

				in = new BufferedReader(new InputStreamReader(fis));
			
				// HDCPフラグの読込
				if(Integer.parseInt(in.readLine()) == 1){
					ret = true;
				}
			} catch (Exception e) {
				throw new XmdfException2(79017, "90077", e);
			}finally{
				try {
					if(in != null){
						in.close();
					}
					if(fis != null){
						fis.close();
					}
				} catch (Exception e) {
					throw new XmdfException2(79017, "90077", e);
				}
			}
		}else{
			LogUtil.trace(TAG, "isHdcpModel = false");
		}
		return ret;
	}
	
	private static boolean modelChecked = false;
	private static boolean notHdcpModel = false;
	
	private static String hdcpFilePath = null;
		
	/**
	 * 非HDCP対応端末判定
	 */
	static boolean isNotHdcpModel() {

		// The first call assumes a non-HDCP model, and only a table row whose column 0 equals the
		// model clears that and supplies column 1 as the path; later calls return the cached
		// result.
		if(modelChecked == false){
			notHdcpModel = true;
			modelChecked = true;
			
			String buildModel = Build.MODEL;
			
			if(buildModel.length() != 0){
				for(int i=0; i < DeviceConfig.hdmiStatePaths.length; i++){
					
					if(buildModel.equals(DeviceConfig.hdmiStatePaths[i][0])){
						notHdcpModel = false;
						hdcpFilePath = DeviceConfig.hdmiStatePaths[i][1];
						break;
					}
				}
			}
		}
		return notHdcpModel;
	}

	/**
	 * HDMI音声プラグ通知のアクション
	 */
	static final String HDMI_AUDIO_PLUG_ACTION = "android.intent.action.HDMI_AUDIO_PLUG";

	/**
	 * HDMIでビューアを閉じる
	 *
	 * @param context コンテキスト
	 */
	static void closeViewerByHdmi(Context context) {
		LogUtil.trace(TAG, "closeViewWrapper");

		// ビューアを閉じるフラグ付きでViewWrapperActivityを起動
		Intent intentHdmi = new Intent(Intent.ACTION_MAIN);
		// CLEAR_TOP brings an existing ViewWrapperActivity forward and removes activities above
		// it; NEW_TASK is needed because the start goes through the application context.
		intentHdmi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intentHdmi.putExtra("CloseViewerByHdmiFlag", true);
		intentHdmi.setClass(context, ViewWrapperActivity.class);
		context.getApplicationContext().startActivity(intentHdmi);

	}

	/** マーカーIDキー */
	private static final String MARKER_ID_KEY = "MarkerID";
	/** 初期値 */
	private static final String INITIAL_VALUE = "Initial";

	/** デスクアプリクラス名 */
	private static final String DESK_APP_CLASS_NAME = "jp.co.welrirel.exapps.deskapp.DeskApp";

}
