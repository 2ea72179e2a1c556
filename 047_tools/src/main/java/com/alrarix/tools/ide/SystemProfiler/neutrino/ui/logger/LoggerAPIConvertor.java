/*
 * Translates IDE event class ids, and event ids within them, into trace class and event numbers
 * and passes them to TargetServiceTrace. Each operation has a boolean overload that turns tracing
 * on or off, and an int mode overload with the same mapping. IDE class 4 expands to three trace
 * classes, class 3 events become whole trace classes, and ids not listed pass through unchanged.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.utils.target.TargetServiceTrace;

import java.io.IOException;

/**
 * Maps the IDE event class ids to the target trace classes.
 */
public class LoggerAPIConvertor {
	/**
	 * Trace class numbers sent to the target; some appear only as mapping targets, such as the
	 * entry and exit classes used by setEvent.
	 */
	protected static final int _NTO_TRACE_CONTROL=     1;
	protected static final int _NTO_TRACE_KERCALL=     2;
	protected static final int _NTO_TRACE_KERCALLENTRY=3;
	protected static final int _NTO_TRACE_KERCALLEXIT= 4;
	protected static final int _NTO_TRACE_KERCALLINT=  5;
	protected static final int _NTO_TRACE_INT=         6;
	protected static final int _NTO_TRACE_INTENTRY=    7;
	protected static final int _NTO_TRACE_INTEXIT=     8;
	protected static final int _NTO_TRACE_PROCESS=     9;
	protected static final int _NTO_TRACE_THREAD=      10;
	protected static final int _NTO_TRACE_VTHREAD=     11;
	protected static final int _NTO_TRACE_USER=        12;
	protected static final int _NTO_TRACE_CONTAINER=   13;
	protected static final int _NTO_TRACE_COMM=        14;
	protected static final int _NTO_TRACE_INT_HANDLER_ENTRY=15;
	protected static final int _NTO_TRACE_INT_HANDLER_EXIT=16;

	public static void setClass(TargetServiceTrace service, boolean state, int classId) throws IOException{
		// Class mapping: 1 to 1, 2 to 2, 3 to 6, 5 to 13, 7 to 14, and 4 to 9, 10 and 11 together.
		// Class 6 sends nothing, and any other id, for example 8, is sent as 8.
		switch(classId){
		case 1:
			service.setClass(state,_NTO_TRACE_CONTROL);break;
		case 2:
			service.setClass(state,_NTO_TRACE_KERCALL);break;
		case 3:
			service.setClass(state,_NTO_TRACE_INT);break;
		case 5:
			service.setClass(state,_NTO_TRACE_CONTAINER);break;
		case 4:
			service.setClass(state,_NTO_TRACE_PROCESS);
			service.setClass(state,_NTO_TRACE_THREAD);
			service.setClass(state,_NTO_TRACE_VTHREAD);
			break;
		// IDE class 6 makes no class-level call here, though setEvent maps its events to
		// _NTO_TRACE_USER.
		case 6:
			break;
		case 7:
			service.setClass(state,_NTO_TRACE_COMM);break;
		default:
			service.setClass(state,classId);
		}

	}



