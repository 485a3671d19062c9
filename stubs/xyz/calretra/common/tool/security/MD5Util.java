/*
 * STAND-IN for the calretra ad SDK (vendor library, not public), class
 * xyz.calretra.common.tool.security.MD5Util: the MD5 digest of a text (UTF-8) as 32 upper-case hex
 * digits.
 */
package xyz.calretra.common.tool.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private MD5Util() {
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0xF];
                out[i * 2 + 1] = HEX[digest[i] & 0xF];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
