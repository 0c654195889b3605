/*
 * Holds four fixed dotted-name strings as compile-time constants, so code using them has the text
 * copied in at compile time and must be recompiled if a value changes.
 */
package jp.co.welrirel.util;

/**
 * 定義クラス。
 *
 */
public final class PermissionNames
{
    public static final String EtpStatusManagerPermission = "jp.co.welrirel.stp.etp.permission.EtpStatusManager";
    public static final String MtdConnectorPermission = "jp.co.welrirel.stp.etp.permission.MtdConnector";
    public static final String UlProviderPermission = "jp.co.welrirel.xmdf.xmdfng.util.permission.USE_UL_PROVIDER";
    public static final String XmdfFileProviderAuthority = "jp.co.welrirel.xmdf.xmdfng.permission.xmdffileprovider";
}
