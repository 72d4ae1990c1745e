// Stand-in for the pigeon instance-manager finalization listener lambda (plugin not served).
package dispatch

class IndexedDispatcher(@JvmField val registry: bridge.ApiRegistry, @JvmField val index: Int)
