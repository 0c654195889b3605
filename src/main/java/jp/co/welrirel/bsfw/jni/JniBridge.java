/*
 * Thin Java front for the native methods declared in NativeLib. Each of the eight static methods
 * passes its arguments to the matching static native and returns that int unchanged. The two
 * instance methods do the same through the engine object that the constructor creates. Static
 * wrappers lock JniBridge.class, so only one of them runs at a time. Instance wrappers lock only
 * their own bridge, so they don't wait for the static ones.
 */
package jp.co.welrirel.bsfw.jni;

public class JniBridge {
    protected NativeLib engine;

    public JniBridge() {
        // The first use of NativeLib, here or through any static wrapper, runs its static
        // initializer and loads the native library.
        engine = new NativeLib();
    }

    public static synchronized int sendPayload(String payload1, String payload2, byte[] payload3) {
        return NativeLib.a0(payload1, payload2, payload3);
    }

    public static synchronized int receivePayload(String input1, String input2, byte[] input3) {
        return NativeLib.a1(input1, input2, input3);
    }

    public static synchronized int verifyPayload(String verify1, String verify2, byte[] verify3) {
        return NativeLib.a2(verify1, verify2, verify3);
    }

    public static synchronized int sendCommand(String cmd1, String cmd2) {
        return NativeLib.a3(cmd1, cmd2);
    }

    public static synchronized int queryCommand(String query1, String query2) {
        return NativeLib.a4(query1, query2);
    }

    public static synchronized int resetCommand(String reset1, String reset2) {
        return NativeLib.a5(reset1, reset2);
    }

    public static synchronized int configureDevice(String path, String filename, String data) {
        return NativeLib.a6(path, filename, data);
    }

    public static synchronized int queryDevice(String ctl1, String ctl2, String ctl3) {
        return NativeLib.a7(ctl1, ctl2, ctl3);
    }

    /**
     * The call takes this bridge's lock and then, through the synchronized native, the engine's
     * lock, in that order.
     */
    public synchronized int transformBlocks(byte[] buffer, byte[] key) {
        return engine.a10(buffer, key);
    }

    public synchronized int processRecord(String service, String action, byte[] data, byte[] key, byte[] result) {
        return engine.a9(service, action, data, key, result);
    }
}
