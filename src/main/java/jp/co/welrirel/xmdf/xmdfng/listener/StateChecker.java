/*
 * Reports whether a process is enabled and whether it is active.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * 処理の現在の状態を試す
 */
public interface StateChecker{
	public abstract boolean isEnabled();
	public abstract boolean isActive();
}
