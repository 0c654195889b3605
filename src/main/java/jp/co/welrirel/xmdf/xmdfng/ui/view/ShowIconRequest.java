package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Icons that PageMoveIconView.showIcons asks PageMoveIconHandler to show: the first three flags
 * show the icons, the fourth selects the highlighted image.
 */
class ShowIconRequest {
	private final boolean firstShown;
	private final boolean secondShown;
	private final boolean thirdShown;
	private final boolean selected;

	ShowIconRequest(boolean firstShown, boolean secondShown, boolean thirdShown, boolean selected) {
		this.firstShown = firstShown;
		this.secondShown = secondShown;
		this.thirdShown = thirdShown;
		this.selected = selected;
	}

	boolean isFirstShown() {
		return firstShown;
	}

	boolean isSecondShown() {
		return secondShown;
	}

	boolean isThirdShown() {
		return thirdShown;
	}

	boolean isSelected() {
		return selected;
	}
}
