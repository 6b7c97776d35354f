package lime.taxi.key.lib.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Looks up and calls no-argument methods that some platform versions lack.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * @return the public no-argument method of target's class, or null when it has none.
     */
    public static Method findMethod(Object target, String name) {
        try {
            return target.getClass().getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * @return the public static no-argument method of cls, or null when it has none.
     */
    public static Method findStaticMethod(Class<?> cls, String name) {
        try {
            Method method = cls.getMethod(name);
            return Modifier.isStatic(method.getModifiers()) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Calls method on target (null for a static method); returns defaultValue when the call
     * fails.
     */
    public static Object invoke(Object target, Method method, long defaultValue) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return defaultValue;
        }
    }
}
