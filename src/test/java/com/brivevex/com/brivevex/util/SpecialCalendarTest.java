/*
 * Compares SpecialCalendar's offsets from today with java.time over the next seven days: date
 * strings, days of month and weekday numbers.
 */
package com.brivevex.com.brivevex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.LocalDate;

public class SpecialCalendarTest {

    private final SpecialCalendar sc = new SpecialCalendar();

    @Test
    public void datesAreTodayPlusI() {
        for (int i = 0; i < 7; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            assertEquals(day.toString(), sc.getDate(i));
            assertEquals(day.getDayOfMonth(), sc.getDayOfMonth(i));
        }
    }

    @Test
    public void weekdayOneIsSundayAndSevenSaturday() {
        for (int i = 0; i < 7; i++) {
            // java.time: Monday 1 ... Sunday 7
            int iso = LocalDate.now().plusDays(i).getDayOfWeek().getValue();
            // iso % 7 + 1 maps Sunday 7 to 1, Monday 1 to 2 and Saturday 6 to 7.
            assertEquals(iso % 7 + 1, sc.getWeekDay(i));
        }
    }
}
