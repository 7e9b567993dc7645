/*
 * Declares a source that creates an engine by algorithm name; lookup failures propagate.
 */
package crypto

import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

interface EngineSource {
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun createEngine(algorithm: String): Any?
}
