/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, deriving a fixed 16-byte AES
 * key from a string. Encrypt returns the ciphertext as Base64, and Decrypt takes that Base64 form
 * back to the original string, so a round trip only works when both calls get the same key string.
 * The two methods share no state besides the log tag.
 */
package com.elrotia.sampleauthenticator

import android.util.Base64
import android.util.Log

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptionClass {
    companion object {
        private var TAG = "EncryptionClass"

        fun Encrypt(text: String, key: String): String{
            Log.i(TAG, "Reached Here")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val keyBytes = ByteArray(16)
            val secretKeyBytes = key.toByteArray(StandardCharsets.UTF_8)
            // The key is fitted to exactly 16 bytes: a 5-byte UTF-8 key fills bytes 0–4 and leaves
            // bytes 5–15 as zero, while a 20-byte key keeps only its first 16 bytes.
            System.arraycopy(secretKeyBytes, 0, keyBytes, 0, Math.min(secretKeyBytes.size, keyBytes.size))

            // The key bytes double as the IV
            val keySpec = SecretKeySpec(keyBytes, "AES")
            val iv = IvParameterSpec(keyBytes)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv)
            var encryptedBytes = cipher.doFinal(text.toByteArray(StandardCharsets.UTF_8))
            Log.i(TAG,"$encryptedBytes")
            // doFinal returns the cipher to its initialized state, so this call encrypts the same
            // text again with the same key and IV and yields the same bytes as the first call;
            // only this result is returned.
            encryptedBytes = cipher.doFinal(text.toByteArray(StandardCharsets.UTF_8))
            // Base64.DEFAULT inserts line breaks in long output; Decrypt also decodes with
            // DEFAULT, which accepts them.
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        }


        fun Decrypt(text: String, key: String): String{
            Log.i(TAG, "Reached Here1")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val keyBytes = ByteArray(16)
            val secretKeyBytes = key.toByteArray(Charset.forName("UTF-8"))
            System.arraycopy(secretKeyBytes, 0, keyBytes, 0, Math.min(secretKeyBytes.size, keyBytes.size))

            // The key bytes double as the IV
            val keySpec = SecretKeySpec(keyBytes, "AES")
            val iv = IvParameterSpec(keyBytes)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv)
            val decryptedBytes: ByteArray
            try {
                // Malformed Base64 or a mismatched key makes this throw; the exception is logged
                // and rethrown, so callers still receive it.
                decryptedBytes = cipher.doFinal(Base64.decode(text, Base64.DEFAULT))
                Log.i(TAG,"$decryptedBytes")
            }catch (e : Exception){
                Log.i("Erron in Decryption",e.toString())
                throw e
            }
            // Decodes as UTF-8 to match how Encrypt turned the text into bytes.
            return decryptedBytes.toString(StandardCharsets.UTF_8)
        }
    }
}
