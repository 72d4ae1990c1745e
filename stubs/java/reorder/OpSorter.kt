// Stand-in for RecyclerView OpReorderer (library not served).
package reorder

class OpSorter(@JvmField val helper: Any)
