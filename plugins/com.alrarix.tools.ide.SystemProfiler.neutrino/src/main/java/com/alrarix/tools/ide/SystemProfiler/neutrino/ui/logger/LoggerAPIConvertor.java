/*
 * Translates the profiler's own event class ids (1 to 7) and event ids into kernel trace class
 * codes and event ids or bit masks, then forwards each result to a TargetServiceTrace. The two
 * setClass and two setEvent overloads use the same mapping. One pair takes a boolean enable flag
 * and the other an int mode, and each forwards that flag or mode unchanged to the matching service
 * method. The class holds no state: every method is static, its only effect is the service calls,
 * and any IOException they raise goes to the caller. Class ids outside 1 to 7 are forwarded as raw
 * kernel class codes.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.utils.target.TargetServiceTrace;

import java.io.IOException;

/**
 * Maps the profiler's event class and event identifiers onto kernel trace class and event identifiers.
 */
public class LoggerAPIConvertor
{
	/**
	 * Values for the enable argument of the boolean overloads of setClass and setEvent.
	 */
	public final static boolean STATE_ON = true;
	public final static boolean STATE_OFF = false;

	/**
	 * Values for the int mode overloads; the methods pass the mode to the service unchanged, so
	 * what a mode does is decided by TargetServiceTrace.
	 */
	public static final int MODE_WIDE = 0;
	public static final int MODE_FAST = 1;

	// Kernel trace event classes
	protected static final int _NTO_TRACE_CONTROL = 0x01;
	/**
	 * The kernel codes overlap the profiler's ids numerically but do not line up, so a profiler id
	 * must go through the switches below rather than be sent as is. For example, profiler class 3
	 * becomes _NTO_TRACE_INT (0x06), not 0x03. The entry, exit and handler codes are used by name
	 * only in setEvent.
	 */
	protected static final int _NTO_TRACE_KERCALL = 0x02;
	protected static final int _NTO_TRACE_KERCALLENTRY = 0x03;
	protected static final int _NTO_TRACE_KERCALLEXIT = 0x04;
	protected static final int _NTO_TRACE_KERCALLINT = 0x05;
	protected static final int _NTO_TRACE_INT = 0x06;
	protected static final int _NTO_TRACE_INTENTRY = 0x07;
	protected static final int _NTO_TRACE_INTEXIT = 0x08;
	protected static final int _NTO_TRACE_PROCESS = 0x09;
	protected static final int _NTO_TRACE_THREAD = 0x0a;
	protected static final int _NTO_TRACE_VTHREAD = 0x0b;
	protected static final int _NTO_TRACE_USER = 0x0c;
	protected static final int _NTO_TRACE_CONTAINER = 0x0d;
	protected static final int _NTO_TRACE_COMM = 0x0e;
	protected static final int _NTO_TRACE_INT_HANDLER_ENTRY = 0x0f;
	protected static final int _NTO_TRACE_INT_HANDLER_EXIT = 0x10;

	/**
	 * Turns one profiler class on or off by calling service.setClass once for each kernel class it
	 * covers. Most ids make one call, but eventClass 4 makes three.
	 */
	public static void setClass( TargetServiceTrace service, boolean enable, int eventClass ) throws IOException
	{
		switch (eventClass)
		{
			case 1:
				service.setClass( enable, _NTO_TRACE_CONTROL );
				break;
			case 2:
				service.setClass( enable, _NTO_TRACE_KERCALL );
				break;
			case 3:
				service.setClass( enable, _NTO_TRACE_INT );
				break;
			case 4:
				service.setClass( enable, _NTO_TRACE_PROCESS );
				// The three calls run in order, so if the process call throws, the thread and
				// vthread classes are left unchanged.
				service.setClass( enable, _NTO_TRACE_THREAD );
				service.setClass( enable, _NTO_TRACE_VTHREAD );
				break;
			case 5:
				service.setClass( enable, _NTO_TRACE_CONTAINER );
				break;
			case 6:
				service.setClass( enable, _NTO_TRACE_USER );
				break;
			case 7:
				service.setClass( enable, _NTO_TRACE_COMM );
				break;
			// Any other value, including 0 or a negative, is taken to already be a kernel class
			// code and is forwarded unchanged.
			default:
				service.setClass( enable, eventClass );
				break;
		}
	}

