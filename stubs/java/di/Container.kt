// Stand-in for Firebase ComponentContainer and a map-backed component runtime (library not served).
package di

import components.Qualified
import java.util.function.Supplier

interface Container {
    fun get(type: Class<*>): Any?

    fun setOf(qualified: Qualified): Set<*>

    fun getProvider(type: Class<*>): Any?

    fun getQualified(qualified: Qualified): Any?
}

class Components : Container {
    private val entries = HashMap<Qualified, MutableList<Any?>>()

    fun add(key: Any, value: Any?): Components {
        entries.getOrPut(key as? Qualified ?: Qualified.unqualified(key as Class<*>)) { ArrayList() }.add(value)
        return this
    }

    override fun get(type: Class<*>) = getQualified(Qualified.unqualified(type))

    override fun setOf(qualified: Qualified): Set<*> = entries[qualified].orEmpty().toSet()

    override fun getProvider(type: Class<*>): Any? = Supplier { get(type) }

    override fun getQualified(qualified: Qualified) = entries[qualified]?.firstOrNull()
}
