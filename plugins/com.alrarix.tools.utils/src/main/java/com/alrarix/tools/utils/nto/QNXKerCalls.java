/*
 * Maps kernel call ids to readable names and to per-event data format strings, and sorts raw event
 * codes into entry, exit and interrupt ranges. A caller holding a raw code can classify it with
 * isKernelEntry, isKernelExit and isKernelInt. getDataFormat takes the raw code as it is and
 * switches to the exit formats when the exit offset is present, while toString matches plain ids
 * only. Names come from the two public static arrays, the only non-final state here, which are
 * read on each call; formats come from string literals in two nested switches. Every member is
 * static, so no instance or call order is needed.
 */
package com.alrarix.tools.utils.nto;

/**
 * Defines the kernel calls.
 *
 */
public class QNXKerCalls {

	/**
	 * An exit event carries the call id plus this value, so the exit of _KER_MSG_SENDV (11)
	 * arrives as 0x80 + 11 = 139. isKernelEntry, isKernelExit and getDataFormat treat it as a
	 * threshold, not a single bit to test. Entry and exit codes stay apart only while every call
	 * id is below 0x80; the highest id here is _KER_BAD at 99.
	 */
	public static final int EXIT_MASK      = 0x80; /* exit bit set in kercall */
	/**
	 * Values at or above this count as interrupt events in isKernelInt. getDataFormat has no
	 * format for them and returns null.
	 */
	public static final int INT_MASK       = 0x100; /* interrupt bit set in kercall */

	/**
	 * This and CLASS_NAME are static final fields set from constant expressions, so Java inlines
	 * their values into any class that reads them at compile time; after a change, those readers
	 * must be rebuilt to see the new value.
	 */
	public final static int CLASS_ID = 0x2;
	/**
	 * The //$NON-NLS-1$ marker tells Eclipse's externalisation checks that this literal is not to
	 * be translated.
	 */
	public final static String CLASS_NAME = "Kernel Calls"; //$NON-NLS-1$

	// Kernel call ids
	public final static int _KER_NOP                          =  0;
	/**
	 * Its name, "TraceEvent", sits at index 1 of ker_call_strings. Its entry format has five
	 * tokens, and its exit code, 0x80 + 1 = 129, maps to "%Xret_val" in the inner switch of
	 * getDataFormat.
	 */
	public final static int _KER_TRACE_EVENT                  =  1;
	/**
	 * No readable name is given here, so toString(2) returns the constant's own text "_KER_RING0".
	 * getDataFormat still gives "%Xfunc %Xarg" on entry and "%Xret_val" for the exit code 130.
	 */
	public final static int _KER_RING0                        =  2;
	/**
	 * Spare ids hold their numbers so that the ids after them keep their values. Each spare still
	 * needs an entry at the matching index in both ker_call_ids and ker_call_strings.
	 */
	public final static int _KER_SPARE1                       =  3;
	/**
	 * _KER_SPARE2 to _KER_SPARE4 share one empty case in the entry switch and have no case in the
	 * exit switch. Entry codes 4 to 6 and exit codes 132 to 134 therefore all yield null.
	 */
	public final static int _KER_SPARE2                       =  4;
	public final static int _KER_SPARE3                       =  5;
	public final static int _KER_SPARE4                       =  6;
	/**
	 * The two CPU page calls share the entry format "%Dindex" and the exit format "%Xret_val", so
	 * their formats alone cannot tell them apart; only toString separates them by name.
	 */
	public final static int _KER_SYS_CPUPAGE_GET              =  7;
	public final static int _KER_SYS_CPUPAGE_SET              =  8;
	/**
	 * The system group ends at 9 and the message group starts at 10 with no gap, which keeps each
	 * id equal to its index in both arrays.
	 */
	public final static int _KER_SYS_SPARE1                   =  9;

	/**
	 * Message calls occupy 10 to 25, each with a readable "Msg..." name at the same index in
	 * ker_call_strings.
	 */
	public final static int _KER_MSG_CURRENT                  = 10;
	/**
	 * Worked example: entry code 11 gives toString "MsgSendv" and the entry format "%Xcoid
	 * %dsparts %drparts %I". The exit code 139 gives "%Dstatus %Xrmsg" from the inner switch.
	 */
	public final static int _KER_MSG_SENDV                    = 11;
	public final static int _KER_MSG_SENDVNC                  = 12;
	public final static int _KER_MSG_ERROR                    = 13;
	public final static int _KER_MSG_RECEIVEV                 = 14;
	public final static int _KER_MSG_REPLYV                   = 15;
	/**
	 * _KER_MSG_READV and _KER_MSG_READIOV have different entry formats but share the exit format
	 * "%Drbytes %Xrmsg", reached through the exit codes 144 and 151.
	 */
	public final static int _KER_MSG_READV                    = 16;
	public final static int _KER_MSG_WRITEV                   = 17;
	public final static int _KER_MSG_READWRITEV               = 18;
	public final static int _KER_MSG_INFO                     = 19;
	public final static int _KER_MSG_SEND_PULSE               = 20;
	/**
	 * In getDataFormat this call and _KER_MSG_VERIFY_EVENT (25) share one five-token entry format,
	 * but their exits differ: "%Xret_val" for this one and "%Dstatus" for the verify call.
	 */
	public final static int _KER_MSG_DELIVER_EVENT            = 21;
	public final static int _KER_MSG_KEYDATA                  = 22;
	public final static int _KER_MSG_READIOV                  = 23;
	public final static int _KER_MSG_RECEIVEPULSEV            = 24;
	public final static int _KER_MSG_VERIFY_EVENT             = 25;

	/**
	 * Signal calls occupy 26 to 34. The last two are spares, with null formats in both directions.
	 */
	public final static int _KER_SIGNAL_KILL                  = 26;
	public final static int _KER_SIGNAL_RETURN                = 27;
	/**
	 * toString(28) returns "_KER_SIGNAL_FAULT" because no readable name is given. Its exit format
	 * lists a return value followed by five register fields.
	 */
	public final static int _KER_SIGNAL_FAULT                 = 28;
	public final static int _KER_SIGNAL_ACTION                = 29;
	public final static int _KER_SIGNAL_PROCMASK              = 30;
	public final static int _KER_SIGNAL_SUSPEND               = 31;
	public final static int _KER_SIGNAL_WAITINFO              = 32;
	public final static int _KER_SIGNAL_SPARE1                = 33;
	public final static int _KER_SIGNAL_SPARE2                = 34;

	/**
	 * Channel calls occupy 35 to 38: two real calls followed by two spares.
	 */
	public final static int _KER_CHANNEL_CREATE               = 35;
	public final static int _KER_CHANNEL_DESTROY              = 36;
	public final static int _KER_CHANNEL_SPARE1               = 37;
	public final static int _KER_CHANNEL_SPARE2               = 38;

