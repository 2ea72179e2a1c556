/*
 * Formats a count treated as nanoseconds as readable text. TimePieces splits the count into units,
 * and its is*Resolution checks find the largest non-zero unit. The two-unit and decimal toString
 * forms use that unit to choose their output. toString(long,int) prints each unit picked by
 * DISPLAY_* bit flags, and toStringByResolution joins that flag form for a whole part with the
 * decimal form for the remainder.
 */
package com.alrarix.tools.utils;

import java.text.DecimalFormat;

public class TimeFmt 
{
	static final class TimePieces{
		public long ns = 0;
		public long us = 0;
		public long ms = 0;
		public long sec = 0;
		public long min = 0;
		public long hours = 0;
		public long days = 0;
		
		/**
		 * Peels units off from the smallest by repeated remainder and division; e.g.
		 * 3,723,000,000,000 gives 3723 seconds, so sec 3, min 2, hours 1. Java's % keeps the sign,
		 * so a negative count yields negative pieces.
		 */
		public TimePieces(long thetime)
		{
			ns = thetime % 1000; thetime /= 1000;
			us = thetime % 1000; thetime /= 1000;
			ms = thetime % 1000; thetime /= 1000;
			sec = thetime % 60;  thetime /= 60;
			min = thetime % 60;  thetime /= 60;
			hours = thetime % 24; thetime /= 24;
			days = thetime;
		}
		
		/**
		 * True when the value is under one millisecond with at most cutoff microseconds.
		 */
		public boolean isNSResolution(int cutoff)
		{
			return (days == 0 && hours == 0 && min == 0 && sec == 0 && ms == 0 && us <= cutoff);
		} 
		
		/**
		 * With cutoff 0 this means under one millisecond; the checks nest, so any value passing
		 * isNSResolution also passes this one and every larger one.
		 */
		public boolean isUSResolution(int cutoff)
		{
			return (days == 0 && hours == 0 && min == 0 && sec == 0 && ms <= cutoff);
		} 
		
		public boolean isMSResolution(int cutoff)
		{
			return (days == 0 && hours == 0 && min == 0 && sec <= cutoff);
		} 
		
		public boolean isSecResolution(int cutoff)
		{
			return (days == 0 && hours == 0 && min <= cutoff);
		} 

		/**
		 * The cutoff is not used here; only days and hours decide.
		 */
		public boolean isMinResolution(int cutoff)
		{
			return (days == 0 && hours <= 0);
		} 
		
	}
	
	/**
	 * Each unit has its own bit, and DISPLAY_ALL covers all seven. DISPLAY_EMPTY is outside it and
	 * makes zero-valued units print too.
	 */
	public static final int DISPLAY_NANO		= 0x0001;
	public static final int DISPLAY_MICRO		= 0x0002;
	public static final int DISPLAY_MILLI		= 0x0004;
	public static final int DISPLAY_SECOND		= 0x0008;
	public static final int DISPLAY_MINUTE		= 0x0010;
	public static final int DISPLAY_HOUR		= 0x0020;
	public static final int DISPLAY_DAY			= 0x0040;
	public static final int DISPLAY_ALL			= 0x00ff;
	public static final int DISPLAY_EMPTY		= 0x0100;
	
	/**
	 * Prints the two largest units, with days counted as hours, e.g. 1,500,000 ns gives "1ms500us".
	 */
	public static String toString(long thetime)
	{
		TimePieces tp = new TimePieces(thetime);
		if (tp.isNSResolution(0))
		{
			return ""+tp.ns + "ns";
		} else if (tp.isUSResolution(0)){
			return ""+tp.us + "us" + tp.ns + "ns";
		} else if (tp.isMSResolution(0)){
			return ""+tp.ms + "ms" + tp.us + "us";
		} else if (tp.isSecResolution(0)){
			return ""+tp.sec + "sec " + tp.ms + "ms";
		} else if (tp.isMinResolution(0)){
			return ""+tp.min + "min " + tp.sec + "sec";
		}
		// Reached only at one hour or more, with days folded into hours, e.g. 26h 5min.
		return ""+(tp.days * 24 + tp.hours) + "h " + tp.min + "min";
	}

	/**
	 * Formats the time as a decimal value in its largest
	 * non-zero unit.
	 */
	public static String toString(long thetime, boolean decimal)
	{
		if (!decimal)
		{
			return toString(thetime);
		}
		// With this pattern, values under one print with no leading digit, so a zero count gives
		// ".000ns".
		DecimalFormat df = new DecimalFormat("#.000");
		TimePieces tp = new TimePieces(thetime);
		if (tp.isNSResolution(0))
		{
			return ""+df.format(tp.ns) + "ns";
		} else if (tp.isUSResolution(0)){
			// E.g. 1,500 gives 1 + 500/1000 = 1.5, printed "1.500us".
			return ""+df.format((tp.us + tp.ns / (double)1000)) + "us";
		} else if (tp.isMSResolution(0)){
			return ""+df.format((tp.ms + tp.us / (double)1000)) + "ms";
		} else if (tp.isSecResolution(0)){
			return ""+df.format((tp.sec + tp.ms / (double)1000)) + "sec";
		} else if (tp.isMinResolution(0)){
			// Seconds are divided by 60 here, so 90 seconds prints "1.500min".
			return ""+df.format((tp.min + tp.sec / (double)60)) + "min";
		}
		return ""+df.format((tp.days * 24 + tp.hours + tp.min / (double)60)) + "hrs";
	}

