/*
 * Holds six mutable int fields covering 2131427328 through 2131427333 once each, out of name
 * order.
 */
package jp.co.welrirel.util;

/**
 * リソースID管理クラス。
 *
 */
public final class LayoutResourceIds
{
    public static int layout001 = 2131427331;
    public static int layout002 = 2131427332;
    public static int layout003 = 2131427333;
    public static int layout004 = 2131427330;
    public static int layout005 = 2131427328;
    public static int layout006 = 2131427329;
}
