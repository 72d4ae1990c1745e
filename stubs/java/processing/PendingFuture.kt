// Stand-in for CameraX SettableFuture and SurfaceOutputImpl close-future holders (library not served).
package processing

import futureadapter.Completer

class PendingFuture {
    var completer: Completer? = null
}

class SurfaceOutput {
    var closeCompleter: Completer? = null
}
