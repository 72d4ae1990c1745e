// Stand-in for androidx.webkit WebMessageListenerAdapter: turns the provider's onPostMessage call into a call on the wrapped listener.
package boundary;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;

import webkitsupport.JsReplyProxy;
import webkitsupport.MessageListenerWrapper;

public class WebMessageListenerAdapter implements InvocationHandler {
    public final MessageListenerWrapper listener;

    public WebMessageListenerAdapter(MessageListenerWrapper listener) { this.listener = listener; }

    @Override public Object invoke(Object proxy, Method method, Object[] args) {
        // Every method other than onPostMessage, getSupportedFeatures included, gets an empty
        // array here; the AndroidX adapter declares the features it supports.
        if (!"onPostMessage".equals(method.getName())) return new String[0];
        String data = BoundaryHelper.castToInterface(WebMessageBoundaryInterface.class, (InvocationHandler) args[1]).getData();
        listener.onPostMessage((WebView) args[0], data, (Uri) args[2], (Boolean) args[3],
                new JsReplyProxy(BoundaryHelper.castToInterface(JsReplyProxyBoundaryInterface.class, (InvocationHandler) args[4])));
        return null;
    }
}
