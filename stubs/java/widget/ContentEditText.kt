// Stand-in for an AppCompat/Material EditText with receive-content support (library not served).
package widget

import android.content.ClipData
import android.content.Context
import android.view.ContentInfo
import android.widget.EditText

class ContentEditText(context: Context) : EditText(context) {
    fun receive(clip: ClipData): Any? {
        for (i in 0 until clip.itemCount) text.append(clip.getItemAt(i).coerceToText(context))
        return null
    }

    override fun onReceiveContent(payload: ContentInfo): ContentInfo? = receive(payload.clip) as ContentInfo?
}
