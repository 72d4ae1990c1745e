// Stand-in for Tink parameter, key, variant, Bytes and OutputPrefixUtil classes as shaded in firebase-auth (library not served).
package com.google.android.gms.internal.firebase_auth_api

import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException

class X2_2(private val name: String) {
    override fun toString() = name

    companion object {
        @JvmField val J = X2_2("NO_PREFIX")
        @JvmField val M = X2_2("NO_PREFIX")
        @JvmField val y0 = X2_2("NO_PREFIX")
        @JvmField val G = X2_2("NO_PREFIX")
        @JvmField val F = X2_2("TINK")
        @JvmField val E = X2_2("CRUNCHY")
    }
}

class i0_2(@JvmField val a: ByteArray) {
    override fun equals(other: Any?) = other is i0_2 && a.contentEquals(other.a)
    override fun hashCode() = a.contentHashCode()
    override fun toString() = a.joinToString("") { "%02x".format(it) }
}

class B5_2 {
    companion object {
        @JvmField val a = i0_2(ByteArray(0))
        @JvmStatic fun a(idRequirement: Int?) = i0_2(ByteBuffer.allocate(5).put(1).putInt(idRequirement!!).array())
        @JvmStatic fun b(idRequirement: Int?) = i0_2(ByteBuffer.allocate(5).put(0).putInt(idRequirement!!).array())
    }
}

private fun hasId(variant: X2_2?) = variant != null && variant.toString() != "NO_PREFIX"

private fun checkAesKey(size: Int) {
    if (size != 16 && size != 24 && size != 32) throw InvalidAlgorithmParameterException(
        "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported".format(size))
}

class c6(private val name: String, @JvmField val maxTagSize: Int) {
    override fun toString() = name

    companion object {
        @JvmField val b = c6("SHA1", 20)
        @JvmField val c = c6("SHA224", 28)
        @JvmField val d = c6("SHA256", 32)
        @JvmField val e = c6("SHA384", 48)
        @JvmField val f = c6("SHA512", 64)
    }
}

class x3(@JvmField val a: Int, @JvmField val b: Int, @JvmField val ivSize: Int, @JvmField val tagSize: Int, @JvmField val hashType: c6, @JvmField val e: X2_2) {
    init {
        checkAesKey(a)
        if (b < 16) throw InvalidAlgorithmParameterException("Invalid key size in bytes %d; HMAC key must be at least 16 bytes".format(b))
        if (ivSize < 12 || ivSize > 16) throw GeneralSecurityException("Invalid IV size in bytes %d; IV size must be between 12 and 16 bytes".format(ivSize))
        if (tagSize < 10 || tagSize > hashType.maxTagSize) throw GeneralSecurityException("Invalid tag size in bytes %d for %s".format(tagSize, hashType))
        if (e != X2_2.G && e != X2_2.F && e != X2_2.E) throw GeneralSecurityException("Unknown variant $e")
    }

    fun a() = e != X2_2.G
}

class u3_2(@JvmField val parameters: x3, @JvmField val aesKey: d0_2, @JvmField val hmacKey: d0_2, @JvmField val outputPrefix: i0_2, @JvmField val idRequirement: Int?)

class A3_2(@JvmField val keySizeBytes: Int, @JvmField val ivSizeBytes: Int, @JvmField val variant: X2_2?) {
    init {
        checkAesKey(keySizeBytes)
        if (ivSizeBytes != 12 && ivSizeBytes != 16) throw InvalidAlgorithmParameterException(
            "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes".format(ivSizeBytes))
        if (variant == null) throw GeneralSecurityException("Variant is not set")
    }

    fun hasIdRequirement() = hasId(variant)
    /**
     * Always 16 here; the matching Tink parameters take the tag size from their builder.
     */
    fun tagSizeBytes() = 16
}

class D3(@JvmField val keySizeBytes: Int, @JvmField val variant: X2_2?) {
    init {
        checkAesKey(keySizeBytes)
        if (variant == null) throw GeneralSecurityException("Variant is not set")
    }

    fun hasIdRequirement() = hasId(variant)
}

class d6(@JvmField val keySizeBytes: Int, @JvmField val tagSizeBytes: Int, @JvmField val variant: X2_2?, @JvmField val hashType: c6) {
    fun hasIdRequirement() = hasId(variant)
}

class C4_2(private val name: String) {
    override fun toString() = name

    companion object {
        @JvmField val a = C4_2("DHKEM_P256_HKDF_SHA256")
        @JvmField val d = C4_2("DHKEM_X25519_HKDF_SHA256")
        @JvmField val h = C4_2("X_WING")
    }
}

class B4(private val name: String) {
    override fun toString() = name

    companion object {
        @JvmField val d = B4("HKDF_SHA256")
        @JvmField val e = B4("HKDF_SHA384")
        @JvmField val f = B4("HKDF_SHA512")
    }
}

class A4_2(private val name: String) {
    override fun toString() = name

    companion object {
        @JvmField val a = A4_2("AES_128_GCM")
        @JvmField val b = A4_2("AES_256_GCM")
        @JvmField val c = A4_2("CHACHA20_POLY1305")
    }
}

class D4_2(@JvmField val kem: C4_2, @JvmField val kdf: B4, @JvmField val aead: A4_2, @JvmField val variant: X2_2) {
    fun hasIdRequirement() = hasId(variant)
}

class U5(@JvmField val a: Map<Any?, Any?>, @JvmField val b: Map<Any?, Any?>, @JvmField val c: Map<Any?, Any?>, @JvmField val d: Map<Any?, Any?>)
