// Stand-in for Firebase Auth's storage crypto helper over a Tink Android keyset (library not served); AES-GCM via javax.crypto.
package authstore

import android.content.Context
import android.util.Base64
import com.google.android.gms.internal.firebase_auth_api.S2
import com.google.android.gms.internal.firebase_auth_api.o3_2
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class CryptoHelper private constructor(context: Context, name: String) {
    val keysetManager: KeysetManager? = try { KeysetManager(context, name) } catch (e: Exception) { null }

    companion object {
        private val instances = HashMap<String, CryptoHelper>()

        fun getInstance(context: Context, name: String): CryptoHelper =
            synchronized(instances) { instances.getOrPut(name) { CryptoHelper(context.applicationContext, name) } }
    }
}

class KeysetManager(context: Context, name: String) {
    private val handle: KeysetHandle

    init {
        val prefs = context.getSharedPreferences("com.google.firebase.auth.api.crypto.$name", 0)
        var key = prefs.getString("keyset", null)
        if (key == null) {
            // A 32-byte key is made on first use and stored unwrapped in preferences; Tink's
            // Android keyset manager encrypts its keyset with an Android Keystore key when a
            // master key URI is given.
            key = Base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
            prefs.edit().putString("keyset", key).apply()
        }
        handle = KeysetHandle(Base64.decode(key, Base64.NO_WRAP))
    }

    fun w(): KeysetHandle = handle
}

class KeysetHandle(private val key: ByteArray) {
    fun y(config: o3_2, primitive: Class<*>): Any {
        if (primitive != S2::class.java) throw GeneralSecurityException("No primitive " + primitive.name + " in " + config)
        return AesGcmAead(key)
    }
}

class AesGcmAead(key: ByteArray) : S2 {
    private val spec = SecretKeySpec(key, "AES")

    private fun cipher(mode: Int, iv: ByteArray, aad: ByteArray?) = Cipher.getInstance("AES/GCM/NoPadding").apply {
        init(mode, spec, GCMParameterSpec(128, iv))
        if (aad != null) updateAAD(aad)
    }

    override fun a(ciphertext: ByteArray, associatedData: ByteArray?): ByteArray {
        if (ciphertext.size < 28) throw GeneralSecurityException("ciphertext too short")
        return cipher(Cipher.DECRYPT_MODE, ciphertext.copyOf(12), associatedData).doFinal(ciphertext, 12, ciphertext.size - 12)
    }

    override fun b(plaintext: ByteArray, associatedData: ByteArray?): ByteArray {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        // Output is the 12-byte IV, then the ciphertext and the 16-byte tag, with no key-id
        // prefix, unlike a Tink keyset with the TINK output prefix, which prepends 5 bytes.
        return iv + cipher(Cipher.ENCRYPT_MODE, iv, associatedData).doFinal(plaintext)
    }
}