	/**
	 * Connect calls occupy 39 to 45. Entry code 39 gives a five-token format, while its exit code,
	 * 0x80 + 39 = 167, gives only "%Xcoid".
	 */
	public final static int _KER_CONNECT_ATTACH               = 39;
	public final static int _KER_CONNECT_DETACH               = 40;
	public final static int _KER_CONNECT_SERVER_INFO          = 41;
	public final static int _KER_CONNECT_CLIENT_INFO          = 42;
	public final static int _KER_CONNECT_FLAGS                = 43;
	public final static int _KER_CONNECT_SPARE1               = 44;
	public final static int _KER_CONNECT_SPARE2               = 45;

	/**
	 * Thread calls occupy 46 to 54, the last two being spares.
	 */
	public final static int _KER_THREAD_CREATE                = 46;
	public final static int _KER_THREAD_DESTROY               = 47;
	/**
	 * One of the ids with no entry data: getDataFormat(48) returns null, yet getDataFormat(176)
	 * for its exit returns "%Xret_val".
	 */
	public final static int _KER_THREAD_DESTROYALL            = 48;
	public final static int _KER_THREAD_DETACH                = 49;
	public final static int _KER_THREAD_JOIN                  = 50;
	public final static int _KER_THREAD_CANCEL                = 51;
	public final static int _KER_THREAD_CTL                   = 52;
	public final static int _KER_THREAD_SPARE1                = 53;
	public final static int _KER_THREAD_SPARE2                = 54;

	/**
	 * Interrupt calls occupy 55 to 64, ending in four spares. These are call ids, which are not
	 * the same thing as the interrupt events that isKernelInt tests, which start at 0x100.
	 */
	public final static int _KER_INTERRUPT_ATTACH             = 55;
	/**
	 * Its entry in ker_call_strings keeps the constant's name, so toString(56) returns
	 * "_KER_INTERRUPT_DETACH_FUNC". getDataFormat still gives it a format in both directions.
	 */
	public final static int _KER_INTERRUPT_DETACH_FUNC        = 56;
	public final static int _KER_INTERRUPT_DETACH             = 57;
	public final static int _KER_INTERRUPT_WAIT               = 58;
	public final static int _KER_INTERRUPT_MASK               = 59;
	public final static int _KER_INTERRUPT_UNMASK             = 60;
	public final static int _KER_INTERRUPT_SPARE1             = 61;
	public final static int _KER_INTERRUPT_SPARE2             = 62;
	public final static int _KER_INTERRUPT_SPARE3             = 63;
	public final static int _KER_INTERRUPT_SPARE4             = 64;

	/**
	 * Clock calls occupy 65 to 69. The group's single spare holds 69 so that the timer group
	 * starts at 70.
	 */
	public final static int _KER_CLOCK_TIME                   = 65;
	public final static int _KER_CLOCK_ADJUST                 = 66;
	public final static int _KER_CLOCK_PERIOD                 = 67;
	public final static int _KER_CLOCK_ID                     = 68;
	public final static int _KER_CLOCK_SPARE2                 = 69;

	/**
	 * Timer calls occupy 70 to 77, the last two being spares.
	 */
	public final static int _KER_TIMER_CREATE                 = 70;
	public final static int _KER_TIMER_DESTROY                = 71;
	/**
	 * Its entry format differs from that of _KER_TIMER_ALARM only by the "%xflags" token after the
	 * id, which this call has and the alarm call lacks.
	 */
	public final static int _KER_TIMER_SETTIME                = 72;
	public final static int _KER_TIMER_INFO                   = 73;
	public final static int _KER_TIMER_ALARM                  = 74;
	public final static int _KER_TIMER_TIMEOUT                = 75;
	public final static int _KER_TIMER_SPARE1                 = 76;
	public final static int _KER_TIMER_SPARE2                 = 77;

	/**
	 * Sync calls occupy 78 to 87. This group has no spare, so scheduling starts right after it at
	 * 88.
	 */
	public final static int _KER_SYNC_CREATE                  = 78;
	public final static int _KER_SYNC_DESTROY                 = 79;
	public final static int _KER_SYNC_MUTEX_LOCK              = 80;
	public final static int _KER_SYNC_MUTEX_UNLOCK            = 81;
	public final static int _KER_SYNC_CONDVAR_WAIT            = 82;
	public final static int _KER_SYNC_CONDVAR_SIGNAL          = 83;
	public final static int _KER_SYNC_SEM_POST                = 84;
	public final static int _KER_SYNC_SEM_WAIT                = 85;
	public final static int _KER_SYNC_CTL                     = 86;
	public final static int _KER_SYNC_MUTEX_REVIVE            = 87;

	/**
	 * Scheduling calls occupy 88 to 92, with one spare at the end.
	 */
	public final static int _KER_SCHED_GET                    = 88;
	public final static int _KER_SCHED_SET                    = 89;
	public final static int _KER_SCHED_YIELD                  = 90;
	public final static int _KER_SCHED_INFO                   = 91;
	public final static int _KER_SCHED_SPARE1                 = 92;

	/**
	 * Network calls occupy 93 to 98. _KER_BAD follows at 99.
	 */
	public final static int _KER_NET_CRED                     = 93;
	public final static int _KER_NET_VTID                     = 94;
	public final static int _KER_NET_UNBLOCK                  = 95;
	public final static int _KER_NET_INFOSCOID                = 96;
	public final static int _KER_NET_SIGNAL_KILL              = 97;
	public final static int _KER_NET_SPARE1                   = 98;
	/**
	 * _KER_BAD is the last entry in both ker_call_ids and ker_call_strings. A new id placed after
	 * it must be appended to both arrays.
	 */
	public final static int _KER_BAD                          = 99;
	/**
	 * _KER_MAX is one past the last id and appears in neither array nor any switch case. toString
	 * therefore gives "Unknown" for it, and getDataFormat gives null.
	 */
	public final static int _KER_MAX                          = 100;

