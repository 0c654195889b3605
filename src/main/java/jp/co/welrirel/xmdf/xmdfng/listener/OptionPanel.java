/*
 * Contract for the option panel: showing it or a progress dialog, hiding or closing it, visibility
 * and enabled queries, a title, and a begin/end search cycle. The default methods keep no state
 * and each forwards to one abstract method, so an implementation's behaviour rests entirely on its
 * abstract members.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 汎用ボックスメニュー（オプション項目アイコン）の表示、非表示、有効化、非有効化等を行います。
 */
public interface OptionPanel {

	/** ---------------------------------------- 定数 */
	/**
	 * オプションパネルの各状態定数です。
	 */
	public static final int STATE_UNKNOWN = -1;
	public static final int STATE_DEFAULT = 0;
	public static final int STATE_SHOWN = 1;
	public static final int STATE_HIDDEN = 2;

	/**
	 * オプションパネルを表示します。
	 * @param context コンテキスト
	 * @param listener オプションパネルのキーリスナー
	 */
	public void showProgressDialog(Context context, DialogInterface.OnKeyListener listener);
	public void show2();

	public boolean isShowing();
	public boolean isProgressShowing();

	/**
	 * オプションパネルの表示を消去します。
	 */
	public void hide();

	public boolean isEnabled();

	public void setOptionPanelChange();

	/**
	 * パレットが可視状態にあるかどうかを返します。
	 */
	public boolean isVisible();

    public void setTitle(String title);

	default void refreshPanel() {
		show2();
	}

	default void showWithContext(Context context, DialogInterface.OnKeyListener listener) {
		showProgressDialog(context, listener);
	}

	/**
	 * Searching is reported as panel visibility through isShowing, not tracked separately.
	 */
	default boolean isSearching() {
		return isShowing();
	}

	default boolean isBusy() {
		return isProgressShowing();
	}

	public void close();

	public void beginSearch();

	public void endSearch(boolean isCanceled);

	default boolean isOpen() {
		return isVisible();
	}

	/**
	 * The text is not used; only beginSearch runs.
	 */
	default void startSearch(String text) {
		beginSearch();
	}

	default void endSearch() {
		// Passes false, so this form always reports the search as not cancelled.
		endSearch(false);
	}

	/** 検索の続きの間、進捗を表示します(showProgressDialog と同じ)。 */
	default void showNotFound(Context context, DialogInterface.OnKeyListener listener) {
		showProgressDialog(context, listener);
	}

	/** 検索が終わったらパネルを戻します(show2 と同じ)。 */
	default void onSearchFinished() {
		show2();
	}

	/** 分割検索が終わったら進捗表示を消します(hide と同じ)。 */
	default void onSearchContinued() {
		hide();
	}
}
