/*
 * Builds the application's alert, list and progress dialogs, and shows a single throttled toast.
 * createMessageDialog is the common path for the alert, error and info dialogs: the icon is chosen
 * by the caller, style 2 gives a positive and a negative button and any other style gives one
 * button, and blank labels fall back to resource strings. Toast state is static: the latest toast
 * is kept in currentToast, each new toast cancels the previous one, and calls the throttle refuses
 * are dropped. The keyboard helpers wrap InputMethodManager.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welrirel.uiparts.dialog.CustomAlertDialogBuilder;
import jp.co.welrirel.uiparts.dialog.CustomProgressDialog;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;

public class DialogUtils {
	public static final int DIALOG_NONE = 0;
    /**
     * createMessageDialog compares style with the literal 2. DIALOG_STYLE_DOUBLE therefore gives
     * two buttons, and any other value, including DIALOG_NONE, gives a single positive button.
     */
    public static final int DIALOG_STYLE_SINGLE = 1;
    public static final int DIALOG_STYLE_DOUBLE = 2;
    /**
     * This is the interval handed to the toast Throttle.
     */
    private final static int TOAST_DURATION_MS = 2000;
    
    /**
     * Only the most recent toast is kept, so that dismissToast or the next showToast can cancel
     * it.
     */
    private static Toast currentToast = null;
    private static Throttle toastThrottle = new Throttle(TOAST_DURATION_MS);
    
	public static AlertDialog createListDialog(final Context context, String title, final String[] items,
											   final OnClickListener listener,
											   final OnCancelListener cancelListener,
											   final OnDismissListener dismissListener) {
		final Builder builder = new CustomAlertDialogBuilder(context);
		builder.setTitle(title);
		builder.setOnCancelListener(cancelListener);
		builder.setItems(items, listener);
		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(dismissListener);
		// Being cancelable lets the back key close the list and fire cancelListener.
		dialog.setCancelable(true);
		return dialog;
	}

	private static Dialog createMessageDialog(final Context context, final String message,
			final String title, final int icon, final OnClickListener listener,
			final int style, final String positive, final String negative,
			final OnDismissListener dismissListener) {
		AlertDialog.Builder builder = new CustomAlertDialogBuilder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setIcon(icon);

		final CharSequence defaultPositive = context.getText(ResourceIds.button_positive);
		final CharSequence defaultNegative = context.getText(ResourceIds.button_negative);

		// TextUtils.isEmpty treats both null and "" as empty, so callers passing null get the
		// default resource labels.
		final CharSequence actualPositive = TextUtils.isEmpty(positive) ? defaultPositive : positive;
		final CharSequence actualNegative = TextUtils.isEmpty(negative) ? defaultNegative : negative;

		// Both buttons share one listener, which tells them apart by the "which" argument it
		// receives.
		if (style == 2) {
			builder.setPositiveButton(actualPositive, listener);
			builder.setNegativeButton(actualNegative, listener);
		} else {
			builder.setPositiveButton(actualPositive, listener);
		}

		// The dialog cannot be cancelled, so the back key does not close it and the user must
		// press a button.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(dismissListener);

		return dialog;
	}

	public static Dialog createAlertDialog(final Context context, final String message,
			final String title, final OnClickListener listener, final int style,
			final OnDismissListener dismissListener) {
		return createMessageDialog(context, message, title,
				android.R.drawable.ic_dialog_alert, listener, style, null, null, dismissListener);
	}

	public static Dialog createAlertDialogWithButtons(final Context context, final String message,
			final String title, final OnClickListener listener, final int style,
			final String positive, final String negative, final OnDismissListener dismissListener) {
		return createMessageDialog(context, message, title,
				android.R.drawable.ic_dialog_alert, listener, style, positive, negative, dismissListener);
	}

	public static Dialog createSimpleAlertDialog(final Context context, final String message,
			final String title, final OnClickListener listener, final OnDismissListener dismissListener) {
		// Style 1 always gives a single positive button.
		return createMessageDialog(context, message, title,
				android.R.drawable.ic_dialog_alert, listener, 1, null, null, dismissListener);
	}

	public static ProgressDialog createProgressDialog(final Context context,
			final String message, final DialogInterface.OnKeyListener keyListener) {
		ProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		// The dialog cannot be cancelled; keyListener is the only hook for key presses.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(keyListener);
		return dialog;
	}

	public static ProgressDialog createProgressDialogWithButton(final Context context,
			final String message, final DialogInterface.OnKeyListener keyListener,
			final DialogInterface.OnCancelListener cancelListener,
			final DialogInterface.OnClickListener buttonListener) {
		ProgressDialog dialog = createProgressDialog(context, message, keyListener);
		String buttonText = context.getResources().getString(ResourceIds.button_negative);
		// The value -2 is DialogInterface.BUTTON_NEGATIVE, and the button is labelled with the
		// negative-button resource string.
		dialog.setButton(-2, buttonText, buttonListener);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

    public static void dismissToast() {
        if (currentToast != null) {
            currentToast.cancel();
            // Clearing the field means a later showToast will not cancel this toast again.
            currentToast = null;
        }
    }

	public static void showToastResId(final Context context, final int resId) {
		showToast(context, resId, null);
	}

	public static void showToast(final Context context, final int resId, final String text) {
	    // When the throttle refuses, nothing happens: no toast is built and the previous one
	    // stays.
	    if (toastThrottle.tryAcquire()) {
	        if (currentToast != null) {
	            currentToast.cancel();
	        }
	        final View toastView = LayoutInflater.from(context).inflate(LayoutIds.toast_layout, null);
	        final TextView textView = (TextView) toastView.findViewById(ViewIds.toast_text);
	        final Context appContext = context.getApplicationContext();
	        // The toast object is created on the application context, while its view is inflated
	        // from the given context.
	        currentToast = new Toast(appContext);
	        // A resId of 0 selects the text argument, which is how showToastText works; any
	        // nonzero resId ignores the text.
	        if (resId == 0) {
	            textView.setText(text);
	        } else {
	            textView.setText(resId);
	        }
	        currentToast.setGravity(Gravity.CENTER, 0, 0);
	        currentToast.setDuration(Toast.LENGTH_SHORT);
	        currentToast.setView(toastView);
	        // ObjectRegistry.pauseState has an empty body, so this call has no effect.
	        ObjectRegistry.pauseState();
	        currentToast.show();
	    }
	}

	public static void showToastText(final Context context, final String text) {
		showToast(context, 0, text);
	}

	public static boolean hideKeyboard(final View view) {
		// The result is true for any non-null view, whether or not a keyboard was showing.
		boolean result = false;
		if (view != null) {
			final InputMethodManager imm =
				(InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			result = true;
		}
		return result;
	}

	public static boolean showKeyboard(final EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) editText.getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			// The result is whatever InputMethodManager.showSoftInput reports; it is false only
			// when editText is null.
			return imm.showSoftInput(editText, 0);
		} else {
			return false;
		}
	}

	public static Dialog createErrorDialog(final Context context, final String message,
			final String title, final OnClickListener listener, final int style,
			final OnDismissListener dismissListener) {
		// This is identical to createAlertDialog, with the same alert icon.
		return createMessageDialog(context, message, title,
				android.R.drawable.ic_dialog_alert, listener, style, null, null, dismissListener);
	}

	public static Dialog createInfoDialog(final Context context, final String message,
			final String title, final OnClickListener listener, final int style,
			final OnDismissListener dismissListener) {
		// This differs from createErrorDialog only in using the info icon.
		return createMessageDialog(context, message, title,
				android.R.drawable.ic_dialog_info, listener, style, null, null, dismissListener);
	}
}
