/*
 * Four boolean setters (locked, auto-hide, focusable, visible) plus two queries; the default
 * methods map page-cache and lookahead operations onto them, so an implementer only writes these
 * primitives.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

public interface SettingToggle {

	boolean isLocked( boolean locked );

	void setLocked(boolean enabled);

	boolean isAutoHide( boolean hide );

	void setAutoHide( boolean hide );	
	
	
	void setFocusable( boolean enabled );	
	
	/**
	 * clearLookahead passes the negated flag, so clearLookahead(true) calls setVisible(false),
	 * while clearPageCache(true) and releasePageCache(true) call setVisible(true).
	 */
	void setVisible( boolean enabled );
		

	/** その側にページのキャッシュがあるか(isAutoHide と同じ). */
	default boolean hasPageCache(boolean next) { return isAutoHide(next); }

	/** その側のキャッシュを破棄する(setVisible と同じ). */
	default void releasePageCache(boolean next) { setVisible(next); }

	/** その側のページの先読みを始める(setFocusable と同じ). */
	default void onLookaheadStart(boolean next) { setFocusable(next); }

	/** その側のキャッシュを破棄する(setVisible と同じ). */
	default void clearPageCache(boolean next) { setVisible(next); }

	/** 反対側のキャッシュを破棄する. */
	default void clearLookahead(boolean next) { setVisible(!next); }

	/** 次ページの先読み指定(setLocked と同じ). */
	default void setCacheFinished(boolean flag) { setLocked(flag); }

	/** 前ページの先読み指定(setAutoHide と同じ). */
	default void setCacheNext(boolean flag) { setAutoHide(flag); }
}
