package jp.co.welrirel.appparts.commonbutton;

import android.os.Bundle;

/**
 * Listener interface of return button.
 * Managed status of stack is returned by onReturnClick method.
 */
public interface OnReturnClickListener {

	void onReturnClick(Bundle state);

}
