/*
 * Constructs NativeLib only once. The method is synchronized and checks the flag, so concurrent
 * first callers still construct it a single time.
 */
package jp.co.welrirel.bsfw.utils;

import jp.co.welrirel.bsfw.jni.NativeLib;

/**
 * ネイティブライブラリの初期化（最初のネイティブ呼び出しの前に1度だけ行う）
 */
public class ServiceInitializer {
    private static boolean initialized = false;

    public static synchronized void initServices() {
        if (!initialized) {
            // NativeLibのクラス初期化でlibbsfwがロードされる
            new NativeLib();
            initialized = true;
        }
    }
}