	/**
	 * ker_call_ids and ker_call_strings are parallel arrays: the name for ker_call_ids[i] is
	 * ker_call_strings[i]. A new id needs its name at the same index in the other array. Inserting
	 * into only one array shifts every later name by one slot, and no error is raised. Both arrays
	 * are public, static and not final, so code elsewhere can replace them or their elements, and
	 * toString reads whatever they hold at the time of the call.
	 */
	public static int[] ker_call_ids = {
		_KER_NOP                                        ,
		_KER_TRACE_EVENT                                ,
		_KER_RING0                                      ,
		_KER_SPARE1                                     ,
		_KER_SPARE2                                     ,
		_KER_SPARE3                                     ,
		_KER_SPARE4                                     ,
		_KER_SYS_CPUPAGE_GET                            ,
		_KER_SYS_CPUPAGE_SET                            ,
		_KER_SYS_SPARE1                                 ,

		_KER_MSG_CURRENT                                ,
		_KER_MSG_SENDV                                  ,
		_KER_MSG_SENDVNC                                ,
		_KER_MSG_ERROR                                  ,
		_KER_MSG_RECEIVEV                               ,
		_KER_MSG_REPLYV                                 ,
		_KER_MSG_READV                                  ,
		_KER_MSG_WRITEV                                 ,
		_KER_MSG_READWRITEV                             ,
		_KER_MSG_INFO                                   ,
		_KER_MSG_SEND_PULSE                             ,
		_KER_MSG_DELIVER_EVENT                          ,
		_KER_MSG_KEYDATA                                ,
		_KER_MSG_READIOV                                ,
		_KER_MSG_RECEIVEPULSEV                          ,
		_KER_MSG_VERIFY_EVENT                           ,

		_KER_SIGNAL_KILL                                ,
		_KER_SIGNAL_RETURN                              ,
		_KER_SIGNAL_FAULT                               ,
		_KER_SIGNAL_ACTION                              ,
		_KER_SIGNAL_PROCMASK                            ,
		_KER_SIGNAL_SUSPEND                             ,
		_KER_SIGNAL_WAITINFO                            ,
		_KER_SIGNAL_SPARE1                              ,
		_KER_SIGNAL_SPARE2                              ,

		_KER_CHANNEL_CREATE                             ,
		_KER_CHANNEL_DESTROY                            ,
		_KER_CHANNEL_SPARE1                             ,
		_KER_CHANNEL_SPARE2                             ,

		_KER_CONNECT_ATTACH                             ,
		_KER_CONNECT_DETACH                             ,
		_KER_CONNECT_SERVER_INFO                        ,
		_KER_CONNECT_CLIENT_INFO                        ,
		_KER_CONNECT_FLAGS                              ,
		_KER_CONNECT_SPARE1                             ,
		_KER_CONNECT_SPARE2                             ,

		_KER_THREAD_CREATE                              ,
		_KER_THREAD_DESTROY                             ,
		_KER_THREAD_DESTROYALL                          ,
		_KER_THREAD_DETACH                              ,
		_KER_THREAD_JOIN                                ,
		_KER_THREAD_CANCEL                              ,
		_KER_THREAD_CTL                                 ,
		_KER_THREAD_SPARE1                              ,
		_KER_THREAD_SPARE2                              ,

		_KER_INTERRUPT_ATTACH                           ,
		_KER_INTERRUPT_DETACH_FUNC                      ,
		_KER_INTERRUPT_DETACH                           ,
		_KER_INTERRUPT_WAIT                             ,
		_KER_INTERRUPT_MASK                             ,
		_KER_INTERRUPT_UNMASK                           ,
		_KER_INTERRUPT_SPARE1                           ,
		_KER_INTERRUPT_SPARE2                           ,
		_KER_INTERRUPT_SPARE3                           ,
		_KER_INTERRUPT_SPARE4                           ,

		_KER_CLOCK_TIME                                 ,
		_KER_CLOCK_ADJUST                               ,
		_KER_CLOCK_PERIOD                               ,
		_KER_CLOCK_ID                                   ,
		_KER_CLOCK_SPARE2                               ,

		_KER_TIMER_CREATE                               ,
		_KER_TIMER_DESTROY                              ,
		_KER_TIMER_SETTIME                              ,
		_KER_TIMER_INFO                                 ,
		_KER_TIMER_ALARM                                ,
		_KER_TIMER_TIMEOUT                              ,
		_KER_TIMER_SPARE1                               ,
		_KER_TIMER_SPARE2                               ,

		_KER_SYNC_CREATE                                ,
		_KER_SYNC_DESTROY                               ,
		_KER_SYNC_MUTEX_LOCK                            ,
		_KER_SYNC_MUTEX_UNLOCK                          ,
		_KER_SYNC_CONDVAR_WAIT                          ,
		_KER_SYNC_CONDVAR_SIGNAL                        ,
		_KER_SYNC_SEM_POST                              ,
		_KER_SYNC_SEM_WAIT                              ,
		_KER_SYNC_CTL                                   ,
		_KER_SYNC_MUTEX_REVIVE                          ,

		_KER_SCHED_GET                                  ,
		_KER_SCHED_SET                                  ,
		_KER_SCHED_YIELD                                ,
		_KER_SCHED_INFO                                 ,
		_KER_SCHED_SPARE1                               ,

		_KER_NET_CRED                                   ,
		_KER_NET_VTID                                   ,
		_KER_NET_UNBLOCK			                    ,
		_KER_NET_INFOSCOID                              ,
		_KER_NET_SIGNAL_KILL                            ,
		_KER_NET_SPARE1                                 ,
		_KER_BAD
	};

