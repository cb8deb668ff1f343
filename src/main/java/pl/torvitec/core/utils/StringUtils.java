/*
 * Static string helpers: checks for null, empty or blank strings built on TextUtils, and a
 * lowercase hexadecimal MD5 digest.
 */
package pl.torvitec.core.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.torvitec.core.logger.Log;

public final class StringUtils {

    private static final String TAG = "StringUtils";
    public static final String EMPTY_STRING = "";

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || TextUtils.isEmpty(value);
    }

    /**
     * TextUtils.isGraphic is true only when the string has at least one printable character that
     * is not whitespace, so a string of spaces counts as blank but not as empty.
     */
    public static boolean isBlank(String value) {
        return value == null || !TextUtils.isGraphic(value);
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !TextUtils.isEmpty(value);
    }

    public static boolean isNotBlank(String value) {
        return value != null && TextUtils.isGraphic(value);
    }

    /**
     * Hashes the string's bytes in the platform's default charset and returns 32 hex characters,
     * two per digest byte; a null argument throws a NullPointerException.
     */
    public static final String toMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuffer md5 = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a negative byte into its 0-255 value, so -1 gives "ff"
                // rather than a string of eight f characters.
                String tmp = Integer.toHexString(digest[i] & 0xFF);
                // Pads one-digit values, so byte 0x0A gives "0a" and every byte adds exactly two
                // characters.
                while (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                md5.append(tmp);
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Reached only when no MD5 provider exists, after the error is logged.
        return EMPTY_STRING;
    }
}
