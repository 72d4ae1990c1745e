// Stand-in for Flutter's BinaryMessenger API, message/method codecs (StandardMessageCodec/StandardMethodCodec) and channel reply handlers (engine not served).
package messaging

import android.util.Log
import app.auth.firebase.MultiStageWorker
import common.Holder
import results.MethodResult
import taskqueue.TaskQueue
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}

fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
}

interface BinaryMessenger {
    fun send(channel: String?, message: ByteBuffer?, callback: BinaryReply?)
    fun setMessageHandler(channel: String?, handler: BinaryMessageHandler?)
    fun setMessageHandlerOnQueue(channel: String?, handler: BinaryMessageHandler?, taskQueue: TaskQueue)
}

typealias Messenger = BinaryMessenger

typealias Codec = MessageCodec

/**
 * Sends go to handlers registered on this same object, not to Dart; without a task queue the
 * handler runs on the sending thread, and a channel with no handler gets a null reply at once.
 */
class LocalMessenger : BinaryMessenger {
    private val handlers = HashMap<String?, Pair<BinaryMessageHandler, TaskQueue?>>()

    override fun send(channel: String?, message: ByteBuffer?, callback: BinaryReply?) {
        val (handler, queue) = synchronized(handlers) { handlers[channel] } ?: return run { callback?.reply(null) }
        val task = Runnable { handler.onMessage(message, BinaryReply { callback?.reply(it) }) }
        if (queue != null) queue.execute(task) else task.run()
    }

    override fun setMessageHandler(channel: String?, handler: BinaryMessageHandler?) = register(channel, handler, null)

    override fun setMessageHandlerOnQueue(channel: String?, handler: BinaryMessageHandler?, taskQueue: TaskQueue) = register(channel, handler, taskQueue)

    private fun register(channel: String?, handler: BinaryMessageHandler?, queue: TaskQueue?) {
        synchronized(handlers) { if (handler == null) handlers.remove(channel) else handlers[channel] = handler to queue }
    }
}

fun interface Reply {
    fun reply(response: Any?)
}

fun interface MessageHandler {
    fun onMessage(message: Any?, reply: Reply)
}

fun interface MethodCallHandler {
    fun onMethodCall(call: Holder, result: MethodResult)
}

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): Any?
}

interface MethodCodec {
    fun encodeMethodCall(call: Holder): ByteBuffer?
    fun decodeMethodCall(message: ByteBuffer): Holder
    fun encodeSuccessEnvelope(result: Any?): ByteBuffer
    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer
    fun decodeEnvelope(envelope: ByteBuffer): Any?
}

class FlutterException(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)

class StandardCodec private constructor() : MessageCodec, MethodCodec {
    private class Out : ByteArrayOutputStream() {
        fun buffer(): ByteBuffer = ByteBuffer.allocateDirect(count).order(ByteOrder.LITTLE_ENDIAN).put(buf, 0, count).also { it.flip() }
        fun le(v: Long, n: Int) { for (i in 0 until n) write((v shr (8 * i)).toInt() and 0xff) }
        fun align(n: Int) { while (count % n != 0) write(0) }

        fun size(n: Int) = when {
            n < 254 -> write(n)
            n <= 0xffff -> { write(254); le(n.toLong(), 2) }
            else -> { write(255); le(n.toLong(), 4) }
        }

        fun bytes(b: ByteArray) { size(b.size); write(b, 0, b.size) }

        /**
         * Unlike StandardMessageCodec, only String is written as text, not any CharSequence, and
         * BigInteger (type 5) is neither written nor read.
         */
        fun value(v: Any?) {
            when (v) {
                null -> write(0)
                true -> write(1)
                false -> write(2)
                is Int, is Short, is Byte -> { write(3); le((v as Number).toLong(), 4) }
                is Long -> { write(4); le(v, 8) }
                is Float, is Double -> { write(6); align(8); le(java.lang.Double.doubleToLongBits((v as Number).toDouble()), 8) }
                is String -> { write(7); bytes(v.toByteArray()) }
                is ByteArray -> { write(8); bytes(v) }
                is IntArray -> { write(9); size(v.size); align(4); v.forEach { le(it.toLong(), 4) } }
                is LongArray -> { write(10); size(v.size); align(8); v.forEach { le(it, 8) } }
                is DoubleArray -> { write(11); size(v.size); align(8); v.forEach { le(java.lang.Double.doubleToLongBits(it), 8) } }
                is List<*> -> { write(12); size(v.size); v.forEach { value(it) } }
                is Map<*, *> -> { write(13); size(v.size); v.forEach { (k, x) -> value(k); value(x) } }
                is FloatArray -> { write(14); size(v.size); align(4); v.forEach { le(java.lang.Float.floatToIntBits(it).toLong(), 4) } }
                else -> throw IllegalArgumentException("Unsupported value: '$v' of type '${v.javaClass}'")
            }
        }
    }

