/*
 * Formats dates and times from one Calendar that shiftTime moves to now plus a shared static
 * offset plus an extra offset, both in seconds. The methods that take an offset shift first, read
 * the fields, then call shiftTime(0) so later reads see the current time with only the shared
 * offset. formatDate and the getters read whatever the last shift left, so shiftTime must run
 * before them for the offset to apply.
 */
package com.elnodor.forecast;

import java.util.Calendar;
import java.util.Date;

public final class DateHelper {

	private Calendar calendar= Calendar.getInstance();
	private Date date= new Date();
	private String[] dateParts= new String[ 5];
	private long time;

	/**
	 * Static, so setTimeOffset on any instance changes it for all instances.
	 */
	static long timeOffset;
	private String[] monthNames= {
		lookupString( 74), lookupString( 75), lookupString( 76),
		lookupString( 77), lookupString( 78), lookupString( 79),
		lookupString( 80), lookupString( 81), lookupString( 82),
		lookupString( 83), lookupString( 84), lookupString( 85), };
	private String[] shortMonthNames= {
		lookupString( 86), lookupString( 87), lookupString( 88),
		lookupString( 89), lookupString( 90), lookupString( 91),
		lookupString( 92), lookupString( 93), lookupString( 94),
		lookupString( 95), lookupString( 96), lookupString( 97) };
	// indexed by Calendar.DAY_OF_WEEK (1..7)
	private String[] weekdayNames= {
		lookupString( 67), lookupString( 68), lookupString( 69),
		lookupString( 70), lookupString( 71),	lookupString( 72),
		lookupString( 73), lookupString( 67)  };

	private static String lookupString( int theIndex) {
		return StringTable.strings[ theIndex];
	}

	public final void setTimeOffset( long offsetSeconds) {
		timeOffset= offsetSeconds;
	}

	public final void shiftTime( long dayOffset) {
		// Offsets are seconds: a dayOffset of 86400 moves the calendar one day ahead.
		time= System.currentTimeMillis() + ((timeOffset + dayOffset) * 1000L);
		date.setTime( time);
		calendar.setTime( date);
	}

	/**
	 * x, y and z pick from year, two-digit month and two-digit day at indices 0 to 2, the only
	 * ones filled here; with month 3 and day 5, formatDate(2, 1, 0, '.') gives 05.03. followed by
	 * the year.
	 */
	public final String formatDate( int x, int y, int z, char sep) {
		int m= calendar.get( Calendar.MONTH);
		String month= String.valueOf( m+1);
		String day= String.valueOf( calendar.get( Calendar.DATE));
		dateParts[ 0]= String.valueOf( calendar.get( Calendar.YEAR));
		dateParts[ 1]= (month.length() < 2)? "0"+ month : month;
		dateParts[ 2]= (day.length() < 2)? "0"+ day : day;

		return  dateParts[ x] + sep + dateParts[ y] + sep + dateParts[ z];
	}

	public final String formatShortDate( long dayOffset) {
		shiftTime( dayOffset);
		// Uses the twelve monthNames entries, indexed by Calendar.MONTH from 0.
		String ret= weekdayNames[ calendar.get( Calendar.DAY_OF_WEEK)] +" "
					+ String.valueOf( calendar.get( Calendar.DATE)) +" "
					+ monthNames[ calendar.get( Calendar.MONTH)] +" -";
		shiftTime( 0);
		return ret;
	}

	public final String formatLongDate( long dayOffset) {
		shiftTime( dayOffset);
		String ret= weekdayNames[ calendar.get( Calendar.DAY_OF_WEEK)] +" "
					+ String.valueOf( calendar.get( Calendar.DATE)) +" "
					+ shortMonthNames[ calendar.get( Calendar.MONTH)] +" -";
	   shiftTime( 0);
	   return ret;
	}

	public final String formatMonthDay( long dayOffset) {
		shiftTime( dayOffset);
		String month= String.valueOf( calendar.get( Calendar.MONTH) + 1);
		String ret= weekdayNames[ calendar.get( Calendar.DAY_OF_WEEK)] +" "
								+ String.valueOf( calendar.get( Calendar.DATE)) +"."
								+ ((month.length() < 2)? "0"+month : month) +" -";
		shiftTime( 0);
		return ret;
	}

	public final int getYear() {
		return calendar.get( Calendar.YEAR);
	}

	public final int getMonth() {
		return calendar.get( Calendar.MONTH);
	}

	public final int getDayOfMonth() {
		return calendar.get( Calendar.DATE);
	}

	public final String getTimeString() {
		String hf= String.valueOf( calendar.get( Calendar.HOUR_OF_DAY));
		String mf= String.valueOf( calendar.get( Calendar.MINUTE));
		// Pads both fields to two digits: hour 9 and minute 5 give 09:05.
		return ((hf.length() < 2)? "0"+ hf : hf) +":"+ ((mf.length() < 2)? "0"+ mf : mf);
	}

	public final int getMinutesOfDay() {
		// Hour 13 and minute 45 give 825.
		return (calendar.get( Calendar.HOUR_OF_DAY) * 60) + calendar.get( Calendar.MINUTE);
	}
}
