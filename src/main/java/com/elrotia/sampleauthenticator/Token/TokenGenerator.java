/*
 * Computes six-digit time-based one-time codes from a raw key. Current Unix seconds become a
 * 30-second step number, which is HMAC-SHA1 signed as eight big-endian bytes. Four bytes chosen by
 * the hash form a 31-bit integer, whose last six decimal digits are zero-padded into a string.
 */
package com.elrotia.sampleauthenticator.Token;

import android.util.Log;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenGenerator {

    private final static int DEFAULT_DIGITS = 6;
    private final static String DEFAULT_PERIOD = "30";
    private final static String DEFAULT_HASH_ALGORITHM = "SHA1";
    private static int counter;

    public static String TOTP_RFC6238(byte[] key) {
        return formatTokenString(TOTP_RFC6238(key, System.currentTimeMillis() / 1000));
    }

    private static int TOTP_RFC6238(byte[] key, long currentSeconds) {
        int totp = TOTP(key, currentSeconds);
        // Keeps the last six digits, e.g. 1234567890 % 1000000 = 567890.
        return totp % (int) Math.pow(10, DEFAULT_DIGITS);
    }

    private static int TOTP(byte[] key, long currentSeconds) {
        // For example, 95 seconds / 30 gives step 3, so each code lasts one 30-second window.
        long time = currentSeconds/Integer.parseInt(DEFAULT_PERIOD);
        return HOTP(key, time);
    }

    private static String formatTokenString(int hotp) {
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        // Zero-pads, so 4321 becomes 004321.
        nf.setMinimumIntegerDigits(DEFAULT_DIGITS);
        nf.setGroupingUsed(false);
        return nf.format(hotp);
    }

    private static int HOTP(byte[] key, long counter) {
        int hotp = 0;
        try {
            byte[] hash = generateHash(key, ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(counter).array());
            // The low nibble of the last byte picks offset 0–15; a 20-byte SHA1 hash always has
            // four bytes from there.
            int offset = hash[hash.length - 1] & 0xf;
            Log.i("OffsetOffset", String.valueOf(offset));
            // Masking with 0x7F clears the sign bit, keeping the value non-negative.
            hotp = (((hash[offset] & 0x7F) << 24)
                    | ((hash[offset + 1] & 0xFF) << 16)
                    | ((hash[offset + 2] & 0xFF) << 8) | ((hash[offset + 3] & 0xFF)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays 0 if hashing threw.
        return hotp;
    }


    private static byte[] generateHash(byte[] key, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
        final String macAlgorithm = "Hmac" + DEFAULT_HASH_ALGORITHM.toUpperCase();
        Mac mac = Mac.getInstance(macAlgorithm);
        mac.init(new SecretKeySpec(key, macAlgorithm));
        return mac.doFinal(data);
    }
}
