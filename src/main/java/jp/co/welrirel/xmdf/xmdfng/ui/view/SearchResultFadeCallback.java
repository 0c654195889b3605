package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Told by SearchResultAnimationListener when the search result view's fade starts and ends.
 */
interface SearchResultFadeCallback {
	void onStart();

	void onEnd();
}
