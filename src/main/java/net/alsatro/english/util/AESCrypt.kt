package net.alsatro.english.util

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decoder of the service keys payload: AES-256/CBC/PKCS5 with the SHA-256 of the password as key,
 * a zero IV and Base64 cipher text. Any failure throws; callers catch it.
 */
object AESCrypt {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    fun decrypt(password: String?, data: String?): String {
        requireNotNull(password) { "No password stored" }
        requireNotNull(data) { "No data to decrypt" }
        val key = MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16)))
        return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)
    }
}
