// Stand-in for Flutter's MethodCall and the channels' incoming message / method-call handlers (engine not served).
package common

import android.util.Log
import app.auth.firebase.MultiStageWorker
import messaging.BinaryMessageHandler
import messaging.BinaryReply
import messaging.MessageCodec
import messaging.MessageHandler
import messaging.MethodCallHandler
import messaging.MethodCodec
import messaging.Reply
import results.MethodResult
import java.nio.ByteBuffer

class Holder private constructor(val kind: Int, val method: String?, val arguments: Any?, val channel: Any?, val handler: Any?) : BinaryMessageHandler {
    constructor(kind: Int, method: String?, arguments: Any?) : this(kind, method, arguments, null, null)
    constructor(channel: Any?, handler: Any?, kind: Int, flag: Boolean) : this(kind, null, null, channel, handler)

    override fun onMessage(message: ByteBuffer?, reply: BinaryReply) {
        val owner = channel as MultiStageWorker
        if (kind == 15) {
            val codec = owner.third as MessageCodec
            try {
                (handler as MessageHandler).onMessage(codec.decodeMessage(message), Reply { reply.reply(codec.encodeMessage(it)) })
            } catch (e: RuntimeException) {
                Log.e("BasicMessageChannel#" + owner.second, "Failed to handle message", e)
                reply.reply(null)
            }
            return
        }
        val codec = owner.third as MethodCodec
        try {
            (handler as MethodCallHandler).onMethodCall(codec.decodeMethodCall(message!!), object : MethodResult {
                override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
                override fun notImplemented() = reply.reply(null)
            })
        } catch (e: RuntimeException) {
            Log.e("MethodChannel#" + owner.second, "Failed to handle method call", e)
            // Replies with a plain error envelope holding only the message, while Flutter's
            // handler uses encodeErrorExceptionEnvelope and adds the exception's stack trace.
            reply.reply(codec.encodeErrorEnvelope("error", e.message, null))
        }
    }
}
