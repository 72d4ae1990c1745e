// Stand-in for Firebase Auth's backend-error-message to Status mapping (library not served).
package core

class AuthStatus(val statusCode: Int, val statusMessage: String?)

object StatusParser {
    private val codes = mapOf(
        "INVALID_ID_TOKEN" to 17017, "TOKEN_EXPIRED" to 17021, "USER_NOT_FOUND" to 17011, "USER_DISABLED" to 17005,
        "CREDENTIAL_TOO_OLD_LOGIN_AGAIN" to 17014, "MFA_ENROLLMENT_NOT_FOUND" to 17084, "TOO_MANY_ATTEMPTS_TRY_LATER" to 17010
    )

    fun parse(message: String): AuthStatus {
        val code = message.substringBefore(':').trim()
        val detail = message.substringAfter(':', "").trim()
        return AuthStatus(codes[code] ?: 17499, if (detail.isEmpty()) code else "$code: $detail")
    }
}
