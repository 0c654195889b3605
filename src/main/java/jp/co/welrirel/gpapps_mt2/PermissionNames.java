/*
 * Four permission name strings kept as compile-time constants, so callers can refer to each name
 * without repeating its literal text.
 */
package jp.co.welrirel.gpapps_mt2;

// Permission names used by the application.
public final class PermissionNames {

    public static final String usbProviderPermission = "jp.co.welrirel.xmdf.xmdfng.util.permission.USE_UL_PROVIDER";
    public static final String fileProviderPermission = "jp.co.welrirel.xmdf.xmdfng.permission.xmdffileprovider";
    public static final String mtdConnectorPermission = "jp.co.welrirel.stp.etp.permission.MtdConnector";
    public static final String etpStatusManagerPermission = "jp.co.welrirel.stp.etp.permission.EtpStatusManager";
}
