/*
 * create() builds a GL10 dynamic proxy with the RecordingGL as its handler, so every GL call the
 * code under test makes goes through invoke. invoke records each call, with a copy of its argument
 * array, in the calls list, and named filters that list by method name. Return values are inert,
 * so the caller runs on without a real GL context. The Object methods equals, hashCode and
 * toString are answered by identity and are not recorded.
 */
package com.renvirex.strategy.view;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL10 that draws nothing and records every call (name and arguments) in order. glGenTextures
 * hands out the names 1, 2, 3 ... so that binds can be told apart.
 */
public final class RecordingGL implements InvocationHandler {

    /** One recorded call. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            // Methods with no arguments get an empty array, so toString prints "name[]".
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            // This gives the recorded text matched by counts in other tests, for example
            // "glLineWidth[6.0]".
            return name + java.util.Arrays.toString(args);
        }
    }

    public final GL10 gl;
    /**
     * A copy-on-write list lets the renderer append while a test iterates without a
     * ConcurrentModificationException.
     */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /**
     * Names start at 1, so no generated texture gets the name 0.
     */
    private int nextTextureName = 1;

    private RecordingGL() {
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    }

    public static RecordingGL create() {
        return new RecordingGL();
    }

    /** The calls of one name, in order. */
    public List<Call> named(String name) {
        List<Call> result = new ArrayList<>();
        for (Call call : calls)
            if (call.name.equals(name))
                result.add(call);
        return result;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                // Identity answers keep the proxy usable as a key; these Object methods return
                // early and are not recorded.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "RecordingGL";
            case "glGenTextures":
                // The arguments are (count, array, offset). For example, the first call
                // glGenTextures(1, names, 0) writes 1 into names[0].
                int[] names = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++)
                    names[(int) args[2] + i] = nextTextureName++;
                break;
        }
        // The clone is shallow: the recorded int[] is the caller's own array, already filled
        // above, so tests can read the generated name from it.
        calls.add(new Call(method.getName(), args == null ? null : args.clone()));
        Class<?> type = method.getReturnType();
        // Methods with int or boolean return types need a non-null value, because a null would
        // fail when unboxed.
        if (type == int.class)
            return 0;
        if (type == boolean.class)
            return false;
        return null;
    }
}
