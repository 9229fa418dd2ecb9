// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class EncodeUtils {

    private EncodeUtils() {
    }

    /** Base64 (no line breaks) of the UTF-8 bytes of input; empty for null. */
    public static byte[] base64Encode(String input) {
        if (input == null || input.isEmpty()) {
            return new byte[0];
        }
        return Base64.encode(input.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Bytes decoded from Base64 input; empty for null or malformed input. */
    public static byte[] base64Decode(String input) {
        if (input == null || input.isEmpty()) {
            return new byte[0];
        }
        try {
            return Base64.decode(input, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    public static String urlEncode(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return input;
        }
    }

    public static String urlDecode(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        try {
            return URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return input;
        }
    }
}
