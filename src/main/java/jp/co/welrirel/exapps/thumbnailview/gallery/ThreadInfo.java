/*
 * Decode state for one thread, which starts as ALLOW, along with the options in use; toString
 * formats both for logging.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.graphics.BitmapFactory;

class ThreadInfo {
	public ThreadState state = ThreadState.ALLOW;
	public BitmapFactory.Options options;
	
	@Override
	public String toString() {
		String s = "thread state = " + 
				(this.state == ThreadState.CANCEL   ? "Cancel" :
				 this.state == ThreadState.ALLOW  ? "Allow"  : "?");

		s += ", options = " + options;

		return s;
	}
}
