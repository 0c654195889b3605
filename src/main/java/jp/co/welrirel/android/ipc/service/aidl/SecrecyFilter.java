/*
 * Three choices passed with a SortOrder to ServiceClient.listItems; declaration order fixes their
 * ordinals at 0, 1 and 2.
 */
package jp.co.welrirel.android.ipc.service.aidl;

public enum SecrecyFilter {
    ALL,
    SECRET_ONLY,
    NO_SECRET_ONLY
}
