// Stand-in for Play services LocationSettingsResponse (library not served).
package locationsettings

class SettingsResponse(val settingsResult: SettingsResult) {
    class SettingsResult(val states: States?)

    class States(val gpsUsable: Boolean, val networkUsable: Boolean)
}
