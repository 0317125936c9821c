package com.brivevex.com.brivevex.bean;

/**
 * A (week, date, full) triple: a day of the 7-day strip (weekday name, day of month) or a time
 * slot (start time, end time, fully booked).
 */
public class ChooseWeek {
    private String week;
    private String date;
    private boolean full;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }
}
