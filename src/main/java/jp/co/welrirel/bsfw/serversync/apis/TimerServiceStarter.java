package jp.co.welrirel.bsfw.serversync.apis;

import android.content.Context;
import android.content.Intent;

/**
 * 配信タイマーの開始をSCサービスに依頼します。
 */
public class TimerServiceStarter {
    /** タイマータイプ  [ツール用] */
    public static final String TYPE_TOOL = "TIMER_TYPE_TOOL";
    /** タイマータイプ  [JS用] */
    public static final String TYPE_JS = "TIMER_TYPE_JS";

    /** コンテキスト */
    private Context context;


    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public TimerServiceStarter(Context context){
        this.context = context;
    }

    /**
     * 指定されたタイマーの種類でSCサービスを開始します。<br>
     * @param context コンテキスト
     * @param timerType タイマーの種類<br>
     * {@link #TYPE_TOOL}  ツール用<br>
     * {@link #TYPE_JS}  JS用<br>
     */
    public static void startService(Context context,String timerType) {
    	// Sends an implicit intent with an action name; "delivery" carries the timer type.
    	Intent intent = new Intent(
        		"jp.co.welrirel.bsfw.serversync.SCSERVICE");
    	intent.setClassName(context.getPackageName(), "jp.co.welrirel.bsfw.serversync.service.SCService");
    	intent.putExtra("delivery",timerType);

    	context.startService(intent);
    }

    /**
     * 指定されたタイマーの種類とurlでSCサービスを開始します。<br>
     * @param context コンテキスト
     * @param timerType タイマーの種類<br>
     * {@link #TYPE_TOOL}  ツール用<br>
     * {@link #TYPE_JS}  JS用<br>
     * @param js Jsのurl（ツール用の時はnull）<br>
     */
    public static void startServiceWithUrl(Context context, final String timerType, final String js) {
    	Intent intent = new Intent(
        		"jp.co.welrirel.bsfw.serversync.SCSERVICE");
    	intent.setClassName(context.getPackageName(), "jp.co.welrirel.bsfw.serversync.service.SCService");
    	intent.putExtra("delivery",timerType);
    	// For the tool timer js is null, so the "url" extra is present with a null value.
    	intent.putExtra("url", js);

    	context.startService(intent);
    }


    /**
     * ツール用タイマーの開始を依頼します。<br>
     */
    public void startToolTimer() {
    	startServiceWithUrl(this.context,TimerServiceStarter.TYPE_TOOL,null);
    }

	/**
	 * JS用タイマーの開始を依頼します。<br>
	 * @param url Jsのurl
	 */
    public void startJsTimer(String url) {
    	startServiceWithUrl(this.context,TimerServiceStarter.TYPE_JS,url);
    }


    /**
     * ツール用タイマーの停止（処理なし）。<br>
     */
    public void stopToolTimer(){
    }

    /**
     * JS用タイマーの停止（処理なし）。<br>
     */
    public void stopJsTimer(){
    }
}
