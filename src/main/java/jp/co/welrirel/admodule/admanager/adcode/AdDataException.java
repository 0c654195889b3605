/*
 * Checked exception that carries only a detail message and adds no behavior.
 */
package jp.co.welrirel.admodule.admanager.adcode;

/**
 *  独自例外実装クラス.
 * 
 */
public final class AdDataException extends Exception {
	private static final long serialVersionUID = 1;

	public AdDataException(final String detailMessage) {
        super(detailMessage);
    }
}
