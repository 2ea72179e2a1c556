package com.alrarix.tools.utils.nto;

/**
 * Event codes and thread states for the process and thread event class. Lookups map a code to its
 * display name and to its event data format.
 */
public class QNXProcessThread
{
	public static final String	CLASS_NAME			= "Process and Thread";	
	public static final int		CLASS_ID			= 0x04;

	public static final int		_CONTROL_TIME		= 1;

	// *** states ***
	/** Dead  */ public static final int STATE_DEAD				= 0;
	/** Running */ public static final int STATE_RUNNING			= 1;
	/** Ready */ public static final int STATE_READY				= 2;
	/** Stopped */ public static final int STATE_STOPPED			= 3;
	/** Send */ public static final int STATE_SEND					= 4;
	/** Receive */ public static final int STATE_RECEIVE			= 5;
	/** Reply */ public static final int STATE_REPLY				= 6;
	/** Stack */ public static final int STATE_STACK				= 7;
	/** WaitThread */ public static final int STATE_WAIT_THREAD	= 8;
	/** WaitPage */ public static final int STATE_WAIT_PAGE		= 9;
	/** SigSuspend */ public static final int STATE_SIG_SUSPEND   = 10;
	/** SigWaitInfo */ public static final int STATE_SIG_WAIT_INFO = 11;
	/** NanoSleep */ public static final int STATE_NANOSLEEP		= 12;
	/** Mutex */ public static final int STATE_MUTEX				= 13;
	/** Condvar */ public static final int STATE_CONDVAR			= 14;
	/** Join */ public static final int STATE_JOIN					= 15;
	/** Interrupt */ public static final int STATE_INTERRUPT		= 16;
	/** Semaphore */ public static final int STATE_SEMAPHORE		= 17;
	/** Waitctx */ public static final int STATE_WAIT_CTX			= 18;
	/** NetSend */ public static final int STATE_NET_SEND			= 19;
	/** NetReply */ public static final int STATE_NET_REPLY		= 20;

	/**
	 * Event codes must stay distinct from each other and from the STATE values. toString returns
	 * the name of the first matching entry, and getDataFormat switches on these values.
	 */
	public static final int CREATE_THREAD		= (CLASS_ID << 30) | 24;
	public static final int DESTROY_THREAD		= (CLASS_ID << 30) | 25;

	public static final int VSTATE_DEAD			= (CLASS_ID << 30) | 26;
	public static final int VSTATE_RUNNING		= (CLASS_ID << 30) | 27;
	public static final int VSTATE_READY		= (CLASS_ID << 30) | 28;
	public static final int VSTATE_STOPPED		= (CLASS_ID << 30) | 29;
	public static final int VSTATE_SEND			= (CLASS_ID << 30) | 30;
	public static final int VSTATE_RECEIVE		= (CLASS_ID << 30) | 31;
	public static final int VSTATE_REPLY		= (CLASS_ID << 30) | 32;
	public static final int VSTATE_STACK		= (CLASS_ID << 30) | 33;
	public static final int VSTATE_WAIT_THREAD	= (CLASS_ID << 30) | 34;
	public static final int VSTATE_WAIT_PAGE	= (CLASS_ID << 30) | 35;
	public static final int VSTATE_SIG_SUSPEND	= (CLASS_ID << 30) | 36;
	public static final int VSTATE_SIG_WAIT_INFO= (CLASS_ID << 30) | 37;
	public static final int VSTATE_NANOSLEEP	= (CLASS_ID << 30) | 38;
	public static final int VSTATE_MUTEX		= (CLASS_ID << 30) | 39;
	public static final int VSTATE_CONDVAR		= (CLASS_ID << 30) | 40;
	public static final int VSTATE_JOIN			= (CLASS_ID << 30) | 41;
	public static final int VSTATE_INTERRUPT	= (CLASS_ID << 30) | 42;
	public static final int VSTATE_SEMAPHORE	= (CLASS_ID << 30) | 43;
	public static final int VSTATE_WAIT_CTX		= (CLASS_ID << 30) | 44;
	public static final int VSTATE_NET_SEND		= (CLASS_ID << 30) | 45;
	public static final int VSTATE_NET_REPLY	= (CLASS_ID << 30) | 46;

