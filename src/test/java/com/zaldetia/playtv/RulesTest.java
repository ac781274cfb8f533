/*
 * Checks the plain rules behind the app's string tokens, stream records, time token and connection
 * speed, mostly on inputs built so that every position can be seen. A string of a hundred distinct
 * characters lets each stripped result be compared with the same string minus chosen indexes, so
 * each assertion pins exact offsets. The date-keyed removal is run through two entry points that
 * must agree, and the stream record is sent through JSON and back.
 */
package com.zaldetia.playtv;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** A hundred different characters. */
    private static String hundred() {
        // Characters from U+0100 upward are all different, so a missing character identifies
        // exactly one original index.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append((char) (0x100 + i));
        }
        return text.toString();
    }

    /**
     * Drops the given indexes, all counted in the original string before any removal; the expected
     * values are stated in this form.
     */
    private static String without(String text, int... indexes) {
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            final int index = i;
            if (Arrays.stream(indexes).noneMatch(removed -> removed == index)) {
                kept.append(text.charAt(i));
            }
        }
        return kept.toString();
    }

    /** Each removal counts from the string as the earlier ones left it. */
    @Test
    public void tokenKindsOneToThreeStripFourCharactersAtTheirOffsets() {
        String token = hundred();
        // The leading space and trailing newline must not change the result, so stripFirstKey
        // cleans its input before removing characters.
        assertEquals(without(token, 49, 64, 68, 72), TokenUtils.stripFirstKey(" " + token + "\n"));
        assertEquals(without(token, 41, 48, 57, 66), TokenUtils.stripSecondKey(token));
        assertEquals(without(token, 33, 42, 53, 64), TokenUtils.stripThirdKey(token));
        // Inputs that are too short throw instead of coming back partly stripped: 40 characters
        // cannot reach original index 49, and 60 cannot reach index 64.
        assertThrows(StringIndexOutOfBoundsException.class, () -> TokenUtils.stripFirstKey(token.substring(0, 40)));
        assertThrows(StringIndexOutOfBoundsException.class, () -> TokenUtils.stripThirdKey(token.substring(0, 60)));
    }

    /** 5 March 2024 removes indexes 79, 74, 84 and 91 of a 100-character url, in that order. */
    @Test
    public void otherTokenKindsStripCharactersAtPositionsFromTheDate() throws Exception {
        String url = hundred();
        // Traced: removing 79 and then 74 shifts later characters down by two, so 84 is original
        // 86; after three removals, 91 is original 94. That gives the original set 74, 79, 86, 94.
        // Only the date matters, since 10:00:00 and 23:59:59 give the same result, and a date
        // without the weekday, day, month and year form throws.
        assertEquals(without(url, 74, 79, 86, 94), TokenUtils.decrypt(" " + url + " ", "Tue, 05 Mar 2024 10:00:00 GMT"));
        assertEquals(without(url, 74, 79, 86, 94), DateSigner.computeSignature(url, "Tue, 05 Mar 2024 23:59:59 GMT"));
        assertThrows(ParseException.class, () -> DateSigner.computeSignature(url, "2024-03-05"));
    }

    @Test
    public void theStripperShiftsEachRemovalByTheRemovalsSoFar() {
        // Each call shifts its index by the removals made so far: the first removeCharAt(0) drops
        // b at position 1, and the second drops d at position 2 of acdef.
        StringStripper stripper = new StringStripper("abcdef");
        stripper.removeCharAt(0);
        assertEquals("acdef", stripper.toString());
        stripper.removeCharAt(0);
        assertEquals("acef", stripper.toString());
        // The first character is skipped before decoding, so the x prefix is not part of the
        // Base64 text, and the bytes decode as UTF-8.
        String encoded = "x" + Base64.encodeToString("héllo".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        assertEquals("héllo", StringStripper.decodeBase64(encoded));
    }

    /** A null quality leaves the key out and comes back null. */
    @Test
    public void streamInfoGoesToJsonAndBack() throws Exception {
        StreamInfo info = new StreamInfo(7, "http://127.0.0.1/a.m3u8", 2, "HD", "ref", "ua", "extra", "player-ua", "1,0");
        // Not every argument survives the round trip: the player referer comes back empty and the
        // compatibility comes back null, whatever the constructor received.
        StreamInfo read = StreamInfo.fromJson(info.toJson());
        assertEquals(7, read.getStreamId());
        assertEquals("http://127.0.0.1/a.m3u8", read.getUrl());
        assertEquals(2, read.getToken());
        assertEquals("HD", read.getQuality());
        assertEquals("ref", read.getReferer());
        assertEquals("ua", read.getUserAgent());
        assertEquals("player-ua", read.getPlayerUserAgent());
        assertEquals("", read.getPlayerReferer());
        assertNull(read.getPlayerCompatibility());

        JSONObject withoutQuality = new StreamInfo().toJson();
        assertFalse(withoutQuality.has("quality"));
        assertNull(StreamInfo.fromJson(withoutQuality).getQuality());
        // The url key is required; without it, fromJson throws instead of using a default.
        withoutQuality.remove("url");
        assertThrows(JSONException.class, () -> StreamInfo.fromJson(withoutQuality));
    }

    /** Each digit of the keyed time is followed by its index. */
    @Test
    public void theTimeTokenFollowsEachDigitWithItsIndex() {
        long before = System.currentTimeMillis();
        String token = TokenUtils.buildTimeToken(null);
        long after = System.currentTimeMillis();
        StringBuilder digits = new StringBuilder();
        int at = 0;
        // Walks the token as one digit followed by its index in decimal, so from index 10 on each
        // pair takes three characters; for example, 7 followed by 10 is digit 7 at index 10.
        for (int i = 0; at < token.length(); i++) {
            digits.append(token.charAt(at));
            String index = String.valueOf(i);
            assertEquals(index, token.substring(at + 1, at + 1 + index.length()));
            at += 1 + index.length();
        }
        // The keying is undone with an XOR by the same constant and then a subtraction of 1825;
        // the result must lie between the two clock readings taken around the call.
        long time = (Long.parseLong(digits.toString()) ^ 0x1010024) - 1825;
        assertTrue(time >= before && time <= after);
    }

    @Test
    public void wifiAndThreeGOrBetterCountAsFast() {
        // Wi-Fi is fast whatever the mobile subtype; on mobile, LTE and UMTS pass while EDGE and
        // NR do not, and ethernet counts as slow.
        assertTrue(NetworkUtils.isConnectionFast(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN));
        assertTrue(NetworkUtils.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertTrue(NetworkUtils.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertFalse(NetworkUtils.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertFalse(NetworkUtils.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
        assertFalse(NetworkUtils.isConnectionFast(ConnectivityManager.TYPE_ETHERNET, TelephonyManager.NETWORK_TYPE_UNKNOWN));
    }
}
