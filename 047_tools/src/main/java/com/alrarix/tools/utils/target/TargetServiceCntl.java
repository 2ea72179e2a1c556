package com.alrarix.tools.utils.target;

import java.io.IOException;

/**
 * A line connection bound to the cntl service, used to send signals to target processes.
 */
public class TargetServiceCntl extends TargetLine {
    private static final String CNTL_SERVICE_NAME = "cntl";
	/**
	 * These are the signal numbers passed to kill. SIGIOT and SIGABRT share 6, SIGEMT and
	 * SIGDEADLK share 7, and nothing is defined between 31 and 41.
	 */
	public static final int SIGHUP		= 1;	/* hangup, generated when terminal disconnects */
	public static final int SIGINT		= 2;	/* interrupt, generated from terminal special char */
	public static final int SIGQUIT		= 3;	/* (*) quit, generated from terminal special char */
	public static final int SIGILL		= 4;	/* (@) illegal instruction (not reset when caught) */
	public static final int SIGTRAP		= 5;	/* (@) trace trap (not reset when caught) */
	public static final int SIGIOT		= 6;	/* (@) IOT instruction */
	public static final int SIGABRT		= 6;	/* (@) used by abort, replace SIGIOT in the future */
	public static final int SIGEMT		= 7;	/*     EMT instruction */
	public static final int SIGDEADLK  = 7;	/* (*) deadlock condition */
	public static final int SIGFPE		= 8;	/* (@) floating point exception */
	public static final int SIGKILL		= 9;	/* (%) kill (cannot be caught or ignored) */
	public static final int SIGBUS		= 10;	/* (@) bus error (specification exception) */
	public static final int SIGSEGV		= 11;	/* (@) segmentation violation (invalid page access) */
	public static final int SIGSYS		= 12;	/* (@) invalid system call (SVID) */
	public static final int SIGPIPE		= 13;	/*     write on a pipe with no one to read it */
	public static final int SIGALRM		= 14;	/*     alarm clock timeout */
	public static final int SIGTERM		= 15;	/* software termination signal */

	public static final int SIGUSR1		= 16;	/*     user defined signal 1 (POSIX) */
	public static final int SIGUSR2		= 17;	/*     user defined signal 2 (POSIX) */
	public static final int SIGCHLD		= 18;	/*     child status change (POSIX) (Alias: SIGCLD) */
	public static final int SIGCLD			= SIGCHLD;
	public static final int SIGPWR		= 19;	/*     power failure (SYSV) */
	public static final int SIGWINCH	= 20;	/*     window size change (4.3 BSD, Sun) */
	public static final int SIGURG		= 21;	/*     urgent socket condition (4.2 BSD) */
	public static final int SIGPOLL		= 22;	/*     pollable event occurred (System V) (alias: SIGIO) */
	public static final int SIGIO			= SIGPOLL;
	
	public static final int SIGSTOP		= 23;	/* (+) stop (cannot be caught or ignored) (POSIX) */
	public static final int SIGTSTP		= 24;	/* (+) user stop requested from tty (POSIX) */
	public static final int SIGCONT		= 25;	/*     stopped processes continued */
	public static final int SIGTTIN		= 26;	/* (+) background tty read attempted (POSIX) */
	public static final int SIGTTOU		= 27;	/* (+) background tty write attempted (POSIX) */
	public static final int SIGVTALRM	= 28;	/*     virtual timer has expired (4.3 BSD) */
	public static final int SIGPROF		= 29;	/*     profiling timer has expired (4.3 BSD) */
	public static final int SIGXCPU		= 30;	/*     CPU time limit exceeded (4.2 BSD) */
	public static final int SIGXFSZ		= 31;	/*     filesize limit exceeded (4.2 BSD) */
	public static final int SIGRTMIN	= 41;	/*     first realtime signal */
	public static final int SIGRTMAX	= 56;	/*     last realtime signal */


    public TargetServiceCntl (IQConnDescriptor qcd) throws IOException {
        super(qcd, CNTL_SERVICE_NAME);
    }
    
    public TargetServiceCntl (QConnSocket qcs) throws IOException {
        super(qcs, CNTL_SERVICE_NAME);
    }
    
    public void kill(int pid, int signo) throws IOException {
		// Sends, for example, "kill 1234 15" and reads one reply line.
		String r = commandReply("kill " + pid + " " + signo);
		if (r == null) {
			throw new QConnException(qcs, "no response while sending " + signo);
		}
		// A reply too short for a prefix check makes substring throw IndexOutOfBoundsException.
		// That exception is caught, so such replies end in the unknown-response error below.
		try {
			// Any reply starting with "ok" in any case is success; "error 3" throws with the text
			// "3".
			if (r.substring(0, 2).equalsIgnoreCase("ok")) {
				return;
			}
			if (r.substring(0, 6).equalsIgnoreCase("error ")) {
				throw new QConnException(qcs,
						"error " + r.substring(6) + " sending signal " + signo
								+ " to pid " + pid);
			}
		} catch (IndexOutOfBoundsException e) {
		}
		// Reached for any reply that is neither ok nor error, including short ones such as "x" or
		// "abc".
		throw new QConnException(qcs,
				"unknown response " + r + " while sending " + signo);
    }
}
