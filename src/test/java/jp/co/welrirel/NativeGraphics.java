package jp.co.welrirel;

/**
 * JUnit category of the tests that run under {@code @GraphicsMode(NATIVE)}: surefire runs them in a JVM
 * of their own, because the app's JNI libraries load into one Robolectric sandbox per JVM.
 */
public interface NativeGraphics {
}
