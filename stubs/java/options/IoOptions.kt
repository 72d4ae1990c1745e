// Stand-in for CameraX IoConfig and TargetConfig option keys (library not served).
package options

import camera.ConfigOption

object IoOptions {
    @JvmField val IO_EXECUTOR = ConfigOption("camerax.core.io.ioExecutor")
}

object TargetOptions {
    @JvmField val TARGET_NAME = ConfigOption("camerax.core.target.name")
}
