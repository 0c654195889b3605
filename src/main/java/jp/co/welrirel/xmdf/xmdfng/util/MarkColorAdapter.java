package jp.co.welrirel.xmdf.xmdfng.util;

/**
 * Adapts a PaletteColorManager to the MarkColorHolder interface,
 * forwarding get/set mark color calls.
 */
class MarkColorAdapter implements MarkColorHolder {
	/**
	 * Calls go straight through to the owner, so reads and writes share its color and persistence.
	 */
	final PaletteColorManager owner;

	MarkColorAdapter(PaletteColorManager owner) {
		this.owner = owner;
	}

	@Override
	public int getMarkColor() {
		// getJumpCount returns the owner's current color.
		return owner.getJumpCount();
	}

	@Override
	public void setMarkColor(int color) {
		owner.setMarkColor(color);
	}
}
