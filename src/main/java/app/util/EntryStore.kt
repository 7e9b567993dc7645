/*
 * Keeps string entries in one SQLite table keyed by entry_key, encrypts strings with AES-GCM, and
 * sorts reply lists into empty, single or raw results. EntryStore stores one row per key, and a
 * later write replaces that row. EntryCipher.encrypt produces Base64 of a random 12-byte IV
 * followed by ciphertext and tag. decrypt accepts exactly that layout under the same alias.
 */
package app.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.ArrayList
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

interface ResponseHandler {
    fun handle(list: ArrayList<*>): Any
}

/** Reads a reply list: no element is an empty result, one element a value; anything else is returned as it is. */
class ResponseParser {
    /**
     * Example: an empty list gives EmptyValue, [x] gives ResultValue(x) even when x is null, and
     * [a, b] comes back as that same list.
     */
    fun parse(list: ArrayList<*>): Any = when (list.size) {
        0 -> EmptyValue()
        1 -> ResultValue(list[0])
        else -> list
    }

    fun fail(message: String): Nothing = throw IllegalStateException(message)
}

class ResultValue(val value: Any?)

class EmptyValue

class CipherException(cause: Throwable) : Exception(cause)

/** Key/value table of encrypted entries. */
class EntryStore(context: Context?, name: String?) : SQLiteOpenHelper(context, name, null, 1) {
    val database: SQLiteDatabase
        get() = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE_NAME (entry_key TEXT PRIMARY KEY, entry_value TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun read(key: String?): String? {
        database.query(TABLE_NAME, arrayOf("entry_value"), "entry_key = ?", arrayOf(key), null, null, null).use {
            return if (it.moveToFirst()) it.getString(0) else null
        }
    }

    fun write(key: String?, value: String?) {
        val values = ContentValues()
        values.put("entry_key", key)
        values.put("entry_value", value)
        // Because entry_key is the primary key, CONFLICT_REPLACE makes a write to an existing key
        // overwrite its row instead of failing.
        database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        const val TABLE_NAME = "entries"
    }
}

/** AES-GCM with a key derived from the alias; the random IV leads the Base64 ciphertext. */
class EntryCipher(alias: String?) {
    /**
     * The key is the SHA-256 of the alias bytes, which is the 32 bytes AES-256 needs, so one alias
     * always yields one key.
     */
    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(alias.orEmpty().toByteArray()), "AES")

    fun encrypt(plain: String?): String? {
        if (plain == null) {
            return null
        }
        // GCM must not reuse an IV under one key. Each call draws a fresh one, and decrypt expects
        // it in the first 12 bytes.
        val iv = ByteArray(12)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray()))
    }

    fun decrypt(encoded: String): String? {
        try {
            val bytes = Base64.getDecoder().decode(encoded)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The first 12 decoded bytes are the IV, and the rest is ciphertext plus the 128-bit
            // tag. doFinal throws if the tag does not verify.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12))
            return String(cipher.doFinal(bytes, 12, bytes.size - 12))
        } catch (e: GeneralSecurityException) {
            throw CipherException(e)
        } catch (e: IllegalArgumentException) {
            throw CipherException(e)
        }
    }
}
