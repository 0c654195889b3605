/*
 * Client-side wrapper around the remote login service, which it reaches through Android service
 * binding. bindLoginService binds using serviceConnection. Each request method then calls
 * loginService with appId. When loginService is null it reports CODE_70036 to the listener
 * instead, and when the remote call throws RemoteException it reports CODE_70006. Errors go
 * straight to the listener if one is set; the error filter is consulted only by requestCloseApp.
 * The non-private fields are package-visible, and the connection and callback objects are given
 * this instance.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.ISCLoginCallback;
import jp.co.welrirel.bsfw.serversync.ISCLoginService;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class LoginApi {
	private static final String TAG = "SCLoginApi";

	int appId;
	private Context context;

	/**
	 * Receives error notices and the connected event; it may stay null, and then errors are
	 * silently dropped.
	 */
	LoginEventListener listener = null;
	private CodeFilterHolder errorFilter;
	boolean connected =false;
	/**
	 * Null until assigned from outside this class; every request method checks it before calling.
	 */
	ISCLoginService loginService = null;
	/**
	 * This callback object is the one unregistered in unbindLoginService.
	 */
	ISCLoginCallback callback = new LoginApiCallback(this);
	private ServiceConnection serviceConnection = new LoginConnection(this);

	public LoginApi(Context context) {
		this.context = context;
	}

	/**
	 * The error filter is not applied here, so every error code reaches a set listener.
	 */
	private void notifyError(int errorCode) {
		if (listener != null) {
			listener.onReceivedError(errorCode);
		}
	}

	/**
	 * No holder means every code passes; a holder without an IntFilter falls back to its own
	 * default of true.
	 */
	boolean isAllowedError(int errorCode) {
		return errorFilter==null?true:errorFilter.isAllowed(errorCode);
	}

	/**
	 * サーバURLを指定せずに、再ログインを要求する．<br>
	 */
	public void reLogin() {
		ErrorReportLogger.logVerbose(TAG, "reLogin");
		if (this.loginService == null) {
			ErrorReportLogger.logError(TAG, "mLoginService == null");
			notifyError(ErrorCodes.CODE_70036);
			return;
		}
		try {
			// A null URL requests relogin without a server URL; reLoginWithUrl makes the same call
			// with one.
			loginService.reLogin(this.appId, null);
		} catch (RemoteException e) {
			ErrorReportLogger.logError(TAG, "RemoteException");
			notifyError(ErrorCodes.CODE_70006);
		}
	}

	/**
	 * 指定されたサーバURLを使って、再ログインを要求する．<br>
	 * @param url
	 */
	public void reLoginWithUrl(String url) {
		ErrorReportLogger.logVerbose(TAG, "reLogin with url");
		if (this.loginService==null) {
			ErrorReportLogger.logError(TAG, "mLoginService == null");
			notifyError(ErrorCodes.CODE_70036);
			return;
		}
		try {
			loginService.reLogin(this.appId, url);
		} catch (RemoteException e) {
			ErrorReportLogger.logError(TAG, "RemoteException");
			notifyError(ErrorCodes.CODE_70006);
		}
	}

	/**
	 * 指定されたアカウントで有効化を要求する．<br>
	 * @param userName
	 * @param userPwd
	 */
	public void activate(String userName, String userPwd) {
		if (this.loginService==null) {
			ErrorReportLogger.logError(TAG, "mLoginService == null");
			notifyError(ErrorCodes.CODE_70036);
			return;
		}
		try {
			loginService.activate(this.appId, userName, userPwd);
		} catch (RemoteException e) {
			ErrorReportLogger.logError(TAG, "RemoteException");
			notifyError(ErrorCodes.CODE_70006);
		}
	}

	/**
	 * リスナを登録する。
	 * 接続済みの場合はすぐにリスナへ通知する。
	 * @param listener 　設定するリスナ
	 */
	public void setListener(LoginEventListener listener) {
		this.listener = listener;
		// When already connected the new listener is notified at once, so it must not be null in
		// that case.
		if (connected) {
			this.listener.onServiceConnected();
		}
	}

	/**
	 * エラーフィルタを登録する。
	 * @param filter　設定するエラーフィルタ
	 */
	public void setErrorFilter(CodeFilterHolder filter) {
		this.errorFilter = filter;
	}

	/**
	 * ログインIDを取得する。
	 * サービスに接続していない時や取得に失敗した時は null を返す。
	 * @return　ログインID。
	 */
	public String getUserId() {
		String userId = null;
		if (this.loginService == null) {
			ErrorReportLogger.logError(TAG, "mLoginService == null");
			notifyError(ErrorCodes.CODE_70036);
		} else {
			try {
				userId = loginService.getUserId();
			} catch (RemoteException e) {
				ErrorReportLogger.logError(TAG, "Error: getUserId: RemoteException");
				notifyError(ErrorCodes.CODE_70006);
			}
		}
		return userId;
	}

	/**
	 * 認証状態を確認し、パスワードログインを要求する。<br>
	 * 認証状態が 0 の場合は、保存されたアカウントと指定のパスワードを設定してから要求する。<br>
	 * ゲストモードの場合はそのまま要求する。<br>
	 * それ以外の場合は CODE_10006 を通知する。<br>
	 *
	 * @param password
	 */
	public void passwordLogin(String password) {
		if (this.loginService==null) {
			ErrorReportLogger.logError(TAG, "mLoginService == null");
			notifyError(ErrorCodes.CODE_70036);
			return;
		}
		// Status 0 means an account name is stored; that name is paired with the given password
		// before the login request.
		int ret = SecureStorage.getSecretStatus(context);
		if (ret == 0) {
			String name = SecureStorage.loadSecret(context);
			// setUserAccount can itself report CODE_70006 and then return false, so the listener
			// may receive CODE_70006 followed by CODE_10006.
			if (!setUserAccount(name, password)) {
				ErrorReportLogger.logWarn(TAG, "Error: passwordLogin: setUserAccount");
				notifyError(ErrorCodes.CODE_10006);
				return;
			}

		} else if (ret == ErrorCodes.adjustCode(ErrorCodes.CODE_8, ErrorCodes.CODE_0)) {
			// Reached when the status equals adjustCode(8, 0). Category 0 is not an accepted
			// offset and 8 takes base 70000, so this means a status of 70008. No account is set in
			// this case.
			ErrorReportLogger.logVerbose(TAG, "passwordLogin: guest mode: ret:" + ret);
		} else {
			ErrorReportLogger.logWarn(TAG, "Error: passwordLogin: checkActivation: ret:" + ret);
			notifyError(ErrorCodes.CODE_10006);
			return;
		}
		try {
			loginService.passwordLogin(this.appId);
		} catch (RemoteException e) {
			ErrorReportLogger.logError(TAG, "RemoteException");
			notifyError(ErrorCodes.CODE_70006);
		}
	}

	/**
	 * ログインに使用するログインIDとパスワードを設定する．<br>
	 * <br>
	 * @param userName
	 * @param userPwd
	 * @return 設定に成功した場合は true
	 */
	public boolean setUserAccount(String userName, String userPwd) {
		boolean ret = false;
		if (this.loginService==null) {
			ErrorReportLogger.logError(TAG, "mLoginService == null");
			notifyError(ErrorCodes.CODE_70036);
		} else {
			try {
				ret = loginService.setUserAccount(this.appId, userName, userPwd);
			} catch (RemoteException e) {
				ErrorReportLogger.logError(TAG, "Error: RemoteException");
				notifyError(ErrorCodes.CODE_70006);
			}
		}
		return ret;
	}

	/**
	 * エラーフィルタがコード 1 を通過させる場合、リスナにアプリの終了を通知する。<br>
	 */
	public void requestCloseApp(){
		if (this.listener == null) {
			ErrorReportLogger.logError(TAG, "mListener == null");
			return;
		}
		// With no filter this closes the app. With a SingleCodeFilter, which passes only 2, it
		// does not. With a MultiCodeFilter, which passes 1, it does.
		if (isAllowedError(ErrorCodes.CODE_1)){
			listener.closeApp();
		}
	}


	/**
	 * ログインサービスをバインドする.　<br>
	 */
	public void bindLoginService(){
		// Explicit intent: the action is the interface name and the component is the SCService
		// class in this app's own package. BIND_AUTO_CREATE starts the service if it is not
		// running.
		if (context.bindService(new Intent(jp.co.welrirel.bsfw.serversync.ISCLoginService.class.getName())
				.setClassName(context.getPackageName(), "jp.co.welrirel.bsfw.serversync.service.SCService"),
				serviceConnection, Context.BIND_AUTO_CREATE)) {
			ErrorReportLogger.logVerbose(TAG, "bindService OK");
		} else {
			// A failed bind is only logged, and no error reaches the listener.
			ErrorReportLogger.logVerbose(TAG, "bindService NG");
		}
	}

	/**
	 * コールバックの登録を解除し、ログインサービスをアンバインドする．<br>
	 */
	public void unbindLoginService(){
		// With no service nothing is unbound, and CODE_70036 is reported instead.
		if (this.loginService == null) {
			ErrorReportLogger.logError(TAG, "mLoginService == null");
			notifyError(ErrorCodes.CODE_70036);
		} else {
			try {
				// The callback is unregistered before unbinding; a RemoteException here is only
				// logged, and the unbind still happens.
				loginService.unregisterCallback(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
				ErrorReportLogger.logError(TAG, "RemoteException");
			}
			context.unbindService(serviceConnection);
		}
	}
}
