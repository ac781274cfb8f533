/*
 * Wraps a mutable copy of a string and deletes single characters, shifting each requested index by
 * the number of deletions made so far. Also offers a UTF-8 Base64 decoder that drops the first
 * character.
 */
package com.zaldetia.playtv;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

class StringStripper {

    private int removeCount = 0;
    private StringBuilder buffer;

    StringStripper(String str) {
        buffer = new StringBuilder(str);
    }

    void removeCharAt(int origPos) {
        removeCount++;
        // The count is raised first, so the first call deletes origPos + 1, the second origPos +
        // 2, and so on.
        int updatedPos = removeCount + origPos;
        buffer.deleteCharAt(updatedPos);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    public static String decodeBase64(String encoded){
        String decoded = "";
        try {
            // The first character is dropped before decoding, the same rule PrefixBase64Decoder
            // applies after trimming.
            decoded = new String(Base64.decode(encoded.substring(1), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            decoded = "";
            e.printStackTrace();
        }
        return decoded;
    }

    public int length() {
        return buffer.length();
    }
}
