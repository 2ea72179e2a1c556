package com.alrarix.tools.ide.SystemProfiler.aps;

public class AdaptivePartitionUtils {
	/**
	 * Bit masks; test one with (flags & mask) != 0.
	 */
	public static final int AP_SCHED_RUNNING_CRIT = 0x0001;	// thread was running critical when event was logged
	public static final int AP_SCHED_PERM_CRIT    = 0x0002;	// thread was holding critical lock when event was logged
	public static final int AP_SCHED_BILL_AS_CRIT = 0x0004;	// thread has made a partition change while doing critical work

	/**
	 * Define indices into the threadstate buffer
	 */
	public final static int THREAD_DATA_APS_LEN				= 24;
	/**
	 * Byte offsets into the thread state buffer.
	 */
	public final static int THREAD_DATA_ID					= 16;
	public final static int THREAD_DATA_FLAGS				= 20;
}
