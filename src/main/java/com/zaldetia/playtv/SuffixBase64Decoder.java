/*
 * Drops the last character of the input and Base64-decodes the remainder, using the platform
 * default charset.
 */
package com.zaldetia.playtv;

import android.util.Base64;

public class SuffixBase64Decoder {
    public static String decode(String encoded) {
        String base64 = encoded.substring(0, encoded.length() - 1);
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

}