	public static String toStringByResolution(long thetime, long resolution) 
	{
		// The largest unit of the resolution, not of the time, decides where the time is split. A
		// resolution longer than the time gives the plain decimal form.
		TimePieces tp = new TimePieces(resolution);
		long dectime = 0;
		long basetime = 0;
		if (resolution > thetime)
		{
			return toString(thetime,true);
		}
		if (tp.isNSResolution(0)){
			// E.g. time 5,001,500 with resolution 100: dectime 1,500, basetime 5,000,000. With
			// DISPLAY_EMPTY the result is "0d 0h 0m 0s 5ms 1.500us".
			dectime = thetime % (1000000);
			basetime = thetime - dectime;
			// When the whole part is zero, control falls into the next, coarser check, which also
			// passes because the checks nest.
			if (basetime != 0)
			{
				int mask = (DISPLAY_ALL | DISPLAY_EMPTY) & ~(DISPLAY_NANO | DISPLAY_MICRO);
				return toString(basetime, mask) + " " + toString(dectime,true);
			}
		}
		if (tp.isUSResolution(0)){
			dectime = thetime % (1000000000);
			basetime = thetime - dectime;
			if (basetime != 0)
			{
				int mask = (DISPLAY_ALL | DISPLAY_EMPTY) & ~(DISPLAY_NANO | DISPLAY_MICRO | DISPLAY_MILLI);
				return toString(basetime, mask) + " " + toString(dectime,true);
			}
		}
		if (tp.isMSResolution(0)){
			// 10^12 ns is 1000 seconds; the whole part prints down to seconds.
			dectime = thetime % (1000000000000l);
			basetime = thetime - dectime;
			if (basetime != 0)
			{
				int mask = (DISPLAY_ALL | DISPLAY_EMPTY) & ~(DISPLAY_NANO | DISPLAY_MICRO | DISPLAY_MILLI);
				return toString(basetime, mask) + " " + toString(dectime,true);
			}
		}
		return toString(thetime,true);

	}
	
	public static String toString(long thetime, int style)
	{
		TimePieces tp = new TimePieces(thetime);
		// A unit shows when its bit is set and it is either non-zero or DISPLAY_EMPTY is set.
		boolean showDays = (style & DISPLAY_DAY) != 0 && ((tp.days != 0 || (style & DISPLAY_EMPTY) != 0));
		boolean showHours = (style & DISPLAY_HOUR) != 0 && ((tp.hours != 0 || (style & DISPLAY_EMPTY) != 0));
		boolean showMinutes = (style & DISPLAY_MINUTE) != 0 && ((tp.min != 0 || (style & DISPLAY_EMPTY) != 0));
		boolean showSeconds = (style & DISPLAY_SECOND) != 0 && ((tp.sec != 0 || (style & DISPLAY_EMPTY) != 0));
		boolean showMilli = (style & DISPLAY_MILLI) != 0 && ((tp.ms != 0 || (style & DISPLAY_EMPTY) != 0));
		boolean showMicro = (style & DISPLAY_MICRO) != 0 && ((tp.us != 0 || (style & DISPLAY_EMPTY) != 0));
		boolean showNano = (style & DISPLAY_NANO) != 0 && ((tp.ns != 0 || (style & DISPLAY_EMPTY) != 0));
		
		/* a non-zero higher-order unit is shown whenever any lower unit is shown */
		if (tp.days > 0 && (showHours || showMinutes || showSeconds || showMilli || showMicro || showNano))
			showDays = true;
		if (tp.hours > 0 && (showMinutes || showSeconds || showMilli || showMicro || showNano))
			showHours = true;
		if (tp.min > 0 && (showSeconds || showMilli || showMicro || showNano))
			showMinutes = true;
		// E.g. 61 seconds with only DISPLAY_SECOND: minutes are pulled in, giving "1m 1s".
		if (tp.sec > 0 && (showMilli || showMicro || showNano))
			showSeconds = true;
		if (tp.ms > 0 && (showMicro || showNano))
			showMilli = true;
		if (tp.us > 0 && showNano)
			showMicro = true;
		String nanoLabel = "";
		String microLabel = "";
		String milliLabel = "";
		String secLabel = "";
		String minLabel = "";
		String hourLabel = "";
		String dayLabel = "";

		if (showNano) nanoLabel = tp.ns+"ns ";
		if (showMicro) microLabel = tp.us+"us ";
		if (showMilli) milliLabel = tp.ms+"ms ";
		if (showSeconds) secLabel = tp.sec+"s ";
		if (showMinutes) minLabel = tp.min+"m ";
		// Hours stay within 0 to 23 here, unlike toString(long), which adds days to the hours.
		if (showHours) hourLabel = tp.hours+"h ";
		if (showDays) dayLabel = tp.days+"d ";

		String str = dayLabel+hourLabel+minLabel+secLabel+milliLabel+microLabel+nanoLabel;
		// Removes the trailing space; an empty selection returns "".
		return str.trim();
	}	
}
