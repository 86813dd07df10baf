/*
 * Turns a count of seconds into short duration text in the default locale. Seconds are dropped
 * from an hour up, and smaller units are left out only when they are all zero.
 */
package com.renvirex.strategy;

import java.util.Locale;

import static java.lang.Math.abs;

public class TimeFormatter {

    public static String humanReadableForSeconds(int _seconds) {
        String humanReadableDuration;
        // Zero and negative input both give "0min 0sec".
        if (_seconds <= 0)
            return "0min 0sec";

        int minutes = abs(_seconds / 60);
        int hours = minutes / 60;

        // if durations is longer than a day
        if (24 <= hours) {
            // Example: 90061 seconds gives 1501 minutes and 25 hours, so days 1, reminderMinutes
            // 1, hoursWithoutReminder 60 and reminderHours 1 give "1d 1h 1min".
            int days = minutes / 1440; // 24*60 = 1440
            int reminderMinutes = minutes % 60;
            int hoursWithoutReminder = minutes - reminderMinutes - 1440 * days;
            int reminderHours = hoursWithoutReminder / 60;
            if (reminderMinutes == 0 && reminderHours == 0)
                humanReadableDuration = String.format(Locale.getDefault(), "%dd", days);
            else
                humanReadableDuration = String.format(Locale.getDefault(), "%dd %dh %dmin", days, reminderHours, reminderMinutes);

            // if the duration is longer than a 60min, but shorter than a day
        } else if (60 <= minutes) {
            int reminderMinutes = minutes % 60;
            if (reminderMinutes == 0)
                humanReadableDuration = String.format(Locale.getDefault(), "%dh", hours);
            else
                humanReadableDuration = String.format(Locale.getDefault(), "%dh %dmin", hours, reminderMinutes);

        }
        // otherwise duration is less than 60 min
        else {
            // Example: 125 seconds gives "2min 5sec", and 120 gives "2min".
            int seconds = _seconds % 60;
            if (seconds == 0)
                humanReadableDuration = String.format(Locale.getDefault(), "%dmin", minutes);
            else
                humanReadableDuration = String.format(Locale.getDefault(), "%dmin %dsec", minutes, seconds);
        }

        return humanReadableDuration;
    }
}
