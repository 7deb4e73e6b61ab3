package com.elrotia.sampleauthenticator.Token;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * An implementation of TOTP which generates Time-Based One Time Password
 */
public class TOTPHelper {

    /**
     * SHA1 implementation
     */
    public static final String SHA1 = "HmacSHA1";


    /**
     * Generates a time-based OTP using default system time
     * @param key raw bytes of the shared secret key
     * @return returns an OTP as a String
     */
    public static String generate(byte[] key){
        return String.format("%06d", generate(key, (System.currentTimeMillis() / 1000L), 6));
    }

    public static  int generate(byte[] key, long t, int digit) {
        try {
            long m = t / 30L;
            byte[] bytes = new byte[8];
            int i = Byte.SIZE;

            // Writes m big-endian into 8 bytes, bytes[7] taking the lowest byte; for example, m =
            // 1 gives 00 00 00 00 00 00 00 01.
            while(i-- > 0) {
                bytes[i] = (byte)((int)m);
                m >>>= Byte.SIZE;
            }

            SecretKey secretKey = new SecretKeySpec(key, SHA1);
            Mac mac = Mac.getInstance(SHA1);
            mac.init(secretKey);

            byte[] hash = mac.doFinal(bytes);
            // The low 4 bits give an offset of 0..15, so with a 20-byte SHA-1 hash offset + 3
            // stays in range.
            int offset = hash[hash.length - 1] & 0xf;

            long truncatedHash = 0;
            for (int j = 0; j < 4; ++j) {
                truncatedHash <<= 8;
                truncatedHash |= (hash[offset + j] & 0xFF);
            }

            truncatedHash &= 0x7FFFFFFF;
            // With digit = 6 the result is 0..999999.
            truncatedHash %= Math.pow(10, digit);

            return (int) truncatedHash;
        } catch (Exception e) { /* ignore */ }
        // Any exception, such as an empty key, yields 0, shown as "000000".
        return 0;
    }
}
