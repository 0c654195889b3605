// Stands in for the device GPU: the GL10/GL11 object that GLSurfaceView hands to its renderer.
package jp.co.welrirel.stubs.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Records every GL call with its arguments. glGen* hand out increasing names, glGetError returns
 * GL_INVALID_VALUE once after a call with a negative count or size, else GL_NO_ERROR; every other
 * call only records.
 */
public final class RecordingGL implements InvocationHandler {

    /** One recorded call. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args == null ? new Object[0] : args;
        }

        public float f(int i) {
            return ((Number) args[i]).floatValue();
        }

        public int i(int i) {
            return ((Number) args[i]).intValue();
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    private final List<Call> calls = new ArrayList<Call>();
    private int nextName = 1;
    private int error = GL10.GL_NO_ERROR;

    /** A GL object for a renderer, backed by a new recorder. */
    public static GL11 create(RecordingGL recorder) {
        return (GL11) Proxy.newProxyInstance(RecordingGL.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL10Ext.class, GL11.class, GL11Ext.class,
                        GL11ExtensionPack.class}, recorder);
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (name.equals("equals")) {
                return proxy == args[0];
            }
            return "RecordingGL";
        }
        calls.add(new Call(name, args == null ? null : args.clone()));
        if (name.equals("glGetError")) {
            int result = error;
            error = GL10.GL_NO_ERROR;
            return result;
        }
        if (name.startsWith("glGen") && args != null && args.length == 3 && args[1] instanceof int[]) {
            int count = (Integer) args[0];
            if (count < 0) {
                error = GL10.GL_INVALID_VALUE;
            } else {
                int[] names = (int[]) args[1];
                int offset = (Integer) args[2];
                for (int k = 0; k < count; k++) {
                    // Names count up from 1 across all glGen* functions, so textures and buffers
                    // never share a number here; real GL keeps a separate name space per object
                    // kind.
                    names[offset + k] = nextName++;
                }
            }
            return null;
        }
        if (name.equals("glViewport") && ((Integer) args[2] < 0 || (Integer) args[3] < 0)) {
            error = GL10.GL_INVALID_VALUE;
        }
        // Every other call returns false, 0 or null and keeps no state, so glIsEnabled answers
        // false even after glEnable, unlike a real GL context.
        return defaultValue(method.getReturnType());
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return null;
    }

    public synchronized List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    /** The recorded calls of one GL function, in order. */
    public synchronized List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    public synchronized void clear() {
        calls.clear();
    }
}
