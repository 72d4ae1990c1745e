// Stand-in for Play Integrity IntegrityTokenResponse (library not served).
package com.google.android.play.core.integrity

abstract class IntegrityTokenResponse {
    abstract fun token(): String?
}
