/*
 * Packs and unpacks the 32-bit header word of a trace event, and builds 64-bit times from two
 * 32-bit halves. The header holds the structure kind in bits 30-31, the CPU in bits 24-29, the
 * event class in bits 10-14 and the event code in bits 0-9. Each make method masks its inputs to
 * those widths, and each get method masks a field back out, so a header built here decodes to the
 * same values.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

public class TraceCodes {

	
	
	static final int TRACE_ATOM_SIZE = 4;
	static final int TRACE_PARTICLE_SIZE = 4;
	
	public static final int MAX_CPU_COUNT = 32;
	
	public static final int _TRACE_STRUCT_S = 0x00000000; /* Struct S has Packet/Particle header */
	public static final int _TRACE_STRUCT_CB = 0x40000000; /* Start of a contiguous block */
	public static final int _TRACE_STRUCT_CC = 0x80000000; /* Continuation of a contiguous block */
	public static final int _TRACE_STRUCT_CE = 0xC0000000; /* End of a contiguous block */
	

	/**
	 * getEventStructure keeps these bits in place, so its result is compared directly against the
	 * _TRACE_STRUCT_ constants; as ints, the upper two of those constants are negative.
	 */
	public static final int _TRACE_STRUCT_MASK = 0xC0000000;

	/* Class code is 5 bits, CPU num is 6 bits, event code is 10 bits */ 
	public static final int _TRACE_CPU_SHIFT = 24;
	public static final int _TRACE_CPU_BASE_MASK = 0x0000003f;
	/**
	 * Evaluates to 0x3f000000; bit 31 lies outside it, so getCPU's signed shift never yields a
	 * negative number.
	 */
	public static final int _TRACE_CPU_MASK = (_TRACE_CPU_BASE_MASK << _TRACE_CPU_SHIFT);
	
	public static final int _TRACE_EMPTY_C = 0; /* Skipped over in trace logging */
	public static final int _TRACE_MAX_C = 31;
	public static final int _TRACE_USER_C = 6; /* user process items */
	public static final int _TRACE_EVENT_CLASS_SHIFT = 10;
	public static final int _TRACE_EVENT_CLASS_BASE_MASK = 0x0000001f;
	public static final int _TRACE_EVENT_CLASS_MASK = (_TRACE_EVENT_CLASS_BASE_MASK << _TRACE_EVENT_CLASS_SHIFT);
	
	public static final int _TRACE_INT_ENTRY = 1;
	public static final int _TRACE_INT_EXIT = 2;
	
	public static final int _TRACE_CONTROL_TIME = 1;
	
	public static final int _TRACE_USERFIRST = 0;
	public static final int _TRACE_USERLAST = (1 << _TRACE_EVENT_CLASS_SHIFT) - 1;
	public static final int _TRACE_CONTAINER_STR = 1;
	
	public static final int _TRACE_EVENT_MASK = (1 << _TRACE_EVENT_CLASS_SHIFT) - 1;
	
	public static final int makeEventHeader(int event_class, int event_code) {
		event_class &= _TRACE_EVENT_CLASS_BASE_MASK;
		event_code &= _TRACE_EVENT_MASK;
		// Example: class 6 and code 5 give 6<<10 = 0x1800, OR 5 = 0x1805; a class of 38 is first
		// cut to 6 by the mask.
		return (event_class << _TRACE_EVENT_CLASS_SHIFT) & _TRACE_EVENT_CLASS_MASK | event_code;
	}
	
	public static final int makeEventHeader(int event_class, int event_code, int cpu) {
		event_class &= _TRACE_EVENT_CLASS_BASE_MASK;
		event_code &= _TRACE_EVENT_MASK;
		cpu &= _TRACE_CPU_BASE_MASK;
		// Example: cpu 2, class 6 and code 5 give 0x02001805, which getCPU, getEventClass and
		// getEventCode decode back to 2, 6 and 5.
		return (cpu << _TRACE_CPU_SHIFT) & _TRACE_CPU_MASK | (event_class << _TRACE_EVENT_CLASS_SHIFT) & _TRACE_EVENT_CLASS_MASK | event_code;
	}
	
	public static final int getEventClass(int header) {
		return  (header >> _TRACE_EVENT_CLASS_SHIFT) & _TRACE_EVENT_CLASS_BASE_MASK;
	}
	
	public static final int getEventCode(int header) {
		return header & _TRACE_EVENT_MASK;
	}
	
	public static final int getCPU(int header) {
		return (header & _TRACE_CPU_MASK) >> _TRACE_CPU_SHIFT;
	}
	
	public static final int getEventStructure(int header) {
		return header & _TRACE_STRUCT_MASK;
	}
	
	public static final long MakeLongTime(long time, long msb) {
		long outtime;
		// Only the low 32 bits of each argument are kept, so high bits in time cannot spill into
		// the msb half.
		outtime = (msb & 0xffffffffL) <<32;
		outtime |= (time & 0xffffffffL);
		return outtime;
	}

	public static final long MakeLongTime(int time, int msb) {
		long outtime;
		// Masking with 0xffffffffL stops sign extension, so time -1 with msb 1 gives 0x1FFFFFFFF
		// rather than -1.
		outtime = (msb & 0xffffffffL) <<32;
		outtime |= (time & 0xffffffffL);
		return outtime;
	}
	
	/**
	 * @param isle - true for little endian, false for big
	 */
	public static long MakeLongTime(byte[] block, int offset, boolean isle, int msb) {
		long outtime;
		// The low word comes from the four bytes at offset; little endian takes offset+3 as the
		// top byte, so bytes 01 02 03 04 give 0x04030201, while big endian gives 0x01020304.
		if(isle) {
			outtime = (((long)msb & 0xffffffffL)<<32)
					| (((long)block[offset + 3] & 0xffL) << 24)
					| (((long)block[offset + 2] & 0xffL) << 16) 
					| (((long)block[offset + 1] & 0xffL) << 8)
					| (((long)block[offset + 0] & 0xffL));
		} else {
			outtime = (((long)msb & 0xffffffffL)<<32)
			        | (((long)block[offset + 0] & 0xffL) << 24)
			        | (((long)block[offset + 1] & 0xffL) << 16) 
			        | (((long)block[offset + 2] & 0xffL) << 8)
			        | (((long)block[offset + 3] & 0xffL));
		}
		return outtime;
	}
	
}
