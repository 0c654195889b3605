/*
 * Release action for one group button; like SelectRunnable, it passes the button's index to
 * onIndexSelected when a listener is set.
 */
package jp.co.welrirel.ui.effect;

class DeselectRunnable implements Runnable {

	final ButtonGroup group;
	final int index;

	DeselectRunnable(ButtonGroup buttongroup, int i) {
		super();
		group = buttongroup;
		index = i;
	}

	@Override
	public void run() {
		if (group.listener != null) {
			group.listener.onIndexSelected(index);
		}
	}
}
