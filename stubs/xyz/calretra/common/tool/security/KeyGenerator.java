/*
 * STAND-IN for the calretra ad SDK (vendor library, not public), class
 * xyz.calretra.common.tool.security.KeyGenerator: the AES key AesUtil uses. This is the stand-in's
 * own fixed key, not the vendor's, so text encrypted by the vendor's SDK does not decrypt with it.
 */
package xyz.calretra.common.tool.security;

public final class KeyGenerator {
    private static final String STAND_IN_KEY = "StandInAesKey-16";

    private KeyGenerator() {
    }

    /** A 128-bit AES key as 16 ASCII characters. */
    public static String generateAesKey() {
        return STAND_IN_KEY;
    }
}
