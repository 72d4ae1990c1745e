// Stand-in for Firebase ComponentFactory and Qualified (library not served).
package components

import app.auth.firebase.StateHolder

interface ComponentBuilder {
    fun build(container: StateHolder): Any
}

data class ComponentKey(val qualifier: Class<*>, val type: Class<*>)
