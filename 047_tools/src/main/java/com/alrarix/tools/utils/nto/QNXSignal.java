/*
 * Converts signal numbers to names and back. Numbers 0–31 come from signal_names, numbers 41–56
 * print as SIGRT#n counted from SIGRTMIN, and other numbers up to MAXSIG print as SIGNAL#n.
 * findSignal reverses all three forms and also accepts a bare decimal. getNames turns a 32-bit
 * mask into names through toString.
 */
package com.alrarix.tools.utils.nto;

/** This class contains information about QNX signals **/
public class QNXSignal {
  public static final int SIGHUP = 1;
  public static final int SIGINT = 2;
  public static final int SIGQUIT = 3;
  public static final int SIGILL = 4;
  public static final int SIGTRAP = 5;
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
  public static final int SIGPWR = 19;
  public static final int SIGWINCH = 20;
  public static final int SIGURG = 21;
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
  public static final int SIGRTMIN = 41;
  public static final int SIGRTMAX = 56;
  public static final int NSIG = 57;
  
  public static final int MINSIG = 1;
  public static final int MAXSIG = 64; 
  
  /**
   * Index equals signal number; where two constants share a number (SIGIOT and SIGABRT at 6,
   * SIGEMT and SIGDEADLK at 7), only the second name is listed and found.
   */
  static final String[] signal_names = {
    "UNKNOWN",
    "SIGHUP",
    "SIGINT",
    "SIGQUIT",
    "SIGILL",
    "SIGTRAP",
    "SIGABRT",
    "SIGDEADLK",
    "SIGFPE",
    "SIGKILL",
    "SIGBUS",
    "SIGSEGV",
    "SIGSYS",
    "SIGPIPE",
    "SIGALRM",
    "SIGTERM",
    "SIGUSR1",
    "SIGUSR2",
    "SIGCHLD",
    "SIGPWR",
    "SIGWINCH",
    "SIGURG",
    "SIGIO",
    "SIGSTOP",
    "SIGTSTP",
    "SIGCONT",
    "SIGTTIN",
    "SIGTTOU",
    "SIGVTALRM",
    "SIGPROF",
    "SIGXCPU",
    "SIGXFSZ" 
  };  
  
  public static int getMaxSignal() {
    return MAXSIG;
  }
  
  public static int getMaxUserSignal() {
    return NSIG;
  }
  
  public static int getRTSignalBase() {
    return SIGRTMIN;
  }
  
  public static int getMaxRTSignal() {
    return SIGRTMAX;
  }
  
  /** Find signal name given its number **/
  public static String toString(int signal) {
    // Example: 15 gives "SIGTERM", 45 gives "SIGRT#4", 60 gives "SIGNAL#60", and 65 gives
    // "Unknown".
    if(signal < signal_names.length)
      return signal_names[signal];
    if(signal >= SIGRTMIN && signal <= SIGRTMAX)
      return "SIGRT#" + (signal - SIGRTMIN);
    if(signal <= MAXSIG)
      return "SIGNAL#" + signal;
    return "Unknown";
  }

  /** Given a signal name find its number **/      
  public static int findSignal(String name) {   	
    if(name == null)
      return -1;
    
    String upper = name.toUpperCase();
    
    // Lets callers omit the prefix: "term" becomes "SIGTERM" and returns 15, and "rt#2" becomes
    // "SIGRT#2" and returns 43.
    if(!upper.startsWith("SIG"))
      upper = "SIG" + upper;
    
    for(int i = 0;i < signal_names.length;i++) {
      if(signal_names[i].equals(upper))
        return i;  
    }
    
    for(int i = SIGRTMIN;i <= SIGRTMAX;i++)
      if(upper.equals("SIGRT#" + Integer.toString(i - SIGRTMIN)))
        return i;
    
    // Scans 32 to 64, so SIGNAL#n also matches real-time numbers that toString prints as SIGRT#.
    for(int i = signal_names.length;i <= MAXSIG;i++) {
      if(upper.equals("SIGNAL#" + Integer.toString(i)))
        return i;
    }
    
    // Parses the original text, so "15" returns 15; numbers outside 0–64 and non-numeric text end
    // at -1.
    try {
      int sig = Integer.parseInt(name);
      if(sig >= 0 && sig <= MAXSIG)
        return sig;
    } 
    catch(Exception e) {
    }
    
    return -1;
  }
  
  public static String[] getNames(int mask,boolean on) {
    // With on false, the XOR flips all 32 bits, so the result lists the signals whose bits are
    // clear.
    if(!on) mask ^= 0xffffffff;
    
    int count = 0;
    
    // The first pass counts set bits to size the array exactly, and the second fills it; bit 0
    // yields "UNKNOWN", and mask 6 yields SIGHUP and SIGINT.
    for(int i = 0;i < Integer.SIZE;i++) {
      if((mask & 1 << i) != 0)
        count++; 
    }
    
    String[] out = new String[count];
    count = 0;
    
    for(int i = 0;i < Integer.SIZE;i++) {
      if((mask & 1 << i) != 0)
        out[count++] = toString(i);
    }
    
    return out;
  }
}
