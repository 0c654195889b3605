/*
 * Callback asked, without the event, whether an InterceptLayout should take touches from its
 * children.
 */
package jp.co.welrirel.exapps.tools.view;

public interface InterceptTouchListener {
    boolean shouldIntercept();

}
