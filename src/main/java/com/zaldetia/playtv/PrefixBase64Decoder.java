/*
 * Trims the input, drops its first character and Base64-decodes the rest, using the platform
 * default charset.
 */
package com.zaldetia.playtv;

import android.util.Base64;

public class PrefixBase64Decoder {

    public static String decode(String encoded) {
        String base64 = encoded.trim().substring(1);
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }
}
