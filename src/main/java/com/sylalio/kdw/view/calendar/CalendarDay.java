/*
 * Holds one grid cell of the month calendar: the date it belongs to, its row and column in the 6 x
 * 7 grid, and flags for in-month, today and signed-in. The fields are public and also reached
 * through getters and setters; createMonthDays fills them and SimpleCalendarView sets signedIn
 * later.
 */
package com.sylalio.kdw.view.calendar;

import java.io.Serializable;

/**
 * 日历的一天
 */
public class CalendarDay implements Serializable {

    /**
     * A fixed id keeps serialized cells readable as long as the field set stays the same.
     */
    private static final long serialVersionUID = -3901637585756636626L;

    /** day's year */
    public int year;

    /** day's month */
    public int month;

    /** 一月中的第几天 */
    public int dayOfMonth;

    /** 一天的行号 */
    public int row;

    /** 一天的列号 */
    public int column;

    /** 是不是在当前月份 */
    public boolean currentMonth;

    /** 是不是今天 */
    public boolean today;

    /** 是否签到 */
    public boolean signedIn;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Zero-based like Calendar.MONTH, since createMonthDays stores that value; for grid cells
     * outside the month it still holds the shown month.
     */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    /**
     * Compares all eight fields, flags included, so the same date with a different signedIn or
     * today state is not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final CalendarDay other = (CalendarDay) obj;
        if (this.column != other.column)
            return false;
        if (this.dayOfMonth != other.dayOfMonth)
            return false;
        if (this.currentMonth != other.currentMonth)
            return false;
        if (this.signedIn != other.signedIn)
            return false;
        if (this.today != other.today)
            return false;
        if (this.month != other.month)
            return false;
        if (this.row != other.row)
            return false;
        if (this.year != other.year)
            return false;
        return true;
    }

    /**
     * Folds the same eight fields as equals with multiplier 31, booleans as 1 or 0, so cells that
     * are equal hash alike.
     */
    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + month;
        result = 31 * result + dayOfMonth;
        result = 31 * result + row;
        result = 31 * result + column;
        result = 31 * result + (currentMonth ? 1 : 0);
        result = 31 * result + (today ? 1 : 0);
        result = 31 * result + (signedIn ? 1 : 0);
        return result;
    }

}
