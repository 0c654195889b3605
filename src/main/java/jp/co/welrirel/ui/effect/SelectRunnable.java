/*
 * Press action for one group button: reports its index to onIndexSelected if a listener is set.
 */
package jp.co.welrirel.ui.effect;

class SelectRunnable implements Runnable {

	final ButtonGroup group;
	final int index;

	SelectRunnable(ButtonGroup buttongroup, int i) {
		super();
		group = buttongroup;
		index = i;
	}

	@Override
	public void run() {
		if ( group.listener != null ) {
			group.listener.onIndexSelected(index);
		}
	}

}
