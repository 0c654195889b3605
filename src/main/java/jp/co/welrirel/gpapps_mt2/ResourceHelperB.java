/*
 * Declares a final class that has no fields or methods.
 */
package jp.co.welrirel.gpapps_mt2;

public final class ResourceHelperB {

}
