/*
 * Numbers scheduling policies from SCHED_FIFO (1) to SCHED_SPORADIC (4) and names them through
 * arrays indexed by policy minus one.
 */
package com.alrarix.tools.utils.nto;

public class QNXSched
{
	public static final int SCHED_FIFO 		= 1;
	public static final int	SCHED_RR		= 2;
	public static final int SCHED_OTHER		= 3;
	public static final int SCHED_SPORADIC	= 4;
	
	public static final int SCHED_MAX		= 5; // one greater than the maximum type
	
	private static String[] policy_names = 
	{ 
		"FIFO", 
		"RR", 
		"Other",
		"Sporadic"
	};
	
	private static String[] policy_names_short = 
	{
		"f",
		"r",
		"o",
		"s"
	};
	
	/**
	 * Accepts 1 through 4, the half-open range from SCHED_FIFO up to SCHED_MAX.
	 */
	public static boolean validSchedPolicy(int policy)
	{
		if((policy >= SCHED_FIFO) && (policy < SCHED_MAX))
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	public static String toString(int policy)
	{
		// Shifts the 1-based policy to a 0-based index: SCHED_RR (2) gives index 1, "RR", while 0
		// or 5 fall outside and give "BadPolicy".
		policy--;
		if((policy >= 0) && (policy < policy_names.length))
		{
			return policy_names[policy];
		}
		else
		{
			return "BadPolicy";
		}
	}

	public static String toStringShort(int policy)
	{
		policy--;
		if((policy >= 0) && (policy < policy_names.length))
		{
			return policy_names_short[policy];
		}
		else
		{
			return "?";
		}
	}
}
