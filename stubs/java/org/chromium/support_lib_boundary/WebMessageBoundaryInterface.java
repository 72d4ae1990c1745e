// Stand-in for androidx.webkit boundary interface WebMessageBoundaryInterface.
package org.chromium.support_lib_boundary;

public interface WebMessageBoundaryInterface {
    String getData();
}
