// Stand-in for the Flutter camera plugin's pigeon InstanceManagerApi, ProxyApiBaseCodec and host dependency (plugin not served).
package bridge

import messaging.Codec
import messaging.Messenger
import messaging.StandardCodec

class ApiRegistry(@JvmField val messenger: Messenger)

class BridgeCodec(@JvmField val registrar: Any) : Codec by StandardCodec.INSTANCE

interface HostDelegate