	/**
	 * Same mapping as the boolean overload, taking an int mode instead of an on or off flag; a
	 * change to one mapping needs the same change in the other.
	 */
	public static void setClass(
			TargetServiceTrace service, int mode, 
			int classId) throws IOException{
		switch(classId){
		case 1:
			service.setClass(mode,_NTO_TRACE_CONTROL);break;
		case 2:
			service.setClass(mode,_NTO_TRACE_KERCALL);break;
		case 3:
			service.setClass(mode,_NTO_TRACE_INT);break;
		case 5:
			service.setClass(mode,_NTO_TRACE_CONTAINER);break;
		case 4:
			service.setClass(mode,_NTO_TRACE_PROCESS);
			service.setClass(mode,_NTO_TRACE_THREAD);
			service.setClass(mode,_NTO_TRACE_VTHREAD);
			break;
		case 6:
			break;
		case 7:
			service.setClass(mode,_NTO_TRACE_COMM);break;
		default:
			service.setClass(mode,classId);
		}

	}
	public static void setEvent(TargetServiceTrace service, 
			boolean state, int classId, int eventId) throws IOException{
		switch(classId){
		case 1:
			service.setEvent(state,_NTO_TRACE_CONTROL,eventId);
			break;
		case 2:
			// Kernel call events are split by id. Ids below 128 go to the entry class unchanged,
			// and 128 to 255 go to the exit class less 128, so 130 becomes exit event 2. Ids of
			// 256 or more send nothing.
			if(eventId<128){
				service.setEvent(state,_NTO_TRACE_KERCALLENTRY,eventId);
			}
			else if(eventId<256){
				service.setEvent(state,_NTO_TRACE_KERCALLEXIT,eventId-128);
			}
			break;
		case 3:
			// Interrupt events 1 to 4 each turn a whole trace class on or off rather than a single
			// event; other event ids send nothing.
			switch(eventId){
			case 1:
				service.setClass(state,_NTO_TRACE_INTENTRY);
				break;
			case 2:
				service.setClass(state,_NTO_TRACE_INTEXIT);
				break;
			case 3:
				// The handler entry and exit classes are sent only when getQconnVersion reports
				// 630 or more; otherwise the request is dropped without error.
				if(service.getQconnVersion()>=630){
					service.setClass(state,_NTO_TRACE_INT_HANDLER_ENTRY);
				}
				break;
			case 4:
				if(service.getQconnVersion()>=630){
					service.setClass(state,_NTO_TRACE_INT_HANDLER_EXIT);
				}
				break;
			}
			break;
		case 4:
			// One IDE event is applied, with the same event id, to each of the three process and
			// thread classes.
			service.setEvent(state,_NTO_TRACE_PROCESS,	eventId);
			service.setEvent(state,_NTO_TRACE_THREAD,eventId);
			service.setEvent(state,_NTO_TRACE_VTHREAD,eventId);
			break;
		case 5:
			service.setEvent(state,_NTO_TRACE_CONTAINER,eventId);
			break;
		case 6:
			service.setEvent(state,_NTO_TRACE_USER,eventId);
			break;
		case 7:
			service.setEvent(state,_NTO_TRACE_COMM,eventId);
			break;
		default:
			service.setEvent(state,classId,eventId);
		}
	}


	/**
	 * Follows the boolean setEvent case for case, passing mode through instead of the flag.
	 */
	public static void setEvent(TargetServiceTrace service, int mode, 
			int classId, int eventId) throws IOException{
		switch(classId){
		case 1:
			service.setEvent(mode,_NTO_TRACE_CONTROL,eventId);
			break;
		case 2:
			if(eventId<128){
				service.setEvent(mode,_NTO_TRACE_KERCALLENTRY,eventId);
			}
			else if(eventId<256){
				service.setEvent(mode,_NTO_TRACE_KERCALLEXIT,eventId-128);
			}
			break;
		case 3:
			switch(eventId){
			case 1:
				service.setClass(mode,_NTO_TRACE_INTENTRY);
				break;
			case 2:
				service.setClass(mode,_NTO_TRACE_INTEXIT);
				break;
			case 3:
				if(service.getQconnVersion()>=630){
					service.setClass(mode,_NTO_TRACE_INT_HANDLER_ENTRY);
				}
				break;
			case 4:
				if(service.getQconnVersion()>=630){
					service.setClass(mode,_NTO_TRACE_INT_HANDLER_EXIT);
				}
				break;
			}
			break;
		case 4:
			service.setEvent(mode,_NTO_TRACE_PROCESS,	eventId);
			service.setEvent(mode,_NTO_TRACE_THREAD,eventId);
			service.setEvent(mode,_NTO_TRACE_VTHREAD,eventId);
			break;
		case 5:
			service.setEvent(mode,_NTO_TRACE_CONTAINER,eventId);
			break;
		case 6:
			service.setEvent(mode,_NTO_TRACE_USER,eventId);
			break;
		case 7:
			service.setEvent(mode,_NTO_TRACE_COMM,eventId);
			break;
		default:
			service.setEvent(mode,classId,eventId);
		}
	}
}
