// Stand-in for Firebase Auth's account-info request/response models, reCAPTCHA config models and Tink ByteString/OutputPrefixType (library not served).
package com.google.android.gms.internal.firebase_auth_api

import org.json.JSONObject

class o1_2(@JvmField val kind: Int) {
    @JvmField val a: MutableList<Any?> = ArrayList()
}

class B1_2 {
    @JvmField var b: String? = null
    @JvmField var c: String? = null
    @JvmField var d: String? = null
    @JvmField var e: String? = null
    @JvmField var v: String? = null
    @JvmField val x = o1_2(1)
    @JvmField val y = o1_2(1)
}

class C1_2 : Q0_2 {
    @JvmField var b: o1_2? = null
    @JvmField var c: String? = null
    @JvmField var d: String? = null
    @JvmField var e: Long? = null
}

class m1_2 : Q0_2 {
    @JvmField val a = o1_2(1)
}

class n1_2 {
    @JvmField var b: String? = null
    @JvmField var d: String? = null
    @JvmField var e: String? = null
    @JvmField var f: o1_2? = null
    @JvmField var m: List<Any?>? = null
}

object S1 {
    @JvmField val e: List<Any?> = emptyList()
}

object C0_2 {
    @JvmField val b = "delete_passkey"
}

open class o0_2(@JvmField val d: d0_2) : W0_2 {
    @JvmField var response: Q0_2? = null
    @JvmField var error: String? = null

    override fun h(response: Q0_2) {
        this.response = response
    }

    override fun zza(g: String) {
        error = g
    }
}

class s0_2(@JvmField val tenantId: String?)

class s1_2(@JvmField val siteKey: String?, private val states: Map<String, String>) {
    fun a(provider: String): String? = states[provider]

    companion object {
        @JvmStatic
        fun parse(json: String): s1_2 {
            val o = JSONObject(json)
            val states = HashMap<String, String>()
            val list = o.optJSONArray("recaptchaEnforcementState")
            for (i in 0 until (list?.length() ?: 0)) list!!.getJSONObject(i).let { states[it.getString("provider")] = it.getString("enforcementState") }
            return s1_2(o.optString("recaptchaKey").ifEmpty { null }, states)
        }
    }
}

class a2_2 private constructor(private val bytes: ByteArray) {
    fun toByteArray(): ByteArray = bytes.copyOf()

    override fun equals(other: Any?) = other is a2_2 && bytes.contentEquals(other.bytes)

    override fun hashCode() = bytes.contentHashCode()

    companion object {
        @JvmStatic
        fun copyFrom(bytes: ByteArray) = a2_2(bytes.copyOf())
    }
}

enum class e3_2 { b, c, d, e, f }
