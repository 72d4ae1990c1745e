// Stand-in for Firebase DefaultHeartBeatController and HeartBeatConsumer (library not served; no heartbeat backend here).
package heartbeat

import android.content.Context
import java.util.concurrent.Executor

interface HeartBeatConsumer

class HeartBeatController(val context: Context, val persistenceKey: String, val consumers: Set<*>, val userAgentProvider: Any?, val executor: Executor)
