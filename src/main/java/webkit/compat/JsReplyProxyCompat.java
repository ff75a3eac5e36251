/*
 * Wraps a JsReplyProxyBoundaryInterface. from casts the InvocationHandler to that interface
 * through BoundaryInvoker. It then passes a JsReplyProxyPeer built on it to getOrCreatePeer and
 * casts the result to JsReplyProxyCompat.
 */
package webkit.compat;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

import boundary.BoundaryInvoker;
import webkit.ApiAdapterBase;

public class JsReplyProxyCompat extends ApiAdapterBase {
    private JsReplyProxyBoundaryInterface boundary;

    public JsReplyProxyCompat(JsReplyProxyBoundaryInterface boundary) {
        this.boundary = boundary;
    }

    public static JsReplyProxyCompat from(InvocationHandler handler) {
        JsReplyProxyBoundaryInterface jrpbi = (JsReplyProxyBoundaryInterface) BoundaryInvoker
                .castToInterface(JsReplyProxyBoundaryInterface.class, handler);
        return (JsReplyProxyCompat) jrpbi.getOrCreatePeer(new JsReplyProxyPeer(jrpbi));
    }

}
