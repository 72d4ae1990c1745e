// Stand-in for androidx.webkit JavaScriptReplyProxy (JavaScriptReplyProxyImpl): replies to the page go through its boundary.
package webkitsupport;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public class JsReplyProxy {
    public final JsReplyProxyBoundaryInterface boundary;

    public JsReplyProxy(JsReplyProxyBoundaryInterface boundary) { this.boundary = boundary; }
}
