// Stand-in for webview_flutter_android JavaScriptChannel, its pigeon API, registrar and instance codec (plugin not served).
package jschannel

import actions.IndexedAction
import bridge.InstanceTable
import errors.PigeonError
import messaging.BinaryMessenger
import messaging.MessageCodec
import messaging.Reply
import messaging.StandardCodec
import java.nio.ByteBuffer

/**
 * Shared instances go out as one-entry maps keyed by an id string, unlike pigeon's proxy codec,
 * which writes a type byte and then the identifier.
 */
class InstanceCodec(private val table: InstanceTable) : MessageCodec {
    private fun out(v: Any?): Any? = if (v is List<*>) v.map(::out) else if (table.contains(v)) mapOf(REF to table.add(v!!)) else v

    private fun back(v: Any?): Any? = if (v is List<*>) v.map(::back) else if (v is Map<*, *> && v.size == 1 && v[REF] is Long) table.get(v[REF] as Long) else v

    override fun encodeMessage(message: Any?): ByteBuffer? = StandardCodec.INSTANCE.encodeMessage(out(message))

    override fun decodeMessage(message: ByteBuffer?): Any? = back(StandardCodec.INSTANCE.decodeMessage(message))

    private companion object { const val REF = "pigeon_instance_id" }
}

class ChannelRegistrar(val instanceTable: InstanceTable, val messenger: BinaryMessenger) {
    private val codec = InstanceCodec(instanceTable)

    fun codec(): Any? = codec
}

class ChannelApi(val registrar: ChannelRegistrar)

class JsChannelInstance(val channelName: String, val api: ChannelApi)

class ReplyAdapter(private val action: IndexedAction, private val kind: Int) : Reply {
    override fun reply(response: Any?) {
        action.invoke(when {
            response !is List<*> -> Result.failure(PigeonError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage'.", ""))
            response.size > 1 -> Result.failure(PigeonError(response[0] as String, response[1] as String?, response[2]))
            else -> Result.success(Unit)
        })
    }
}
