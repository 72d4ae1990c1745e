// Stand-in for Compose runtime Recomposer and BroadcastFrameClock state (library not served).
package runtime

import coroutines.JobHandle

class Coordinator {
    val stateLock = Any()
    val activeJobs = ArrayList<JobHandle>()
}

class FrameClock {
    val lock = Any()
    val awaiters = ArrayList<Any?>()
}
