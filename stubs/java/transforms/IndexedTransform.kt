// Stand-in for a CameraX indexed processing-op lambda (library not served).
package transforms

class IndexedTransform(@JvmField val index: Int)
