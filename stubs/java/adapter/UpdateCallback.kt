// Stand-in for RecyclerView AdapterHelper.Callback (library not served).
package adapter

import recycler.PendingOp

interface UpdateCallback {
    val recyclerView: Any?
    fun offsetAdded(start: Int, count: Int)
    fun markChanged(start: Int, count: Int)
    fun offsetMoved(from: Int, to: Int)
    fun onDispatch(op: PendingOp)
}
