// Stand-in for emoji2 EmojiMetadata and MetadataRepo.Node (library not served).
package emoji

import android.util.SparseArray
import app.auth.firebase.MultiStageWorker
import flatbuf.MetadataItem
import flatbuf.MetadataList

class EmojiMetadata(private val repo: MultiStageWorker, private val index: Int) {
    fun metadataItem(): MetadataItem = (repo.first as MetadataList).list(index)
    fun getId() = metadataItem().id()
    fun getCodepointsLength() = metadataItem().codepointsLength()
    fun getCodepointAt(i: Int) = metadataItem().codepoints(i)
}

class MetadataNode(capacity: Int = 1) {
    private val children = SparseArray<MetadataNode>(capacity)
    var data: EmojiMetadata? = null
        private set

    fun get(codepoint: Int): MetadataNode? = children.get(codepoint)

    fun put(metadata: EmojiMetadata, start: Int, end: Int) {
        val cp = metadata.getCodepointAt(start)
        val node = get(cp) ?: MetadataNode().also { children.put(cp, it) }
        if (end > start) node.put(metadata, start + 1, end) else node.data = metadata
    }
}
