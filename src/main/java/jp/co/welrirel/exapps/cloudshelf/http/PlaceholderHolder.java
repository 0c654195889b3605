/*
 * Empty package-private class with no members.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

class PlaceholderHolder {
}
