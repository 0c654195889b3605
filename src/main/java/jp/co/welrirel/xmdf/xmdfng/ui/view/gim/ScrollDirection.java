/*
 * Scroll modes; ScrollAnimator picks which page bounds end a fling.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

enum ScrollDirection {
	NORMMAL,
	HORIZON,
	VERTICAL;
}
