/*
 * Sends one-line control commands for a remote process to the "cntl" service and passes each reply
 * through the inherited parseResponse. Every method builds its command as text from the pid,
 * thread id and value, so values are sent verbatim with no quoting.
 */
package com.alrarix.tools.utils.target;

import java.io.IOException;

public class TargetServiceCntl extends TargetBinary{

	private static final String CNTL_SERVICE_NAME = "cntl"; //$NON-NLS-1$
	
	//UNIX signals
	public static final int SIGHUP = 1;
	public static final int SIGINT = 2;
	public static final int SIGQUIT = 3;
	public static final int SIGILL = 4;
	public static final int SIGTRAP = 5;
	/**
	 * Some names share a number, such as SIGIOT and SIGABRT, so these values cannot be mapped back
	 * to a single name.
	 */
	public static final int SIGIOT = 6;
	public static final int SIGABRT = 6;
	public static final int SIGEMT = 7;
	public static final int SIGDEADLK = 7;
	public static final int SIGFPE = 8;
	public static final int SIGKILL = 9;
	public static final int SIGBUS = 10;
	public static final int SIGSEGV = 11;
	public static final int SIGSYS = 12;
	public static final int SIGPIPE = 13;
	public static final int SIGALRM = 14;
	public static final int SIGTERM = 15;
	public static final int SIGUSR1 = 16;
	public static final int SIGUSR2 = 17;
	public static final int SIGCHLD = 18;
	public static final int SIGCLD = 18;
	public static final int SIGPWR = 19;
	public static final int SIGWINCH = 20;
	public static final int SIGURG = 21;
	public static final int SIGPOLL = 22;
	public static final int SIGIO = 22;
	public static final int SIGSTOP = 23;
	public static final int SIGTSTP = 24;
	public static final int SIGCONT = 25;
	public static final int SIGTTIN = 26;
	public static final int SIGTTOU = 27;
	public static final int SIGVTALRM = 28;
	public static final int SIGPROF = 29;
	public static final int SIGXCPU = 30;
	public static final int SIGXFSZ = 31;
	/**
	 * Real-time signals span 41 to 56 inclusive here; numbers 32 to 40 have no constant.
	 */
	public static final int SIGRTMIN = 41;
	public static final int SIGRTMAX = 56;

	
	/**
	 * Both constructors open the "cntl" service, one from a descriptor and one on an existing
	 * socket, as TargetProcess.destroy does with the launch socket.
	 */
	public TargetServiceCntl(IQConnDescriptor qcd) throws IOException {
		super(qcd, CNTL_SERVICE_NAME);
	}

	public TargetServiceCntl(QConnSocket qcs) throws IOException {
		super(qcs, CNTL_SERVICE_NAME);
	}
	
	public void setRunmask(int pid, int tid, String cores) throws IOException {
		// For example pid 5, tid 1 and cores "0,1" give "set runmask 5 1 0,1".
		String cmd = "set runmask "+ pid + " " + tid + " " + cores; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		parseResponse(commandReply(cmd));
	}

	/**
	 * Used by TargetProcess.destroy; kill(1234, SIGTERM) sends "kill 1234 15".
	 */
	public void kill(int pid, int signo) throws IOException {
		String cmd = "kill "+ pid + " " + signo; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		parseResponse(commandReply(cmd));
	}
	public void setInheritedRunmask(int pid, int tid, String cores) throws IOException {
		String cmd = "set inherited runmask "+ pid + " " + tid + " " + cores; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		parseResponse(commandReply(cmd));
	}
	public void setThreadName(int pid, int tid, String name) throws IOException {
		// A name with spaces goes out as several words, since nothing quotes it.
		String cmd = "set thread name "+ pid + " " + tid + " " + name; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$		
		parseResponse(commandReply(cmd));
	}
	public void setThreadPrioSched(int pid, int tid, String priosched) throws IOException {
		String cmd = "set thread prio sched "+ pid + " " + tid + " " + priosched; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		parseResponse(commandReply(cmd));
	}
}
