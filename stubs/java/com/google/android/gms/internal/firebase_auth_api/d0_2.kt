// Stand-in for Firebase Auth's API client, REST endpoints holder, response callbacks, token response and network caller (library not served).
package com.google.android.gms.internal.firebase_auth_api

import endpoints.ApiEndpoints
import org.json.JSONObject
import java.util.Locale

class d0_2(@JvmField val b: Any?) {
    @JvmField val sent = ArrayList<Pair<Any?, G0_2>>()

    /**
     * Only records the pair; the callback is never invoked.
     */
    fun u(request: Any?, callback: G0_2) {
        sent.add(request to callback)
    }
}

class R0_2(@JvmField val a: ApiEndpoints, @JvmField val f: String?) {
    @JvmField val b: ApiEndpoints = a
}

interface Q0_2

interface W0_2 {
    fun h(response: Q0_2)
    fun zza(message: String)
}

open class G0_2 {
    @JvmField var token: t1_2? = null
    @JvmField var user: Any? = null
    @JvmField var status: Any? = null
    @JvmField var response: Any? = null

    open fun g(token: t1_2, user: Any?) { this.token = token; this.user = user }
    open fun q(status: Any?) { this.status = status }
    open fun onSuccess(response: Any?) { this.response = response }
}

class t1_2(@JvmField val a: String?, @JvmField val b: String?, @JvmField val c: Long?, @JvmField val d: String?) : Q0_2 {
    @JvmField var issuedAt: Long = System.currentTimeMillis()

    fun toJson(): String = JSONObject().put("refresh_token", a).put("access_token", b).put("expires_in", c)
        .put("token_type", d).put("issued_at", issuedAt).toString()

    companion object {
        fun i(json: String?): t1_2 = try {
            val o = JSONObject(json!!)
            t1_2(o.optString("refresh_token", null), o.optString("access_token", null), o.optLong("expires_in"), o.optString("token_type", null))
                .also { it.issuedAt = o.optLong("issued_at") }
        } catch (e: Exception) {
            throw IllegalArgumentException("Failed to parse token state", e)
        }
    }
}

class O0_2 {
    companion object {
        @JvmField val calls = ArrayList<Array<Any?>>()
        @JvmField var backend: ((String?, Any?, Any?) -> Any?)? = null

        fun k(): String? = Locale.getDefault().toLanguageTag()
        fun q(s: String?) = s.isNullOrEmpty()

        fun E(url: String?, request: Any?, callback: W0_2, response: Any?, helper: Any?) {
            calls.add(arrayOf(url, request, response, helper))
            // With no backend set, the call is only recorded and the callback never fires, whereas
            // the real caller sends an HTTP request.
            val r = (backend ?: return)(url, request, response)
            if (r is Q0_2) callback.h(r) else callback.zza(r.toString())
        }
    }
}
