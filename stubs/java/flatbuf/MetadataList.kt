// Stand-in for emoji2's flatbuffers MetadataList / MetadataItem tables (library not served).
package flatbuf

import java.nio.ByteBuffer
import java.nio.ByteOrder

open class Table(@JvmField val buffer: ByteBuffer, @JvmField val position: Int) {
    fun offset(vtableOffset: Int): Int {
        val vtable = position - buffer.getInt(position)
        return if (vtableOffset < buffer.getShort(vtable)) buffer.getShort(vtable + vtableOffset).toInt() else 0
    }

    fun vector(offset: Int): Int = offset + position + buffer.getInt(offset + position) + 4
    fun vectorLength(offset: Int): Int = buffer.getInt(offset + position + buffer.getInt(offset + position))
}

class MetadataItem(buffer: ByteBuffer, position: Int) : Table(buffer, position) {
    fun id(): Int = offset(4).let { if (it != 0) buffer.getInt(it + position) else 0 }
    fun codepointsLength(): Int = offset(16).let { if (it != 0) vectorLength(it) else 0 }
    fun codepoints(j: Int): Int = offset(16).let { if (it != 0) buffer.getInt(vector(it) + j * 4) else 0 }
}

class MetadataList(buffer: ByteBuffer, position: Int) : Table(buffer, position) {
    fun listLength(): Int = offset(6).let { if (it != 0) vectorLength(it) else 0 }

    /**
     * Unlike the flatc-generated accessor, which gives null when the list field is absent, this
     * stub reads the vector without checking the offset.
     */
    fun list(j: Int): MetadataItem {
        val o = offset(6)
        val at = vector(o) + j * 4
        return MetadataItem(buffer, at + buffer.getInt(at))
    }

    companion object {
        @JvmStatic fun getRootAsMetadataList(bb: ByteBuffer): MetadataList {
            bb.order(ByteOrder.LITTLE_ENDIAN)
            return MetadataList(bb, bb.getInt(bb.position()) + bb.position())
        }
    }
}
