/*
 * Combines one or two child conditions with OR, AND or NOT and reports whether an event is
 * selected; the parallel label and tag arrays map operator text such as "&&" to its code.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.HashMap;

public class BooleanCondition implements ITraceEventCondition {

	public static final int CONDITION_OR	= 1;
	public static final int CONDITION_AND	= 2;
	public static final int CONDITION_NOT	= 3;

	private static final String[] operator_labels = {"||","&&","!"};
	public static final int[] operator_tags = {CONDITION_OR,CONDITION_AND, CONDITION_NOT};

	int fOperator;
	ITraceEventCondition fLHS;
	ITraceEventCondition fRHS;

	public BooleanCondition(ITraceEventCondition lhs,int operator_code,ITraceEventCondition rhs) {
		fOperator = operator_code;
		fLHS = lhs;
		fRHS = rhs;
	}

	/*===================================== Utility Methods =================================== */
	static String[] getBooleanOperatorStrings() {
		return operator_labels;
	}

	/**
	 * Matches the trimmed text against the labels and returns the tag at the same index, or -1
	 * when none matches.
	 */
	static int getBooleanOperatorCode(String operator) {
		operator = operator.trim();
		for(int i=0; i < operator_labels.length; i++) {
			if(operator_labels[i].equals(operator))
				return operator_tags[i]; 
		}
		return -1;
	}

	/*===================================== ITraceEventCondition Interface ================================= */

	public boolean select(ITraceEventProvider provider,TraceEvent eventdata,HashMap variables) {
		// AND and OR short-circuit, so the right child is evaluated only when the left does not
		// already decide the result; NOT reads only the left child, so its right child may be
		// null.
		switch(fOperator) {
		case CONDITION_AND:
			if(fLHS.select(provider,eventdata,variables) && fRHS.select(provider,eventdata,variables))
				return true;
			break;
		case CONDITION_OR:
			if(fLHS.select(provider,eventdata,variables) || fRHS.select(provider,eventdata,variables))
				return true;
			break;
		case CONDITION_NOT:
			if(fLHS.select(provider,eventdata,variables) == false)
				return true;
			break;
		default:
			// An unrecognized operator code is logged, and the event is selected rather than
			// rejected.
			SystemProfilerCorePlugin.log("Unknown boolean operator");
			return true;
		}
		return false;
	}

	public String getConditionName() {
		return "??";
	}


}
