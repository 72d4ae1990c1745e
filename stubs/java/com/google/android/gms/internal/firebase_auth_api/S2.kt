// Stand-in for Tink Aead (S2) and registry config (o3_2), plus Firebase Auth request/response/error types (libraries not served).
package com.google.android.gms.internal.firebase_auth_api

import authmodel.Credential
import org.json.JSONObject

interface S2 {
    fun a(ciphertext: ByteArray, associatedData: ByteArray?): ByteArray
    fun b(plaintext: ByteArray, associatedData: ByteArray?): ByteArray
}

class o3_2 {
    companion object {
        @JvmField val a = o3_2()
    }
}

class J0_2 {
    companion object {
        @JvmField val a = J0_2()
    }
}

class j0(cause: Throwable) : RuntimeException(cause)

class L1_2

class i1_2(val credential: Credential?, val idToken: String?, val tenantId: String?)

class g1_2(val idToken: String?, val mfaEnrollmentId: String?, val tenantId: String?, val flag: Int) {
    override fun toString(): String = JSONObject().put("idToken", idToken).put("mfaEnrollmentId", mfaEnrollmentId)
        .apply { if (tenantId != null) put("tenantId", tenantId) }.toString()
}

class R1_2 : Q0_2 {
    var idToken: String? = null
    var refreshToken: String? = null
}
