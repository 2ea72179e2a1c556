package com.alrarix.tools.ide.qde.debug.internal.core;

import java.util.List;
import java.util.Scanner;

import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.command.CLIInfoThreads;
import org.eclipse.cdt.debug.mi.core.output.CLIInfoThreadsInfo;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.debug.mi.core.output.MIOutput;

/**
 * Sends "info tidinfo" in place of "info threads" and parses the per-thread lines of that output.
 */
public class QNXCLIInfoThreads extends CLIInfoThreads {

	/**
	 * Class CLIInfoTidInfo
	 */
	public class CLIInfoTidInfo extends CLIInfoThreadsInfo {
		/**
		 * Construtor CLIInfoTidInfo
		 */
		public CLIInfoTidInfo(MIOutput out) {
			super(out);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.cdt.debug.mi.core.output.CLIInfoThreadsInfo#parseThreadInfo(java.lang.String, java.util.List)
		 */
		protected void parseThreadInfo(String strInput, List aList) {
			if (strInput == null) {
				return;
			}
			boolean isCurrentThread = false;
			String str = strInput.trim();
			// sample output for pdebug 
			// Threads for pid 1040393:
			//  * 1  0
			//    2  0
			//    3  0
			//    3  0

			// Skip first line
			if (strInput.startsWith("Threads for pid")) { //$NON-NLS-1$
				return;
			}
			// is thread running
			if (strInput.startsWith("*")) { //$NON-NLS-1$
				isCurrentThread = true;
				str = strInput.substring(1);
			}

			// Find the thread Id.
			if (strInput.length() == 0) {
				return;
			}
			try {
			    java.util.Scanner sc = new Scanner(str);
			    // The first number is the thread ID and the second its state. A thread with state
			    // 0 is dropped unless it is current, e.g. "* 1  0" keeps thread 1 as current while
			    // "2  0" is skipped. A line with no state keeps its thread.
			    int number = sc.nextInt();
			    int state;
			    try {
			    	state = sc.nextInt();
			    	// skip any "currentThread" == 0
			    	// keep the current thread at any cost
			    	if ((state == 0) && !isCurrentThread) {
			    		return;
			    	}
			    } catch (Exception e) {
			    	/*ignore error for parsing state*/
			    }
			    aList.add(Integer.valueOf(number));
			    if (isCurrentThread) {
			    	currentThreadId = number;
			    }
			    sc.close();
			} catch (Exception e) {
				// No number, not a thread
			}
		}
	}

	/**
	 * Construtor QNXCLIInfoThreads
	 */
	public QNXCLIInfoThreads() {
		super();
		// Replaces the operation set by CLIInfoThreads; getMIInfo parses its output.
		setOperation("info tidinfo"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.cdt.debug.mi.core.command.CLIInfoThreads#getMIInfo()
	 */
	public MIInfo getMIInfo() throws MIException {
		MIInfo info = null;
		MIOutput out = getMIOutput();
		if (out != null) {
			info = new CLIInfoTidInfo(out);
			// Error output becomes an MIException; no output at all returns null.
			if (info.isError()){
				throwMIException(info, out);
			}
		}
		return info;
	}
}
