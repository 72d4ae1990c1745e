// Stand-in for androidx.core InputContentInfoCompat's API 25 impl (library not served).
package inputcompat

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

class InputContentImpl(private val info: InputContentInfo) {
    fun requestPermission() = info.requestPermission()

    fun getInputContentInfo(): Any? = info

    fun getDescription(): ClipDescription = info.description

    fun getContentUri(): Uri = info.contentUri

    fun getLinkUri(): Uri? = info.linkUri
}