	/**
	 * Names use the call's readable name where one is given, such as "MsgSendv". Spares and a few
	 * other entries, such as _KER_SIGNAL_FAULT, keep the constant's own name. This array must hold
	 * at least as many entries as ker_call_ids, in the same order.
	 */
	public static String[] ker_call_strings = {
		"_KER_NOP"                                      ,
		"TraceEvent"                                    ,
		"_KER_RING0"                                    ,
		"_KER_SPARE1"                                   ,
		"_KER_SPARE2"                                   ,
		"_KER_SPARE3"                                   ,
		"_KER_SPARE4"                                   ,
		"_KER_SYS_CPUPAGE_GET"                          ,
		"_KER_SYS_CPUPAGE_SET"                          ,
		"_KER_SYS_SPARE1"                               ,

		"MsgCurrent"                                    ,
		"MsgSendv"                                      ,
		"MsgSendvnc"                                    ,
		"MsgError"                                      ,
		"MsgReceivev"                                   ,
		"MsgReplyv"                                     ,
		"MsgReadv"                                      ,
		"MsgWritev"                                     ,
		"MsgReadWritev"                                 ,
		"MsgInfo"                                       ,
		"MsgSendPulse"                                  ,
		"MsgDeliverEvent"                               ,
		"MsgKeyData"                                    ,
		"MsgReadiov"                                    ,
		"MsgReceivePulsev"                              ,
		"MsgVerifyEvent"                                ,

		"SignalKill"                                    ,
		"SignalReturn"                                  ,
		"_KER_SIGNAL_FAULT"                             ,
		"SignalAction"                                  ,
		"SignalProcmask"                                ,
		"SignalSuspend"                                 ,
		"SignalWaitinfo"                                ,
		"_KER_SIGNAL_SPARE1"                            ,
		"_KER_SIGNAL_SPARE2"                            ,

		"ChannelCreate"                                 ,
		"ChannelDestroy"                                ,
		"_KER_CHANNEL_SPARE1"                           ,
		"_KER_CHANNEL_SPARE2"                           ,

		"ConnectAttach"                                 ,
		"ConnectDetach"                                 ,
		"ConnectServerInfo"                             ,
		"ConnectClientInfo"                             ,
		"ConnectFlags"                                  ,
		"_KER_CONNECT_SPARE1"                           ,
		"_KER_CONNECT_SPARE2"                           ,

		"ThreadCreate"                                  ,
		"ThreadDestroy"                                 ,
		"ThreadDestroyAll"                              ,
		"ThreadDetach"                                  ,
		"ThreadJoin"                                    ,
		"ThreadCancel"                                  ,
		"ThreadCtl"                                     ,
		"_KER_THREAD_SPARE1"                            ,
		"_KER_THREAD_SPARE2"                            ,

		"InterruptAttach"                               ,
		"_KER_INTERRUPT_DETACH_FUNC"                    ,
		"InterruptDetach"                               ,
		"InterruptWait"                                 ,
		"InterruptMask"                                 ,
		"InterruptUnmask"                               ,
		"_KER_INTERRUPT_SPARE1"                         ,
		"_KER_INTERRUPT_SPARE2"                         ,
		"_KER_INTERRUPT_SPARE3"                         ,
		"_KER_INTERRUPT_SPARE4"                         ,

		"ClockTime"                                     ,
		"ClockAdjust"                                   ,
		"ClockPeriod"                                   ,
		"ClockId"                                       ,
		"_KER_CLOCK_SPARE2"                             ,

		"TimerCreate"                                   ,
		"TimerDestroy"                                  ,
		"TimerSettime"                                  ,
		"TimerInfo"                                     ,
		"TimerAlarm"                                    ,
		"TimerTimeout"                                  ,
		"_KER_TIMER_SPARE1"                             ,
		"_KER_TIMER_SPARE2"                             ,

		"SyncCreate"                                    ,
		"SyncDestroy"                                   ,
		"SyncMutexLock"                                 ,
		"SyncMutexUnlock"                               ,
		"SyncCondvarWait"                               ,
		"SyncCondvarSignal"                             ,
		"SyncSemPost"                                   ,
		"SyncSemWait"                                   ,
		"SyncCtl"                                       ,
		"SyncMutexRevive"                               ,

		"SchedGet"                                      ,
		"SchedSet"                                      ,
		"SchedYield"                                    ,
		"SchedInfo"                                     ,
		"_KER_SCHED_SPARE1"                             ,

		"NetCred"                                       ,
		"NetVtid"                                       ,
		"NetUnblock"                                    ,
		"NetInfoscoid"                                  ,
		"NetSignalKill"                                 ,
		"_KER_NET_SPARE1"                               ,
		"_KER_BAD"
	};

	/**
	 * Returns kernel call string.
	 *
	 * @param id kernel call id
	 * @return string
	 */
	public static String toString(int id) {
		// This is a linear search, so ids need not equal their index, although here entry i holds
		// id i and the loop makes at most 100 compares. Exit and interrupt codes never match
		// because they are 0x80 or more. To name an exit event, a caller must subtract EXIT_MASK
		// first, for example 139 - 0x80 = 11 gives "MsgSendv".
		for(int i = 0; i < ker_call_ids.length; i++) {
			// The match is on the stored value, not the position. Both arrays can be reordered
			// together, as long as each id and its name move as one pair.
			if (ker_call_ids[i] == id) {
				// If ker_call_strings is shorter than ker_call_ids, a matching id past its end
				// gets "Unknown" instead of an ArrayIndexOutOfBoundsException.
				if (i < ker_call_strings.length)
					return ker_call_strings[i];
				// The first match wins, so if an id is ever listed twice, the later position is
				// never reached.
				break;
		    }
		}
		// This is returned for negative ids, for 100 and above, and for any value carrying the
		// exit or interrupt offset.
		return "Unknown"; //$NON-NLS-1$
	}

	/**
	 * The test is a range check, so every value below 0x80 counts as an entry. That includes
	 * negative values and 100 to 127, which have no name or data format. For any int, exactly one
	 * of isKernelEntry, isKernelExit and isKernelInt returns true.
	 */
	public static boolean isKernelEntry(int kercall) {
		// Boundary example: 127 (0x7F) counts as an entry, while 128 (0x80) is the first exit
		// code.
		if( kercall < EXIT_MASK) return true;
		return false;
	}

	/**
	 * The exit range is 0x80 to 0xFF inclusive. Subtracting EXIT_MASK from a value in this range
	 * gives the call id.
	 */
	public static boolean isKernelExit(int kercall) {
		// Both bounds matter. 255 (0xFF) passes, while 256 fails the upper test and is counted by
		// isKernelInt instead. Without the upper test, interrupt values would count as exits as
		// well.
		if( kercall >= EXIT_MASK && kercall < INT_MASK) return true;
		return false;
	}

	/**
	 * No upper bound is checked, so any value from 0x100 up, including large ones, counts as an
	 * interrupt.
	 */
	public static boolean isKernelInt(int kercall) {
		// Example: 0x105 = 261 counts as an interrupt. toString(261) gives "Unknown" and
		// getDataFormat(261) gives null, so interrupt events get neither a name nor a format from
		// this class.
		if( kercall >= INT_MASK) return true;
		return false;
	}

