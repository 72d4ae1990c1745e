// Stand-in for androidx.webkit WebViewProviderAdapter.
package webkitsupport;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * This only holds the boundary, whereas WebViewProviderAdapter wraps calls to it in its own
 * methods.
 */
public class ProviderAdapter {
    public final WebViewProviderBoundaryInterface boundary;

    public ProviderAdapter(WebViewProviderBoundaryInterface boundary) { this.boundary = boundary; }
}
