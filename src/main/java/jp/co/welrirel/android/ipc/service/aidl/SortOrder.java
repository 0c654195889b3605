/*
 * Two orderings accepted by listQueue and listItems; ASC has ordinal 0 and DESC has ordinal 1.
 */
package jp.co.welrirel.android.ipc.service.aidl;

public enum SortOrder {
    ASC,
    DESC
}
