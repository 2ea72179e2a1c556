/*
 * Converts scheduling-policy numbers 1 to 4 to and from long and short names, and both name arrays
 * are indexed by policy minus one.
 */
package com.alrarix.tools.utils.nto;

public class QNXSched {
	
	public static final int SCHED_FIFO    = 1;
	public static final int SCHED_RR 	  = 2;
	public static final int SCHED_OTHER   = 3;
    public static final int SCHED_SPORADIC = 4; 
    public static final int SCHED_MAX = 5;
    
    /**
     * toStringShort bounds-checks against policy_names, so both arrays must keep the same length.
     */
    private static String policy_names[] = { "FIFO", "RR", "Other", "Sporadic" };
    private static String policy_names_short[] = { "f", "r", "o", "s"};
    
    public static boolean validSchedPolicy(int policy)
    {
    	if (policy >= SCHED_FIFO && policy < SCHED_MAX) return true;
    	return false;
    }

	public static int policyNameIndex(String name)
    {
    	// Returns the 1-based position, which equals the policy value; e.g. "RR" gives 2; matching
    	// is case-sensitive and no match gives 0.
    	for(int i = 1; i <= policy_names.length; i++) {
    		if (name.equals(policy_names[i-1])) return i;
    	}
    	return 0;
    }
	
	public static String toString(int policy)
	{
		// Shifts the 1-based policy to an array index, so 0 and 5 fall outside and give
		// "BadPolicy".
		--policy;
		
		if (policy >= 0 && policy < policy_names.length) {
			return policy_names[policy];
		}
		return "BadPolicy";
	}
	
	public static String toStringShort(int policy)
	{
		--policy;
		if (policy >= 0 && policy < policy_names.length) {
			return policy_names_short[policy];
		}
		return "?";
	}
	
}
