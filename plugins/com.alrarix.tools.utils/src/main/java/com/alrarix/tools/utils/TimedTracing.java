/*
 * Prints elapsed-time trace lines to standard output under named timers, but only while the
 * Platform debug option named at construction reads "true". Timers are created on first use and
 * kept in a shared concurrent map; each holds its start time and the time of the last
 * critical-thread trace.
 */
package com.alrarix.tools.utils;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

public class TimedTracing {

	private final String optionName;

	public TimedTracing(String option) {
		this.optionName = option;
	}

	private static class TimerTimes{
		public long start;
		public long last;
		public TimerTimes(){
			this.start=this.last=System.currentTimeMillis();
		}
	}

	/**
	 * Keyed by timer name; adding an existing name replaces its times and restarts it.
	 */
	private final Map<String,TimerTimes> timers = Maps.newConcurrentMap();

	public void resetTimers() {
		this.timers.clear();
	}

	public TimerTimes addTimer(String timer){
		TimerTimes tt = new TimerTimes();
		this.timers.put(timer, tt);
		return tt;
	}


	private static SimpleDateFormat prefixFormat = new SimpleDateFormat("<kk:mm:ss.SSS>"); //$NON-NLS-1$

	public void traceTimer(String timer, String message, boolean isCriticalThread) {
		if (this.getBooleanDebugOption(this.optionName, false)) {
			TimerTimes timerTime = this.timers.get(timer);
			if (timerTime==null) {
				timerTime = this.addTimer(timer);
			}
			Calendar calendar = Calendar.getInstance();
			String prefix;
			// SimpleDateFormat is not thread-safe, so the shared static instance is locked while
			// formatting.
			synchronized (prefixFormat) {
				prefix = prefixFormat.format(calendar.getTime());
			}
			long currentTimeMillis = System.currentTimeMillis();
			if (isCriticalThread) {
				// With start 1000, last 1200 and now 1500, this prints "+300 ms (500 ms)".
				System.out.println(MessageFormat.format("{0} {1} +{2} ms ({3} ms): {4}", prefix, timer, (currentTimeMillis-timerTime.last), (currentTimeMillis-timerTime.start), message));  //$NON-NLS-1$
				timerTime.last = currentTimeMillis;
			} else {
				System.out.println(MessageFormat.format("{0} {1}:{2} ({3} ms): {4}", prefix, timer, Thread.currentThread().getName(), (currentTimeMillis-timerTime.start), message));  //$NON-NLS-1$
			}
		}
	}

	/**
	 * Any Throwable from the lookup yields the default; the value is trimmed and compared
	 * case-insensitively.
	 */
	private boolean getBooleanDebugOption(String flag, boolean dflt) {
		try {
			String result = Platform.getDebugOption(flag);
			if (result == null)
				return dflt;
			return result.trim().equalsIgnoreCase("true"); //$NON-NLS-1$
		} catch (Throwable e) {
			return dflt;
		}
	}

}
