/*
 * Formats a duration given in nanoseconds as text. TimePieces splits the value into ns, us, ms,
 * seconds, minutes, hours and days, and its isXxxResolution tests find the largest nonzero unit.
 * toString(long) and its decimal variant print that unit with the next one down,
 * toString(long,int) prints the units chosen by a DISPLAY_ bit mask, and toStringByResolution
 * joins the mask and decimal forms at a split point chosen from the resolution.
 */
package com.alrarix.tools.utils;

import java.text.DecimalFormat;

public class TimeFmt {

	public static final int DISPLAY_NANO = 0x01;
	public static final int DISPLAY_MICRO = 0x02;
	public static final int DISPLAY_MILLI = 0x04;
	public static final int DISPLAY_SECOND = 0x08;
	public static final int DISPLAY_MINUTE = 0x10;
	public static final int DISPLAY_HOUR = 0x20;
	public static final int DISPLAY_DAY = 0x40;

	/**
	 * DISPLAY_ALL sets every unit bit but not DISPLAY_EMPTY, which instead makes selected units
	 * print even when zero.
	 */
	public static final int DISPLAY_ALL = 0xff;
	public static final int DISPLAY_EMPTY = 0x100;

	static final class TimePieces {
		public long ns = 0;
		public long us = 0;
		public long ms = 0;
		public long sec = 0;
		public long min = 0;
		public long hours = 0;
		public long days = 0;

		/**
		 * Each step keeps the remainder for one unit and divides the rest up; days takes whatever
		 * is left, so it has no upper bound.
		 */
		public TimePieces(long thetime) {
			ns = thetime % 1000;
			thetime /= 1000;
			us = thetime % 1000;
			thetime /= 1000;
			ms = thetime % 1000;
			thetime /= 1000;
			sec = thetime % 60;
			thetime /= 60;
			min = thetime % 60;
			thetime /= 60;
			hours = thetime % 24;
			thetime /= 24;
			days = thetime;
		}
		
		/**
		 * With cycles 0 each test means every unit above the named one is zero, e.g.
		 * isNSResolution(0) is under one microsecond and isMSResolution(0) under one second.
		 */
		public boolean isNSResolution (int cycles) {
			if (days == 0 &&
				hours == 0 &&
				min == 0 &&
				sec == 0 &&
				ms == 0 &&
				us <= cycles)
				return true;
			return false;
		}
		public boolean isUSResolution (int cycles) {
			if (days == 0 &&
				hours == 0 &&
				min == 0 &&
				sec == 0 &&
				ms <= cycles) 
				return true;
			return false;
		}
		public boolean isMSResolution (int cycles) {
			if (days == 0 &&
				hours == 0 &&
				min == 0 &&
				sec <= cycles) 
				return true;
			return false;
		}
		public boolean isSecResolution (int cycles) {
			if (days == 0 &&
				hours == 0 &&
				min <= cycles) 
				return true;
			return false;
		}
		public boolean isMinResolution (int cycles) {
			if (days == 0 && hours <= 0) 
				return true;
			return false;
		}			
	}

	public static String toString(long thetime) {
		TimePieces tp = new TimePieces(thetime);
		if (tp.isNSResolution(0)) return tp.ns + "ns";
		// 1,500,000 ns splits into ms=1 and us=500, fails the first two tests and prints
		// "1ms500us".
		if (tp.isUSResolution(0)) return tp.us + "us" + tp.ns + "ns";
		if (tp.isMSResolution(0)) return tp.ms + "ms" + tp.us + "us";
		if (tp.isSecResolution(0)) return tp.sec + "sec " + tp.ms + "ms";
		if (tp.isMinResolution(0)) return tp.min + "min " + tp.sec + "sec";
		return (tp.days * 24 + tp.hours) + "h " + tp.min + "min";
	}

	public static String toString(long thetime, boolean decimal) {
		if (!decimal)
			return toString(thetime);

		// Three decimals are always kept and a leading zero is dropped, so 1,500,000 ns prints
		// "1.500ms" and a fraction under one prints like ".500".
		DecimalFormat df = new DecimalFormat("#.000");

		TimePieces tp = new TimePieces(thetime);
		if (tp.isNSResolution(0)) return df.format(tp.ns) + "ns";
		if (tp.isUSResolution(0)) return df.format(tp.us + ((double) tp.ns / 1000)) + "us";
		if (tp.isMSResolution(0)) return df.format(tp.ms + ((double) tp.us / 1000)) + "ms";
		if (tp.isSecResolution(0)) return df.format(tp.sec + ((double) tp.ms / 1000)) + "sec";
        // Minutes and hours take their fraction in sixtieths, so 90 seconds prints "1.500min".
        if (tp.isMinResolution(0)) return df.format(tp.min + ((double) tp.sec / 60)) + "min";
        return df.format(tp.days * 24 + tp.hours + ((double) tp.min / 60)) + "hrs";
	}

