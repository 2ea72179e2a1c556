/*
 * Turns one operand of a condition expression into something that can be evaluated against trace
 * events. The constructor tries, in order, a quoted string, a decimal or 0x hex number, an integer
 * with a time unit scaled to nanoseconds, and a var.field reference naming an event variable and
 * one of its fields; anything else throws. evaluate later looks that variable up in a map of named
 * events and reads the field, or returns the stored constant. fDataType records the result type (1
 * number, 2 string, 3 object, 0 unknown), and for attr fields it is set only when evaluate runs.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceEventEvaluation implements ITraceEventEvaluation {
	
	public static final int EVAL_CLASS = 0;
	public static final int EVAL_CODE = 1;
	public static final int EVAL_INDEX = 2;
	public static final int EVAL_CYCLE = 3;
	public static final int EVAL_TIME = 4;
	public static final int EVAL_CPU = 5;
	public static final int EVAL_OWNER = 6;
	public static final int EVAL_ATTR = 7;
	public static final int EVAL_CLASS_NAME = 8;	// Class name string
	public static final int EVAL_CODE_NAME = 9;		// Event name string
	
	public static final int EVAL_RAW_STRING = 16;	// Raw string. constant
	public static final int EVAL_RAW_NUMBER = 32;	// Raw number. constant
	
	/**
	 * var_strings, var_definition and var_codes are parallel arrays: one index gives a field name,
	 * its description and its EVAL_ code. Entries must be added to all three together.
	 */
	private static final String[] var_strings = {
		"class",
		"classname",
		"code",
		"codename",
		"index",
		"cycle",
		"time",
		"cpu",
		"owner",
		"attr",
		};

	private static final String[] var_definition = {
		"Numeric class of the trace event",
		"String class name of the trace event",
		"Numeric code of the trace event",
		"String code name of the trace event",
		"Index of the trace event",
		"Cycle of the trace event",
		"Time of the trace event, 0 relative to the start of logfile",
		"CPU of the trace event",
		"Owner of the trace event",
		"Named attributed of the trace event",
	};
	
	private static final int[] var_codes = {
		EVAL_CLASS,
		EVAL_CLASS_NAME,
		EVAL_CODE,
		EVAL_CODE_NAME,
		EVAL_INDEX,
		EVAL_CYCLE,
		EVAL_TIME,
		EVAL_CPU,
		EVAL_OWNER,
		EVAL_ATTR,
	};
	
	private static final Pattern stringPattern;
	private static final Pattern numberPattern;
	private static final Pattern timePattern;
	private static final Pattern eventvarPattern;
	private static final Pattern attrPattern;

	static {
		stringPattern = Pattern.compile("^\"(.+)\"$");
		numberPattern = Pattern.compile("^((\\p{Digit}+)|(0x\\p{XDigit}+))$");
		// Group 2 holds the unit the constructor scales by; ns leaves the number unchanged.
		timePattern = Pattern.compile("^(\\p{Digit}+)((s)|(ms)|(us)|(ns))+$");
		// Accepts forms such as ev.time or ev.attr{pid}: group 1 is the event variable, and group
		// 2 is the field with an optional brace argument.
		eventvarPattern = Pattern.compile("^(\\w+)\\.(\\w+|(\\w+\\{\\w+\\}))$");
		attrPattern = Pattern.compile("^attr\\{(\\w+)\\}$");
	}

	String fVariableName;		// Variable name
	int fCode;					// Code of evaluation
	int fDataType;				// the data type of evaluation
	String fAttributeName;

	/**
	 * Parses a quoted string, a number, a time value with unit, or an event
	 * variable reference of the form var.field
	 * @param pattern
	 * @throws Exception
	 */
	public TraceEventEvaluation(String pattern) throws Exception {
		Matcher m;
		String code;

		pattern = pattern.trim();
		// Checked first so that a quoted value such as "0x10" stays a string instead of becoming a
		// number.
		m = stringPattern.matcher(pattern);
		if(m.matches()) {
			fVariableName = m.group(1);
			fCode = EVAL_RAW_STRING;
			fDataType = 2;		// string
			return;
		}

		m = numberPattern.matcher(pattern);
		if(m.matches()) {
			// The regex accepts some inputs that Long.decode rejects, such as 09 (a leading zero
			// means octal) or digits beyond the long range. These are reported as an invalid
			// number entry.
			try {
				Long.decode(pattern);
			} catch (Exception e) {
				throw new Exception("Invalid number entry [" + pattern + "] as expression");
			}
			fVariableName = pattern;
			fCode = EVAL_RAW_NUMBER;
			fDataType = 1;		// number
			return;
		}
		
		m = timePattern.matcher(pattern);
		if(m.matches()) {
			String pattern1 = m.group(1);
			String pattern2 = m.group(2);
			
			long t = 0;
			try {
				t = Long.decode(pattern1).longValue();
			} catch (Exception e) {
				throw new Exception("Invalid time entry [" + pattern + "] as expression");
			}
			// Example: 5ms gives t = 5 * 1000000 = 5000000 ns, which is stored as a decimal string
			// and decoded again by evaluate.
			if(pattern2.equals("us")) {
				t *= 1000L;
			} else if(pattern2.equals("ms")) {
				t *= 1000000L;
			} else if(pattern2.equals("s")) {
				t *= 1000000000L;
			}
			
			fVariableName = Long.toString(t);
			fCode = EVAL_RAW_NUMBER;
			fDataType = 1;		// number
			return;
		}
		
		
		m = eventvarPattern.matcher(pattern);
		if(!m.matches()) {
			throw new Exception("Invalid entry [" + pattern + "] as expression");
		}
		
		fCode = -1;
		fVariableName = m.group(1);
		code = m.group(2);
		String pattern1 = code;
		// Field names are matched case-insensitively and any brace argument is ignored, so ev.Time
		// resolves to EVAL_TIME.
		if(pattern1.indexOf("{")>=0) {
			pattern1 = pattern1.substring(0, pattern1.indexOf("{"));
		}
		for(int i=0;i<var_strings.length;i++) {
			if(pattern1.equalsIgnoreCase(var_strings[i])) {
				fCode = var_codes[i];
				break;
			}
		}
		if(fCode == -1) {
			throw new Exception("Invalid variable type [" + code + "]");
		}
		
		switch(fCode) {
		case EVAL_ATTR:
			// attrPattern is case-sensitive and needs the full brace form, so ev.attr without
			// {name}, or ev.ATTR{pid}, throws here.
			m = attrPattern.matcher(code);
			if(!m.matches()) {
				throw new Exception("Invalid attribute description [" + code + "]");
			}
			fAttributeName = m.group(1);
			fDataType = 0;		// Unknown
			break;
		case EVAL_OWNER:
			fDataType = 3;		// object
			break;
		case EVAL_CLASS:
		case EVAL_CODE:
		case EVAL_INDEX:
		case EVAL_CYCLE:
		case EVAL_TIME:
		case EVAL_CPU:
			fDataType = 1;		// number
			break;
		case EVAL_CLASS_NAME:
		case EVAL_CODE_NAME:
			fDataType = 2;		// string
			break;
		}
		
	}
	
	/**
	 * Return the data type of the evaluation
	 * @return
	 */
	public int getEvaluationType() {
		return fDataType;
	}
	
	/**
	 * Evaluate event, if any, in the HashMap
	 * @param map a HashMap with trace event. Key is the trace event var name
	 * @return Object varies according to the evaluation type, null if the key is not found in the map
	 */
	public Object evaluate(HashMap map) {
		TraceEvent event = null;
		switch(fCode) {
		case EVAL_RAW_NUMBER:
		case EVAL_RAW_STRING:
			break;
		default:
			// A null map or an unbound variable name yields null instead of an exception. Raw
			// constants skip this lookup because they need no event.
			event = (map==null)? null: (TraceEvent)map.get(fVariableName);
			if(event==null) {
				return null;
			}
			break;
		}
		return evaluate(event, fCode);
	}

	private Object evaluate(TraceEvent event, int eval_code) {
		ITraceEventProvider eventProvider = (event==null)?null:event.getEventProvider();
		switch(eval_code) {
		case EVAL_CLASS:
			// The mask keeps the low 32 bits as a non-negative value, so an id of -1 evaluates to
			// 4294967295.
			return new Long(event.getClassId()&0xFFFFFFFFL);
		case EVAL_CODE:
			return new Long(event.getEventId()&0xFFFFFFFFL);
		case EVAL_INDEX:
			return new Long(event.getIndex());
		case EVAL_CPU:
			return new Long(event.getCPU());
		case EVAL_CYCLE:
			return new Long(event.getCycle());
		case EVAL_TIME:
			// Produces nanoseconds, the same unit time literals are scaled to, so comparisons
			// between the two line up.
			long ns = TraceUtil.cycle2ns(event.getCycle(), eventProvider, true);
			return new Long(ns);
		case EVAL_OWNER:
			return event.getOwner();
		case EVAL_ATTR:
			IDataExtractor dataExtractor = eventProvider.getDataExtractionManager().getDataExtractor(event);
			IDataResult dataResult = dataExtractor.getDataResult(fAttributeName, event.getDataArray(), 0, event.isLittleEndian());
			if((dataResult==null) || (dataResult.getData()==null)) {
				return null;
			}
			// The attribute's data type decides the evaluation type
			switch(dataResult.getType()) {
			// The extractor's codes are swapped relative to this class: its 1 (string) becomes
			// type 2 here, and its 2 (number) becomes type 1. Each call overwrites fDataType, so
			// getEvaluationType reflects the last evaluated event.
			case 1:
				fDataType = 2;
				return dataResult.getData();
			case 2:
				fDataType = 1;
				return dataResult.getData();
			default:
				return null;
			}
		case EVAL_CODE_NAME:
		case EVAL_CLASS_NAME:
			// Builds a new name interpreter on every call from the provider's properties
			// container; if none is returned, the name is null.
			ITraceEventNameInterpreter nameInterpreter = eventProvider.createTraceEventNameInterpreter(eventProvider.getEventPropertiesContainer());
			if(nameInterpreter==null) {
				return null;
			}
			if(eval_code==EVAL_CLASS_NAME) {
				return nameInterpreter.getClassString(event.getClassId());
			}
			return nameInterpreter.getEventString(event.getClassId(), event.getEventId());
			
		case EVAL_RAW_STRING:
			return fVariableName;
			
		case EVAL_RAW_NUMBER:
			// Decoded on every call; time literals were stored as decimal strings, so this returns
			// their nanosecond count.
			return Long.decode(fVariableName);
		}
		return null;
	}

	/**
	 * Get the data type of the object after evaluation
	 * @param obj
	 * @return the data type code
	 */
	public static int resolveObjectType(Object obj) {
		// Uses the same codes as fDataType: null maps to 3, and any object that is neither Long
		// nor String maps to 0.
		if(obj==null) {
			return 3;
		} else if(obj instanceof Long) {
			return 1;
		} else if(obj instanceof String) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the shared static array itself, so a caller that changes it changes it for every
	 * user.
	 */
	public static String[] getVarExtensions() {
		return var_strings;
	}
	
	public static String[] getVarDefinition() {
		return var_definition;
	}
}
