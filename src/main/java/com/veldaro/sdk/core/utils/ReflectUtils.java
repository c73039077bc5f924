/*
 * Each reflection step returns null on failure instead of throwing. From invokeMethod, null is
 * returned both on failure and when the method itself returns null or is void.
 */
package com.veldaro.sdk.core.utils;

import java.lang.reflect.Method;

/**
 * 反射工具，失败时返回null而不抛异常
 */
public final class ReflectUtils {

    public static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            return null;
        }
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        try {
            // getMethod finds only public methods, inherited ones included; parameterTypes must
            // match exactly.
            return cls.getMethod(name, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeMethod(Object target, Method method, Object... args) {
        try {
            // Pass a null target for static methods; an exception thrown by the invoked method
            // also ends here and gives null.
            return method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
