// Stand-in for Firebase Auth AuthCredential (library not served).
package authmodel

open class Credential(@JvmField val providerId: String, @JvmField val signInMethod: String, @JvmField val token: String?)
