// Stand-in for androidx.webkit BoundaryInterfaceReflectionUtil.castToSuppLibClass.
package boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class BoundaryHelper {
    public static <T> T castToInterface(Class<T> iface, InvocationHandler handler) {
        return handler == null ? null : iface.cast(Proxy.newProxyInstance(BoundaryHelper.class.getClassLoader(), new Class<?>[]{iface}, handler));
    }
}
