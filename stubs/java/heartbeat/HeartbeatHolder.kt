// Stand-in for the Firebase component lookup of an app's heartbeat and App Check providers (library not served).
package heartbeat

import appcore.AppInstance

class HeartbeatHolder(@JvmField val heartbeatProvider: Provider, @JvmField val appCheckProvider: Provider) {
    fun interface Provider {
        fun get(): Any?
    }

    companion object {
        @JvmField
        val registry = HashMap<AppInstance, HeartbeatHolder>()

        @JvmStatic
        fun from(app: AppInstance): HeartbeatHolder? = synchronized(registry) { registry[app] }
    }
}
