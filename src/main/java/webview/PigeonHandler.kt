/*
 * Bundles small callbacks that hold no target; kind picks the behaviour of create, transform,
 * onApplyInsets and onMessage, while matches, onSurfaceRequested and reply ignore it. onMessage
 * handles two incoming channel messages. It answers each with either a one-element success list or
 * an error list of code, message and details, the same shape that reply decodes. The only shared
 * state it touches is the process-wide VersionRegistrar instance.
 */
package webview

import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.view.View
import android.webkit.WebViewClient

import arch.Transformer
import camera.Conversions
import camera.SurfaceProvider
import camera.SurfaceRequest
import channel.ChannelReply
import collections.ArrayLists
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.yalantis.ucrop.UCropActivity
import common.Support
import components.ComponentFactory
import components.Qualified
import di.Container
import firebaseconcurrent.MainThreadExecutor
import futures.Defaults
import messaging.MessageHandler
import messaging.Reply
import platforminfo.LibraryVersion
import platforminfo.UserAgentPublisher
import platforminfo.VersionRegistrar
import shared.Helpers
import support.ExecutorProvider
import surfaces.SurfaceCallback
import viewcompat.InsetsCompat
import viewcompat.InsetsListener
import viewmatch.ViewMatcher

import java.util.concurrent.ScheduledExecutorService

/**
 * Several small callbacks bundled into one class; [kind] selects which behaviour an instance has.
 */
class PigeonHandler(@JvmField val kind: Int) : Reply, MessageHandler, InsetsListener, ViewMatcher,
    SurfaceProvider, ComponentFactory, Transformer {

    /**
     * The owner argument is discarded; only kind is kept.
     */
    constructor(owner: Any?, kind: Int) : this(kind)

    /**
     * Builds a SurfaceTexture sized to the requested resolution and provides a Surface over it.
     * The SurfaceCallback receives both the surface and the texture and runs on the main-thread
     * executor.
     */
    override fun onSurfaceRequested(request: SurfaceRequest) {
        val texture = SurfaceTexture(0)
        texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
        // Detaching right after creation leaves the texture unbound from this thread's GL context.
        texture.detachFromGLContext()
        val surface = Surface(texture)
        request.provideSurface(surface, ExecutorProvider.mainThread(), SurfaceCallback(1, surface, texture))
    }

    /**
     * Kind 16 maps every input to Defaults.defaultValue, and all other kinds map it to null.
     */
    override fun transform(input: Any?): Any? {
        when (kind) {
            16 -> return Defaults.defaultValue
            else -> return null
        }
    }

    /**
     * Kinds 11 to 13 return the shared background, blocking and lite scheduled executors, and kind
     * 14 returns the main-thread executor. Any other kind builds a UserAgentPublisher from the
     * container's unqualified LibraryVersion set.
     */
    override fun create(container: Container): Any? {
        when (this.kind) {
            11 -> return ExecutorsRegistrar.BG_EXECUTOR.get() as ScheduledExecutorService
            12 -> return ExecutorsRegistrar.BLOCKING_EXECUTOR.get() as ScheduledExecutorService
            13 -> return ExecutorsRegistrar.LITE_EXECUTOR.get() as ScheduledExecutorService
            14 -> return MainThreadExecutor.INSTANCE
            else -> {
                val versions = container.setOf(Qualified.unqualified(LibraryVersion::class.java))
                // Lazily created shared registrar (double-checked locking)
                var registrar = VersionRegistrar.instance
                if (registrar == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from each creating and publishing a registrar.
                    synchronized(VersionRegistrar::class.java) {
                        registrar = VersionRegistrar.instance
                        if (registrar == null) {
                            registrar = VersionRegistrar(0)
                            VersionRegistrar.instance = registrar
                        }
                    }
                }
                return UserAgentPublisher(versions, registrar)
            }
        }
    }

    override fun matches(view: View): Boolean {
        // Matches exactly the views that currently hold focus.
        return view.hasFocus()
    }

    override fun onApplyInsets(view: View, insets: InsetsCompat): InsetsCompat {
        // Kind 3 passes the insets through untouched; other kinds delegate to UCropActivity's
        // insets handling.
        when (kind) {
            3 -> return insets
            else -> return UCropActivity.applyWindowInsets(view, insets)
        }
    }

    /**
     * Each branch catches every Throwable, so a failure turns into an error reply instead of
     * propagating, and the reply is always sent.
     */
    override fun onMessage(message: Any?, reply: ChannelReply) {
        when (kind) {
            1 -> {
                val args = message as List<Any?>
                val client = args[0] as WebViewClient
                val returnValue = args[1] as Boolean
                val wrapped = try {
                    // Only a ShouldOverrideWebViewClient carries this flag; any other client
                    // raises an IllegalStateException, which is reported as an error reply.
                    if (client !is ShouldOverrideWebViewClient) {
                        throw IllegalStateException("This WebViewClient doesn't support setting the returnValueForShouldOverrideUrlLoading.")
                    }
                    client.returnValueForShouldOverrideUrlLoading = returnValue
                    Helpers.listOfOne(null)
                } catch (e: Throwable) {
                    // A ChannelError keeps its own code, message and details. Other throwables use
                    // their simple class name as the code, their toString as the message, and put
                    // cause and stack trace in details.
                    if (e is ChannelError) {
                        ArrayLists.asList(arrayOf(e.code, e.errorMessage, e.details))
                    } else {
                        ArrayLists.asList(arrayOf(e.javaClass.simpleName, e.toString(),
                            Support.concat("Cause: ", e.cause, ", Stacktrace: ", Log.getStackTraceString(e))))
                    }
                }
                reply.reply(wrapped)
                return
            }
            else -> {
                // Other kinds parse the single URL argument and reply with the parsed value
                // wrapped in a one-element list.
                val args = message as List<Any?>
                val url = args[0] as String
                val wrapped = try {
                    Helpers.listOfOne(Conversions.parse(url))
                } catch (e: Throwable) {
                    if (e is ChannelError) {
                        ArrayLists.asList(arrayOf(e.code, e.errorMessage, e.details))
                    } else {
                        ArrayLists.asList(arrayOf(e.javaClass.simpleName, e.toString(),
                            Support.concat("Cause: ", e.cause, ", Stacktrace: ", Log.getStackTraceString(e))))
                    }
                }
                reply.reply(wrapped)
                return
            }
        }
    }

    /**
     * Uses the same decoding as the listener-based reply. A list longer than one element is an
     * error passed to Support.fail, and a shorter list is success. A non-list reports a
     * channel-error naming the doUpdateVisitedHistory channel.
     */
    override fun reply(response: Any?) {
        if (response is List<*>) {
            if (response.size > 1) {
                val code = response[0] as String
                val errorMessage = response[1] as String
                val details = response[2] as String?
                Support.fail(ChannelError(code, errorMessage, details))
                return
            }
            Result.success(Unit)
            return
        }
        Support.failWith("channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory'.",
            "")
    }
}
