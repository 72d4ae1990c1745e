// Stand-in for a CameraX processing op that takes the device quirks (library not served).
package steps

class QuirkStep(@JvmField val quirks: List<String>, @JvmField val index: Int)
