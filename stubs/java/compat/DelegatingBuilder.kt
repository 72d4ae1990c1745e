// Stand-in for androidx.core ContentInfoCompat.BuilderCompat31Impl (library not served), also holding a geolocator listener.
package compat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import viewcompat.ContentBuilder

class DelegatingBuilder(val delegate: Any?) : ContentBuilder {
    constructor(clip: ClipData, source: Int) : this(ContentInfo.Builder(clip, source))

    private val builder get() = delegate as ContentInfo.Builder

    override fun setLinkUri(uri: Uri?) { builder.setLinkUri(uri) }

    override fun setExtras(extras: Bundle?) { builder.setExtras(extras) }

    /**
     * Returns the platform ContentInfo itself, not the ContentInfoCompat that androidx wraps it
     * in.
     */
    override fun build(): Any? = builder.build()
}
