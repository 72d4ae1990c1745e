// Stand-in for Firebase Auth DefaultFirebaseUser, DefaultAuthUserInfo and FirebaseUserMetadata (library not served).
package authstore

import appcore.AppInstance
import authmodel.MultiFactorInfo
import authmodel.PasskeyInfo
import com.google.android.gms.internal.firebase_auth_api.t1_2

class UserInfo(
    val userId: String, val providerId: String, val email: String, val phoneNumber: String,
    val displayName: String, val photoUrl: String, val isEmailVerified: Boolean, val rawUserInfo: String
)

class UserMetadata(val lastSignInTimestamp: Long, val creationTimestamp: Long)

class StoredUser(val app: AppInstance, val userInfos: List<UserInfo>) {
    var cachedTokenState: t1_2? = null
    var isAnonymous: Boolean = userInfos.size <= 1
    var version: String = "2"
    var metadata: UserMetadata? = null
    var multiFactorInfo: List<MultiFactorInfo> = emptyList()
    var passkeys: List<PasskeyInfo> = emptyList()

    fun applyMultiFactorInfo(infos: List<MultiFactorInfo?>) {
        multiFactorInfo = infos.filterNotNull()
    }
}