	public static final int CREATE_VTHREAD	 = (CLASS_ID << 30) | 50;
	public static final int DESTROY_VTHREAD	 = (CLASS_ID << 30) | 51;

	public static final int CREATE_PROCESS		= (CLASS_ID << 30) | 64;
	public static final int DESTROY_PROCESS		= (CLASS_ID << 30) | 128;
	public static final int CREATE_PROCESS_NAME	= (CLASS_ID << 30) | 192;
	public static final int DESTROY_PROCESS_NAME = (CLASS_ID << 30) | 256;

	/**
	 * Parallel to process_thread_strings: entry i here is named by entry i there. A new code must
	 * be inserted at the same index in both arrays, or every later name shifts.
	 */
	public static int[] process_thread_ids =
	{
		STATE_DEAD,				
		STATE_RUNNING,			
		STATE_READY,			
		STATE_STOPPED,			
		STATE_SEND,				
		STATE_RECEIVE,			
		STATE_REPLY,			
		STATE_STACK,			
		STATE_WAIT_THREAD,		
		STATE_WAIT_PAGE,		
		STATE_SIG_SUSPEND,		
		STATE_SIG_WAIT_INFO,	
		STATE_NANOSLEEP,		
		STATE_MUTEX,			
		STATE_CONDVAR,			
		STATE_JOIN,				
		STATE_INTERRUPT,		
		STATE_SEMAPHORE,		
		STATE_WAIT_CTX,			
		STATE_NET_SEND,			
		STATE_NET_REPLY,
		CREATE_THREAD,
		DESTROY_THREAD,
		VSTATE_DEAD,	 		
		VSTATE_RUNNING,	 		
		VSTATE_READY,	 		
		VSTATE_STOPPED,	 		
		VSTATE_SEND,	 	
		VSTATE_RECEIVE,			
		VSTATE_REPLY,	 		
		VSTATE_STACK,	 		
		VSTATE_WAIT_THREAD, 	
		VSTATE_WAIT_PAGE,	 	
		VSTATE_SIG_SUSPEND,		
		VSTATE_SIG_WAIT_INFO,	
		VSTATE_NANOSLEEP,		
		VSTATE_MUTEX,	 		
		VSTATE_CONDVAR,	 		
		VSTATE_JOIN,	 		
		VSTATE_INTERRUPT,	 	
		VSTATE_SEMAPHORE,	 	
		VSTATE_WAIT_CTX,	 	
		VSTATE_NET_SEND,	 	
		VSTATE_NET_REPLY,	 	
		CREATE_VTHREAD,		
		DESTROY_VTHREAD,		
		CREATE_PROCESS,		
		DESTROY_PROCESS,		
		CREATE_PROCESS_NAME,
		DESTROY_PROCESS_NAME, 
	};

	/**
	 * An id whose index is past the end of this array maps to "Unknown".
	 */
	public static String[] process_thread_strings =
	{
		"State Dead",			
		"State Running",		
		"State Ready",			
		"State Stopped",		
		"State Send",			
		"State Receive",		
		"State Reply",			
		"State Stack",			
		"State WaitThread",		
		"State WaitPage",		
		"State SigSuspend",		
		"State SigWaitInfo",	
		"State NanoSleep",		
		"State Mutex",			
		"State Condvar",		
		"State Join",			
		"State Interrupt",		
		"State Semaphore",		
		"State WaitCtx",		
		"State NetSend",		
		"State NetReply",
		"Create Thread",
		"Destroy Thread",
		"VState Dead",	 		
		"VState Running",	 	
		"VState Ready",	 		
		"VState Stopped",	 	
		"VState Send",	 	
		"VState Receive",		
		"VState Reply",	 		
		"VState Stack",	 		
		"VState WaitThread", 	
		"VState WaitPage",	 	
		"VState SigSuspend",	
		"VState SigWaitInfo",	
		"VState NanoSleep",		
		"VState Mutex",	 		
		"VState Condvar",	 	
		"VState Join",	 		
		"VState Interrupt",	 	
		"VState Semaphore",	 	
		"VState WaitCtx",	 	
		"VState NetSend",	 	
		"VState NetReply",	 	
		"Create VThread",		
		"Destroy VThread",		
		"Create Process",		
		"Destroy Process",		
		"Create Process Name",
		"Destroy Process Name", 
	};

