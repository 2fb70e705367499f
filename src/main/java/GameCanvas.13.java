import java.util.Calendar;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public static long startTime;
    private static Wolfman midlet;
    static int maxX;
    static int maxY;

    private static int[] startDate;
    private static int maxDays;
    private static int codeWordIndex;
    private static int[] codeParts;
    private static char[] alphabet;
    private static char[] charTableSource;
    private static String[] codeWords;
    private static String[] stringTableSource;
    private static int carrierId;

    // Reads the start date, trial length and carrier id from the application properties.
    private static void loadAppProperties() {
        String raw;
        if ((raw = ((MIDlet) midlet).getAppProperty("PR-STARTDATE")) != null) {
            try {
                // Expects seven dash-separated fields, year-month-day-ampm-hour-minute-second;
                // more than seven, or any non-number, leaves startDate null.
                startDate = new int[7];
                int j = 0;
                int start = 0;
                for (int i = 0; i < raw.length(); i++) {
                    if (raw.charAt(i) == '-') {
                        startDate[j++] = Integer.parseInt(raw.substring(start, i).trim());
                        start = i + 1;
                    }
                }
                startDate[j] = Integer.parseInt(raw.substring(start));
            } catch (Exception e) {
                startDate = null;
            }
        }
        raw = ((MIDlet) midlet).getAppProperty("PR-MAXDAYS");
        // -1 marks a missing or unparsable limit, and isTrialValid then always returns false.
        maxDays = -1;
        if (raw != null) {
            try {
                maxDays = Integer.parseInt(raw.trim());
            } catch (Exception e) {
                maxDays = -1;
            }
        }
        if ((raw = ((MIDlet) midlet).getAppProperty("PR-CARRIERID")) != null) {
            try {
                carrierId = Integer.parseInt(raw.trim());
            } catch (Exception e) {
                // The fallback of 3 applies only on a parse failure; a missing property leaves
                // carrierId unchanged.
                carrierId = 3;
            }
        }
        codeWordIndex = 0;
        alphabet = charTableSource;
        codeWords = stringTableSource;
    }

    private static boolean isTrialValid() {
        if (maxDays == -1) {
            return false;
        }
        long delta;
        // Fields not set below, such as milliseconds, keep the current time's values.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        if (startDate != null) {
            start.set(Calendar.YEAR, startDate[0]);
            // The month goes straight into Calendar.MONTH, so the property's month is zero-based.
            start.set(Calendar.MONTH, startDate[1]);
            start.set(Calendar.DAY_OF_MONTH, startDate[2]);
            start.set(Calendar.AM_PM, startDate[3]);
            start.set(Calendar.HOUR, startDate[4]);
            start.set(Calendar.MINUTE, startDate[5]);
            start.set(Calendar.SECOND, startDate[6]);
        } else {
            start.set(Calendar.YEAR, 2009);
            start.set(Calendar.MONTH, Calendar.NOVEMBER);
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.set(Calendar.AM_PM, Calendar.PM);
            start.set(Calendar.HOUR, 12);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
        }
        if ((delta = end.getTime().getTime() - start.getTime().getTime()) > 0) {
            codeParts[0] = (int) (delta / (1000 * 60 * 60 * 24));                    // Days
            delta %= (1000 * 60 * 60 * 24);
            // Hours are counted from one, so a delta of 1 day 2 h 3 min 4 s gives codeParts {1, 3,
            // 3, 4}.
            codeParts[1] = (int) (delta / (1000 * 60 * 60)) + 1;                     // Hours
            delta %= (1000 * 60 * 60);
            codeParts[2] = (int) (delta / (1000 * 60));                              // Minutes
            delta %= (1000 * 60);
            codeParts[3] = (int) (delta / (1000));                                   // Seconds
        } else {
            // A clock before the start time sets the day count to twice maxDays, so the check
            // below fails for any maxDays above zero; with maxDays 0 it still passes.
            codeParts[0] = 2 * maxDays;
            codeParts[1] = 0;
            codeParts[2] = 0;
            codeParts[3] = 0;
        }
        // A day count equal to maxDays still counts as valid.
        if (codeParts[0] > maxDays) {
            return false;
        }
        return true;
    }

    /**
     * Returns -1 when c is not in alphabet.
     */
    private static int indexOfChar(char c) {
        for (int i = 0; i < alphabet.length; i++) {
            if (alphabet[i] == c) {
                return i;
            }
        }
        return -1;
    }
}
