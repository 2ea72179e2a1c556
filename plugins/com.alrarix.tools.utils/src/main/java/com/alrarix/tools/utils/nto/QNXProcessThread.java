/*
 * Maps process and thread event ids to display names and to field-format strings. Each id and its
 * label sit at the same index in two parallel arrays, process_thread_ids and
 * process_thread_strings; toString searches the first array and reads the second. Thread states
 * run from 0 to 20, virtual-thread states from 26 to 46, and process events use multiples of 64
 * from 64 to 320. getDataFormat picks a format by id, and validState accepts only the plain thread
 * states.
 */
package com.alrarix.tools.utils.nto;

public class QNXProcessThread {
		/**
		 * CLASS_ID and CLASS_NAME are plain constants; QNXSystem pairs its own id 0x05 and the
		 * name "System" the same way.
		 */
		public static final int CLASS_ID =                    0x04;
		public static final String CLASS_NAME = "Process and Thread";

        public static final int _CONTROL_TIME = 1;

		  /**
		   * Thread-state ids 0 to 20 form one unbroken range, which validState and states_ids both
		   * cover, and they all share one format in getDataFormat.
		   */
		  public static final int STATE_DEAD = 0;
		  public static final int STATE_RUNNING = 1;
		  public static final int STATE_READY = 2;
		  public static final int STATE_STOPPED = 3;
		  public static final int STATE_SEND = 4;
		  public static final int STATE_RECEIVE = 5;
		  public static final int STATE_REPLY = 6;
		  public static final int STATE_STACK = 7;
		  public static final int STATE_WAIT_THREAD = 8;
		  public static final int STATE_WAIT_PAGE = 9;
		  public static final int STATE_SIG_SUSPEND = 10;
		  public static final int STATE_SIG_WAIT_INFO = 11;
		  public static final int STATE_NANOSLEEP = 12;
		  public static final int STATE_MUTEX = 13;
		  public static final int STATE_CONDVAR = 14;
		  public static final int STATE_JOIN = 15;
		  public static final int STATE_INTERRUPT = 16;
		  public static final int STATE_SEMAPHORE = 17;
		  public static final int STATE_WAIT_CTX = 18;
		  public static final int STATE_NET_SEND = 19;
		  public static final int STATE_NET_REPLY = 20;
		 
		  public static final int CREATE_THREAD      = 24;   /* thread login/logout */
		  public static final int DESTROY_THREAD     = 25;
		  
		  /**
		   * Each VSTATE_ value is its STATE_ counterpart plus 26, e.g. VSTATE_MUTEX 39 =
		   * STATE_MUTEX 13 + 26.
		   */
		  public static final int VSTATE_DEAD = 26;
		  public static final int VSTATE_RUNNING = 27;
		  public static final int VSTATE_READY = 28;
		  public static final int VSTATE_STOPPED = 29;
		  public static final int VSTATE_SEND = 30;
		  public static final int VSTATE_RECEIVE = 31;
		  public static final int VSTATE_REPLY = 32;
		  public static final int VSTATE_STACK = 33;
		  public static final int VSTATE_WAIT_THREAD = 34;
		  public static final int VSTATE_WAIT_PAGE = 35;
		  public static final int VSTATE_SIG_SUSPEND = 36;
		  public static final int VSTATE_SIG_WAIT_INFO = 37;
		  public static final int VSTATE_NANOSLEEP = 38;
		  public static final int VSTATE_MUTEX = 39;
		  public static final int VSTATE_CONDVAR = 40;
		  public static final int VSTATE_JOIN = 41;
		  public static final int VSTATE_INTERRUPT = 42;
		  public static final int VSTATE_SEMAPHORE = 43;
		  public static final int VSTATE_WAIT_CTX = 44;
		  public static final int VSTATE_NET_SEND = 45;
		  public static final int VSTATE_NET_REPLY = 46;
		  public static final int CREATE_VTHREAD =      50;
		  public static final int DESTROY_VTHREAD =     51;

