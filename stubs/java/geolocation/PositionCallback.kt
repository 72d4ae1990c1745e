// Stand-in for geolocator position and location-service callbacks (library not served).
package geolocation

import android.location.Location

interface PositionCallback {
    fun onPosition(location: Location)

    fun onError(code: Int)
}

interface ServiceStatusListener {
    fun onStatus(usable: Boolean)

    fun onFailure(code: String, description: String, details: Any?)
}
