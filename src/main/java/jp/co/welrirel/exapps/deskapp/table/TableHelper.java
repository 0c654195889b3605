/*
 * Empty package-private class with no members or behaviour.
 */
package jp.co.welrirel.exapps.deskapp.table;

class TableHelper {
}