		  /**
		   * These values are multiples of 64, from 64 to 320, so they stay clear of every thread
		   * and virtual-thread id below 64.
		   */
		  public static final int CREATE_PROCESS =      64;   /* process login/logout */
		  public static final int DESTROY_PROCESS =    128;
		  public static final int CREATE_PROCESS_NAME =192;   /* process login/logout with name */
		  public static final int DESTROY_PROCESS_NAME=256;
		  public static final int CREATE_THREAD_NAME  =320;    /* include thread name */

		  /**
		   * Must stay index-aligned with process_thread_strings, which also has 51 entries, so a
		   * new id needs its label at the same position; ids such as 21 to 23 or 47 to 49 are
		   * absent and toString returns "Unknown" for them.
		   */
		  public static int process_thread_ids[] =  {
		    		0,
		    		STATE_RUNNING,STATE_READY,STATE_STOPPED,
		    		STATE_SEND,STATE_RECEIVE,STATE_REPLY,STATE_STACK,STATE_WAIT_THREAD,
		    		STATE_WAIT_PAGE,STATE_SIG_SUSPEND,STATE_SIG_WAIT_INFO,STATE_NANOSLEEP,
		    		STATE_MUTEX, STATE_CONDVAR, STATE_JOIN, STATE_INTERRUPT,
		    		STATE_SEMAPHORE, STATE_WAIT_CTX,STATE_NET_SEND,STATE_NET_REPLY, 
		    	
		    		CREATE_THREAD, DESTROY_THREAD,
		    		VSTATE_DEAD,VSTATE_RUNNING,VSTATE_READY,VSTATE_STOPPED,VSTATE_SEND,VSTATE_RECEIVE,VSTATE_REPLY,
		    		VSTATE_STACK,VSTATE_WAIT_THREAD,VSTATE_WAIT_PAGE,VSTATE_SIG_SUSPEND,VSTATE_SIG_WAIT_INFO,VSTATE_NANOSLEEP,
		    		VSTATE_MUTEX,VSTATE_CONDVAR, VSTATE_JOIN, VSTATE_INTERRUPT, VSTATE_SEMAPHORE, VSTATE_WAIT_CTX, VSTATE_NET_SEND,
		    		VSTATE_NET_REPLY,CREATE_VTHREAD, DESTROY_VTHREAD,
		    		CREATE_PROCESS, DESTROY_PROCESS, CREATE_PROCESS_NAME, DESTROY_PROCESS_NAME,CREATE_THREAD_NAME };
		  
		    /**
		     * The label at index i names process_thread_ids[i]; e.g. index 22 holds DESTROY_THREAD
		     * (25) in one array and "Destroy Thread" in the other.
		     */
		    public static String process_thread_strings[] = {"Dead","Running","Ready","Stopped","Send","Receive","Reply",
		    	      "Stack","WaitThread","WaitPage","SigSuspend","SigWaitInfo","NanoSleep","Mutex","Condvar","Join",
		    	      "Interrupt","Semaphore","WaitCtx","NetSend","NetReply","Create Thread","Destroy Thread"
		    	    	,"VDead","VRunning","VReady","VStopped","VSend","VReceive","VReply","VStack","VWaitThread","VWaitPage","VSigSuspend",
		    	    	"VSigWaitInfo","VNanoSleep","VMutex","VCondvar", "VJoin", "VInterrupt", "VSemaphore", "VWaitCtx",
		    	    	"VNetSend",
		    	    	"VNetReply","Create VThread","Destroy VThread",
		    	    	"Create Process","Destroy Process","Create Process Name","Destroy Process Name","Thread Name"
		    	    	};
		    
		    public static String toString(int id)
		    {
		    	// Linear search where the first match wins, so a duplicate id would always get its
		    	// earlier label.
		    	for(int i = 0; i < process_thread_ids.length; i++) {
		    		if (process_thread_ids[i] == id) {
		    			// If the id array were longer than the label array, a match past the
		    			// labels breaks out to "Unknown" rather than indexing out of bounds.
		    			if ( i < process_thread_strings.length) 
		    				return process_thread_strings[i];
		    			else break;
		    		}
		    	}
		    	return "Unknown";
		    }
		  
