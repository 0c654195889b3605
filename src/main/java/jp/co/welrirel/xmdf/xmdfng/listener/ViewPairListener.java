/*
 * Receives a first view and a second view through two separate calls.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.view.View;

public interface ViewPairListener {
	public void onFirstView(View firstView);
	public void onSecondView(View secondView);
}
