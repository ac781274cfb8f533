/*
 * Turns a signed URL into a usable one by deleting four characters. Each sits at a position
 * counted back from the current end and shifted by a part of the date, read in GMT. StringStripper
 * does the deletions and adds its running removal count to each index.
 */
package com.zaldetia.playtv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateSigner {
    // Removes four characters from the url at positions derived from the given date
    static String computeSignature(String url, String date) throws ParseException {
        SimpleDateFormat sDF = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        Calendar currentDateC = Calendar.getInstance();
        currentDateC.setTime(sDF.parse(date));
        // Fields read below follow GMT, not the zone written in the parsed text.
        currentDateC.setTimeZone(TimeZone.getTimeZone("GMT"));
        int dayOfMonth = currentDateC.get(Calendar.DAY_OF_MONTH);
        // MONTH is zero-based, so the third month gives 10 + 3 = 13.
        int dayAdded = 10 + (currentDateC.get(Calendar.MONTH) + 1);
        int currentYear = currentDateC.get(Calendar.YEAR);
        int firstTwoDigitsOfYear = Integer.parseInt(String.valueOf(currentYear).substring(0, 2));
        int lastTwoDigitsOfYear = Integer.parseInt(String.valueOf(currentYear).substring(2, 4));
        String urlStripped;
        StringStripper ss = new StringStripper(url);
        int positionFromLast;
        // With a 100-character url and a first pair of 20, this asks for index 78 and
        // StringStripper deletes index 79; each later step measures from the already shortened
        // length.
        positionFromLast = ss.length() - 2;
        ss.removeCharAt(positionFromLast - firstTwoDigitsOfYear);
        positionFromLast = ss.length() - 3;
        ss.removeCharAt(positionFromLast - lastTwoDigitsOfYear);
        positionFromLast = ss.length() - 4;
        ss.removeCharAt(positionFromLast - dayAdded);
        positionFromLast = ss.length() - 5;
        ss.removeCharAt(positionFromLast - dayOfMonth);
        urlStripped = ss.toString();
        return urlStripped;
    }
}
