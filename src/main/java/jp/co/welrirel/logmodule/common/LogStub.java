/*
 * Declares an empty public class with no fields or methods.
 */
package jp.co.welrirel.logmodule.common;

public class LogStub {
}
