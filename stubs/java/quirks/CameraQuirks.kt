// Stand-in for camera-pipe CameraQuirks: the set of quirks that apply to a device (library not served).
package quirks

class CameraQuirks(@JvmField val quirks: Set<String>) {
    fun contains(quirk: String) = quirk in quirks

    companion object {
        const val UW_FLASH_UNDEREXPOSURE = "UltraWideFlashCaptureUnderexposureQuirk"
    }
}