	/**
	 * Holds only the thread states, so validState() accepts these and rejects the create, destroy
	 * and VSTATE codes.
	 */
	public static int[]	states_ids =
	{
		STATE_DEAD,				
		STATE_RUNNING,			
		STATE_READY,			
		STATE_STOPPED,			
		STATE_SEND,				
		STATE_RECEIVE,			
		STATE_REPLY,			
		STATE_STACK,			
		STATE_WAIT_THREAD,		
		STATE_WAIT_PAGE,		
		STATE_SIG_SUSPEND,		
		STATE_SIG_WAIT_INFO,	
		STATE_NANOSLEEP,		
		STATE_MUTEX,			
		STATE_CONDVAR,			
		STATE_JOIN,				
		STATE_INTERRUPT,		
		STATE_SEMAPHORE,		
		STATE_WAIT_CTX,			
		STATE_NET_SEND,			
		STATE_NET_REPLY,
	};
	
	// function to change from ints to strings
	public static String toString(int name)
	{
		// Linear search; the first matching id wins.
		for(int i = 0 ; i < process_thread_ids.length ; i++ ) 
		{
			if(process_thread_ids[ i ] == name) 
			{
				if(i < process_thread_strings.length)
				{
					return process_thread_strings[ i ];
				}
				else
				{
					break;
				}
			}
		}
		return "Unknown";
	}

	public static boolean validState(int state)
	{
		// e.g. STATE_MUTEX (13) gives true and CREATE_THREAD gives false.
		for(int i = 0 ; i < states_ids.length ; i++ ) 
		{
			if(states_ids[ i ] == state)
			{
				return true;
			}
		}
		return false;
	}

	// return a string that contains in the correct order all information in the event	
	public static String getDataFormat(int id)
	{
		// Case labels must be distinct constants, so a new code equal to an existing one stops
		// this class compiling.
		switch(id)
		{
			// Every thread state carries pid, tid, priority and policy, in that order.
			case  STATE_DEAD			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_RUNNING			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_READY			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_STOPPED			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_SEND			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_RECEIVE			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_REPLY			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_STACK			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_WAIT_THREAD		: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_WAIT_PAGE		: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_SIG_SUSPEND		: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_SIG_WAIT_INFO	: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_NANOSLEEP		: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_MUTEX			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_CONDVAR			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_JOIN			: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_INTERRUPT		: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_SEMAPHORE		: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_WAIT_CTX		: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_NET_SEND		: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			case  STATE_NET_REPLY		: return "%Dpid %Dtid %dpriority %dpolicy";	// State - thread state
			
			// Thread create and destroy events and all VSTATE events carry only pid and tid.
			case CREATE_THREAD			: return "%Dpid %Dtid";	// Process and Thread - head of state information 
			case DESTROY_THREAD			: return "%Dpid %Dtid";	// Process and Thread - head of state information 

			// vstates
			case  VSTATE_DEAD			: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_RUNNING		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_READY			: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_STOPPED		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_SEND			: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_RECEIVE		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_REPLY			: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_STACK			: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_WAIT_THREAD	: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_WAIT_PAGE		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_SIG_SUSPEND	: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_SIG_WAIT_INFO	: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_NANOSLEEP		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_MUTEX			: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_CONDVAR		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_JOIN			: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_INTERRUPT		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_SEMAPHORE		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_WAIT_CTX		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_NET_SEND		: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case  VSTATE_NET_REPLY		: return "%Dpid %Dtid"; // Process and Thread - head of state information 

			case CREATE_VTHREAD			: return "%Dpid %Dtid"; // Process and Thread - head of state information 
			case DESTROY_VTHREAD		: return "%Dpid %Dtid"; // Process and Thread - head of state information 

			// Process events start with the parent pid, then the pid; the name variants add a name
			// field at the end.
			case CREATE_PROCESS				: return "%Dppid %Dpid";
			case DESTROY_PROCESS			: return "%Dppid %Dpid";
			case CREATE_PROCESS_NAME		: return "%Dppid %Dpid %Sname";

			case DESTROY_PROCESS_NAME		: return "%Dppid %Dpid %Sname";

			// Unknown ids give null, so callers must check the result before using it as a format.
			default						: return null;

		}
	}
}
