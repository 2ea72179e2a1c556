package com.alrarix.tools.utils.nto;

/**
 *QNXSignal contains commonly used signal aliases.
 *<p> numbering sequence for QNX
 */
public class QNXSignal {

	 public static final int     SIGHUP       =     1 ;  /* Hangup */
	 public static final int     SIGINT       =     2 ;  /* Console interrupt */
	 public static final int     SIGQUIT      =     3 ;  /* Console quit */
	 public static final int     SIGILL       =     4 ;  /* Illegal instruction */
	
	 public static final int     SIGTRAP      =     5 ;
	 public static final int     SIGIOT       =     6 ;  /* == SIGABRT */
	 public static final int   	 SIGABRT      =     6 ;  /* Alias for SIGIOT. */
	
	 public static final int     SIGEMT       =     7 ;
	 public static final int     SIGDEADLK    =     7 ;  /* Same as SIGEMT */
	
	 public static final int     SIGFPE       =     8 ;  /* Floating point error */
	 public static final int     SIGKILL      =     9 ;  /* Kill so can't be caught */
	
	 public static final int     SIGBUS       =    10 ;  /* Bus error */
	 public static final int     SIGSEGV      =    11 ;  /* Virtual memory violation */
	
	 public static final int     SIGSYS       =    12 ;  /* System call error */
	 public static final int     SIGPIPE      =    13 ;  /* Write on pipe/socket with no reader */
	
	 public static final int     SIGALRM      =    14 ;  /* alarm() Timer expired */
	 public static final int     SIGTERM      =    15 ;  /* Software kill */
	 public static final int     SIGUSR1      =    16 ;  /* Reserved for user */
	 public static final int  SIGUSR2     =    17 ;  /* Reserved for user */
	
	 public static final int    SIGCHLD      =    18 ;  /* Death of child */
	 public static final int    SIGPWR       =    19 ;  /* Power-fail */
	 public static final int     SIGWINCH     =    20 ;  /* Window size changed */
	 public static final int     SIGURG       =    21 ;  /* Urgent data ready */
	
	 public static final int   SIGIO        =   22 ;  /* Asynch I/O ready */
	 public static final int   SIGSTOP      =   23 ;  /* Stop signal */
	 public static final int   SIGTSTP      =   24 ;  /* TTY Stop signal */
	 public static final int   SIGCONT      =   25 ;  /* Continue signal */
	public static final int   SIGTTIN      =   26 ;  /* Background TTY read */
	 
	public static final int   SIGTTOU      =   27 ;  /* Background TTY write */
	public static final int   SIGVTALRM    =   28 ;  /* "Virtual" timer alarm */
	public static final int   SIGPROF      =   29 ;  /* "Profiling" timer alarm */
	public static final int   SIGXCPU      =   30 ;  /* Exceeded CPU limit */
	public static final int   SIGXFSZ      =   31 ;  /* Exceeded file size limit */
	
    /**
     * Real-time signals 41 to 56 have no fixed names and print as offsets from SIGRTMIN.
     */
    public final static int  SIGRTMIN 	= 	41;
    public final static int  SIGRTMAX 	=	56;
    public final static int  NSIG     	=	57;

    public static final int MINSIG = 1;    
    public static final int MAXSIG = 64;
    
    /**
     * Indexed by signal number, with "UNKNOWN" at 0 and one name per number up to SIGXFSZ (31).
     * Where two constants share a number only one name is listed, so 6 prints as "SIGABRT" and 7
     * as "SIGDEADLK".
     */
    final static String signal_names[] = { "UNKNOWN","SIGHUP","SIGINT","SIGQUIT","SIGILL","SIGTRAP","SIGABRT","SIGDEADLK","SIGFPE",
    	"SIGKILL","SIGBUS","SIGSEGV","SIGSYS","SIGPIPE","SIGALRM","SIGTERM","SIGUSR1","SIGUSR2","SIGCHLD","SIGPWR","SIGWINCH"
    	,"SIGURG","SIGIO", "SIGSTOP","SIGTSTP","SIGCONT","SIGTTIN","SIGTTOU","SIGVTALRM","SIGPROF","SIGXCPU","SIGXFSZ"};
 
    public static int getMaxSignal() {
    		return MAXSIG;
    }
    
    public static int getMaxUserSignal()
    {
    	return NSIG;
    }
    
    public static int getRTSignalBase()
    {
    	return SIGRTMIN;
    }
    
    public static int getMaxRTSignal()
    {
    	return SIGRTMAX;
    }
    
	/**
	 * Numbers 0 to 31 print by name, and 41 to 56 as "SIGRT#" plus the offset (43 gives
	 * "SIGRT#2"). Other numbers up to 64 print as "SIGNAL#" plus the number, and anything above 64
	 * as "Unknown".
	 */
	public static String toString(int signal) {
		if (signal < signal_names.length) {
			return signal_names[signal];
		} else if ( signal >= SIGRTMIN && signal <= SIGRTMAX) {
			 return "SIGRT#" + (signal-SIGRTMIN);
		} else if ( signal <= MAXSIG) { 
			return "SIGNAL#" + signal;
		} else {
			return "Unknown";
		}
	}
	
	public static int findSignal(String signame)
	{
		int sig;
		if ( signame == null ) return -1;
		// Matching ignores case and the "SIG" prefix is optional, so "hup", "Hup" and "SIGHUP" all
		// give 1.
		String ssig = signame.toUpperCase();
		if (!ssig.startsWith("SIG")) ssig = "SIG" + ssig;
		for(int i = 0; i < signal_names.length; i++) {
			if (signal_names[i].equals(ssig)) {
				return i;
			}
		}
		for(int i = SIGRTMIN; i <= SIGRTMAX; i++) {
			if (ssig.equals("SIGRT#"+Integer.toString(i-SIGRTMIN))) return i;
		}
		// The numbers toString names in "SIGNAL#" form, 32 to 40 and 57 to 64, are looked up here.
		for(int i = signal_names.length; i <= MAXSIG; i++) {
			if (ssig.equals("SIGNAL#"+Integer.toString(i))) return i;
		}
		// fall back to a plain signal number
		try {
			// Parses the caller's original string, so "9" gives 9. Any number from 0 to 64 is
			// accepted, even one without a name.
			sig = Integer.parseInt(signame);
			if (sig < 0 || sig > MAXSIG) 
				return -1;
			else 
				return sig;
		} catch(Exception e) {
			return -1;
		}
		
	}
	
	public static String[] getNames(int mask, boolean in)
	{
		// With in false the mask is inverted, so the names returned are for bits that are clear.
		if (!in) mask ^= 0xffffffff;
		int n = 0;
		// The first pass counts set bits so the array is sized exactly. Bit i names signal i, so
		// bit 0 gives "UNKNOWN".
		for(int i = 0; i < Integer.SIZE; i++) {
			if ( (mask & (1<<i)) != 0 ) n++;
		}
		String[] r = new String[n];
		for(int i = 0, j = 0; i < Integer.SIZE; i++) {
			if ( (mask & (1<<i)) != 0 ) {
				r[j++] = toString(i);
			}
		}
		return r;
	}
}
