package com.alrarix.tools.ide.profiler2.core.db;

/**
 * A named string setting stored as a table item; CYCLES, SAMPLING_RATE and DATA_TYPE hold the same
 * strings that ProfDb reads and writes through its property getters and setters.
 */
public class Property extends PTableItem {
	public static final String CYCLES = "cyc";
	public static final String FIRST_TIME = "timestamp";
	public static final String LAST_TIME = "last_time";
	public static final String PROFENTRY = "__prof";
	public static final String THREAD_START = "__start_thread";
	public static final String SAMPLING_RATE = "samping_rate";
	public static final String THREAD_NAME = "thread_";
	public static final String DATA_TYPE = "data_type";
	
	String name;
	String value;

	public Property(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

	public Property() {
		super();
	}

	
}
