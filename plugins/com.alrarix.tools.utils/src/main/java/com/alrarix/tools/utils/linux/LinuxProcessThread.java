/*
 * Maps one-letter process and thread state codes to readable names and checks whether a code is
 * known. Matching ignores case.
 */
package com.alrarix.tools.utils.linux;

public class LinuxProcessThread {

	public static final int CLASS_ID = 0x04;
	public static final String CLASS_NAME = "Process and Thread";
	
	// Process states:
	//    R  Running
	//    S  Sleeping
	//    D  Waiting in uninterruptible disk sleep
	//    Z  Zombie
	//    T  Stopped
	//    W  Paging
	public static final String STATE_RUNNING = "R";
	public static final String STATE_SLEEPING = "S";
	public static final String STATE_DISK_SLEEPING = "D";
	public static final String STATE_ZOMBIE = "Z";
	public static final String STATE_STOPPED = "T";
	public static final String STATE_PAGING = "W";
	
	
	/**
	 * Paired with process_thread_strings by position, so an entry added to one needs a matching
	 * entry at the same index in the other.
	 */
	public static String[] process_thread_ids = { 
			STATE_RUNNING,
			STATE_SLEEPING,
			STATE_DISK_SLEEPING,
			STATE_ZOMBIE,
			STATE_STOPPED,
			STATE_PAGING
	};
	public static String process_thread_strings[] = {
			"Running",
			"Sleeping",
			"Waiting for disk I/O",
			"Zombie",
			"Stopped",
			"Paging"
	};
	/**
	 * Searches the codes in a linear scan, so "s" gives "Sleeping". A null or unmatched code gives
	 * "Unknown", because equalsIgnoreCase returns false for null.
	 */
	public static String toString(String state) {
		for (int i = 0; i < process_thread_ids.length; ++i) {
			if (process_thread_ids[i].equalsIgnoreCase(state)) {
				if (i < process_thread_strings.length) {
					return process_thread_strings[i];
				} else
					break;
			}
		}
		return "Unknown";
	}

	public static  String states_ids[] = {
		STATE_RUNNING,
		STATE_SLEEPING,
		STATE_DISK_SLEEPING,
		STATE_ZOMBIE,
		STATE_STOPPED,
		STATE_PAGING
	};
	
	/**
	 * Checks against states_ids, which holds the same codes in the same order as
	 * process_thread_ids.
	 */
	public static boolean validState(String state){
		for(int i = 0;i < states_ids.length;i++)
			if(states_ids[i].equalsIgnoreCase(state))
				return true;
		return false;
	}

}
