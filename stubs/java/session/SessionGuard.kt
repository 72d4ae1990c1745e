// Stand-in for the camera-pipe session holder (library not served).
package session

import device.Session
import java.util.concurrent.atomic.AtomicReference

class SessionOwner(session: Session) {
    val current = AtomicReference(session)
}

class SessionGuard(session: Session) {
    val lock = Any()
    var closed = false
    val owner = SessionOwner(session)
}
