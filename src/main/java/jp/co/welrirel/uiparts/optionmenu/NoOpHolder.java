/*
 * An empty package-private class with no members or behavior.
 */
package jp.co.welrirel.uiparts.optionmenu;

class NoOpHolder{
}
