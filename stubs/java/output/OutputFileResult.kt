// Stand-in for CameraX ImageCapture.OutputFileResults (library not served).
package output

import android.net.Uri

class OutputFileResult(val savedUri: Uri?)
