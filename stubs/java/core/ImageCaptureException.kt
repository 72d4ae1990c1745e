// Stand-in for CameraX ImageCaptureException (library not served).
package core

open class ImageCaptureException(val imageCaptureError: Int, message: String?, cause: Throwable?) : Exception(message, cause)
