/*
 * The confirmation screen for deleting reading history. onCreate inflates a view once with a
 * label, a description and a button. The button's clicks go to ResetConfirmButtonListener. Four
 * factory methods build the confirm, processing, success and failure dialogs, each wired to
 * listener classes that receive this activity. Dialog display can be deferred. onStart shows the
 * dialog named by mWaitingDialogType only when mHasDialogToShow is true and that dialog exists,
 * then clears both. onStop marks the screen stopped and clears the pending flag. onDestroy
 * dismisses and drops the error, success and processing dialogs.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.uiparts.dialog.CustomAlertDialogBuilder;
import jp.co.welrirel.uiparts.dialog.ProcessingDialog;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * お読取り履歴の削除画面.
 */
public class ResetActivity extends BookSettingActivity{
	
	/**
	 * Tag passed to LogUtil for this screen's debug output.
	 */
	private static final String TAG = "ResetActivity";
	/** 履歴削除の処理を行っているというダイアログを閉じた後で行うかどうか。初期値false。 */
    boolean mDialogType;
	/** レイアウトViewの格納 */
	private View mFinalView;
    /** 親レイアウトからviewを生成する為のオブジェクト */
	private LayoutInflater mInflater;
    /** ボタンの説明 */
	TextView mButtonComment = null;
    /** 確認ボタン */
	Button mButton = null;
    /** 詳細説明 */
	private TextView mViewComment = null;
	/** エラーダイアログ */
    AlertDialog mDialogError = null;
    /** 完了ダイアログ */
    AlertDialog mDialogSuccess = null;
    /** 履歴削除中ダイアログ */
    ProcessingDialog mDialogProcess = null;
    /** 削除確認ダイアログ */
    AlertDialog mDialogConfirm = null;
    /** Activityの生成、および生存状態フラグ */
    boolean mIsActivityCreated = false;
    /** メイン画面の最小化状態フラグ */
    boolean mIsDoingStop =false;
	/** 削除確認ダイアログを表示フラグ */
    boolean mHasDialogToShow =false;
    /** 表示待ちのダイアログ種別 */
    String mWaitingDialogType ="";
    /** 履歴削除の実行中フラグ */
    boolean mIsDoingReset = false;
    /** 選択ダイアログの表示中フラグ */
    boolean mSelectDialogShowing = false;

    /**
     * 選択ダイアログの表示中フラグを設定します。
     * 
     * @param showing 表示中ならtrue
     */
    final void setSelectDialogShowing(boolean showing) {
        mSelectDialogShowing = showing;
    }
    
    /**
     * コンストラクタ.
     */
    public ResetActivity() {
        // Android creates activities through a public no-argument constructor.
        super();
    }
    
    /**
     * onCreate.
     * 
	 * @param savedInstanceState
	 *            savedInstanceState
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト生成前に一度初期化する事。
		mFinalView = null;

		// LayoutInflater生成
		mInflater = LayoutInflater.from(this);

		// 確認画面の表示組み立て
		establishConfirmationState();

		// Set only after the view is built; onDestroy resets it to false.
		mIsActivityCreated = true;
		
	}
	/**
	 * 最終確認画面を表示する
	 */
	private void establishConfirmationState() {
		
		// Finish画面を表示する
		if (mFinalView == null) {
			// Inflated with a null root, so the layout is not attached here; setBody below
			// attaches it.
			mFinalView = mInflater.inflate(LayoutIds.aA, null);
			// ボタン
			mButtonComment = (TextView) mFinalView
			.findViewById(ViewIds.aq);
			mButtonComment.setText(getString(ResourceIds.jL));

			// 実行ボタン押下時処理
			mButton = (Button) mFinalView.findViewById(ViewIds.as);
		    // mFinalClickListener is a field initializer, so it is already non-null when onCreate
		    // runs.
		    mButton.setOnClickListener(mFinalClickListener);

			// 詳細プロパティ
			mViewComment = (TextView) mFinalView.findViewById(ViewIds.fF);
			mViewComment.setText(getString(ResourceIds.jM));
			
		}
		
		// Runs even when mFinalView already exists, which reattaches the same view without
		// inflating it again.
		setBody(mFinalView);
	}

	/** 実行ボタン押下時のリスナ */
	private View.OnClickListener mFinalClickListener = new ResetConfirmButtonListener(this);

	/**
	 * 指定されたダイアログを閉じる.
	 * ｛@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each dialog is dismissed only if showing and then nulled, so none outlives the destroyed
		// activity.
		if (mDialogError != null) {
			if (mDialogError.isShowing()) {
				mDialogError.dismiss();
			}
			mDialogError = null;
		}
		if (mDialogSuccess != null) {
			if (mDialogSuccess.isShowing()) {
				mDialogSuccess.dismiss();
			}
			mDialogSuccess = null;
		}
		if (mDialogProcess != null) {
			if (mDialogProcess.isShowing()) {
				mDialogProcess.dismiss();
			}
			mDialogProcess = null;
		}

		// Marks the activity as no longer alive after its dialogs are gone.
		mIsActivityCreated = false;

	}

	/**
	 * ｛@inheritDoc}
	 */
	@Override
	protected void onPause() {
		LogUtil.debug(TAG, "onPause");
		super.onPause();
	}

	/**
	 * ｛@inheritDoc}
	 */
	@Override
	protected void onResume() {
		LogUtil.debug(TAG, "onResume");
		super.onResume();
	}

