/*
 * Makes interface proxies that answer stubbed calls, and lets a caller stub a method by calling it
 * inside when and then calling thenReturn or thenThrowException. Stubs live in one map shared by
 * every proxy from the same ProxyMock. An unstubbed call records its Method in a shared field,
 * which the next stubbing reads and clears, so the call must come before the stubbing.
 */
package baseline.request.proxymock;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ProxyMock {

    private Method method;
    /**
     * Keyed by Method.toString, so arguments are ignored and a stored null counts as unstubbed.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    public <T> T mock(Class<T> clazz) {
        // The proxy implements the given interface, which also supplies the class loader.
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(),
                new Class[]{clazz},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object value = map.get(method.toString());
                        if (value != null) {
                            if (value instanceof Throwable) {
                                throw (Throwable) value;
                            }
                            return value;
                        }
                        // Only unstubbed calls set this, so a method already stubbed cannot be
                        // stubbed again through when.
                        ProxyMock.this.method = method;
                        return returnDefault(method.getReturnType());
                    }
                }
        );
    }

    private static Object returnDefault(Class<?> clazz) {
        if (!clazz.isPrimitive()) {
            return null;
        }
        // Returns the zero of each numeric or char kind, boxed as that kind, as a new array
        // holds it.
        if (clazz.isAssignableFrom(int.class) ||
                clazz.isAssignableFrom(float.class) ||
                clazz.isAssignableFrom(long.class) ||
                clazz.isAssignableFrom(double.class) ||
                clazz.isAssignableFrom(byte.class) ||
                clazz.isAssignableFrom(short.class) ||
                clazz.isAssignableFrom(char.class)) {
            return Array.get(Array.newInstance(clazz, 1), 0);
        }
        if (clazz.isAssignableFrom(boolean.class)) {
            return Boolean.valueOf(false);
        }
        // void.class counts as primitive and lands here, giving null.
        return null;
    }

    public interface OngoingStubbing<E> {
        void thenReturn(E value);
        void thenThrowException(Throwable throwable);
    }

    /**
     * The argument is unused; it exists so the mocked call runs first and records its Method.
     */
    public <E, T> OngoingStubbing<E> when(T t) {
        return new OngoingStubbing<E>() {
            @Override
            public void thenReturn(final E value) {
                map.put(method.toString(), value);
                method = null;
            }

            @Override
            public void thenThrowException(Throwable e) {
                // A checked exception that the interface method does not declare reaches the
                // caller wrapped in UndeclaredThrowableException.
                map.put(method.toString(), e);
                method = null;
            }
        };
    }
}
