// Stand-in for a CameraX identity processing op (library not served).
package ops

class PassThroughStep : java.util.function.Function<Any?, Any?> {
    override fun apply(input: Any?): Any? = input
}