	/**
	 * Returns event data format for kernel call.
	 *
	 * @param call kernel call id; exit events have the exit bit added
	 * @return format, or null if none is known
	 */
	public static String getDataFormat(int call) {
		// format stays null for calls that carry no data, such as _KER_NOP, _KER_THREAD_DESTROYALL
		// on entry and _KER_SCHED_YIELD on entry. It also stays null for every spare and any
		// unmatched value, so callers must handle null.
		String format = null;
		// The outer switch sees the raw code, so only plain ids match a case, and every exit code
		// from 128 up falls to default. For example, 11 gets the MsgSendv entry format directly,
		// while 139 reaches default and the inner switch.
		switch(call) {
		// Cases without data break without setting format. They return null, the same result as an
		// unknown id.
		case _KER_NOP                                   :
		        break;
		// This method only selects a string and never parses or checks it. A change to any format
		// here is seen only by the code that reads it.
		case _KER_TRACE_EVENT                           : format = "%Xmode %Xclass[header] %xevent[time_off] %xdata %xdata";
		        break;
		case _KER_RING0                                 : format = "%Xfunc %Xarg";
		        break;
		case _KER_SPARE1                                :
		        break;
		case _KER_SPARE2                                :
		case _KER_SPARE3                                :
		case _KER_SPARE4                                :
		        break;
		case _KER_SYS_CPUPAGE_GET                       : format = "%Dindex";
		        break;
		case _KER_SYS_CPUPAGE_SET                       : format = "%Dindex";
		        break;
		case _KER_SYS_SPARE1                            :
		        break;

		case _KER_MSG_CURRENT                           : format = "%Xrcvid";
		        break;
		// Two ids can map to the same string: this entry format is repeated for _KER_MSG_SENDVNC
		// on the next case. Editing one line leaves the other unchanged.
		case _KER_MSG_SENDV                             : format = "%Xcoid %dsparts %drparts %I";
		        break;
		case _KER_MSG_SENDVNC                           : format = "%Xcoid %dsparts %drparts %I";
		        break;
		case _KER_MSG_ERROR                             : format = "%Xrcvid %Derr";
		        break;
		// _KER_MSG_RECEIVEV and _KER_MSG_RECEIVEPULSEV share this entry format, "%Xchid %Drparts".
		case _KER_MSG_RECEIVEV                          : format = "%Xchid %Drparts";
		        break;
		case _KER_MSG_REPLYV                            : format = "%Xrcvid %dsparts %Xstatus %i";
		        break;
		case _KER_MSG_READV                             : format = "%Xrcvid %xrmsg_ptr %drparts %Xoffset";
		        break;
		case _KER_MSG_WRITEV                            : format = "%Xrcvid %dsparts %Xoffset %imsg";
		        break;
		case _KER_MSG_READWRITEV                        : format = "%Xsrcrcvid %Xdstrcvid";
		        break;
		case _KER_MSG_INFO                              : format = "%Xrcvid %Xinfo_ptr";
		        break;
		case _KER_MSG_SEND_PULSE                        : format = "%Xcoid %dpriority %Xcode %xvalue";
		        break;
		case _KER_MSG_DELIVER_EVENT                     : format = "%Xrcvid %Devent->sigev_notify %xevent->sigev_notify_function_ptr %xevent->sigev_value %xevent->sigev_notify_attributes_ptr";
		        break;
		case _KER_MSG_KEYDATA                           : format = "%Xrcvid %Xop";
		        break;
		case _KER_MSG_READIOV                           : format = "%Xrcvid %dparts %Xoffset %xflags";
		        break;
		case _KER_MSG_RECEIVEPULSEV                     : format = "%Xchid %Drparts";
		        break;
		case _KER_MSG_VERIFY_EVENT                      : format = "%Xrcvid %Devent->sigev_notify %xevent->sigev_notify_function_ptr %xevent->sigev_value %xevent->sigev_notify_attributes_ptr";
		        break;

		// This call exits with "%Dret_val" through code 154, whereas _KER_NET_SIGNAL_KILL exits
		// with "%Dstatus".
		case _KER_SIGNAL_KILL                           : format = "%xnd %Dpid %dtid %Dsigno %xcode %xvalue";
		        break;
		case _KER_SIGNAL_RETURN                         : format = "%Xsignal_ptr";
		        break;
		case _KER_SIGNAL_FAULT                          : format = "%Dsigcode %Xaddr";
		        break;
		case _KER_SIGNAL_ACTION                         : format = "%dpid %xsigstub_ptr %Dsigno %Xatr->as_handler_ptr %xact->sa_flags %xact->sa_mask.bits[0] %xact->sa_mask.bits[1]";
		        break;
		case _KER_SIGNAL_PROCMASK                       : format = "%Dpid %Dtid %xhow %xsig_blocked->bits[0] %xsig_blocked->bits[1]";
		        break;
		case _KER_SIGNAL_SUSPEND                        : format = "%Xsig_blocked->bits[0] %Xsig_blocked->bits[1]";
		        break;
		case _KER_SIGNAL_WAITINFO                       : format = "%Xsig_wait->bits[0] %Xsig_wait->bits[1]";
		        break;
		case _KER_SIGNAL_SPARE1                         :
		case _KER_SIGNAL_SPARE2                         :
		        break;

		// Entry code 35 gives "%Xflags" and entry code 36 gives "%Xchid", the same label the
		// create call reports on exit.
		case _KER_CHANNEL_CREATE                        : format = "%Xflags";
		        break;
		case _KER_CHANNEL_DESTROY                       : format = "%Xchid";
		        break;
		case _KER_CHANNEL_SPARE1                        :
		case _KER_CHANNEL_SPARE2                        :
		        break;

		case _KER_CONNECT_ATTACH                        : format = "%Xnd %Dpid %xchid %dindex %xflags";
		        break;
		case _KER_CONNECT_DETACH                        : format = "%Xcoid";
		        break;
		case _KER_CONNECT_SERVER_INFO                   : format = "%Dpid %Xcoid";
		        break;
		case _KER_CONNECT_CLIENT_INFO                   : format = "%Xscoid %Dngroups";
		        break;
		case _KER_CONNECT_FLAGS                         : format = "%dpid %Xcoid %xmasks %xbits";
		        break;
		case _KER_CONNECT_SPARE1                        :
		case _KER_CONNECT_SPARE2                        :
		        break;

		// This string holds fifteen space-separated tokens, more than any other entry format in
		// this switch. The exit code 174 gives only two: a thread id and an owner.
		case _KER_THREAD_CREATE                         : format = "%dpid %Xfunc_ptr %Xarg_ptr %dstacksize %dstackaddr_p %xexitfunc_p %dpolicy %dsched_priority %dsched_curpriority %dparam._ss_low_priority %dparam.__ss_max_repl %dparam.__ss_repl_period.tv_sec %dparam.__ss_repl_period.tv_nsec %dparam.__ss_init_budget.tv_sec %dparam.__ss_init_budget.tv_nsec";
		        break;
		case _KER_THREAD_DESTROY                        : format = "%Dtid %dpriority %Xstatus_ptr";
		        break;
		case _KER_THREAD_DESTROYALL                     :
		        break;
		case _KER_THREAD_DETACH                         : format = "%Dtid";
		        break;
		case _KER_THREAD_JOIN                           : format = "%Dtid %Xstatus_ptr";
		        break;
		case _KER_THREAD_CANCEL                         : format = "%Dtid %Xcanstrup_ptr";
		        break;
		case _KER_THREAD_CTL                            : format = "%Xcmd %Xdata_ptr";
		        break;
		case _KER_THREAD_SPARE1                         :
		case _KER_THREAD_SPARE2                         :
		        break;

		case _KER_INTERRUPT_ATTACH                      : format = "%Dintr %xhandler_ptr %xarea_ptr %dareasize %Xflags";
		        break;
		case _KER_INTERRUPT_DETACH_FUNC                 : format = "%Dintr %Xhandler_ptr";
		        break;
		case _KER_INTERRUPT_DETACH                      : format = "%Did";
		        break;
		case _KER_INTERRUPT_WAIT                        : format = "%Xflags %Dtimeout_tv_sec %dtimeout_tv_nsec";
		        break;
		// _KER_INTERRUPT_MASK and _KER_INTERRUPT_UNMASK share "%Dintr %Did" on entry and
		// "%Xmask_level" on exit.
		case _KER_INTERRUPT_MASK                        : format = "%Dintr %Did";
		        break;
		case _KER_INTERRUPT_UNMASK                      : format = "%Dintr %Did";
		        break;
		case _KER_INTERRUPT_SPARE1                      :
		case _KER_INTERRUPT_SPARE2                      :
		case _KER_INTERRUPT_SPARE3                      :
		case _KER_INTERRUPT_SPARE4                      :
		        break;

		case _KER_CLOCK_TIME                            : format = "%Did %Dnew(sec) %dnew(nsec)";
		        break;
		case _KER_CLOCK_ADJUST                          : format = "%Did %Dnew->tick_count %dnew->tick_count_nsec_inc";
		        break;
		case _KER_CLOCK_PERIOD                          : format = "%Did %Dnew->nsec %dnew->fract";
		        break;
		case _KER_CLOCK_ID                              : format = "%Dide %Dtid";
		        break;
		case _KER_CLOCK_SPARE2                          :
		        break;

		case _KER_TIMER_CREATE                          : format = "%Xid %Devent->sigev_notify %xevent->sigev_notify_function_ptr %xevent->sigev_value %xevent->sigev_notify_attributes_p";
		        break;
		case _KER_TIMER_DESTROY                         : format = "%Xid";
		        break;
		case _KER_TIMER_SETTIME                         : format = "%Xid %xflags %Ditime->nsec(sec) %ditime->nsec(nsec) %ditime->interval_nsec(sec) %ditime->interval_nsec(nsec)";
		        break;
		case _KER_TIMER_INFO                            : format = "%Dpid %Xid %xflags %xinfo_ptr";
		        break;
		case _KER_TIMER_ALARM                           : format = "%Xid %Ditime->nsec(sec) %ditime->nsec(nsec) %ditime->interval_nsec(sec) %ditime->interval_nsec(nsec)";
		        break;
		case _KER_TIMER_TIMEOUT                         : format = "%did %Xtimeout_flags %Dntime(sec) %devent->sigev_notify %xevent->sigev_notify_ptr %xevent->sigev_value %xevent->sigev_notify_attributes_ptr";
		        break;
		case _KER_TIMER_SPARE1                          :
		case _KER_TIMER_SPARE2                          :
		        break;

		// Sync create has eight entry tokens. Its exit code, 0x80 + 78 = 206, gives "%Dret_val".
		case _KER_SYNC_CREATE                           : format = "%Dtype %Xsync_ptr %dcount %xowner %dprotocol %xflags %dprioceiling %dclockid";
		        break;
		// _KER_SYNC_DESTROY, _KER_SYNC_MUTEX_LOCK, _KER_SYNC_MUTEX_UNLOCK and
		// _KER_SYNC_MUTEX_REVIVE all use this same entry format.
		case _KER_SYNC_DESTROY                          : format = "%Xsync_ptr %dcount %Xowner";
		        break;
		case _KER_SYNC_MUTEX_LOCK                       : format = "%Xsync_ptr %dcount %Xowner";
		        break;
		case _KER_SYNC_MUTEX_UNLOCK                     : format = "%Xsync_ptr %dcount %Xowner";
		        break;
		case _KER_SYNC_CONDVAR_WAIT                     : format = "%Xsync_ptr %Xmutex_ptr %dsync->count %xsync->owner %dmutex->count %xmutex->owner";
		        break;
		case _KER_SYNC_CONDVAR_SIGNAL                   : format = "%Xsync_ptr %Dall %dsync->count %xsync->owner";
		        break;
		case _KER_SYNC_SEM_POST                         : format = "%Xsync_ptr %Dcount %xowner";
		        break;
		case _KER_SYNC_SEM_WAIT                         : format = "%Xsync_ptr %dtry %Dcount %xowner";
		        break;
		case _KER_SYNC_CTL                              : format = "%Dcmd %Xsync_ptr %xdata_ptr %dcount %xowner";
		        break;
		case _KER_SYNC_MUTEX_REVIVE                     : format = "%Xsync_ptr %dcount %Xowner";
		        break;

		case _KER_SCHED_GET                             : format = "%Dpid %Dtid";
		        break;
		case _KER_SCHED_SET                             : format = "%Dpid %dtid %dpolicy %Dsched_priority %dsched_curpriority %dparam.__ss_low_priority %dparam.__ss_max_repl %dparam.__ss_repl_period.tv_sec %dparam.__ss_repl_period.tv_nsec %dparam.__ss_init_budget.tv_sec %dparam.__ss_init_budget.tv_nsec";
		        break;
		// This empty case makes entry code 90 give null. The exit code 218 still gives "%Xret_val"
		// from the inner switch.
		case _KER_SCHED_YIELD                           :
		        break;
		case _KER_SCHED_INFO                            : format = "%Dpid, %Dpolicy";
		        break;
		case _KER_SCHED_SPARE1                          :
		        break;

		case _KER_NET_CRED                              : format = "%Xcoid %Xinfo_ptr";
		        break;
		// Ten tokens on entry, but the exit code 222 gives only "%Xret_val".
		case _KER_NET_VTID                              : format = "%Dvtid %Xinfo_ptr %dtid %xcoid %dpriority %dsrcmsglen %xkeydata %dsrcnd %dstmsglen %dzero";
		        break;
		case _KER_NET_UNBLOCK			                : format = "%Xvtid";
		        break;
		case _KER_NET_INFOSCOID                         : format = "%Xscoid %Xinfoscoid";
		        break;
		// The last six tokens match the whole _KER_SIGNAL_KILL entry format; this call adds two
		// credential fields in front of them.
		case _KER_NET_SIGNAL_KILL                       : format = "%dcred->ruid %dcred->euid %xnd %Dpid %dtid %Dsigno %xcode %xvalue";
		        break;
		case _KER_NET_SPARE1                            :
		        break;
		// Every entry id from 0 to 99 has its own case above, so only other values land here.
		// Values from 100 to 127 and negative values skip the inner switch and return null.
		default:
			// At exactly 0x80, call - EXIT_MASK is 0. That hits the empty _KER_NOP case in the
			// inner switch, so a NOP exit also yields null.
			if (call >= EXIT_MASK) {
				// Subtracting EXIT_MASK turns an exit code back into the call id, so the inner
				// switch can reuse the same constants. For example, 0x80 + 35 = 163 becomes 35,
				// and the exit format for _KER_CHANNEL_CREATE is "%Xchid". Interrupt values (0x100
				// and up) also reach this branch, but call - 0x80 is then at least 0x80, matches
				// no case, and leaves format null.
				switch(call - EXIT_MASK) {
				// Ids with no case in this inner switch, such as _KER_SPARE2 to _KER_SPARE4 and
				// _KER_SYS_SPARE1, give null. That is the same result as the spares listed with an
				// empty case.
				case _KER_NOP                                   :
					        break;
				// Many exit cases reduce to a single return-value token, as here for 129. Calls
				// that hand data back, such as _KER_MSG_RECEIVEV, list more tokens.
				case _KER_TRACE_EVENT                           : format = "%Xret_val";
					        break;
				case _KER_RING0                                 : format = "%Xret_val";
					        break;
				case _KER_SPARE1                                :
					        break;
				case _KER_SYS_CPUPAGE_GET                       : format = "%Xret_val";
					        break;
				case _KER_SYS_CPUPAGE_SET                       : format = "%Xret_val";
					        break;

				case _KER_MSG_CURRENT                           : format = "%Xretval";
					        break;
				// The exits of _KER_MSG_SENDV and _KER_MSG_SENDVNC differ even though their entry
				// formats match: this one starts with "%Dstatus", the next with "%Xret_val".
				case _KER_MSG_SENDV                             : format = "%Dstatus %Xrmsg";
					        break;
				case _KER_MSG_SENDVNC                           : format = "%Xret_val %Xrmsg";
					        break;
				case _KER_MSG_ERROR                             : format = "%Dret_val";
					        break;
				// The exit code 142 lists rcvid, three rmsg tokens and the info fields. The
				// _KER_MSG_RECEIVEPULSEV exit at 152 lists the same labels without the final
				// "%dinfo->reserved".
				case _KER_MSG_RECEIVEV                          : format = "%Xrcvid %Xrmsg %xrmsg %xrmsg %dinfo->nd %dinfo->srcnd %dinfo->pid %dinfo->tid %dinfo->chid %dinfo->scoid %dinfo->msglen %dinfo->srcmsglen %dinfo->dstmsglen %dinfo->priority %dinfo->flags %dinfo->reserved";
					        break;
				case _KER_MSG_REPLYV                            : format = "%Dret_val";
					        break;
				case _KER_MSG_READV                             : format = "%Drbytes %Xrmsg";
					        break;
				case _KER_MSG_WRITEV                            : format = "%Dwbytes";
					        break;
				case _KER_MSG_READWRITEV                        : format = "%Dmsglen";
					        break;
				// The info labels from nd to flags appear here after "%Xretval". The
				// _KER_CONNECT_SERVER_INFO exit repeats them after "%Xcoid".
				case _KER_MSG_INFO                              : format = "%Xretval %Dinfo->nd %dinfo->srcnd %dinfo->pid %dinfo->tid %dinfo->chid %dinfo->scoid %dinfo->msglen %dinfo->srcmsglen %dinfo->dstmsglen %dinfo->priority %dinfo->flags";
					        break;
				case _KER_MSG_SEND_PULSE                        : format = "%Dstatus";
					        break;
				case _KER_MSG_DELIVER_EVENT                     : format = "%Xret_val";
					        break;
				case _KER_MSG_KEYDATA                           : format = "%Xret_val %Dnewkey";
					        break;
				case _KER_MSG_READIOV                           : format = "%Drbytes %Xrmsg";
					        break;
				case _KER_MSG_RECEIVEPULSEV                     : format = "%Xrcvid %Xrmsg %Xrmsg %Xrmsg %Dinfo->nd %dinfo->srcnd %dinfo->pid %dinfo->tid %dinfo->chid %dinfo->scoid %dinfo->msglen %dinfo->srcmsglen %dinfo->dstmsglen %dinfo->priority %dinfo->flags";
					        break;
				case _KER_MSG_VERIFY_EVENT                      : format = "%Dstatus";
					        break;

				case _KER_SIGNAL_KILL                           : format = "%Dret_val";
					        break;
				case _KER_SIGNAL_RETURN                         : format = "%Xret_val";
					        break;
				case _KER_SIGNAL_FAULT                          : format = "%Xret_val %Xreg_1 %xreg_2 %xreg_3 %xreg_4 %xreg_5 ";
					        break;
				case _KER_SIGNAL_ACTION                         : format = "%Xret_val %Xact->sa_handler_p %xact->sa_flags %xact->sa_mask.bits[0] %xact->sa_mask.bits[1]";
					        break;
				case _KER_SIGNAL_PROCMASK                       : format = "%Xret_val %Xold_sig_blocked->bits[0] %xold_sig_blocked->bits[1]";
					        break;
				case _KER_SIGNAL_SUSPEND                        : format = "%Xret_val %Xsig_blocked_p ";
					        break;
				// The exit code 160 gives the only signal exit whose first token is not a return
				// value; it starts with the signal number.
				case _KER_SIGNAL_WAITINFO                       : format = "%Dsig_num %dsi_signo %Dsi_code %dsi_errno";
					        break;
				case _KER_SIGNAL_SPARE1                         :
				case _KER_SIGNAL_SPARE2                         :
					        break;

				case _KER_CHANNEL_CREATE                        : format = "%Xchid";
					        break;
				case _KER_CHANNEL_DESTROY                       : format = "%Xret_val";
					        break;
				case _KER_CHANNEL_SPARE1                        :
				case _KER_CHANNEL_SPARE2                        :
					        break;

				case _KER_CONNECT_ATTACH                        : format = "%Xcoid";
					        break;
				case _KER_CONNECT_DETACH                        : format = "%Xret_val";
					        break;
				case _KER_CONNECT_SERVER_INFO                   : format = "%Xcoid %Dinfo->nd  %dinfo->srcnd %dinfo->pid %dinfo->tid %dinfo->chid %dinfo->scoid %dinfo->msglen %dinfo->srcmsglen %dinfo->dstmsglen %dinfo->priority %dinfo->flags";
					        break;
				// This exit and the _KER_NET_CRED exit both end with ngroups followed by eight
				// grouplist entries, indexes 0 to 7.
				case _KER_CONNECT_CLIENT_INFO                   : format = "%Xret_val %Dinfo->nd  %dinfo->sid %xflags %dinfo->ruid %dinfo->euid %dinfo->suid %dinfo->rgid %dinfo->egid %dinfo->sgid %dinfo->ngroups %dinfo->grouplist[0] %dinfo->grouplist[1] %dinfo->grouplist[2] %dinfo->grouplist[3] %dinfo->grouplist[4] %dinfo->grouplist[5] %dinfo->grouplist[6] %dinfo->grouplist[7]";
					        break;
				case _KER_CONNECT_FLAGS                         : format = "%Xold_flags";
					        break;
				case _KER_CONNECT_SPARE1                        :
				case _KER_CONNECT_SPARE2                        :
					        break;

				case _KER_THREAD_CREATE                         : format = "%Xthread_id %Xowner ";
					        break;
				case _KER_THREAD_DESTROY                        : format = "%Xret_val";
					        break;
				case _KER_THREAD_DESTROYALL                     : format = "%Xret_val";
					        break;
				case _KER_THREAD_DETACH                         : format = "%Xret_val";
					        break;
				case _KER_THREAD_JOIN                           : format = "%Xret_val %Xstatus_p";
					        break;
				case _KER_THREAD_CANCEL                         : format = "%Xret_val";
					        break;
				case _KER_THREAD_CTL                            : format = "%Xret_val";
					        break;
				case _KER_THREAD_SPARE1                         :
				case _KER_THREAD_SPARE2                         :
					        break;

				// An interrupt attach exits through code 183 with "%Xint_fun_id". The detach,
				// func-detach and wait exits return "%Dret_val" instead.
				case _KER_INTERRUPT_ATTACH                      : format = "%Xint_fun_id";
					        break;
				case _KER_INTERRUPT_DETACH_FUNC                 : format = "%Dret_val";
					        break;
				case _KER_INTERRUPT_DETACH                      : format = "%Dret_val";
					        break;
				case _KER_INTERRUPT_WAIT                        : format = "%Dret_val";
					        break;
				case _KER_INTERRUPT_MASK                        : format = "%Xmask_level";
					        break;
				case _KER_INTERRUPT_UNMASK                      : format = "%Xmask_level";
					        break;
				case _KER_INTERRUPT_SPARE1                      :
				case _KER_INTERRUPT_SPARE2                      :
				case _KER_INTERRUPT_SPARE3                      :
				case _KER_INTERRUPT_SPARE4                      :
					        break;

				// The exit code 193 mirrors entry 65: the entry format carries the new time, and
				// the exit carries a return value and then the old time. The adjust and period
				// exits below follow the same pattern.
				case _KER_CLOCK_TIME                            : format = "%Dret_val %Dold(sec) %dold(nsec)";
					        break;
				case _KER_CLOCK_ADJUST                          : format = "%Dret_val %Dold->tick_count %dold->tick_nsec_inc";
					        break;
				case _KER_CLOCK_PERIOD                          : format = "%Dret_val %Dold->nsec %dold->fract";
					        break;
				case _KER_CLOCK_ID                              : format = "%Xret_val";
					        break;
				case _KER_CLOCK_SPARE2                          :
					        break;

				case _KER_TIMER_CREATE                          : format = "%Xtimer_id";
					        break;
				case _KER_TIMER_DESTROY                         : format = "%Xret_val";
					        break;
				// The settime exit (200) and the alarm exit (202) have identical formats, even
				// though their entry formats differ by one token.
				case _KER_TIMER_SETTIME                         : format = "%Xret_val %Doitime->nsec(sec) %doitime->nsec(nsec) %doitime->interval_nsec(sec) %doitime->interval_nsec(nsec)";
					        break;
				// Eighteen tokens, reached through the exit code 0x80 + 73 = 201, starting with
				// "%Dprev_id" and not with a return value.
				case _KER_TIMER_INFO                            : format = "%Dprev_id %Dinfo->itime.nsec(sec) %dinfo->itime.nsec(nsec) %dinfo->itime.interval_nsec(sec) %dinfo->itime.interval_nsec(nsec) %dinfo->otime.nsec(sec) %dinfo->otime.nsec(nsec) %dinfo->otime.interval_nsec(sec) %dinfo->otime.interval_nsec(nsec) %dinfo->flags %dinfo->tid %dinfo->notify %dinfo->clockid %dinfo->overruns %dinfo->event.sigev_notify %xinfo->event.sigev_notify_function_p %xinfo->event.sigev_value %xinfo->event.sigev_notify_attributes_p";
					        break;
				case _KER_TIMER_ALARM                           : format = "%Xret_val %Doitime->nsec(sec) %doitime->nsec(nsec) %doitime->interval_nsec(sec) %doitime->interval_nsec(nsec)";
					        break;
				case _KER_TIMER_TIMEOUT                         : format = "%Xprev_timeout_flags %Dotime(sec) %dotime(nsec)";
					        break;
				case _KER_TIMER_SPARE1                          :
				case _KER_TIMER_SPARE2                          :
					        break;

				// Every sync exit returns "%Dret_val" except _KER_SYNC_SEM_POST, whose exit is
				// "%Xret_val".
				case _KER_SYNC_CREATE                           : format = "%Dret_val";
					        break;
				case _KER_SYNC_DESTROY                          : format = "%Dret_val";
					        break;
				case _KER_SYNC_MUTEX_LOCK                       : format = "%Dret_val";
					        break;
				case _KER_SYNC_MUTEX_UNLOCK                     : format = "%Dret_val";
					        break;
				case _KER_SYNC_CONDVAR_WAIT                     : format = "%Dret_val";
					        break;
				case _KER_SYNC_CONDVAR_SIGNAL                   : format = "%Dret_val";
					        break;
				case _KER_SYNC_SEM_POST                         : format = "%Xret_val";
					        break;
				case _KER_SYNC_SEM_WAIT                         : format = "%Dret_val";
					        break;
				case _KER_SYNC_CTL                              : format = "%Dret_val";
					        break;
				case _KER_SYNC_MUTEX_REVIVE                     : format = "%Dret_val";
					        break;

				// The scheduling get exit (216) returns a priority and param fields, while the set
				// exit (217) returns only "%Dret_val".
				case _KER_SCHED_GET                             : format = "%Dret_val %Dsched_priority %dsched_curpriority %dparam.__ss_low_priority %dparam.__ss_max_repl %dparam.__ss_repl_period.tv_sec %dparam.__ss_repl_period.tv_nsec %dparam.__ss_init_budget.tv_sec %dparam.__ss_init_budget.tv_nsec";
					        break;
				case _KER_SCHED_SET                             : format = "%Dret_val";
					        break;
				case _KER_SCHED_YIELD                           : format = "%Xret_val";
					        break;
				case _KER_SCHED_INFO                            : format = "%Dret_val %dpriority_min %Dpriority_max %dinterval_sec %dinterval_nsec %dpriority_priv";
					        break;
				case _KER_SCHED_SPARE1                          :
					        break;

				case _KER_NET_CRED                              : format = "%Xret_val %Dinfo->nd  %dinfo->pid %dinfo->sid %xinfo->flags %dinfo->ruid %dinfo->euid %dinfo->suid %dinfo->rgid %dinfo->egid %dinfo->sgid %dinfo->ngroups %dinfo->grouplist[0] %dinfo->grouplist[1] %dinfo->grouplist[2] %dinfo->grouplist[3] %dinfo->grouplist[4] %dinfo->grouplist[5] %dinfo->grouplist[6] %dinfo->grouplist[7]";
					        break;
				case _KER_NET_VTID                              : format = "%Xret_val";
					        break;
				case _KER_NET_UNBLOCK			                : format = "%Xret_val";
					        break;
				case _KER_NET_INFOSCOID                         : format = "%Xret_val";
					        break;
				// "%Dstatus" is also the exit format of _KER_MSG_SEND_PULSE and
				// _KER_MSG_VERIFY_EVENT.
				case _KER_NET_SIGNAL_KILL                       : format = "%Dstatus";
					        break;
				// The inner switch has no default. An offset value without a case, such as 227 for
				// _KER_BAD or 228 for _KER_MAX, leaves format null.
				case _KER_NET_SPARE1                            :
					        break;
				}
			}
		}
		// null means no data format is known for this value, whether it is an entry, an exit or
		// out of range.
		return format;
	}

}
