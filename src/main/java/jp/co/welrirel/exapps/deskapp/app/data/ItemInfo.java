package jp.co.welrirel.exapps.deskapp.app.data;

/**
 * What kind of media a desk item holds; the out-of-time dialog shows an open error for "Video".
 */
public class ItemInfo {

    public String type = "";
}
