/*
 * Declares entry points implemented in the native library bsfw, which the static initializer loads
 * when the class is first initialized. If the library cannot be found, System.loadLibrary throws
 * UnsatisfiedLinkError and the class fails to initialize. Static natives synchronize on
 * NativeLib.class, instance natives on the instance, and d0 takes no lock.
 */
package jp.co.welrirel.bsfw.jni;

public class NativeLib {

    static
    {
        System.loadLibrary("bsfw");
    }

    private byte[] inputBuffer = new byte[32 + 1];
    private byte[] outputBuffer = new byte[16 + 1];

    /**
     * All static synchronized natives share one class lock, so a call to any of a0 through b1
     * waits for any other one that is running.
     */
    public static synchronized native int a0(String payload1, String payload2, byte[] payload3);
    public static synchronized native int a1(String input1, String input2, byte[] input3);
    public static synchronized native int a2(String verify1, String verify2, byte[] verify3);
    public static synchronized native int a3(String cmd1, String cmd2);
    public static synchronized native int a4(String query1, String query2);
    public static synchronized native int a5(String reset1, String reset2);
    public static synchronized native int a6(String path, String filename, String data);
    public static synchronized native int a7(String ctl1, String ctl2, String ctl3);
    public static synchronized native int b0(String path, String filename, long offset, long length);
    public static synchronized native int b1(String state);

    public synchronized native int a10(byte[] buffer, byte[] key);
    public synchronized native int a9(String service, String action, byte[] data, byte[] key, byte[] result);
    public synchronized native int b2(String name, String key, byte[] data, long offset, long length);
    public synchronized native int b3(byte[] buffer, long flag, byte[] result);

    public static native int d0(String state);
}
