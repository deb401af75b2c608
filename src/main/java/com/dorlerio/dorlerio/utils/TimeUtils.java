/*
 * Small clock helpers in the device's default time zone: the current hour, the whole days until a
 * yyyy-MM-dd date, and the yyyy-MM-dd date a given number of days away.
 */
package com.dorlerio.dorlerio.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour value, 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int timeStringToDays(String freeTime) throws ParseException {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date freeDate = dataFormat.parse(freeTime);
        Date now = new Date();
        // Partial days round up: a date two days ahead, checked at noon, is 1.5 days away and
        // gives 2.
        return (int) Math.ceil((freeDate.getTime() - now.getTime()) / (24 * 60 * 60 * 1000.00));
    }

    public static String dateStringFromNow(int daysFromNow) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // A negative count moves back, and month and year ends roll over, so adding 3 to the 30th
        // of a 31-day month gives the 2nd.
        calendar.add(Calendar.DATE, daysFromNow);
        return dateFormat.format(calendar.getTime());
    }
}