	/**
	 * Uses the same mapping as the boolean overload but forwards a mode to service.setClass(int,
	 * int). The one difference is class 6, which makes no call at all.
	 */
	public static void setClass( TargetServiceTrace service, int mode, int eventClass ) throws IOException
	{
		switch (eventClass)
		{
			case 1:
				service.setClass( mode, _NTO_TRACE_CONTROL );
				break;
			case 2:
				service.setClass( mode, _NTO_TRACE_KERCALL );
				break;
			case 3:
				service.setClass( mode, _NTO_TRACE_INT );
				break;
			case 4:
				service.setClass( mode, _NTO_TRACE_PROCESS );
				service.setClass( mode, _NTO_TRACE_THREAD );
				service.setClass( mode, _NTO_TRACE_VTHREAD );
				break;
			case 5:
				service.setClass( mode, _NTO_TRACE_CONTAINER );
				break;
			// Unlike the boolean overload, which switches _NTO_TRACE_USER here, this case leaves
			// the service untouched; setEvent with a mode still forwards class 6 events.
			case 6:
				// User events are not switched per mode
				break;
			case 7:
				service.setClass( mode, _NTO_TRACE_COMM );
				break;
			default:
				service.setClass( mode, eventClass );
				break;
		}
	}

	/**
	 * Turns one event of a profiler class on or off. Depending on the class, the event id is
	 * forwarded as is, rebased into an entry or exit class, turned into a whole-class switch, or
	 * replaced by a one-bit mask. Any id that the switch for a decoded class does not list makes
	 * no service call.
	 */
	public static void setEvent( TargetServiceTrace service, boolean enabled, int classID, int eventID ) throws IOException
	{
		switch (classID)
		{
			case 1:
				service.setEvent( enabled, _NTO_TRACE_CONTROL, eventID );
				break;
			case 2:
				// Kernel call ids 0 to 127 are entry events and 128 to 255 are exit events. An
				// exit id is rebased to zero, so eventID 130 becomes exit event 2. Ids of 256 or
				// more make no call, while negative ids fall into the entry branch unchanged.
				if ( eventID < 128 )
				{
					service.setEvent( enabled, _NTO_TRACE_KERCALLENTRY, eventID );
				}
				else if ( eventID < 256 )
				{
					service.setEvent( enabled, _NTO_TRACE_KERCALLEXIT, (eventID - 128) );
				}
				break;
			case 3:
				// Interrupt events are switched as whole kernel classes through setClass, not
				// setEvent: id 1 toggles interrupt entry and id 2 interrupt exit. Ids other than 1
				// to 4 make no call.
				switch (eventID)
				{
					case 1:
						service.setClass( enabled, _NTO_TRACE_INTENTRY );
						break;
					case 2:
						service.setClass( enabled, _NTO_TRACE_INTEXIT );
						break;
					case 3:
						// Handler entry and exit (ids 3 and 4) are sent only when
						// getQconnVersion() returns 630 or more. Below that, the request is
						// dropped without an error or exception.
						if ( service.getQconnVersion() >= 630 )
                            service.setClass( enabled, _NTO_TRACE_INT_HANDLER_ENTRY );
						break;
					case 4:
						if ( service.getQconnVersion() >= 630 )
                            service.setClass( enabled, _NTO_TRACE_INT_HANDLER_EXIT );
						break;
				}
				break;
			case 4:
				// Process and thread events become single-bit masks within one of three kernel
				// classes. Ids 0 to 20 set the thread bit equal to the id, so id 5 gives 0x20.
				switch (eventID)
				{
					case 0:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000001 );
						break;
					case 1:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000002 );
						break;
					case 2:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000004 );
						break;
					case 3:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000008 );
						break;
					case 4:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000010 );
						break;
					case 5:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000020 );
						break;
					case 6:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000040 );
						break;
					case 7:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000080 );
						break;
					case 8:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000100 );
						break;
					case 9:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000200 );
						break;
					case 10:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000400 );
						break;
					case 11:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00000800 );
						break;
					case 12:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00001000 );
						break;
					case 13:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00002000 );
						break;
					case 14:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00004000 );
						break;
					case 15:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00008000 );
						break;
					case 16:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00010000 );
						break;
					case 17:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00020000 );
						break;
					case 18:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00040000 );
						break;
					case 19:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00080000 );
						break;
					case 20:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x00100000 );
						break;
					// Ids 24 and 25 set thread bits 24 and 25.
					case 24:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x01000000 );
						break;
					case 25:
						service.setEvent( enabled, _NTO_TRACE_THREAD, 0x02000000 );
						break;
					// The vthread block repeats the thread layout shifted by 26: ids 26 to 46
					// mirror 0 to 20, so id 30 gives 0x10, and ids 50 and 51 mirror 24 and 25. Ids
					// 21 to 23 and 47 to 49 have no case and make no call.
					case 26:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000001 );
						break;
					case 27:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000002 );
						break;
					case 28:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000004 );
						break;
					case 29:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000008 );
						break;
					case 30:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000010 );
						break;
					case 31:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000020 );
						break;
					case 32:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000040 );
						break;
					case 33:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000080 );
						break;
					case 34:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000100 );
						break;
					case 35:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000200 );
						break;
					case 36:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000400 );
						break;
					case 37:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00000800 );
						break;
					case 38:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00001000 );
						break;
					case 39:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00002000 );
						break;
					case 40:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00004000 );
						break;
					case 41:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00008000 );
						break;
					case 42:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00010000 );
						break;
					case 43:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00020000 );
						break;
					case 44:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00040000 );
						break;
					case 45:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00080000 );
						break;
					case 46:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x00100000 );
						break;
					// These set vthread bits 24 and 25.
					case 50:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x01000000 );
						break;
					case 51:
						service.setEvent( enabled, _NTO_TRACE_VTHREAD, 0x02000000 );
						break;
					// Process events use ids spaced by 64, where id n*64 sets process bit n-1. For
					// example, 192 gives 0x04 and 320 gives 0x10. Any id between these steps is
					// ignored.
					case 64:
						service.setEvent( enabled, _NTO_TRACE_PROCESS, 0x00000001 );
						break;
					case 128:
						service.setEvent( enabled, _NTO_TRACE_PROCESS, 0x00000002 );
						break;
					case 192:
						service.setEvent( enabled, _NTO_TRACE_PROCESS, 0x00000004 );
						break;
					case 256:
						service.setEvent( enabled, _NTO_TRACE_PROCESS, 0x00000008 );
						break;
                    case 320:
                        service.setEvent( enabled, _NTO_TRACE_PROCESS, 0x00000010 );
                        break;
				}
				break;
			// Container, user and communication events pass their id through unchanged; only the
			// class id is translated.
			case 5:
				service.setEvent( enabled, _NTO_TRACE_CONTAINER, eventID );
				break;
			case 6:
				service.setEvent( enabled, _NTO_TRACE_USER, eventID );
				break;
			case 7:
				service.setEvent( enabled, _NTO_TRACE_COMM, eventID );
				break;
			// Unknown class ids go to the service untranslated, together with the raw event id.
			default:
				service.setEvent( enabled, classID, eventID );
				break;
		}
	}

    /**
     * Mode counterpart of the boolean setEvent. It decodes the same id layout and forwards the
     * mode to service.setEvent(int, int, int), or to service.setClass(int, int) for interrupt
     * events.
     */
    public static void setEvent( TargetServiceTrace service, int mode, int classID, int eventID ) throws IOException
    {
        switch (classID)
        {
            case 1:
                service.setEvent( mode, _NTO_TRACE_CONTROL, eventID );
                break;
            case 2:
                // Uses the same kernel call split as above: 0 to 127 are entry events, 128 to 255
                // are exit events rebased by 128 (200 becomes exit 72), and 256 and up are
                // ignored.
                if ( eventID < 128 )
                {
                    service.setEvent( mode, _NTO_TRACE_KERCALLENTRY,
                            eventID );
                }
                else if ( eventID < 256 )
                {
                    service.setEvent( mode, _NTO_TRACE_KERCALLEXIT,
                            (eventID - 128) );
                }
                break;
            case 3:
                // Interrupt ids 1 to 4 again select whole kernel classes, with the handler classes
                // sent only when getQconnVersion() is at least 630.
                switch (eventID)
                {
                    case 1:
                        service.setClass( mode, _NTO_TRACE_INTENTRY );
                        break;
                    case 2:
                        service.setClass( mode, _NTO_TRACE_INTEXIT );
                        break;
                    case 3:
                        if ( service.getQconnVersion() >= 630 )
                            service.setClass( mode,
                                    _NTO_TRACE_INT_HANDLER_ENTRY );
                        break;
                    case 4:
                        if ( service.getQconnVersion() >= 630 )
                            service.setClass( mode,
                                    _NTO_TRACE_INT_HANDLER_EXIT );
                        break;
                }
                break;
            case 4:
                // Uses the same bit layout as the boolean overload: thread bits for ids 0 to 20,
                // 24 and 25, vthread bits for 26 to 46, 50 and 51, and process bits for multiples
                // of 64. Any other id is skipped.
                switch (eventID)
                {
                    case 0:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000001 );
                        break;
                    case 1:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000002 );
                        break;
                    case 2:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000004 );
                        break;
                    case 3:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000008 );
                        break;
                    case 4:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000010 );
                        break;
                    case 5:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000020 );
                        break;
                    case 6:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000040 );
                        break;
                    case 7:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000080 );
                        break;
                    case 8:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000100 );
                        break;
                    case 9:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000200 );
                        break;
                    case 10:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000400 );
                        break;
                    case 11:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00000800 );
                        break;
                    case 12:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00001000 );
                        break;
                    case 13:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00002000 );
                        break;
                    case 14:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00004000 );
                        break;
                    case 15:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00008000 );
                        break;
                    case 16:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00010000 );
                        break;
                    case 17:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00020000 );
                        break;
                    case 18:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00040000 );
                        break;
                    case 19:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00080000 );
                        break;
                    case 20:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x00100000 );
                        break;
                    case 24:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x01000000 );
                        break;
                    case 25:
                        service.setEvent( mode, _NTO_TRACE_THREAD,
                                0x02000000 );
                        break;
                    case 26:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000001 );
                        break;
                    case 27:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000002 );
                        break;
                    case 28:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000004 );
                        break;
                    case 29:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000008 );
                        break;
                    case 30:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000010 );
                        break;
                    case 31:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000020 );
                        break;
                    case 32:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000040 );
                        break;
                    case 33:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000080 );
                        break;
                    case 34:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000100 );
                        break;
                    case 35:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000200 );
                        break;
                    case 36:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000400 );
                        break;
                    case 37:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00000800 );
                        break;
                    case 38:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00001000 );
                        break;
                    case 39:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00002000 );
                        break;
                    case 40:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00004000 );
                        break;
                    case 41:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00008000 );
                        break;
                    case 42:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00010000 );
                        break;
                    case 43:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00020000 );
                        break;
                    case 44:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00040000 );
                        break;
                    case 45:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00080000 );
                        break;
                    case 46:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x00100000 );
                        break;
                    case 50:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x01000000 );
                        break;
                    case 51:
                        service.setEvent( mode, _NTO_TRACE_VTHREAD,
                                0x02000000 );
                        break;
                    // Id 128 is 2*64 and sets process bit 1, the mask 0x02.
                    case 64:
                        service.setEvent( mode, _NTO_TRACE_PROCESS,
                                0x00000001 );
                        break;
                    case 128:
                        service.setEvent( mode, _NTO_TRACE_PROCESS,
                                0x00000002 );
                        break;
                    case 192:
                        service
                                .setEvent( mode, _NTO_TRACE_PROCESS,
                                        0x00000004 );
                        break;
                    case 256:
                        service.setEvent( mode, _NTO_TRACE_PROCESS,
                                0x00000008 );
                        break;
                }
                break;
            // Classes 5 to 7 forward the event id unchanged, as in the boolean overload.
            case 5:
                service.setEvent( mode, _NTO_TRACE_CONTAINER, eventID );
                break;
            case 6:
                service.setEvent( mode, _NTO_TRACE_USER, eventID );
                break;
            case 7:
                service.setEvent( mode, _NTO_TRACE_COMM, eventID );
                break;
            default:
                service.setEvent( mode, classID, eventID );
                break;
        }
    }
}