	public static String toStringByResolution (long thetime, long resolution) {
		TimePieces tp = new TimePieces(resolution);		
		long dectime = 0;
		long basetime = 0;
		int mask;
		
		// A resolution larger than the time itself gives just the decimal form.
		if (resolution > thetime)
	 		return toString(thetime, true);

		// For a resolution under one microsecond, everything below a millisecond becomes the
		// decimal tail: 2,000,300,000 ns prints "0d 0h 0m 2s 0ms 300.000us", the zero units
		// appearing because of DISPLAY_EMPTY.
		if (tp.isNSResolution(0)) {
			dectime = thetime% 1000000;
			basetime = thetime - dectime;
			// A zero whole part falls through to the next coarser split and finally to the plain
			// decimal form.
			if (basetime != 0) {
				mask = (DISPLAY_ALL & ~(DISPLAY_NANO | DISPLAY_MICRO)) | DISPLAY_EMPTY;
				return toString(basetime,mask) + " " + toString(dectime,true);
			}	
		}			
		if (tp.isUSResolution(0)) {
			dectime = thetime% 1000000000;
			basetime = thetime - dectime;
			if (basetime != 0) {
				mask = (DISPLAY_ALL & ~(DISPLAY_NANO | DISPLAY_MICRO | DISPLAY_MILLI)) | DISPLAY_EMPTY;
				return toString(basetime,mask) + " " + toString(dectime,true);
			}	
		}			
		if (tp.isMSResolution(0)) {
			dectime = thetime% 1000000000000L;
			basetime = thetime - dectime;
			if (basetime != 0) {
				mask = (DISPLAY_ALL & ~(DISPLAY_NANO | DISPLAY_MICRO | DISPLAY_MILLI))
					| DISPLAY_EMPTY;
				return toString(basetime,mask) + " " +  toString(dectime,true);
			}	
		}			
		return toString(thetime, true);
	}
		
	public static String toString(long thetime, int style) {

		// Zero prints "0" whatever the style.
		if (thetime == 0)
			return "0";

		TimePieces tp = new TimePieces(thetime);
		// A unit is picked when its bit is set and it is nonzero or DISPLAY_EMPTY is set; the
		// forcing below can still add units outside the mask, e.g. 61 s with only DISPLAY_SECOND
		// prints "1m 1s".
		boolean showDays = (style & DISPLAY_DAY) != 0
			&& (tp.days != 0 || ((style & DISPLAY_EMPTY) != 0));
		boolean showHours = (style & DISPLAY_HOUR) != 0
			&& (tp.hours != 0 || ((style & DISPLAY_EMPTY) != 0));
		boolean showMinutes = (style & DISPLAY_MINUTE) != 0
			&& (tp.min != 0 || (style & DISPLAY_EMPTY) != 0);
		boolean showSeconds = (style & DISPLAY_SECOND) != 0
			&& (tp.sec != 0 || (style & DISPLAY_EMPTY) != 0);
		boolean showMilli = (style & DISPLAY_MILLI) != 0
			&& (tp.ms != 0 || ((style & DISPLAY_EMPTY) != 0));
		boolean showMicro = (style & DISPLAY_MICRO) != 0
			&& (tp.us != 0 || ((style & DISPLAY_EMPTY) != 0));
		boolean showNano = (style & DISPLAY_NANO) != 0
			&& (tp.ns != 0 || ((style & DISPLAY_EMPTY) != 0));

		// a nonzero larger unit is shown whenever any smaller unit is shown
		if (tp.days > 0
			&& (showHours || showMinutes || showSeconds
						|| showMilli || showMicro || showNano))
			showDays = true;
		if (tp.hours > 0
			&& (showMinutes || showSeconds || showMilli || showMicro || showNano))
			showHours = true;
		if (tp.min > 0
				&& (showSeconds || showMilli || showMicro || showNano))
			showMinutes = true;
		if (tp.sec > 0
			&& (showMilli || showMicro || showNano))
			showSeconds = true;
		if (tp.ms > 0
						&& (showMicro || showNano))
			showMilli = true;
		if (tp.us > 0
			&& (showNano))
			showMicro = true;

		String nanoLabel = "";
		if (showNano)
			nanoLabel = tp.ns + "ns ";

		String microLabel = "";
		if (showMicro)
			microLabel = tp.us + "us ";

		String milliLabel = "";
		if (showMilli)
			milliLabel = tp.ms + "ms ";

		String secLabel = "";
		if (showSeconds)
			secLabel = tp.sec + "s ";

		String minLabel = "";
		if (showMinutes)
			minLabel = tp.min + "m ";

		String hourLabel = "";
		if (showHours)
			hourLabel = tp.hours + "h ";

		String dayLabel = "";
		if (showDays)
			dayLabel = tp.days + "d ";

		// Each label ends in a space, so trim removes only the trailing one.
		String str = dayLabel + hourLabel + minLabel + secLabel
				+ milliLabel + microLabel + nanoLabel;
		return str.trim();
	}
}
