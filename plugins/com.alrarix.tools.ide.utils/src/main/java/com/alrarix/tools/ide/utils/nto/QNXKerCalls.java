/*
 * Maps trace event codes for kernel calls to display data: a name, whether the code marks a call's
 * entry or exit, and a string describing the fields recorded for that event. Kernel call numbers
 * are int constants from 0 to 100. An entry event uses the plain number, and an exit event uses
 * the number plus EXIT_MASK (128). toString looks a number up in the parallel arrays ker_call_ids
 * and ker_call_strings. getDataFormat switches on the number as an entry code and, failing that,
 * removes EXIT_MASK and tries it as an exit code. Every member is static and nothing is changed by
 * the methods, so no instance or call order is needed.
 */
package com.alrarix.tools.ide.utils.nto;

/**
 * Has no instance fields, and each method works only from its argument and the static tables
 * below.
 */
public class QNXKerCalls
{

  /**
   * Fixed identifier and display label for this group of events; none of the methods in this class
   * reads either of them.
   */
  public static final int CLASS_ID = 2;
  public static final String CLASS_NAME = "Kernel Calls";
  
  
  /**
   * Acts as both threshold and offset for exit codes. isKernelEntry and isKernelExit split at 128,
   * and getDataFormat subtracts 128 to get the call number back, so the exit of MsgSendv (11) is
   * 139. Every call number is below 128, so adding the mask never produces a value that is also an
   * entry code.
   */
  public static final int EXIT_MASK = 0x80;
  /**
   * Not read by any method here. At 0x100 (256) it lies above EXIT_MASK, so isKernelExit reports a
   * code of this value as an exit. In getDataFormat, 256 minus 128 leaves 128, which matches no
   * exit case, so the result is null.
   */
  public static final int INT_MASK = 0x100;
  
  /**
   * Numbers run consecutively from 0 to 99, and _KER_MAX is 100, one past the last.
   * _KER_CHANNEL_SPARE1 and _KER_CHANNEL_CONNECTION_ATTR share 37. Because these fields are static
   * final with constant initializers, they are compile-time constants, which getDataFormat needs
   * for its case labels. A switch cannot repeat a value, so only _KER_CHANNEL_CONNECTION_ATTR
   * appears there, and a case for the spare name could not be added beside it.
   */
  public static final int 
	_KER_NOP =					0,
	_KER_TRACE_EVENT =			1,
	_KER_RING0 =				2,
	_KER_SPARE1 =				3,
	_KER_SPARE2 =				4,
	_KER_SPARE3 =				5,
	_KER_SPARE4 =				6,
	_KER_SYS_CPUPAGE_GET =		7,
	_KER_SYS_CPUPAGE_SET =		8,
	_KER_MSG_PAUSE =			9,
	_KER_MSG_CURRENT =			10,
	_KER_MSG_SENDV =			11,
	_KER_MSG_SENDVNC =			12,
	_KER_MSG_ERROR =			13,
	_KER_MSG_RECEIVEV =			14,
	_KER_MSG_REPLYV =			15,
	_KER_MSG_READV =			16,
	_KER_MSG_WRITEV =			17,
	_KER_MSG_READWRITEV =		18,
	_KER_MSG_INFO =				19,
	_KER_MSG_SEND_PULSE =		20,
	_KER_MSG_DELIVER_EVENT =	21,
	_KER_MSG_KEYDATA =			22,
	_KER_MSG_READIOV =			23,
	_KER_MSG_RECEIVEPULSEV =	24,
	_KER_MSG_VERIFY_EVENT =		25,
	_KER_SIGNAL_KILL =			26,
	_KER_SIGNAL_RETURN =		27,
	_KER_SIGNAL_FAULT =			28,
	_KER_SIGNAL_ACTION =		29,
	_KER_SIGNAL_PROCMASK =		30,
	_KER_SIGNAL_SUSPEND =		31,
	_KER_SIGNAL_WAITINFO =		32,
	_KER_SIGNAL_SPARE1 =		33,
	_KER_SIGNAL_SPARE2 =		34,
	_KER_CHANNEL_CREATE =		35,
	_KER_CHANNEL_DESTROY =		36,
	_KER_CHANNEL_SPARE1 =		37,
	_KER_CHANNEL_CONNECTION_ATTR =	37,
	_KER_CHANNEL_SPARE2 =		38,
	_KER_CONNECT_ATTACH =		39,
	_KER_CONNECT_DETACH =		40,
	_KER_CONNECT_SERVER_INFO =	41,
	_KER_CONNECT_CLIENT_INFO =	42,
	_KER_CONNECT_FLAGS =		43,
	_KER_CONNECT_SPARE1 =		44,
	_KER_CONNECT_SPARE2 =		45,
	_KER_THREAD_CREATE =		46,
	_KER_THREAD_DESTROY =		47,
	_KER_THREAD_DESTROYALL =	48,
	_KER_THREAD_DETACH =		49,
	_KER_THREAD_JOIN =			50,
	_KER_THREAD_CANCEL =		51,
	_KER_THREAD_CTL =			52,
	_KER_THREAD_SPARE1 =		53,
	_KER_THREAD_SPARE2 =		54,
	_KER_INTERRUPT_ATTACH =		55,
	_KER_INTERRUPT_DETACH_FUNC =	56,
	_KER_INTERRUPT_DETACH =		57,
	_KER_INTERRUPT_WAIT =		58,
	_KER_INTERRUPT_MASK =		59,
	_KER_INTERRUPT_UNMASK =		60,
	_KER_INTERRUPT_CHARACTERISTIC =	61,
	_KER_INTERRUPT_SPARE2 =		62,
	_KER_INTERRUPT_SPARE3 =		63,
	_KER_INTERRUPT_SPARE4 =		64,
	_KER_CLOCK_TIME =			65,
	_KER_CLOCK_ADJUST =			66,
	_KER_CLOCK_PERIOD =			67,
	_KER_CLOCK_ID =				68,
	_KER_CLOCK_SPARE2 =			69,
	_KER_TIMER_CREATE =			70,
	_KER_TIMER_DESTROY =		71,
	_KER_TIMER_SETTIME =		72,
	_KER_TIMER_INFO =			73,
	_KER_TIMER_ALARM =			74,
	_KER_TIMER_TIMEOUT =		75,
	_KER_TIMER_SPARE1 =			76,
	_KER_TIMER_SPARE2 =			77,
	_KER_SYNC_CREATE =			78,
	_KER_SYNC_DESTROY =			79,
	_KER_SYNC_MUTEX_LOCK =		80,
	_KER_SYNC_MUTEX_UNLOCK =	81,
	_KER_SYNC_CONDVAR_WAIT =	82,
	_KER_SYNC_CONDVAR_SIGNAL =	83,
	_KER_SYNC_SEM_POST =		84,
	_KER_SYNC_SEM_WAIT =		85,
	_KER_SYNC_CTL =				86,
	_KER_SYNC_MUTEX_REVIVE =	87,
	_KER_SCHED_GET =			88,
	_KER_SCHED_SET =			89,
	_KER_SCHED_YIELD =			90,
	_KER_SCHED_INFO =			91,
	_KER_SCHED_SPARE1 =			92,
	_KER_NET_CRED =				93,
	_KER_NET_VTID =				94,
	_KER_NET_UNBLOCK =			95,
	_KER_NET_INFOSCOID =		96,
	_KER_NET_SIGNAL_KILL =		97,
	_KER_NET_SPARE1 =			98,
	_KER_BAD =					99,
	_KER_MAX =					100;
	
