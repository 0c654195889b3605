/*
 * Empty package-private class with no fields or methods.
 */
package jp.co.welrirel.exapps.deskapp.graphics.menu.circular;

class Placeholder {
}
