// Stand-in for androidx.core WindowInsetsCompat, OnApplyWindowInsetsListener, ContentInfoCompat builders and ViewCompat (library not served).
package viewcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsets
import graphics.InsetValues
import widget.ContentEditText

class InsetsCompat(val insets: WindowInsets) {
    val impl = Impl()

    inner class Impl {
        fun getInsets(typeMask: Int) = InsetValues.of(insets.getInsets(typeMask))

        fun getInsetsIgnoringVisibility(typeMask: Int) = InsetValues.of(insets.getInsetsIgnoringVisibility(typeMask))
    }
}

fun interface InsetsListener {
    fun onApplyInsets(view: View, insets: InsetsCompat): InsetsCompat
}

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): Any?
}

class LegacyContentBuilder : ContentBuilder {
    var clip: ClipData? = null
    var source = 0
    var link: Uri? = null
    var bundle: Bundle? = null

    override fun setLinkUri(uri: Uri?) { link = uri }

    override fun setExtras(extras: Bundle?) { bundle = extras }

    override fun build(): Any? = this
}

object ViewCompatHelper {
    /**
     * Without a ContentInfo, only a ContentEditText's clip is used, whereas ViewCompat handles any
     * View and keeps the source, link and extras.
     */
    fun performReceiveContent(view: View, payload: Any?): Any? =
        if (payload is ContentInfo) view.performReceiveContent(payload)
        else (view as ContentEditText).receive((payload as LegacyContentBuilder).clip!!)
}
