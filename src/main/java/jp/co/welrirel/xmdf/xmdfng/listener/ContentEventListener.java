/*
 * Callback contract through which the viewer reaches its hosting screen. It covers screen
 * orientation, password, alert and toast dialogs, a progress bar, markers, page-link and zoom
 * effects, character selection, dictionary and body search, and launching mail, phone, browser or
 * other intents. XmdfException2.handleException hands exceptions to onViewerException when a
 * listener is given and throws them wrapped otherwise.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

import jp.co.welrirel.xmdf.xmdfng.ActionHandlerBase;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

public interface ContentEventListener {

	public void onLvfFixPortrait();
	public void onPdfReturnOrientation();
	void setPdfOrientation();

    void loadOpeningViewerOrientation();
	void setBookMovieOrientation(boolean enableExitAnimation);
	public boolean isOnLvfFixPortrait();

	/**
	 * アプリケーションの状態を知りたい場合に使用
	 */
	public boolean isTop();

	/**
	 * ルーペの管理クラスと接続する
	 */
	LoupeListener connectLoupeManager(LoupeCallback loupeCallback);

	void startStoreApp(String url);

	/**
	 * プログレスの総サイズを設定
	 */
	void setTotalProgressSize(int size);

	/**
	 * Takes int ids for the title, message, edit text and both buttons, plus separate listeners
	 * for the OK button, the cancel button, cancelling the dialog and key presses.
	 */
	void onShowPwdDialog(int titleId,int msgId,int editTextId,int cancelbtnId,DialogInterface.OnClickListener okListener,int okbtnId,DialogInterface.OnClickListener caneceListener,DialogInterface.OnCancelListener cancelListener,DialogInterface.OnKeyListener keyListener);

	void onDismissRecommendDialog();

	void onShowAlertDialog(int msgId,DialogInterface.OnClickListener okListener,int okbtnId);

	/**
	 * Overload that takes extra values as varargs; a call with no extra values picks the
	 * three-argument form above, since Java prefers the fixed-arity method.
	 */
	void onShowAlertDialog(int msgId,DialogInterface.OnClickListener okListener,int okbtnId,Object...params);

	void onShowAlertToast(int msgId);

	void removeMaker(BookmarkRecord bm);

	void doOverridePendingTransition(int effectId,int openId);

	//プログレスバー
	boolean onShowProgressBar(ActionHandlerBase base);
	/**
	 * setProgressRate takes a percentage, while setTotalProgressSize above takes a total size; the
	 * remaining calls report whether the bar is shown, cancelled or closed, or dismiss it.
	 */
	public boolean isProgressBarDisplayed();
	public void dismissProgressBar();
	public void setProgressRate(int percent);
	public boolean isProgressBarCancel();
	public boolean isProgressBarClosed();
	
	void openViewInfo(boolean media,boolean gas,boolean effect,boolean dic);
	/**
	 * Same as the form above with a fifth boolean flag added after the dictionary flag.
	 */
	void openViewInfo(boolean media,boolean gas,boolean effect,boolean dic, boolean np);

	void functionCancel(boolean cancel, boolean type);


	void onViewerException(Exception e);

	void showContentEnd(NaviMoveCompleteListener listener);

    void onOpenHtmlWebView();

    /**
     * 辞書検索を開始する
     */
    void startSearchDictionary();

    /**
     * ページリンクジャンプ効果を開始する
     * @param type
     * @param listener
     */
    void startPageLinkJumpEffect(int type, EffectListener listener);

    /**
     * startPageLinkJumpEffectでつけた背景を消す
     */
    void removePageLinkJumpEffectBg();
    /**
     * Companion of removePageLinkJumpEffectBg; ViewEventListener and ViewHost both expose
     * isRemoveJumpEffectBgImmediately, a flag that goes with this call by name.
     */
    void removePageLinkJumpEffectBgImmediately();
    void setPageLinkJumpEffectBgListener(EffectListener listener);


    /**
     * ページズーム効果を開始する
     */
    void startPageZoomEffect(boolean flag, Bitmap bitmap, View view, EffectListener listener);

    /**
     * 文字選択を終了する
     */
    void endAnyCharSelect();

    void setupAnyCharSelect();

    void startMaker();
    /**
     * Form of startMaker that takes an effect flag.
     */
    void startMakerOnEffect(boolean effect);

    void changeDictionaryWindowByOldView();
    void changeDictionaryWindowByNewView();

    void startSearchBody();

    /**
     * 本文検索を開始する
     * @param text 検索対象文字列
     */
    void searchBySearchManager(String text);

    /**
     * パレットにフォーカスを設定する
     */
    void setPaletFocus();

    void finishFromAlert(boolean isOrientationChanged);

    void startMailTo(String mail);

    /**
     * 電話リンク表示
     */
    void startTel(String tel);

    void startIntent(Intent intent);

    public void unLockForceOrientation(int lockId);

    void startWebBrowser(String link);

    /**
     * Gives callers the host's Android Window.
     */
    Window getWindow();

}
