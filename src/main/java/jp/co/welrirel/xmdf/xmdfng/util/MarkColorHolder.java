package jp.co.welrirel.xmdf.xmdfng.util;

/**
 * Exposes a current mark color that can be read and changed.
 */
public interface MarkColorHolder {
	/**
	 * Implementations here return the same value that setMarkColor last stored.
	 */
	int getMarkColor();
	void setMarkColor(int markColor);
}
