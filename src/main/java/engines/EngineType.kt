/*
 * Puts JCA lookups for ciphers, MACs and message digests behind one getInstance call. Each
 * constant picks the provider-specific factory when a Provider is given and the default lookup
 * when it is null.
 */
package engines

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException

interface EngineSource {
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun getCipherForAlgorithm(algorithm: String): Any?
}

/** One kind of JCA engine; getInstance uses the given provider, or the default ones when it is null. */
class EngineType(private val create: (String, Provider?) -> Any) {
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun getInstance(algorithm: String, provider: Provider?): Any = create(algorithm, provider)

    companion object {
        // Example: CIPHER.getInstance("AES/GCM/NoPadding", null) calls Cipher.getInstance with the
        // name alone, so the installed providers decide. NoSuchAlgorithmException and
        // NoSuchPaddingException pass through.
        @JvmField
        val CIPHER = EngineType { a, p -> if (p == null) Cipher.getInstance(a) else Cipher.getInstance(a, p) }

        @JvmField
        val MAC = EngineType { a, p -> if (p == null) Mac.getInstance(a) else Mac.getInstance(a, p) }

        @JvmField
        val MESSAGE_DIGEST = EngineType { a, p -> if (p == null) MessageDigest.getInstance(a) else MessageDigest.getInstance(a, p) }
    }
}
