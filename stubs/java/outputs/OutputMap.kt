// Stand-in for CameraX SurfaceProcessorNode.Out (a map from output config to edge; library not served).
package outputs

class OutputMap(initialCapacity: Int) : LinkedHashMap<Any?, Any?>(initialCapacity)
