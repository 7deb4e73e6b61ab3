/*
 * Encrypts and decrypts strings with AES-128 in CBC mode, deriving both the key and the IV from a
 * password string. Encrypt returns Base64 text, and Decrypt needs that text with the same
 * password, because both methods rebuild identical key material in the same way.
 */
package com.elrotia.sampleauthenticator.Utilities

import android.util.Base64
import android.util.Log
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptionClass {

    companion object
    {
        private val TAG = "EncryptionClass"

        //method to encrypt the text using AES/CBC/PKCS5Padding
        fun Encrypt(text: String, key: String): String
        {
            val cipher= Cipher.getInstance("AES/CBC/PKCS5Padding")
            var myKey=ByteArray(16)
            var myPassword: ByteArray = key.toByteArray(StandardCharsets.UTF_8)


            var keyBytes = ByteArray(myKey.size)
            // Copies at most 16 UTF-8 bytes of the password; shorter passwords leave the remaining
            // bytes zero, and bytes past the 16th are ignored, so passwords sharing their first 16
            // bytes act alike.
            System.arraycopy(myPassword, 0, keyBytes, 0, if (myPassword.size > myKey.size) myKey.size else myPassword.size)

            val keySpec = SecretKeySpec(keyBytes, "AES")
            // The same 16 bytes also serve as the IV, so no IV travels with the ciphertext and
            // Decrypt recreates it from the password.
            val INITIALIZATION_VECTOR = IvParameterSpec(keyBytes)
            cipher.init(Cipher.ENCRYPT_MODE,keySpec,INITIALIZATION_VECTOR)
            Log.i(TAG,(cipher.doFinal(text.toByteArray(StandardCharsets.UTF_8))).toString())
            return Base64.encodeToString(cipher.doFinal((text.toByteArray(StandardCharsets.UTF_8))),Base64.DEFAULT)

        }

        //method to decrypt the text
        fun Decrypt(text: String, key: String): String
        {
            val cipher= Cipher.getInstance("AES/CBC/PKCS5Padding")
            val myKey=ByteArray(16)
            var myPassword=key.toByteArray(charset("UTF-8"))

            var keyBytes = ByteArray(myKey.size)
            System.arraycopy(myPassword, 0, keyBytes, 0, if (myPassword.size > myKey.size) myKey.size else myPassword.size)


            val keySpec = SecretKeySpec(keyBytes, "AES")
            val INITIALIZATION_VECTOR = IvParameterSpec(keyBytes)

            cipher.init(Cipher.DECRYPT_MODE,keySpec,INITIALIZATION_VECTOR)

            val decodedstring: ByteArray
            try {
                // A wrong password or altered text usually fails the padding check here; the error
                // is logged and rethrown to the caller.
                decodedstring=cipher.doFinal(Base64.decode(text,Base64.DEFAULT))
                Log.i(TAG,decodedstring.toString())
            }
            catch (ex:Exception)
            {
                Log.i("Erron in Decryption",ex.toString())
                throw ex
            }

            return String(decodedstring,Charsets.UTF_8)
        }

    }
}
