/*
 * Turns a past date into a short English label by placing the elapsed seconds in minute, hour, day
 * or 30-day month buckets, and falls back to a formatted date after 360 days.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * convert a date to a relative label
 */
public class RelativeTimeFormatter {

    public static String timeAgo(Date date) {
        String relative_days = "";
        try {
            Calendar event_time = Calendar.getInstance();
            event_time.setTime(date);
            Calendar current_time = Calendar.getInstance(TimeZone.getDefault());
            Date local_time = current_time.getTime();
            // The long division by 1000 runs before the value becomes a double, so delta holds
            // whole seconds; a future date gives a negative delta and lands in "Just now".
            double delta = (local_time.getTime() - event_time.getTime().getTime()) / 1000;
            if (delta < (1 * 60)) {
                relative_days = "Just now";
            } else if (delta >= (1 * 60) && delta < (60 * 60)) {
                // The cast happens before the division; for example, delta 150 gives 150 / 60 = 2,
                // so the label is "2 minutes ago".
                int minuteValue = (int) delta / 60;
                if (minuteValue == 1) {
                    relative_days = String.valueOf(minuteValue) + " minute ago";
                } else {
                    relative_days = String.valueOf(minuteValue) + " minutes ago";
                }
            } else if (delta >= (60 * 60) && delta < (24 * 60 * 60)) {
                if (((int) delta / (60 * 60)) == 1) {
                    relative_days = String.valueOf((int) (delta) / (60 * 60)) + " hour ago";
                } else {
                    relative_days = String.valueOf((int) (delta) / (60 * 60)) + " hours ago";
                }
            } else if (delta >= (24 * 60 * 60) && delta < (30 * 24 * 60 * 60)) {
                int dayValue = (int) delta / (24 * 60 * 60);
                if (dayValue == 1) {
                    relative_days = String.valueOf(dayValue) + " day ago";
                } else {
                    relative_days = String.valueOf(dayValue) + " days ago";
                }
            } else if (delta >= (30 * 24 * 60 * 60) && delta < (12 * 30 * 24 * 60 * 60)) {
                int monthValue = (int) delta / (30 * 24 * 60 * 60);
                if (monthValue == 1) {
                    relative_days = String.valueOf(monthValue) + " month ago";
                } else {
                    relative_days = String.valueOf(monthValue) + " months ago";
                }

            } else {
                // Beyond 360 days, the absolute date is shown in the default locale's format.
                relative_days = DateFormat.getDateInstance().format(event_time.getTime());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays empty if anything threw, for example a null date reaching setTime.
        return relative_days;
    }
}
