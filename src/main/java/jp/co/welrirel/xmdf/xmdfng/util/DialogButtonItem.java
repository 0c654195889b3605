/*
 * Holds a dialog button's text resource id, its click listener and an integer code, where the
 * two-argument constructor sets the code to -1.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.DialogInterface.OnClickListener;

public class DialogButtonItem {
	int textId;
	OnClickListener listener;
	int code;
	
	public DialogButtonItem(int textId, OnClickListener listener) {
		this.textId = textId;
		this.listener = listener;
		this.code = -1;
	}
	
	public DialogButtonItem(int textId, OnClickListener listener, int code) {
		this.textId = textId;
		this.listener = listener;
		this.code = code;
	}
	
	public int getTextId() {
		return this.textId;
	}
	
	public OnClickListener getListener() {
		return this.listener;
	}
	
	public int getCode() {
		return this.code;
	}
}
