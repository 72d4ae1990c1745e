// Stand-in for camera-pipe Threads (library not served).
package threads

import java.util.concurrent.Executor

class ThreadPools(@JvmField val backgroundExecutor: Executor)