  /**
   * Holds exactly the values 0 through 99 in order, so ker_call_ids[i] equals i at every index. It
   * leaves out _KER_MAX, and it leaves out _KER_CHANNEL_SPARE1 because
   * _KER_CHANNEL_CONNECTION_ATTR already stands for 37. toString finds a number's position here
   * and reads the name at the same position in ker_call_strings. Any entry added to one array must
   * go at the same position in the other. The field is public and not final, and toString reads
   * whatever it holds at the time of the call.
   */
  public static int [] ker_call_ids =
	{_KER_NOP, _KER_TRACE_EVENT, _KER_RING0, _KER_SPARE1, _KER_SPARE2,
	_KER_SPARE3, _KER_SPARE4, _KER_SYS_CPUPAGE_GET, _KER_SYS_CPUPAGE_SET, _KER_MSG_PAUSE,
	_KER_MSG_CURRENT, _KER_MSG_SENDV, _KER_MSG_SENDVNC, _KER_MSG_ERROR, _KER_MSG_RECEIVEV,
	_KER_MSG_REPLYV, _KER_MSG_READV, _KER_MSG_WRITEV, _KER_MSG_READWRITEV, _KER_MSG_INFO,
	_KER_MSG_SEND_PULSE, _KER_MSG_DELIVER_EVENT, _KER_MSG_KEYDATA, _KER_MSG_READIOV, _KER_MSG_RECEIVEPULSEV,
	_KER_MSG_VERIFY_EVENT, _KER_SIGNAL_KILL, _KER_SIGNAL_RETURN, _KER_SIGNAL_FAULT, _KER_SIGNAL_ACTION,
	_KER_SIGNAL_PROCMASK, _KER_SIGNAL_SUSPEND, _KER_SIGNAL_WAITINFO, _KER_SIGNAL_SPARE1, _KER_SIGNAL_SPARE2,
	_KER_CHANNEL_CREATE, _KER_CHANNEL_DESTROY, _KER_CHANNEL_CONNECTION_ATTR, _KER_CHANNEL_SPARE2, _KER_CONNECT_ATTACH,
	_KER_CONNECT_DETACH, _KER_CONNECT_SERVER_INFO, _KER_CONNECT_CLIENT_INFO, _KER_CONNECT_FLAGS, _KER_CONNECT_SPARE1,
	_KER_CONNECT_SPARE2, _KER_THREAD_CREATE, _KER_THREAD_DESTROY, _KER_THREAD_DESTROYALL, _KER_THREAD_DETACH,
	_KER_THREAD_JOIN, _KER_THREAD_CANCEL, _KER_THREAD_CTL, _KER_THREAD_SPARE1, _KER_THREAD_SPARE2,
	_KER_INTERRUPT_ATTACH, _KER_INTERRUPT_DETACH_FUNC, _KER_INTERRUPT_DETACH, _KER_INTERRUPT_WAIT, _KER_INTERRUPT_MASK,
	_KER_INTERRUPT_UNMASK, _KER_INTERRUPT_CHARACTERISTIC, _KER_INTERRUPT_SPARE2, _KER_INTERRUPT_SPARE3, _KER_INTERRUPT_SPARE4,
	_KER_CLOCK_TIME, _KER_CLOCK_ADJUST, _KER_CLOCK_PERIOD, _KER_CLOCK_ID, _KER_CLOCK_SPARE2,
	_KER_TIMER_CREATE, _KER_TIMER_DESTROY, _KER_TIMER_SETTIME, _KER_TIMER_INFO, _KER_TIMER_ALARM,
	_KER_TIMER_TIMEOUT, _KER_TIMER_SPARE1, _KER_TIMER_SPARE2, _KER_SYNC_CREATE, _KER_SYNC_DESTROY,
	_KER_SYNC_MUTEX_LOCK, _KER_SYNC_MUTEX_UNLOCK, _KER_SYNC_CONDVAR_WAIT, _KER_SYNC_CONDVAR_SIGNAL, _KER_SYNC_SEM_POST,
	_KER_SYNC_SEM_WAIT, _KER_SYNC_CTL, _KER_SYNC_MUTEX_REVIVE, _KER_SCHED_GET, _KER_SCHED_SET,
	_KER_SCHED_YIELD, _KER_SCHED_INFO, _KER_SCHED_SPARE1, _KER_NET_CRED, _KER_NET_VTID,
	_KER_NET_UNBLOCK, _KER_NET_INFOSCOID, _KER_NET_SIGNAL_KILL, _KER_NET_SPARE1, _KER_BAD};
  