    private fun size(b: ByteBuffer): Int = (b.get().toInt() and 0xff).let { if (it < 254) it else if (it == 254) b.short.toInt() and 0xffff else b.int }
    private fun align(b: ByteBuffer, n: Int) { val m = b.position() % n; if (m != 0) b.position(b.position() + n - m) }

    private fun read(b: ByteBuffer): Any? {
        require(b.hasRemaining()) { "Message corrupted" }
        return when (b.get().toInt()) {
            0 -> null
            1 -> true
            2 -> false
            3 -> b.int
            4 -> b.long
            6 -> { align(b, 8); b.double }
            7 -> String(ByteArray(size(b)).also { b.get(it) })
            8 -> ByteArray(size(b)).also { b.get(it) }
            9 -> size(b).let { n -> align(b, 4); IntArray(n) { b.int } }
            10 -> size(b).let { n -> align(b, 8); LongArray(n) { b.long } }
            11 -> size(b).let { n -> align(b, 8); DoubleArray(n) { b.double } }
            12 -> size(b).let { n -> ArrayList<Any?>(n).apply { repeat(n) { add(read(b)) } } }
            13 -> size(b).let { n -> HashMap<Any?, Any?>().apply { repeat(n) { put(read(b), read(b)) } } }
            14 -> size(b).let { n -> align(b, 4); FloatArray(n) { b.float } }
            else -> throw IllegalArgumentException("Message corrupted")
        }
    }

    private fun done(b: ByteBuffer, v: Any?): Any? { require(!b.hasRemaining()) { "Message corrupted" }; return v }

    override fun encodeMessage(message: Any?): ByteBuffer? = if (message == null) null else Out().apply { value(message) }.buffer()
    override fun decodeMessage(message: ByteBuffer?): Any? = message?.let { done(it.order(ByteOrder.LITTLE_ENDIAN), read(it)) }
    override fun encodeMethodCall(call: Holder) = Out().apply { value(call.method); value(call.arguments) }.buffer()

    override fun decodeMethodCall(message: ByteBuffer): Holder {
        message.order(ByteOrder.LITTLE_ENDIAN)
        val method = read(message)
        val args = read(message)
        if (method is String && !message.hasRemaining()) return Holder(16, method, args)
        throw IllegalArgumentException("Method call corrupted")
    }

    override fun encodeSuccessEnvelope(result: Any?) = Out().apply { write(0); value(result) }.buffer()
    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?) = Out().apply { write(1); value(code); value(message); value(details) }.buffer()

    override fun decodeEnvelope(envelope: ByteBuffer): Any? {
        envelope.order(ByteOrder.LITTLE_ENDIAN)
        val flag = envelope.get().toInt()
        if (flag == 0) return done(envelope, read(envelope))
        val code = read(envelope)
        val message = read(envelope)
        val details = read(envelope)
        if (flag == 1 && code is String && (message == null || message is String) && !envelope.hasRemaining()) throw FlutterException(code, message as String?, details)
        throw IllegalArgumentException("Envelope corrupted")
    }

    companion object {
        @JvmField val INSTANCE = StandardCodec()
    }
}

class ReplyAdapter(private val kind: Int, private val channel: Any?, private val target: Any?) : BinaryReply {
    override fun reply(reply: ByteBuffer?) {
        val owner = channel as MultiStageWorker
        try {
            if (kind == 0) return (target as Reply).reply((owner.third as MessageCodec).decodeMessage(reply))
            val result = target as MethodResult
            if (reply == null) return result.notImplemented()
            try {
                result.success((owner.third as MethodCodec).decodeEnvelope(reply))
            } catch (e: FlutterException) {
                result.error(e.code, e.message, e.details)
            }
        } catch (e: RuntimeException) {
            Log.e("MessageChannel#" + owner.second, "Failed to handle message reply", e)
        }
    }
}
