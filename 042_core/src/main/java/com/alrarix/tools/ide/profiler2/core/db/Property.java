/*
 * A named string value stored as a row in a property table; the constants are key names, and
 * ProfDb reads and writes cycles per second and sampling rate under two of them.
 */
package com.alrarix.tools.ide.profiler2.core.db;

public class Property extends PTableItem {
	public static final String CYCLES = "cyc"; //$NON-NLS-1$

	public static final String FIRST_TIME = "timestamp"; //$NON-NLS-1$

	public static final String LAST_TIME = "last_time"; //$NON-NLS-1$

	public static final String PROFENTRY = "__prof"; //$NON-NLS-1$

	public static final String THREAD_START = "__start_thread"; //$NON-NLS-1$

	public static final String SAMPLING_RATE = "samping_rate"; //$NON-NLS-1$

	public static final String THREAD_NAME = "thread_"; //$NON-NLS-1$

	String name;

	String value;

	public Property(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public Property() {
		super();
	}
}
