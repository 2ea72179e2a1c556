package com.alrarix.tools.ide.utils.target;

import java.io.IOException;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;

/**
 * Process control through the "cntl" service. Each method sends one text command and passes the
 * reply through parseResponse.
 */
public class TargetServiceCntl extends TargetBinary { 

	private static final String CNTL_SERVICE_NAME = "cntl"; //$NON-NLS-1$

	// Signal definitions
	public static final int SIGHUP = 1;	/* hangup, generated on				  */
	public static final int SIGINT = 2;	/* interrupt (rubout)				  */
	public static final int SIGQUIT = 3; 	/* quit (ASCII FS) 					  */
	public static final int SIGILL = 4;	/* illegal instruction 				  */
	public static final int SIGTRAP = 5;	/* trace trap (not reset) 			  */
	public static final int SIGIOT = 6;	/* IOT Instruction 					  */
	/**
	 * Aliases share values (SIGIOT/SIGABRT 6, SIGEMT/SIGDEADLK 7, SIGCHLD/SIGCLD 18, SIGPOLL/SIGIO
	 * 22), so a switch cannot list both names of a pair.
	 */
	public static final int SIGABRT = 6;	/* used by abort - replace SIGIOT in the future */
	public static final int SIGEMT = 7;	/* EMT Instruction 					  */
	public static final int SIGDEADLK = 7;/* deadlocked thread defined (neutrino only)	  */
	public static final int SIGFPE = 8;	/* floating point exception 		  */
	public static final int SIGKILL = 9;	/* kill (cannot be caught or ignored) */
	public static final int SIGBUS = 10;	/* bus error 						  */
	public static final int SIGSEGV = 11;	/* segmentation violation 			  */
	public static final int SIGSYS = 12;	/* bad argument to system call 		  */
	public static final int SIGPIPE = 13;	/* write on a pipe with no one to read it */
	public static final int SIGALRM = 14;	/* alarm clock 						  */
	public static final int SIGTERM = 15;	/* software termination signal 		  */
	public static final int SIGUSR1 = 16;	/* user defined signal 1 			  */
	public static final int SIGUSR2 = 17;	/* user defined signal 2 			  */
	public static final int SIGCHLD = 18;  	/* opt: POSIX style child stop/exit	  */
	public static final int SIGCLD  = 18;  	/* opt: same thing as SIGCHLD	      */
	public static final int SIGPWR = 19;   	/* opt: power fail					  */
	public static final int SIGWINCH = 20; 	/* opt: window change				  */
	public static final int SIGURG = 21;	/* opt: urgent condition present 	  */
	public static final int SIGPOLL = 22;	/* opt: pollable event occurred		  */
	public static final int SIGIO = 22;	/* eq: to above, from 4.3 BSD 		  */
	public static final int SIGSTOP = 23;	/* required: process stop 			  */
	public static final int SIGTSTP = 24;	/* opt: user: stop from tty			  */
	public static final int SIGCONT = 25;	/* opt: continue stopped process	  */
	public static final int SIGTTIN = 26;	/* opt: background tty read 		  */
	public static final int SIGTTOU = 27;	/* opt: background tty write 		  */
	public static final int SIGVTALRM = 28;	/*
	 * virtual timer expired (4.3 BSD)
	 */
	public static final int SIGPROF = 29;	/*
	 * profiling timer expired (4.3 BSD)
	 */
	public static final int SIGXCPU = 30;	/*
	 * CPU limit exceeded (4.3 BSD)
	 */
	public static final int SIGXFSZ = 31;	/*
	 * file limit exceeded (4.3 BSD)
	 */


	// Real Time Signals.
	public static final int SIGRTMIN = 41;
	/**
	 * Real-time signals span 41 to 56 inclusive, which is 16 signals.
	 */
	public static final int SIGRTMAX = 56;
	
    public TargetServiceCntl(IQConnDescriptor qcd) throws IOException {
        super(qcd, CNTL_SERVICE_NAME);
    }
    
    public TargetServiceCntl(QConnSocket qcs) throws IOException {
        super(qcs, CNTL_SERVICE_NAME);
    }

	/**
	 * cores is appended as is. For example, pid 100, tid 1 and "0x3" give "set runmask 100 1 0x3".
	 */
	public void setRunmask( int pid, int tid, String cores ) throws IOException {
		parseResponse( commandReply( "set runmask " + pid + " " + tid + " " + cores ) ); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void kill( int pid, int signo ) throws IOException {
		// For example, kill(1234, SIGTERM) sends "kill 1234 15".
		parseResponse( commandReply( "kill " + pid + " " + signo ) ); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void setInheritedRunmask( int pid, int tid, String cores ) throws IOException {
		parseResponse( commandReply( "set inherited runmask " + pid + " "  //$NON-NLS-1$ //$NON-NLS-2$
				+ tid + " " + cores ) ); //$NON-NLS-1$
	}
	
	/**
	 * name is appended unquoted, so a name containing spaces reaches the target as several words.
	 */
	public void setThreadName( int pid, int tid, String name ) throws IOException {
		parseResponse( commandReply( "set thread name " + pid + " "  //$NON-NLS-1$ //$NON-NLS-2$
				+ tid + " " + name ) ); //$NON-NLS-1$
	}

	public void setThreadPrioSched( int pid, int tid, String priosched ) throws IOException {
		parseResponse( commandReply( "set thread prio sched " + pid + " "  //$NON-NLS-1$ //$NON-NLS-2$
				+ tid + " " + priosched ) ); //$NON-NLS-1$
	}
}
