/*
 * Plain mutable holder that pairs a string key with a string value.
 */
package jp.co.welrirel.exapps.bookshelfapp;

public class KeyValuePair {
    public String key;
    public String value;
}
