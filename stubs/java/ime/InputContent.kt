// Stand-in for androidx.core InputContentInfoCompat (library not served).
package ime

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo
import inputcompat.InputContentImpl

class InputContent(contentUri: Uri, description: ClipDescription, linkUri: Uri?) {
    val impl = InputContentImpl(InputContentInfo(contentUri, description, linkUri))
}
