package com.alrarix.tools.ide.mat.core.collection;

/**
 * Memory info
 *
 */
public interface IMemoryInfo
{
	/**
	 * @return the id of the process whose memory information is being represented.
	 */
	long getPID();
	
	/**
	 * Get the instances of the DLL based on name within the trace.
	 * @return an array of DLL enties.
	 */
	DLL[] getDLLs();

	/**
	 * DLL is an information structure about all the TIDs related to a DLL based on dll name.
	 *
	 */
    public static class DLL
    {
        /**
         * tids holds thread IDs as int, matching IMemoryLocatable.getTID() rather than the long
         * PID.
         */
        public String  dllName;
        public int[]   tids;	
    }
}
