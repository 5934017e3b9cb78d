/*
 * Log-file clean strategy that marks a file for cleaning when daysBetween finds its last-modified
 * date on a different calendar day from today.
 */
package app.util.date;

import com.elvishew.xlog.printer.file.clean.CleanStrategy;

import java.io.File;
import java.util.Calendar;

public class DayDiffChecker implements CleanStrategy {

    /**
     * Both dates are cut to local midnight and the gap is rounded, so 23:59 on one day to 00:01 on
     * the next gives 1, and a 23- or 25-hour day at a clock change still counts as 1.
     */
    public static int daysBetween(Calendar day1, Calendar day2) {
        Calendar dayOne = Calendar.getInstance();
        dayOne.set(day1.get(Calendar.YEAR), day1.get(Calendar.MONTH), day1.get(Calendar.DAY_OF_MONTH), 0,0,0);
        dayOne.set(Calendar.MILLISECOND,0);
        Calendar dayTwo = Calendar.getInstance();
        dayTwo.set(day2.get(Calendar.YEAR), day2.get(Calendar.MONTH), day2.get(Calendar.DAY_OF_MONTH),0,0,0);
        dayTwo.set(Calendar.MILLISECOND,0);

        return (int) Math.round(Math.abs(dayOne.getTimeInMillis() - dayTwo.getTimeInMillis())
                / (24 * 60 * 60 * 1000.0));
    }

    @Override
    public boolean shouldClean(File file) {
        long lastModified = file.lastModified();
        Calendar fileDate = Calendar.getInstance();
        fileDate.setTimeInMillis(lastModified);
        int diff = daysBetween(fileDate, Calendar.getInstance());
        return diff > 0;
    }
}
