/*
 * Relays each palette event to the owner's paletEventListener, read at call time, so a listener
 * set later still receives events. Events are dropped while it is null. paletEnd also clears the
 * owner's palet field.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;

/**
 * Forwards palette events to the owner's registered PaletteListener.
 */
class PaletteEventForwarder implements PaletteListener {
	final PaletteColorManager owner;

	PaletteEventForwarder(PaletteColorManager owner) {
		this.owner = owner;
	}

	@Override
	public void endAnyCharSelect() {
		if (owner.paletEventListener != null) {
			owner.paletEventListener.endAnyCharSelect();
		}
	}

	@Override
	public void endSearchBodyEvent() {
		if (owner.paletEventListener != null) {
			owner.paletEventListener.endSearchBodyEvent();
		}
	}

	@Override
	public void onPaletException(Exception ex) {
		if (owner.paletEventListener != null) {
			owner.paletEventListener.onPaletException(ex);
		}
	}

	@Override
	public void paletEnd(View view) {
		if (owner.paletEventListener != null) {
			owner.paletEventListener.paletEnd(view);
		}
		// palet is cleared even when no listener is set, so setPaletEventListener no longer
		// touches the ended palette.
		owner.palet = null;
	}

	@Override
	public void showBookMarkIcon() {
		if (owner.paletEventListener != null) {
			owner.paletEventListener.showBookMarkIcon();
		}
	}
}
