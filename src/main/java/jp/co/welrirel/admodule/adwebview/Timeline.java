/*
 * Applies a stored visibility to a view when run; AdHostCallbackImpl posts it to its Handler so
 * the change happens on that Handler's thread.
 */
package jp.co.welrirel.admodule.adwebview;

import android.view.View;

class Timeline implements Runnable {
	private final View view;
	private final int visibility;

	public Timeline(View view, int visibility){
		this.view = view;
		this.visibility = visibility;
	}

	@Override
	public void run(){
		this.view.setVisibility(this.visibility);
	}
}
