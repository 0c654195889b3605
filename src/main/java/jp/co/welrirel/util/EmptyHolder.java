/*
 * Declares an empty final class: it has no members beyond the implicit default constructor.
 */
package jp.co.welrirel.util;

public final class EmptyHolder
{
}