  /**
   * Parallel to ker_call_ids: element i names the call whose number is ker_call_ids[i], and both
   * arrays hold 100 entries. A call with a readable name uses it, such as MsgSendv at 11. Spare
   * and reserved numbers keep the constant's own name, such as _KER_SPARE1 at 3. The trailing
   * comments give each slot's position.
   */
  public static String [] ker_call_strings =
	{"_KER_NOP",				//0
	"TraceEvent",			//1
	"_KER_RING0",			//2
	"_KER_SPARE1",			//3
	"_KER_SPARE2",			//4
	"_KER_SPARE3",			//5
	"_KER_SPARE4",			//6
	"_KER_SYS_CPUPAGE_GET",	//7
	"_KER_SYS_CPUPAGE_SET",	//8
	"MsgPause",				//9
	"MsgCurrent",			//10
	"MsgSendv",				//11
	"MsgSendvnc",			//12
	"MsgError",				//13
	"MsgReceivev",			//14
	"MsgReplyv",			//15
	"MsgReadv",				//16
	"MsgWritev",			//17
	"MsgReadWritev",		//18
	"MsgInfo",				//19
	"MsgSendPulse",			//20
	"MsgDeliverEvent",		//21
	"MsgKeyData",			//22
	"MsgReadiov",			//23
	"MsgReceivePulsev",		//24
	"MsgVerifyEvent",		//25
	"SignalKill",			//26
	"SignalReturn",			//27
	"_KER_SIGNAL_FAULT",	//28
	"SignalAction",			//29
	"SignalProcmask",		//30
	"SignalSuspend",		//31
	"SignalWaitinfo",		//32
	"_KER_SIGNAL_SPARE1",	//33
	"_KER_SIGNAL_SPARE2",	//34
	"ChannelCreate",		//35
	"ChannelDestroy",		//36
	"ChannelConnectAttr",	//37
	"_KER_CHANNEL_SPARE2",	//38
	"ConnectAttach",		//39
	"ConnectDetach",		//40
	"ConnectServerInfo",	//41
	"ConnectClientInfo",	//42
	"ConnectFlags",			//43
	"_KER_CONNECT_SPARE1",	//44
	"_KER_CONNECT_SPARE2",	//45
	"ThreadCreate",			//46
	"ThreadDestroy",		//47
	"ThreadDestroyAll",		//48
	"ThreadDetach",			//49
	"ThreadJoin",			//50
	"ThreadCancel",			//51
	"ThreadCtl",			//52
	"_KER_THREAD_SPARE1",	//53
	"_KER_THREAD_SPARE2",	//54
	"InterruptAttach",		//55	
	"_KER_INTERRUPT_DETACH_FUNC",	//56
	"InterruptDetach",		//57
	"InterruptWait",		//58
	"InterruptMask",		//59
	"InterruptUnmask",		//60
	"InterruptCharacteristic",	//61
	"_KER_INTERRUPT_SPARE2",	//62
	"_KER_INTERRUPT_SPARE3",	//63
	"_KER_INTERRUPT_SPARE4",	//64
	"ClockTime",			//65
	"ClockAdjust",			//66
	"ClockPeriod",			//67
	"ClockId",				//68
	"_KER_CLOCK_SPARE2",	//69
	"TimerCreate",			//70
	"TimerDestroy",			//71
	"TimerSettime",			//72
	"TimerInfo",			//73
	"TimerAlarm",			//74
	"TimerTimeout",			//75
	"_KER_TIMER_SPARE1",	//76
	"_KER_TIMER_SPARE2",	//77
	"SyncCreate",			//78
	"SyncDestroy",			//79
	"SyncMutexLock",		//80
	"SyncMutexUnlock",		//81
	"SyncCondvarWait",		//82
	"SyncCondvarSignal",	//83
	"SyncSemPost",			//84
	"SyncSemWait",			//85
	"SyncCtl",				//86
	"SyncMutexRevive",		//87
	"SchedGet",				//88
	"SchedSet",				//89
	"SchedYield",			//90
	"SchedInfo",			//91
	"_KER_SCHED_SPARE1",	//92
	"NetCred",				//93
	"NetVtid",				//94
	"NetUnblock",			//95
	"NetInfoscoid",			//96
	"NetSignalKill",		//97
	"_KER_NET_SPARE1",		//98
	"_KER_BAD",				//99
  };
  
  
  /**
   * Scans ker_call_ids from the start and returns the name at the index of the first equal
   * element. A number absent from the table returns "Unknown", never null. That covers any exit
   * code such as 139, negatives, and _KER_MAX. For example, 11 matches at index 11 and gives
   * MsgSendv, and 37 gives ChannelConnectAttr. The mask is not stripped here, so callers must pass
   * the plain call number to get a name for an exit event.
   */
  public static String toString ( int need_to_get_string_from_this_int )
  {
    for ( int i = 0; i < ker_call_ids.length; ++i )
      {
        // The else binds to the inner if. It runs only when a match is found at an index past the
        // end of ker_call_strings, while a non-matching element just moves the loop on. This bound
        // check stops a shorter name array from throwing ArrayIndexOutOfBoundsException.
        if (ker_call_ids[i] == need_to_get_string_from_this_int )
          if (i < ker_call_strings.length)
            return ker_call_strings[i];
          else
		    return "Unknown";
      }
    // Reached when no element of ker_call_ids equals the argument.
    return "Unknown";
  }
  
