package com.zaldetia.playtv;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

public class TokenUtils {

    // Builds a token from the current UTC time in millis; on failure the error description is returned.
    static String buildTimeToken(Checksum checksum) {
        String result = "";
        try {
            Calendar time = Calendar.getInstance(TimeZone.getTimeZone("utc"));

            long timeMillis = time.getTimeInMillis();
            long shiftedTime = timeMillis + 1825;
            long timeKey = 0x1010024;
            long keyedTime = shiftedTime ^ timeKey;

            String str = String.valueOf(keyedTime);
            char[] charArr = str.toCharArray();

            for (int i = 0; i < charArr.length; i++) {
                result = result + charArr[i] + i;
            }
        } catch (Exception e) {
            result = ChannelHelper.describeError(e, checksum);
        }
        return result;
    }

    // Builds a token from the current UTC minute in seconds, XORed with the seed;
    // each digit is followed by its index.
    static String buildSeededTimeToken(int seed) {
        String result = "";

        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("utc"));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        long timeMillis = time.getTimeInMillis();
        long timeSeconds = timeMillis / 1000; // so now it is seconds, not millis
        long seededTime = timeSeconds ^ seed;
        String str = String.valueOf(seededTime);
        char[] charArr = str.toCharArray();

        for (int i = 0; i < charArr.length; i++) {
            result = result + charArr[i] + i;
        }

        return result;
    }

    // Removes four characters at fixed offsets from the end of the token
    static String stripFirstKey(String rawToken) {
        // The offsets count back from the last index of the trimmed token, so the token needs at
        // least 55 characters for all four to be non-negative. For 100 characters, len is 99 and
        // the offsets are 67, 69, 61 and 45.
        String myToken = rawToken.trim();
        StringStripper ss = new StringStripper(myToken);
        int len = myToken.length() - 1;
        ss.removeCharAt(len - 32);
        ss.removeCharAt(len - 30);
        ss.removeCharAt(len - 38);
        ss.removeCharAt(len - 54);
        return ss.toString();
    }

    static String stripSecondKey(String rawToken) {
        String myToken = rawToken.trim();
        StringStripper ss = new StringStripper(myToken);
        // The token needs at least 63 characters for all four offsets to be non-negative.
        int len = myToken.length() - 1;
        ss.removeCharAt(len - 34);
        ss.removeCharAt(len - 44);
        ss.removeCharAt(len - 54);
        ss.removeCharAt(len - 62);
        return ss.toString();
    }

    static String stripThirdKey(String rawToken) {
        String myToken = rawToken.trim();
        StringStripper ss = new StringStripper(myToken);
        // The token needs at least 71 characters for all four offsets to be non-negative.
        int len = myToken.length() - 1;
        ss.removeCharAt(len - 36);
        ss.removeCharAt(len - 48);
        ss.removeCharAt(len - 60);
        ss.removeCharAt(len - 70);
        return ss.toString();
    }

    static String decrypt(String token, String key) throws ParseException {
        // Surrounding whitespace is trimmed before signing; a ParseException from DateSigner
        // passes on to the caller.
        String myToken = token.trim();
        return DateSigner.computeSignature(myToken, key);
    }
}
