/*
 * Thin static wrappers over Android's Base64 decode and encodeToString that pass the input and
 * flags through unchanged.
 */
package pl.bramevex.myconf.sync;

import android.util.Base64;

public class Base64Utils {

    public static byte[] decode(String input, int flags) {
        return Base64.decode(input, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
