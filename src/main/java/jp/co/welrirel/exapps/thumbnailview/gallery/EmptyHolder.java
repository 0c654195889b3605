/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

class EmptyHolder {
}
