/*
 * Records each call on a dynamic proxy of an interface and answers it. `as` builds the proxy over
 * this handler. `invoke` turns each call into a string, appends it to the caller's list, and looks
 * up an answer: first by the whole call string, then by the bare method name. Answers set with
 * `answer` apply to later calls.
 */
package jp.co.welrirel.xmdf.xmdfng;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test double for the viewer's listener interfaces: every call is recorded as "name arg arg" and
 * answered from the given answers, else with false, 0 or null.
 */
public final class Recorder implements InvocationHandler {
    private final List<String> calls;
    private final Map<String, Object> answers = new HashMap<String, Object>();

    public Recorder(List<String> calls) {
        this.calls = calls;
    }

    public Recorder answer(String call, Object value) {
        answers.put(call, value);
        return this;
    }

    public <T> T as(Class<T> type) {
        // The type must be an interface, or Proxy throws IllegalArgumentException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, this));
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        StringBuilder call = new StringBuilder(method.getName());
        // `args` is null for a method with no parameters, so the string is just the name. For
        // example, put(3, null) is recorded as "put 3 null".
        if (args != null) {
            for (Object arg : args) {
                call.append(' ').append(arg);
            }
        }
        calls.add(call.toString());
        // An exact call beats a name-only answer. With "on 2" mapped to true and "on" to false,
        // on(2) gives true and on(5) gives false.
        if (answers.containsKey(call.toString())) {
            return answers.get(call.toString());
        }
        if (answers.containsKey(method.getName())) {
            return answers.get(method.getName());
        }
        // The wrapper must match the primitive return type, since the proxy unboxes it.
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == int.class) {
            return Integer.valueOf(0);
        } else if (type == float.class) {
            return Float.valueOf(0f);
        } else if (type == byte.class) {
            return Byte.valueOf((byte) 0);
        } else if (type == long.class) {
            return Long.valueOf(0L);
        }
        return null;
    }
}
