/*
 * Counts the whole days from now until a yyyy-MM-dd date, rounding partial days up.
 */
package com.dorlerio.dorlerio.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static int timeStringToDays(String freeTime) throws ParseException {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date freeDate = dataFormat.parse(freeTime);
        Date now = new Date();
        // A target one day ahead checked at 18:00 is 0.25 days away and gives 1; today's date
        // gives a negative fraction that rounds up to 0.
        return (int) Math.ceil((freeDate.getTime() - now.getTime()) / (24 * 60 * 60 * 1000.00));
    }
}
