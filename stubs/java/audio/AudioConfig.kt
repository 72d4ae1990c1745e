// Stand-in for CameraX AudioSettings (library not served).
package audio

data class AudioConfig(val audioSource: Int, val captureSampleRate: Int, val encodeSampleRate: Int, val channelCount: Int, val audioFormat: Int)