	/**
	 * ｛@inheritDoc}
	 */
	@Override
	protected void onStart() {
		LogUtil.debug(TAG, "onStart");
		super.onStart();
		
		// Cleared as soon as the screen is visible again.
		mIsDoingStop = false;
		
		//フラグによってどのダイアログを出すのかを判断する
		if(mHasDialogToShow){
			LogUtil.debug(TAG, "onStart -----> showDialog :",mWaitingDialogType);
			// Each branch needs both the matching type string and a built dialog. A known type
			// whose dialog is null shows nothing, and the request is still consumed below.
			if(DIALOG_TYPE_CONFIRM.equals(mWaitingDialogType) && mDialogConfirm!=null ){
				mDialogConfirm.show();
			}else if(DIALOG_TYPE_PROCESS.equals(mWaitingDialogType) && mDialogProcess!=null){
				mDialogProcess.show();
			}else if(DIALOG_TYPE_SUCCESS.equals(mWaitingDialogType) && mDialogSuccess!=null){
				mDialogSuccess.show();
			}else if(DIALOG_TYPE_FAILURE.equals(mWaitingDialogType) && mDialogError!=null){
				mDialogError.show();
			}
			
		}
		// Cleared whether or not a dialog was shown, so a pending request is used at most once.
		mWaitingDialogType = "";
		mHasDialogToShow = false;
	}

	/**
	 * ｛@inheritDoc}
	 */
	@Override
	protected void onStop() {
		LogUtil.debug(TAG, "onStop");
		super.onStop();
		
		// Marks the screen as stopped and drops any pending request. A request must be set again
		// after this point for the next onStart to act on it.
		mIsDoingStop = true;
		// ダイアログ表示フラグ
		mHasDialogToShow = false;
	}

	/* ダイアログ種別 */
	private static final String DIALOG_TYPE_CONFIRM ="CONFIRM_DIALOG";
	/**
	 * The type strings act only as keys compared with equals against mWaitingDialogType.
	 */
	private static final String DIALOG_TYPE_PROCESS ="PROCESS_DIALOG";
	private static final String DIALOG_TYPE_SUCCESS ="SUCCESS_DIALOG";
	private static final String DIALOG_TYPE_FAILURE = "FAILURE_DIALOG";

	/**
	 * 履歴削除実行ダイアログ.
	 * 
	 * @return AlertDialog
	 */
    final AlertDialog createConfirmDialog() {
        
    	// 削除確認ダイアログ.
    	String message = getString(ResourceIds.jN);
    	// The message goes through Html.fromHtml, so the resource text may carry markup. The
    	// positive and neutral buttons have separate listeners, and setCancelable(false) keeps the
    	// back key from closing the dialog.
    	AlertDialog dialog = new CustomAlertDialogBuilder(this)
        .setTitle(getString(ResourceIds.jK))
        .setPositiveButton(getString(ResourceIds.kx), new ResetConfirmClickListener(this))
        .setNeutralButton(getString(ResourceIds.kw),new ResetConfirmDialogClickListener(this))
        .setMessage(Html.fromHtml(message))
        .setCancelable(false)
        .create();
        // Dismissal is reported to ResetConfirmDismissListener with this activity.
        dialog.setOnDismissListener(new ResetConfirmDismissListener(this));
        return dialog;
    }
	

	/**
	 * 履歴削除失敗ダイアログ.
	 * 
	 * @return AlertDialog
	 */
	final AlertDialog createErrorDialog() {
        // 失敗ダイアログ
    	AlertDialog dialog = new CustomAlertDialogBuilder(this)
        .setTitle(getString(ResourceIds.jv))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(getString(ResourceIds.jr), new ResetErrorClickListener(this))
        .setMessage(getString(ResourceIds.js))
        .setCancelable(false)
        .create();
        // The dismiss listener receives this activity, so closing the failure dialog is handled
        // there.
        dialog.setOnDismissListener(new ResetErrorDismissListener(this));
        return dialog;
	}

	/**
	 * 削除処理中の表示ダイアログ.
	 * 
	 * @return ダイアログ
	 */
	final ProcessingDialog createProcessDialog() {
    	
    	// The dialog has no buttons and is not cancelable, so it stays up until code dismisses it.
    	ProcessingDialog dialog = new ProcessingDialog(this);
    	dialog.setTitle(getString(ResourceIds.jK));
    	dialog.setIcon(DrawableIds.hb);
    	// The text is wrapped in a white font tag, and Html.fromHtml turns that into a colored
    	// span.
    	dialog.setMessage(Html.fromHtml(
                  "<font color=white>" //$NON-NLS-1$
                + getString(ResourceIds.jJ)
                + "</font>")); //$NON-NLS-1$
    	dialog.setCancelable(false);
        return dialog;
	}

	/**
	 * 履歴削除完了ダイアログ.
	 * 
	 * @return AlertDialog
	 */
	final AlertDialog createSuccessDialog() {
    	//正常終了ダイアログ
        AlertDialog dialog = new CustomAlertDialogBuilder(this)
        .setTitle(getString(ResourceIds.jL))
    	.setPositiveButton(getString(ResourceIds.jr), new ResetSuccessClickListener(this))
        .setMessage(getString(ResourceIds.jO))
        .setCancelable(false)
        .create();
        // Closing the success dialog is reported to ResetSuccessDismissListener.
        dialog.setOnDismissListener(new ResetSuccessDismissListener(this));
        
        return dialog;
	}

}
