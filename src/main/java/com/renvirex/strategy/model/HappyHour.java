package com.renvirex.strategy.model;

import com.renvirex.strategy.TimeFormatter;

import java.util.Date;

/**
 * The current happy hour, known only by its end. Without an end time no happy hour is running.
 */
public class HappyHour {
    private Date endtime;

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    /**
     * Running while the device clock is before the end time.
     */
    public boolean isActive() {
        return endtime != null && new Date().before(endtime);
    }

    public boolean isOver() {
        return !isActive();
    }

    /**
     * Time left until the end, e.g. "12min 5sec"; "0min 0sec" once it is over.
     */
    public String getTimeleft() {
        return TimeFormatter.humanReadableForSeconds(secondsLeft());
    }

    private int secondsLeft() {
        if (endtime == null) {
            return 0;
        }
        return (int) ((endtime.getTime() - System.currentTimeMillis()) / 1000);
    }
}
