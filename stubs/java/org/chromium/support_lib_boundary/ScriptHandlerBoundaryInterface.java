// Stand-in for androidx.webkit boundary interface ScriptHandlerBoundaryInterface.
package org.chromium.support_lib_boundary;

public interface ScriptHandlerBoundaryInterface {
    void remove();
}
