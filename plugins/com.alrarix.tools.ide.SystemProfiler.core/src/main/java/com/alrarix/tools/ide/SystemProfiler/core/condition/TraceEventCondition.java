/*
 * Decides whether a trace event passes a filter built from an event class, an event code, a set of
 * owner string IDs and optional attribute patterns. Both full constructors turn their input into a
 * sorted ID array and, when properties are given, a map of precompiled case-insensitive regexes
 * keyed by attribute name. select applies the checks in order (class, code, owner, then attribute)
 * and rejects the event at the first check that fails. The attribute check pulls the named field
 * from the event's raw data through the provider's data extraction manager and hands each value to
 * isMatch.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceEventCondition implements ITraceEventCondition {
	
	String fConditionName;				// The name string
	int fEventClass, fEventCode;		// If class/code is set to : -1 match all
	
	/**
	 * Both constructors sort this array with fElementStringComparator, and select's binary search
	 * depends on that same ordering. When it is null, any owner passes; when it is empty, no event
	 * passes.
	 */
	String[] fElementStrings;
	IDComparator fElementStringComparator;
	Properties fEventProperties;
	/**
	 * Holds a compiled pattern for each property key with a non-blank value. Blank-valued keys get
	 * no entry, and the map stays null when no properties were given.
	 */
	HashMap fEventPropertiesREMap;

	/**
	 * Indexed by the COMPARE_ constants below; slot 0 is the placeholder that getComparisonString
	 * falls back to.
	 */
	static final String[] comparison_labels = {
		"?",		// NULL
		"==",		// =
		"!=",		// !
		"<",		// <
		"<=",		// <=
		">",		// >
		">="		// >=
	};
	public static final int COMPARE_EQUAL			= 1;
	public static final int COMPARE_NOT_EQUAL		= 2;
	public static final int COMPARE_LESS			= 3;
	public static final int COMPARE_LESS_EQ			= 4;
	public static final int COMPARE_GREATER			= 5;
	public static final int COMPARE_GREATER_EQ		= 6;
	
	public static final int COMPARE_TYPE_INT		= 1;
	public static final int COMPARE_TYPE_STR		= 2;
	public static final int COMPARE_TYPE_FLOAT		= 3;
	
	String lhs, rhs;
	int compare;
	int typeFlag;

	public TraceEventCondition(String name, int event_class, int event_code){
		this(name, null, event_class, event_code);
	}

	public TraceEventCondition(String name, ITraceElement[] elements, int event_class, int event_code){
		this(name, elements, event_class, event_code, null);
	}
	
	/**
	 * Orders IDs by String.compareTo. Any exception inside, such as one from a null ID, makes the
	 * pair compare as equal instead of throwing.
	 */
	class IDComparator implements Comparator {
		public int compare(Object a, Object b) {
			try {
				String a1 = (String)a;
				String b1 = (String)b;
				return a1.compareTo(b1);
			} catch (Exception e) {
			}
			return 0;
		}
	};

	public TraceEventCondition(String name, ITraceElement[] elements, int event_class, int event_code, Properties prop) {
		fConditionName = name;
		fEventClass = event_class;
		fEventCode = event_code;
		fElementStringComparator = new IDComparator();
		fEventProperties = prop;
		// Values are trimmed and blank ones are dropped. A value that is not a valid regex makes
		// Pattern.compile throw, so construction fails.
		if(fEventProperties != null) {
			fEventPropertiesREMap = new HashMap();
			String[] keys = fEventProperties.keySet().toArray(new String[0]);
			for(int k=0;k<keys.length;k++) {
				String wanted = fEventProperties.getProperty(keys[k]).trim();
				if(wanted.length() != 0) {
					Pattern re = Pattern.compile(wanted, Pattern.CASE_INSENSITIVE);
					fEventPropertiesREMap.put(keys[k], re);
				}
			}
		}
		if(elements != null) {
			ArrayList allElements = new ArrayList();
			if(elements.length != 0)
				allElements.addAll(Arrays.asList(elements));
			// Flattens the tree breadth-first: the list grows while it is walked, so appended
			// children are visited later and their own children are added too. A root with two
			// leaf children ends as root, child1, child2.
			for(int i=0;i<allElements.size();i++) {
				ITraceElement[] kids = ((ITraceElement)allElements.get(i)).getChildren();
				if(kids==null || kids.length==0) {
					continue;
				}
				allElements.addAll(Arrays.asList(kids));
			}
			ITraceElement[] fElements = (ITraceElement[])allElements.toArray(new ITraceElement[0]);
			fElementStrings = new String[fElements.length];
			for(int i=0;i<fElementStrings.length;i++) {
				fElementStrings[i] = fElements[i].getStringID();
			}
			Arrays.sort(fElementStrings, fElementStringComparator);
		} else {
			fElementStrings = null;
		}
	}
	
	public TraceEventCondition(String name, String[] owners, int event_class, int event_code, Properties prop) {
		fConditionName = name;
		fEventClass = event_class;
		fEventCode = event_code;
		fElementStringComparator = new IDComparator();
		// The caller's array is kept and sorted in place, so its order changes after construction.
		fElementStrings = owners;
		fEventProperties = prop;
		if(fEventProperties != null) {
			fEventPropertiesREMap = new HashMap();
			String[] keys = fEventProperties.keySet().toArray(new String[0]);
			for(int k=0;k<keys.length;k++) {
				String wanted = fEventProperties.getProperty(keys[k]).trim();
				if(wanted.length() != 0) {
					Pattern re = Pattern.compile(wanted, Pattern.CASE_INSENSITIVE);
					fEventPropertiesREMap.put(keys[k], re);
				}
			}
		}
		if(fElementStrings != null)
			Arrays.sort(fElementStrings, fElementStringComparator);
	}
	
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition#select(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider, com.alrarix.tools.ide.SystemProfiler.core.TraceEvent, java.util.HashMap)
	 */
	public boolean select(ITraceEventProvider eventProvider, TraceEvent traceEvent, HashMap map) {
		if(fEventClass!=-1 && traceEvent.getClassId()!=fEventClass) {
			return false;
		}
		if(fEventCode!=-1 && traceEvent.getEventId()!=fEventCode) {
			return false;
		}
		boolean found = false;
		// When an ID set exists, an event whose owner is null never passes.
		if(fElementStrings==null) {
			found = true;
		} else if(traceEvent.getOwner()!=null) {
			int ret = Arrays.binarySearch(fElementStrings, traceEvent.getOwner().getStringID(), fElementStringComparator);
			if(ret>=0) {
				found = true;
			}
		}
		if(!found)
			return false;

		if(fEventProperties != null) {
			IDataExtractionManager dm = eventProvider.getDataExtractionManager();
			IDataExtractor extractor = dm.getDataExtractor(traceEvent);
			// Only the first key whose trimmed value is non-blank is tested, in the Properties'
			// own key order. Any later keys are not checked here.
			String[] keys = fEventProperties.keySet().toArray(new String[0]);
			String sWanted = null;
			int k = 0;
			for ( k = 0; k < keys.length; k++ ) {
				sWanted = fEventProperties.getProperty(keys[k]).trim();
				if(sWanted.length() != 0) {
					break;
				}
			}
			// No non-empty property value to check
			if(k >= keys.length) {
				return found;
			}
			// Reads the named attribute from the event payload, starting at offset 0 and using the
			// event's byte order. A missing result or missing value rejects the event.
			IDataResult result = extractor.getDataResult(keys[k], traceEvent.getDataArray(), 0, traceEvent.isLittleEndian());
			if(result==null || result.getData()==null) {
				return false;
			}
			
			switch(result.getType()) {
			// Type 3 carries a list, and the event passes if any single entry matches.
			case 3:		// list of entries
				for(Iterator it = ((List)result.getData()).iterator();it.hasNext();) {
					IDataDefinition.DataListEntry dlEntry = (IDataDefinition.DataListEntry)it.next();
					if(isMatch(keys, sWanted, k, dlEntry.getType(), dlEntry.getData())) {
						return true;
					}
				}
				return false;
			default:
				return isMatch(keys, sWanted, k, result.getType(), result.getData());
			}
		} else {
			// OK - there is no event property require to check
			return found;
		}
	}

	private boolean isMatch(String[] keys, String sWanted,
			int k, int type, Object data) {
		// The extractor uses 2 for numeric and 1 for string; any other type passes without a
		// comparison.
		switch(type) {
		case 2:		// number
			try {
				// Needs exact numeric equality after Long.decode, so "0x10" matches a field
				// holding 16. A wanted value that does not decode, or data that is not a Number,
				// rejects the event.
				long lWanted = Long.decode(sWanted).longValue();
				long lHave = ((Number)data).longValue();
				if(lWanted != lHave) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			break;
		case 1:		// string
			String sHave = (String)data;
			// Uses the pattern compiled in the constructor, and find accepts a match anywhere in
			// the value, so "err" matches "ERROR_IO".
			Pattern re = (Pattern)fEventPropertiesREMap.get(keys[k]);
			Matcher m = re.matcher(sHave);
			if(!m.find())
				return false;
			break;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition#getConditionName()
	 */
	public String getConditionName(){
		return fConditionName;
	}
	
	public String[] getTraceElementIDs() {
		return fElementStrings;
	}
	
	public int getTraceEventClass() {
		return fEventClass;
	}
	
	public int getTraceEventCode() {
		return fEventCode;
	}
	
	public Properties getConditionProperties() {
		return fEventProperties;
	}

	/**
	 * Codes at or above the label count map to "?"; for example, 4 gives "<=".
	 */
	public static String getComparisonString(int compare) {
		if(compare>=comparison_labels.length)
			compare = 0;
		return comparison_labels[compare];
	}
}
