// Stand-in for Firebase Auth MultiFactorInfo, its phone and TOTP kinds, PasskeyInfo and FirebaseAuthException (library not served).
package authmodel

import com.google.android.gms.internal.firebase_auth_api.L1_2
import org.json.JSONObject

abstract class MultiFactorInfo(val uid: String, val displayName: String, val enrollmentTimestamp: Long, val factorId: String)

class PhoneMultiFactorInfo(uid: String, displayName: String, enrollmentTimestamp: Long, val phoneNumber: String) :
    MultiFactorInfo(uid, displayName, enrollmentTimestamp, "phone")

class TotpMultiFactorInfo(uid: String, displayName: String, enrollmentTimestamp: Long, val totpInfo: L1_2) :
    MultiFactorInfo(uid, displayName, enrollmentTimestamp, "totp")

class PasskeyInfo(val name: String, val credentialId: String) {
    companion object {
        fun fromJson(json: JSONObject): PasskeyInfo = PasskeyInfo(json.optString("name", ""), json.optString("credentialId", ""))
    }
}

/**
 * An empty error code is accepted here, which FirebaseAuthException rejects with a not-empty
 * check.
 */
open class AuthError(val errorCode: String, message: String?) : Exception(message)
