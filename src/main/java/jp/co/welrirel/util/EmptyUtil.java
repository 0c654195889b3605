/*
 * Another empty final class, with nothing but the implicit public constructor.
 */
package jp.co.welrirel.util;

public final class EmptyUtil
{
}
