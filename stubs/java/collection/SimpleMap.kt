// Stand-in for androidx.collection SimpleArrayMap, ArrayMap and LongSparseArray (library not served).
package collection

import java.util.TreeMap

open class SimpleMap(capacity: Int) : LinkedHashMap<Any?, Any?>(capacity)

class SmallMap(capacity: Int) : SimpleMap(capacity)

class LongMap : TreeMap<Long, Any?>()
