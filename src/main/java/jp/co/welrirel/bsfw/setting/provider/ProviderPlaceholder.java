/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.welrirel.bsfw.setting.provider;

class ProviderPlaceholder {
}
