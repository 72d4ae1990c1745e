// Stand-in for CameraX AsyncFunction (library not served).
package futuretransform

import listenable.Listenable

fun interface AsyncMapper {
    fun apply(input: Any?): Listenable
}
