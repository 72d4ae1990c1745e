// Stand-in for camera-pipe Threads (library not served).
package threading

import java.util.concurrent.Executor

class Threads(@JvmField val lightweightExecutor: Executor, @JvmField val backgroundExecutor: Executor = lightweightExecutor)
