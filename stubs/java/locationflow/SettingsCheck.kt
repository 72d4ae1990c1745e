// Stand-in for geolocator's location-settings flow (library not served).
package locationflow

class SettingsCheck(val pendingRequest: Any?, private val next: (Any?) -> Unit) {
    fun proceed(request: Any?) = next(request)
}
