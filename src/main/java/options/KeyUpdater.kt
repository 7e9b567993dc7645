/*
 * Contract for feeding an option's key bytes into a MessageDigest.
 */
package options

import java.security.MessageDigest

interface KeyUpdater {
    fun update(keyBytes: ByteArray, option: Any?, digest: MessageDigest)
}