		  /**
		   * Holds the same 21 ids, 0 through 20 in order, as the first block of
		   * process_thread_ids.
		   */
		  public static int states_ids[] = { 0, STATE_RUNNING, STATE_READY, STATE_STOPPED, STATE_SEND, STATE_RECEIVE,
			  STATE_REPLY, STATE_STACK, STATE_WAIT_THREAD, STATE_WAIT_PAGE, STATE_SIG_SUSPEND, STATE_SIG_WAIT_INFO,
			  STATE_NANOSLEEP,STATE_MUTEX,STATE_CONDVAR, STATE_JOIN, STATE_INTERRUPT, STATE_SEMAPHORE, STATE_WAIT_CTX,
			  STATE_NET_SEND, STATE_NET_REPLY };
		  public static boolean validState(int state)
		  {
			  // Only 0 to 20 pass; negatives, virtual-thread states such as 27 and process events
			  // such as 64 all return false.
			  if ( state < 0 || state > STATE_NET_REPLY) return false;
			  return true;
		  }
		  
		  public static String getDataFormat(int id)
		  {
			  // Each field is written as a percent code followed directly by its name; ids not
			  // listed, such as 21 or 47, fall out of the switch and get null, so callers must
			  // check for it.
			  switch(id) {
			  // These next states have data members..
			  case STATE_DEAD:
			  case STATE_RUNNING:
			  case STATE_READY:
			  case STATE_STOPPED:
			  case STATE_SEND:
			  case STATE_RECEIVE:
			  case STATE_REPLY:
			  case STATE_STACK:
			  case STATE_WAIT_THREAD:
			  case STATE_WAIT_PAGE:
			  case STATE_SIG_SUSPEND:
			  case STATE_SIG_WAIT_INFO:
			  case STATE_NANOSLEEP:
			  case STATE_MUTEX:
			  case STATE_CONDVAR:
			  case STATE_JOIN:
			  case STATE_INTERRUPT:
			  case STATE_SEMAPHORE:
			  case STATE_WAIT_CTX:
			  case STATE_NET_SEND:
			  case STATE_NET_REPLY:
				  // Every plain thread state carries six fields, from pid and tid through
				  // sched_flags.
				  return "%Dpid %Dtid %dpriority %dpolicy %dpartition %dsched_flags";
			case CREATE_THREAD:
			case DESTROY_THREAD:
			case VSTATE_DEAD:
			case VSTATE_RUNNING:
			case VSTATE_READY:
			case VSTATE_STOPPED:
			case VSTATE_SEND:
			case VSTATE_RECEIVE:
			case VSTATE_REPLY:
			case VSTATE_STACK:
			case VSTATE_WAIT_THREAD:
			case VSTATE_WAIT_PAGE:
			case VSTATE_SIG_SUSPEND:
			case VSTATE_SIG_WAIT_INFO:
			case VSTATE_NANOSLEEP:
			case VSTATE_MUTEX:
			case VSTATE_CONDVAR:
			case VSTATE_JOIN:
			case VSTATE_INTERRUPT:
			case VSTATE_SEMAPHORE:
			case VSTATE_WAIT_CTX:
			case VSTATE_NET_SEND:
			case VSTATE_NET_REPLY:
			case CREATE_VTHREAD:
			case DESTROY_VTHREAD:
				// Thread create and destroy and every virtual-thread id carry only pid and tid.
				return "%Dpid %Dtid";
				
			case CREATE_PROCESS:
			case DESTROY_PROCESS:
				// Process events lead with ppid before pid; the named variants below add a
				// trailing name field.
				return "%Dppid %Dpid";
				
			case CREATE_PROCESS_NAME:	
			case DESTROY_PROCESS_NAME:
				return "%Dppid %Dpid %Sname";
			case CREATE_THREAD_NAME:	
				// CREATE_THREAD_NAME is keyed by pid and tid like the thread events, not by ppid.
				return "%Dpid %Dtid %Sname";
			}
			
			return null;
		  }
}