  /**
   * Classifies by a plain comparison with EXIT_MASK, not a bit test. Any value below 128 counts as
   * an entry, including negatives and numbers that name no call. For example, 11 is an entry and
   * 139 is not.
   */
  public static boolean isKernelEntry ( int kercall )
  {
	if (kercall < EXIT_MASK)
	  return true;
	else
      return false;
  }
  
  /**
   * Exact complement of isKernelEntry, so every int gets exactly one of the two answers. 128 and
   * everything above it count as exits, including values at or beyond INT_MASK.
   */
  public static boolean isKernelExit ( int kercall )
  {
	if (kercall >= EXIT_MASK)
	  return true;
	else
      return false;
  }

  /**
   * Returns the field layout string for an event code, or null when the code has none. Each field
   * is a percent sign, one of the letters D, d, X or x, and a label that runs to the next space,
   * as in %Xcoid. The letters are read by whatever caller parses the string. The outer switch
   * matches entry codes 0 to 99, and any code it misses drops to default, which handles exit
   * codes.
   */
  public static String getDataFormat (int ker_call_num)
  {
	switch ( ker_call_num )
	{
	  // This case, _KER_THREAD_DESTROYALL and _KER_SCHED_YIELD return null explicitly. That is the
	  // same result an unlisted code gets, so the return value alone does not separate them from
	  // unknown codes. Spare numbers, _KER_BAD and _KER_MAX have no case here; they fall through
	  // to default and, being under 128, also end with null.
	  case _KER_NOP:				return null;
	  case _KER_SIGNAL_FAULT:		return "%Dsigcode %Xaddr";
	  case _KER_RING0:				return "%Xfunc %Xarg";
	  case _KER_TRACE_EVENT:		return "%Xmode %Xclass[header] %xevent[time_off] %xdata %xdata";
	  case _KER_SYS_CPUPAGE_GET:	return "%Dindex";
	  case _KER_SYS_CPUPAGE_SET:	return "%Dindex";
	  
	  case _KER_MSG_PAUSE:				return "%Xrcvid %Xcookie";
	  case _KER_MSG_CURRENT:			return "%Xrcvid";
	  // MsgSendv and MsgSendvnc share one entry layout, but their exit layouts differ: the first
	  // exit field is %Dstatus for one and %Xret_val for the other.
	  case _KER_MSG_SENDV:				return "%Xcoid %dsparts %drparts %Xmsg0 %xmsg1 %xmsg2";
	  case _KER_MSG_SENDVNC:			return "%Xcoid %dsparts %drparts %Xmsg0 %xmsg1 %xmsg2";
	  case _KER_MSG_ERROR:				return "%Xrcvid %Derr";
	  case _KER_MSG_RECEIVEV:			return "%Xchid %Drparts";
	  case _KER_MSG_RECEIVEPULSEV:		return "%Xchid %Drparts";
	  case _KER_MSG_REPLYV:				return "%Xrcvid %dsparts %Xstatus %xmsg0 %xmsg1 %xmsg2";
	  case _KER_MSG_READV:				return "%Xrcvid %xrmsg_ptr %drparts %Xoffset %Xrmsg";
	  case _KER_MSG_READIOV:			return "%Xrcvid %dparts %Xoffset %xflags";
	  case _KER_MSG_WRITEV:				return "%Xrcvid %dsparts %Xoffset %xmsg0 %xmsg1 %xmsg2";
	  case _KER_MSG_READWRITEV:			return "%Xsrcrcvid %Xdstrcvid";
	  case _KER_MSG_INFO:				return "%Xrcvid %Xinfo_ptr";
	  case _KER_MSG_SEND_PULSE:			return "%Xcoid %dpriority %Xcode %xvalue";
	  // DeliverEvent and VerifyEvent take the same fields, with the event's members flattened into
	  // event-> labels. Their exits return %Xret_val and %Dstatus respectively.
	  case _KER_MSG_DELIVER_EVENT:		return "%Xrcvid %Devent->sigev_notify %xevent->sigev_notify_function_ptr %xevent->sigev_value %xevent->sigev_notify_attributes_ptr";
	  case _KER_MSG_VERIFY_EVENT:		return "%Xrcvid %Devent->sigev_notify %xevent->sigev_notify_function_ptr %xevent->sigev_value %xevent->sigev_notify_attributes_ptr";
	  case _KER_MSG_KEYDATA:			return "%Xrcvid %Xop";
	  
	  case _KER_SIGNAL_KILL:			return "%xnd %Dpid %dtid %Dsigno %xcode %xvalue";
	  case _KER_SIGNAL_RETURN: 			return "%Xsignal_ptr";
	  case _KER_SIGNAL_ACTION: 			return "%dpid %xsigstub_ptr %Dsigno %Xatr->as_handler_ptr %xact->sa_flags %xact->sa_mask.bits[0] %xact->sa_mask.bits[1]";
	  case _KER_SIGNAL_PROCMASK: 		return "%Dpid %Dtid %xhow %xsig_blocked->bits[0] %xsig_blocked->bits[1]";
	  case _KER_SIGNAL_SUSPEND: 		return "%Xsig_blocked->bits[0] %Xsig_blocked->bits[1]";
	  case _KER_SIGNAL_WAITINFO:		return "%Xsig_wait->bits[0] %Xsig_wait->bits[1]";
	  
	  case _KER_CHANNEL_CREATE:		return "%Xflags";
	  case _KER_CHANNEL_DESTROY:	return "%Xchid";
	  case _KER_CHANNEL_CONNECTION_ATTR: return "%Xchid %Xflags %xnew_attr";
	  
	  case _KER_CONNECT_ATTACH:		return "%Xnd %Dpid %xchid %dindex %xflags";
	  case _KER_CONNECT_DETACH:		return "%Xcoid";
	  case _KER_CONNECT_SERVER_INFO: return "%Dpid %Xcoid";
	  case _KER_CONNECT_CLIENT_INFO: return "%Xscoid %Dngroups";
	  case _KER_CONNECT_FLAGS:		return "%dpid %Xcoid %xmasks %xbits";
	  
	  // The + signs only split a long line. Every piece is a literal, so the compiler folds the
	  // whole expression into one constant string, as it does for the other multi-line layouts.
	  case _KER_THREAD_CREATE: 		return "%dpid %Xfunc_ptr %Xarg_ptr %xflags " + 
									"%dstacksize %dstackaddr_p %xexitfunc_p " +
									"%dpolicy %dsched_priority %dsched_curpriority " + 
									"%dparam._ss_low_priority %dparam.__ss_max_repl " + 
									"%dparam.__ss_repl_period.tv_sec %dparam.__ss_repl_period.tv_nsec " + 
									"%dparam.__ss_init_budget.tv_sec %dparam.__ss_init_budget.tv_nsec";
	  case _KER_THREAD_DESTROY:		return "%Dtid %dpriority %Xstatus_ptr"; 
	  case _KER_THREAD_DESTROYALL:	return null;
	  case _KER_THREAD_DETACH:		return "%Dtid";
	  case _KER_THREAD_JOIN:		return "%Dtid %Xstatus_ptr";
	  case _KER_THREAD_CANCEL:		return "%Dtid %Xcanstrup_ptr";
	  case _KER_THREAD_CTL:			return "%Xcmd %Xdata_ptr";
	  
	  case _KER_INTERRUPT_ATTACH:	return "%Dintr %xhandler_ptr %xarea_ptr %dareasize %Xflags";
	  case _KER_INTERRUPT_DETACH_FUNC:	return "%Dintr %Xhandler_ptr";
	  case _KER_INTERRUPT_DETACH:	return "%Did";
	  case _KER_INTERRUPT_WAIT:		return "%Xflags %Dtimeout_tv_sec %dtimeout_tv_nsec";
	  case _KER_INTERRUPT_MASK:		return "%Dintr %Did";
	  case _KER_INTERRUPT_UNMASK:	return "%Dintr %Did";
	  case _KER_INTERRUPT_CHARACTERISTIC: return "%Did %Xtype %Dnew";
	  
	  case _KER_CLOCK_TIME:			return "%Did %Dnew(sec) %dnew(nsec)";
	  case _KER_CLOCK_ADJUST:		return "%Did %Dnew->tick_count %dnew->tick_count_nsec_inc";
	  case _KER_CLOCK_PERIOD:		return "%Did %Dnew->nsec %dnew->fract";
	  case _KER_CLOCK_ID:			return "%Dide %Dtid";
	  
	  case _KER_TIMER_CREATE:		return "%Xid %Devent->sigev_notify %xevent->sigev_notify_function_ptr %xevent->sigev_value %xevent->sigev_notify_attributes_p";
	  case _KER_TIMER_DESTROY:		return "%Xid";
	  case _KER_TIMER_SETTIME:		return "%Xid %xflags %Ditime->nsec(sec) %ditime->nsec(nsec) %ditime->interval_nsec(sec) %ditime->interval_nsec(nsec)";
	  case _KER_TIMER_INFO:			return "%Dpid %Xid %xflags %xinfo_ptr";
	  case _KER_TIMER_ALARM:		return "%Xid %Ditime->nsec(sec) %ditime->nsec(nsec) %ditime->interval_nsec(sec) %ditime->interval_nsec(nsec)";
	  case _KER_TIMER_TIMEOUT:		return "%did %Xtimeout_flags %Dntime(sec) %dntime(nsec) %devent->sigev_notify %xevent->sigev_notify_ptr %xevent->sigev_value %xevent->sigev_notify_attributes_ptr";
	  
	  case _KER_SYNC_CREATE:		return "%Dtype %Xsync_ptr %dcount %xowner %dprotocol %xflags %dprioceiling %dclockid";
	  case _KER_SYNC_DESTROY:		return "%Xsync_ptr %dcount %Xowner";
	  // Destroy, mutex lock, mutex unlock and mutex revive all record the same three fields. On
	  // exit, each of these reports only %Dret_val.
	  case _KER_SYNC_MUTEX_LOCK:	return "%Xsync_ptr %dcount %Xowner";
	  case _KER_SYNC_MUTEX_UNLOCK:	return "%Xsync_ptr %dcount %Xowner";
	  case _KER_SYNC_MUTEX_REVIVE:	return "%Xsync_ptr %dcount %Xowner";
	  case _KER_SYNC_CONDVAR_WAIT:	return "%Xsync_ptr %Xmutex_ptr %dsync->count %xsync->owner %dmutex->count %xmutex->owner";
	  case _KER_SYNC_CONDVAR_SIGNAL:return "%Xsync_ptr %Dall %dsync->count %xsync->owner";
	  case _KER_SYNC_SEM_POST: 		return "%Xsync_ptr %Dcount %xowner";
	  case _KER_SYNC_SEM_WAIT: 		return "%Xsync_ptr %dtry %Dcount %xowner";
	  case _KER_SYNC_CTL: 			return "%Dcmd %Xsync_ptr %xdata_ptr %dcount %xowner";
	  
	  case _KER_SCHED_GET:			return "%Dpid %Dtid";
	  case _KER_SCHED_SET:			return "%Dpid %dtid %dpolicy %Dsched_priority %dsched_curpriority " +
									"%dparam.__ss_low_priority %dparam.__ss_max_repl %dparam.__ss_repl_period.tv_sec " +
									"%dparam.__ss_repl_period.tv_nsec %dparam.__ss_init_budget.tv_sec %dparam.__ss_init_budget.tv_nsec";
	  case _KER_SCHED_YIELD:		return null;
	  case _KER_SCHED_INFO:			return "%Dpid, %Dpolicy";
	  
	  case _KER_NET_CRED:			return "%Xcoid %Xinfo_ptr";
	  case _KER_NET_VTID:			return "%Dvtid %Xinfo_ptr %dtid %xcoid %dpriority %dsrcmsglen %xkeydata %dsrcnd %dstmsglen %dzero";
	  case _KER_NET_UNBLOCK:		return "%Xvtid";
	  case _KER_NET_INFOSCOID:		return "%Xscoid %Xinfoscoid";
	  case _KER_NET_SIGNAL_KILL:	return "%dcred->ruid %dcred->euid %xnd %Dpid %dtid %Dsigno %xcode %xvalue";
	  
	  //exit events: kernel call number with EXIT_MASK added
	  default:
		  // Reached only by codes that matched no entry case. A code of 128 or more has EXIT_MASK
		  // removed and is matched against the same constants, so 139 becomes 11 and returns
		  // "%Dstatus %Xrmsg". A code below 128 that reaches here skips this block and gets null;
		  // examples are the spare numbers, _KER_BAD (99) and _KER_MAX (100).
		  if ( QNXKerCalls.EXIT_MASK <= ker_call_num )
          { 
            // Subtracts rather than masks, so the highest code that can match is 225, the exit of
            // NetSignalKill (97). Anything larger, such as 256, leaves a remainder above 97 that
            // matches nothing.
            switch ( ker_call_num - QNXKerCalls.EXIT_MASK)
            {
              // The exit of _KER_NOP (128) returns null, the same as an unmatched exit code.
              case _KER_NOP: return null;
              case _KER_TRACE_EVENT:return "%Xret_val";
              case _KER_RING0 : return "%Xret_val";
              case _KER_SYS_CPUPAGE_GET:return "%Xret_val";
              case _KER_SYS_CPUPAGE_SET:return "%Xret_val";
              
              //msg family exit codes
              case _KER_MSG_PAUSE:return "%Xretval";
              case _KER_MSG_CURRENT:return "%Xretval";
              case _KER_MSG_SENDV:return "%Dstatus %Xrmsg";
              case _KER_MSG_SENDVNC:return "%Xret_val %Xrmsg";
              case _KER_MSG_ERROR:return "%Dret_val";
              // An exit layout can carry far more than its entry. Here the entry lists only chid
              // and rparts, while the exit lists the rcvid, three message words and twelve info->
              // fields. MsgReceivePulsev follows the same pattern.
              case _KER_MSG_RECEIVEV:return "%Xrcvid %Xrmsg0 %xrmsg1 %xrmsg2 " +
              		"%dinfo->nd %dinfo->srcnd %dinfo->pid %dinfo->tid %dinfo->chid " +
              		"%dinfo->scoid %dinfo->msglen %dinfo->srcmsglen %dinfo->dstmsglen " +
              		"%dinfo->priority %dinfo->flags %dinfo->reserved";
              case _KER_MSG_RECEIVEPULSEV:return "%Xrcvid %Xrmsg0 %xrmsg1 %xxrmsg2 " +
              		"%dinfo->nd %dinfo->srcnd %dinfo->pid %dinfo->tid %dinfo->chid " +
              		"%dinfo->scoid %dinfo->msglen %dinfo->srcmsglen %dinfo->dstmsglen " +
              		"%dinfo->priority %dinfo->flags %dinfo->reserved";
              case _KER_MSG_REPLYV:return "%Dret_val";
              case _KER_MSG_READV:return "%Drbytes %Xrmsg";
              case _KER_MSG_READIOV:return "%Drbytes %Xrmsg";
              case _KER_MSG_WRITEV:return "%Dwbytes";
              case _KER_MSG_READWRITEV: return "%Dmsglen";
              case _KER_MSG_INFO: return "%Xretval %Dinfo->nd %dinfo->srcnd %dinfo->pid" + 
              		" %dinfo->tid %dinfo->chid %dinfo->scoid %dinfo->msglen %dinfo->srcmsglen " +
              		"%dinfo->dstmsglen %dinfo->priority %dinfo->flags";
              case _KER_MSG_SEND_PULSE: return "%Dstatus";
              case _KER_MSG_DELIVER_EVENT:
                                 return "%Xret_val";
              case _KER_MSG_VERIFY_EVENT:
                                 return "%Dstatus";
              case _KER_MSG_KEYDATA:
                                  return "%Xret_val %Dnewkey";
              //signal family exit codes
              case _KER_SIGNAL_KILL:  return "%Dret_val";
              case _KER_SIGNAL_RETURN: return "%Xret_val";
              // The exit of a signal fault records a return value followed by five reg_ fields.
              // The entry recorded a signal code and an address.
              case _KER_SIGNAL_FAULT:  return "%Xret_val %Xreg_1 %xreg_2 %xreg_3 %xreg_4 %xreg_5 ";
              case _KER_SIGNAL_ACTION: 
            	               return "%Xret_val %Xact->sa_handler_p %xact->sa_flags %xact->sa_mask.bits[0] %xact->sa_mask.bits[1]";
              case _KER_SIGNAL_PROCMASK: return "%Xret_val %Xold_sig_blocked->bits[0] %xold_sig_blocked->bits[1]";
              case _KER_SIGNAL_SUSPEND: return "%Xret_val %Xsig_blocked_p ";
              case _KER_SIGNAL_WAITINFO: return "%Dsig_num %dsi_signo %Dsi_code %dsi_errno";
              //channel and connection exit codes
              case _KER_CHANNEL_CREATE: return "%Xchid";
              case _KER_CHANNEL_DESTROY: return "%Xret_val";
              case _KER_CHANNEL_CONNECTION_ATTR: return "%Xchid %Xflags %xold_attr";
              case _KER_CONNECT_ATTACH: return "%Xcoid";
              case _KER_CONNECT_DETACH: return "%Xret_val";
              case _KER_CONNECT_SERVER_INFO: return "%Xcoid %Dinfo->nd  %dinfo->srcnd %dinfo->pid %dinfo->tid " +
              		"%dinfo->chid %dinfo->scoid %dinfo->msglen %dinfo->srcmsglen %dinfo->dstmsglen %dinfo->priority %dinfo->flags";
              // Lists a fixed run of eight grouplist slots, from [0] to [7], regardless of the
              // ngroups value recorded before them. The exit layout for _KER_NET_CRED follows the
              // same shape.
              case _KER_CONNECT_CLIENT_INFO: return "%Xret_val %Dinfo->nd  %dinfo->sid %xflags %dinfo->ruid " +
              		"%dinfo->euid %dinfo->suid %dinfo->rgid %dinfo->egid %dinfo->sgid %dinfo->ngroups %dinfo->grouplist[0] " +
              		"%dinfo->grouplist[1] %dinfo->grouplist[2] %dinfo->grouplist[3] %dinfo->grouplist[4] %dinfo->grouplist[5] " +
              		"%dinfo->grouplist[6] %dinfo->grouplist[7]";
               case _KER_CONNECT_FLAGS: return "%Xold_flags";
               //thread family exit codes 
               case _KER_THREAD_CREATE: return "%Xthread_id %Xowner ";
               case _KER_THREAD_DESTROY: return "%Xret_val";
               case _KER_THREAD_DESTROYALL: return "%Xret_val";
               case _KER_THREAD_DETACH: return "%Xret_val";
               case _KER_THREAD_JOIN: return "%Xret_val %Xstatus_p";
               case _KER_THREAD_CANCEL: return "%Xret_val";
               case _KER_THREAD_CTL: return "%Xret_val";
               //interrupt familiy exit codes
               case _KER_INTERRUPT_ATTACH: return "%Xint_fun_id";
               case _KER_INTERRUPT_DETACH_FUNC: return "%Dret_val";
               case _KER_INTERRUPT_DETACH: return "%Dret_val";
               case _KER_INTERRUPT_WAIT: return "%Dret_val";
               case _KER_INTERRUPT_MASK: return "%Xmask_level";
               case _KER_INTERRUPT_UNMASK: return "%Xmask_level";
               case _KER_INTERRUPT_CHARACTERISTIC: return "%Did %Dold";
               //clock family exit codes
               case _KER_CLOCK_TIME: return "%Dret_val %Dold(sec) %dold(nsec)";
               case _KER_CLOCK_ADJUST: return "%Dret_val %Dold->tick_count %dold->tick_nsec_inc";
               case _KER_CLOCK_PERIOD: return "%Dret_val %Dold->nsec %dold->fract";
               case _KER_CLOCK_ID: return "%Xret_val";
               //timer family exit codes
               case _KER_TIMER_CREATE: return "%Xtimer_id";
               case _KER_TIMER_DESTROY: return "%Xret_val";
               case _KER_TIMER_SETTIME: return "%Xret_val %Doitime->nsec(sec) %doitime->nsec(nsec) " +
              		"%doitime->interval_nsec(sec) %doitime->interval_nsec(nsec)";
               // The exit of TimerInfo is the longest layout here. It splits the itime and otime
               // values into separate seconds and nanoseconds fields, then adds flags, tid,
               // notify, clockid, overruns and the four event fields.
               case _KER_TIMER_INFO: return "%Dprev_id %Dinfo->itime.nsec(sec) %dinfo->itime.nsec(nsec) " +
              		"%dinfo->itime.interval_nsec(sec) %dinfo->itime.interval_nsec(nsec) %dinfo->otime.nsec(sec) " +
              		"%dinfo->otime.nsec(nsec) %dinfo->otime.interval_nsec(sec) %dinfo->otime.interval_nsec(nsec) " +
              		"%dinfo->flags %dinfo->tid %dinfo->notify %dinfo->clockid %dinfo->overruns %dinfo->event.sigev_notify " +
              		"%xinfo->event.sigev_notify_function_p %xinfo->event.sigev_value %xinfo->event.sigev_notify_attributes_p";
               case _KER_TIMER_ALARM: return "%Xret_val %Doitime->nsec(sec) %doitime->nsec(nsec) " +
              		"%doitime->interval_nsec(sec) %doitime->interval_nsec(nsec)";							  
               case _KER_TIMER_TIMEOUT: return "%Xprev_timeout_flags %Dotime(sec) %dotime(nsec)";
               //sync family exit codes
               case _KER_SYNC_CREATE: return "%Dret_val";
               case _KER_SYNC_DESTROY: return "%Dret_val";
               case _KER_SYNC_MUTEX_LOCK:return "%Dret_val";
               case _KER_SYNC_MUTEX_UNLOCK:return "%Dret_val";
               case _KER_SYNC_CONDVAR_WAIT: return "%Dret_val";
               case _KER_SYNC_CONDVAR_SIGNAL: return "%Dret_val";
               case _KER_SYNC_SEM_POST: return "%Xret_val";
               case _KER_SYNC_SEM_WAIT: return "%Dret_val";
               case _KER_SYNC_CTL:return "%Dret_val";
               case _KER_SYNC_MUTEX_REVIVE: return "%Dret_val";
               //sched family exit codes
               case _KER_SCHED_GET: return "%Dret_val %Dsched_priority %dsched_curpriority %dparam.__ss_low_priority %dparam.__ss_max_repl " + 
               		"%dparam.__ss_repl_period.tv_sec %dparam.__ss_repl_period.tv_nsec %dparam.__ss_init_budget.tv_sec %dparam.__ss_init_budget.tv_nsec";
               case _KER_SCHED_SET: return "%Dret_val";
               case _KER_SCHED_YIELD: return "%Xret_val";
               case _KER_SCHED_INFO: return "%Dret_val %dpriority_min %Dpriority_max %dinterval_sec %dinterval_nsec %dpriority_priv";
               //net_ family exit codes
               case _KER_NET_CRED: return "%Xret_val %Dinfo->nd  %dinfo->pid %dinfo->sid %xinfo->flags " +
              		"%dinfo->ruid %dinfo->euid %dinfo->suid %dinfo->rgid %dinfo->egid %dinfo->sgid %dinfo->ngroups " +
              		"%dinfo->grouplist[0] %dinfo->grouplist[1] %dinfo->grouplist[2] %dinfo->grouplist[3] %dinfo->grouplist[4] " +
              		"%dinfo->grouplist[5] %dinfo->grouplist[6] %dinfo->grouplist[7]";
               case _KER_NET_VTID: return "%Xret_val";
               case _KER_NET_UNBLOCK: return "%Xret_val";
               case _KER_NET_INFOSCOID: return "%Xret_val";
               case _KER_NET_SIGNAL_KILL: return "%Dstatus";
             }//switch (kercall exit codes switch) 
           }
		
		// Reached by any code below 128 that no entry case matched. Also reached by any code of
		// 128 or more whose call number has no exit case, such as 131 (spare 3 plus 128) or 227,
		// the exit of _KER_BAD.
		return null;
	}
  }//get data format method ending 
}
