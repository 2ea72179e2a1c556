package com.alrarix.tools.utils.linux;

public class LinuxSched {

	public static final int SCHED_OTHER = 0;
	public static final int SCHED_FIFO = 1;
	public static final int SCHED_RR = 2;
	public static final int SCHED_BATCH = 3;
	public static final int SCHED_MAX = 4;

	/**
	 * Indexed by policy id; SCHED_MAX equals the table length.
	 */
	private static String[] policy_names = {"Other", "FIFO", "RR", "BATCH"};
	private static String[] policy_names_short = {"o", "f", "r", "b"};

	public static boolean validSchedPolicy(int policy) {
		if(policy < SCHED_OTHER || policy >= SCHED_MAX)
			return false;
		return true;
	}
	
	/**
	 * Returns the name of a scheduling policy.
	 * 
	 * @param policy  the scheduling policy id
	 * 
	 * @return  name of the scheduling policy
	 */
	public static String toString(int policy) {
		// Bounded by the table length, which equals SCHED_MAX.
		if(policy < SCHED_OTHER || policy >= policy_names.length)
			return "BadPolicy";
		return policy_names[policy];
	}
	
	/**
	 * Returns the short name of a scheduling policy.
	 * 
	 * @param policy  the scheduling policy id
	 * 
	 * @return  short name of the scheduling policy
	 */
	public static String toStringShort(int policy) {
		if(policy < 0 || policy >= policy_names.length)
			return "?";
		return policy_names_short[policy];
	}
	
}
