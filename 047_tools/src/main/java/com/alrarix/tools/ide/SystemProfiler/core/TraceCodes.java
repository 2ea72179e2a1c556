/*
 * Packs and unpacks the 32-bit header word of a trace event, and joins two 32-bit halves into one
 * 64-bit time. The header holds a structure kind in bits 30–31, a CPU number in bits 24–29, an
 * event class in bits 10–14 and an event code in bits 0–9. The make methods mask each argument
 * before shifting it, so an oversized value cannot spill into a neighbouring field.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

public class TraceCodes {

    public static final int MAX_CPU_COUNT = 32;

    final static int TRACE_ATOM_SIZE = 4;
    final static int TRACE_PARTICLE_SIZE = 4;

    public final static int _TRACE_STRUCT_S = (0x0 << 30);//0x00000000;
    public final static int _TRACE_STRUCT_CB = (0x1 << 30);//0x40000000;
    public final static int _TRACE_STRUCT_CC = (0x2 << 30);//0x80000000;
    public final static int _TRACE_STRUCT_CE = (0x3 << 30);//0xC0000000;
    public final static int _TRACE_STRUCT_MASK = (0x3 << 30);//0xC0000000;

    public final static int _TRACE_CPU_SHIFT = 24;
    public final static int _TRACE_CPU_BASE_MASK = 0x0000003F;
    public final static int _TRACE_CPU_MASK = (_TRACE_CPU_BASE_MASK << _TRACE_CPU_SHIFT);//0x3F000000;

    public final static int _TRACE_EMPTY_C = 0;

    public final static int _TRACE_MAX_C = 31;

    public final static int _TRACE_USER_C = 6;

    public final static int _TRACE_EVENT_CLASS_SHIFT = 10;
    public final static int _TRACE_EVENT_CLASS_BASE_MASK = 0x1F;
    public final static int _TRACE_EVENT_CLASS_MASK = (_TRACE_EVENT_CLASS_BASE_MASK << _TRACE_EVENT_CLASS_SHIFT);//0x7C00;

    public final static int _TRACE_INT_ENTRY = 1;
    public final static int _TRACE_INT_EXIT = 2;

    public final static int _TRACE_CONTROL_TIME = 1;

    public final static int _TRACE_USERFIRST = _TRACE_EMPTY_C;
    public final static int _TRACE_USERLAST = 1023;

    public final static int _TRACE_CONTAINER_STR = 1;

    public final static int _TRACE_EVENT_MASK = 0x000003FF;

    public static final int makeEventHeader(int event_class, int event_code) {
        event_class = (event_class & TraceCodes._TRACE_EVENT_CLASS_BASE_MASK);
        event_code = (event_code & TraceCodes._TRACE_EVENT_MASK);
        // Example: class 2 and code 5 give (2 << 10) | 5 = 0x805.
        return ((int) (event_class << TraceCodes._TRACE_EVENT_CLASS_SHIFT) & TraceCodes._TRACE_EVENT_CLASS_MASK) | event_code;
    }

    public static final int makeEventHeader(int event_class, int event_code, int cpu) {
        event_class = (event_class & TraceCodes._TRACE_EVENT_CLASS_BASE_MASK);
        event_code = (event_code & TraceCodes._TRACE_EVENT_MASK);
        cpu = (cpu & TraceCodes._TRACE_CPU_BASE_MASK);
        // With cpu 1 added, the same class and code give 0x01000805.
        return (((int) (cpu << TraceCodes._TRACE_CPU_SHIFT) & TraceCodes._TRACE_CPU_MASK) |
                ((int) (event_class << TraceCodes._TRACE_EVENT_CLASS_SHIFT) & TraceCodes._TRACE_EVENT_CLASS_MASK) |
                event_code);
    }

    public static final int getEventClass(int header) {
        // The shift is signed, but the mask drops any copied sign bits, so the class is always
        // 0–31.
        return (int) (header >> TraceCodes._TRACE_EVENT_CLASS_SHIFT) & TraceCodes._TRACE_EVENT_CLASS_BASE_MASK;
    }

    public static final int getEventCode(int header) {
        return header & TraceCodes._TRACE_EVENT_MASK;
    }

    public static final int getCPU(int header) {
        // Masking before the shift keeps the structure bits out, so the result is 0–63.
        return (header & TraceCodes._TRACE_CPU_MASK) >> TraceCodes._TRACE_CPU_SHIFT;
    }

    public static final int getEventStructure(int header) {
        // The structure bits are returned in place, not shifted down, so compare the result with
        // the _TRACE_STRUCT_* values.
        return header & TraceCodes._TRACE_STRUCT_MASK;
    }

    public static final long MakeLongTime(long time, long msb) {
        // The casts keep only the low 32 bits of each argument before delegating.
        return MakeLongTime((int) time, (int) msb);
	}

 	public static final long MakeLongTime(int time, int msb) {
		// The 0xFFFFFFFFL masks stop sign extension: time -1 with msb 0 gives 0x00000000FFFFFFFF,
		// not -1.
		long outtime = ((long) msb & 0x00000000FFFFFFFFL) << 32;
		outtime |= (long) time & 0x00000000FFFFFFFFL;
		return outtime;
	}

}
