package com.brivevex.com.brivevex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Dates of today + i days. */
public class SpecialCalendar {

    private Calendar day(int i) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, i);
        return c;
    }

    /** Day of the week, 1 = Sunday ... 7 = Saturday. */
    public int getWeekDay(int i) {
        return day(i).get(Calendar.DAY_OF_WEEK);
    }

    /** Day of the month. */
    public int getDayOfMonth(int i) {
        return day(i).get(Calendar.DAY_OF_MONTH);
    }

    /** The full date, "yyyy-MM-dd". */
    public String getDate(int i) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(i).getTime());
    }
}
