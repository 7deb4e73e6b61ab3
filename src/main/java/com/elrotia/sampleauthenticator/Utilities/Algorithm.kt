/*
 * Computes six-digit time-based codes from a raw secret and pads them for display. TOTP turns the
 * clock into a 30-second counter, signs it with HMAC-SHA1 through generateHash, then truncates the
 * 20-byte digest to a number below 1,000,000. formatTokenString is applied afterwards to restore
 * any leading zeros the integer lost.
 */
package com.elrotia.sampleauthenticator.Utilities

import android.util.Base64
import android.util.Log
import java.nio.ByteBuffer
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.and
import kotlin.experimental.or

 class Algorithm {

    companion object
    {
        //This class provides algorithms for generating the codes


        val TAG = "Algorithm"

        //Method to generate hash value for the given key and message
        //Message here is the current time in seconds divided by the interval of 30
        private fun generateHash(key: ByteArray, data: ByteArray): ByteArray {
            // The key arrives as Base64 text, and decoding it undoes the encoding done in TOTP, so
            // the MAC is keyed with the original secret bytes.
            val keyDecoded = Base64.decode(key,Base64.NO_WRAP)
            val hmacAlgo = Mac.getInstance("HMACSHA1")
            hmacAlgo.init(SecretKeySpec(keyDecoded, ""))
            return hmacAlgo.doFinal(data)
        }

        //This method generates the code for the given key and the current time
        fun TOTP(key: ByteArray): Int {

            val n = 6 // No of digits
            val p = 30 // Interval

            val c = Calendar.getInstance()

             // Counts whole 30-second steps since the epoch; for example, 95,000 ms gives 95 s,
             // and 95 / 30 = 3.
             val m = c.timeInMillis / 1000 / p
             val keyEncoded = Base64.encodeToString(key, Base64.NO_WRAP)
             Log.i("ALgorithmBase1",c.timeInMillis.toString())


            var strOTP = 0
            try {

                var d : ByteArray = ByteBuffer.allocate(8).putLong(m).array()
                Log.i("ALgorithmd",d.toString())
                val h = generateHash(keyEncoded.toByteArray(), d)
                Log.i("ALgorithmh",h.toString())
                // The low nibble of the last byte gives a start index from 0 to 15, so the four
                // bytes read stay inside the 20-byte digest.
                val offset = h[h.size - 1] and 0xf
                Log.i("ALgorithm1",offset.toString())
                 // Masking with 0x7f clears the sign bit, so the 31-bit value stays non-negative.
                 strOTP = ((h[offset.toInt()].toInt() and 0x7f) shl 24) or
                        ((h[offset + 1].toInt() and 0xff) shl 16) or
                        ((h[offset + 2].toInt() and 0xff) shl 8) or
                        (h[offset + 3].toInt() and 0xff)

            }catch (e:Exception)
            {
                e.printStackTrace()
            }
            // Keeps the last six decimal digits; if any step above threw, strOTP is still 0.
            return strOTP % Math.pow(10.0, n.toDouble()).toInt()
        }

        //This method is used to pad leading zero's when the code has fewer digits than the given size
        fun formatTokenString(token: Int, digits: Int): String {
            // With grouping off, token 42 and digits 6 give "000042".
            val numberFormat = NumberFormat.getInstance(Locale.ENGLISH)
            numberFormat.minimumIntegerDigits = digits
            numberFormat.isGroupingUsed =false
            return numberFormat.format(token.toLong())

        }

    }

}
