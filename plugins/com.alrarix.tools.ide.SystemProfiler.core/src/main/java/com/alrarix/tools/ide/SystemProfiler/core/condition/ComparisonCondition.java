/*
 * Decides selection by comparing two evaluated values with one of six operators. select evaluates
 * both sides against the variables map and resolves a dynamic type 0 from each value. It then
 * compares by the shared type: 1 as longs, 2 as strings, and 3 by equals for equality only. A type
 * mismatch is logged and an exception is caught; either way the event is rejected.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.HashMap;

//TODO have all conditions described as simple lambdas? 

public class ComparisonCondition implements ITraceEventCondition {

	public final static int COMPARE_EQUAL = 0;
	public final static int COMPARE_NOT_EQUAL = 1;
	public final static int COMPARE_LESS = 2;
	public final static int COMPARE_LESS_EQ = 3;
	public final static int COMPARE_GREATER = 4;
	public final static int COMPARE_GREATER_EQ = 5;

	/**
	 * Labels and tags are parallel arrays, so a label's index gives its operator code.
	 */
	private static final String[] comparison_labels = {"==","!=","<","<=",">",">="};
	private static final int[] comparison_tags = {COMPARE_EQUAL,COMPARE_NOT_EQUAL,COMPARE_LESS,COMPARE_LESS_EQ,
		COMPARE_GREATER,COMPARE_GREATER_EQ};

	int fCode;
	ITraceEventEvaluation fLHS;
	ITraceEventEvaluation fRHS;

	public ComparisonCondition(ITraceEventEvaluation lhs,int operator_code,ITraceEventEvaluation rhs) {
		fCode = operator_code;
		fLHS = lhs;
		fRHS = rhs;
	}

	/*===================================== Utility Methods =================================== */
	static String[] getComparisonOperatorStrings() {
		return comparison_labels;
	}

	/**
	 * Trims the text before matching, so " <= " yields COMPARE_LESS_EQ; unknown text yields -1.
	 */
	static int getComparisonOperatorCode(String operator) {
		operator = operator.trim();
		for(int i=0; i < comparison_labels.length; i++) {
			if(comparison_labels[i].equals(operator))
				return comparison_tags[i]; 
		}
		return -1;
	}

	/*===================================== ITraceEventCondition Interface ================================= */
	public final boolean select(ITraceEventProvider provider,TraceEvent eventdata,HashMap variables) {
		try {
			Object olhs = fLHS.evaluate(variables);
			int lhtype = fLHS.getEvaluationType();
			Object orhs = fRHS.evaluate(variables);
			int rhtype = fRHS.getEvaluationType();

			//Type 0 is dynamic and must be resolved from the evaluated value
			if(lhtype == 0) lhtype = TraceEventEvaluation.resolveObjectType(olhs);
			if(rhtype == 0) rhtype = TraceEventEvaluation.resolveObjectType(orhs);
			// If a dynamic type still resolves to 0, the comparison cannot proceed and the event
			// is rejected.
			if((lhtype == 0) || rhtype == 0) {
				SystemProfilerCorePlugin.log("Failed to resolve dynamic types in condition");
				return false;
			}
	
			
			// Null values bypass the type check. The result is true only when both sides are null,
			// the types are equal and the operator includes equality, so null == null and null >=
			// null hold but null != null does not.
			if(orhs == null || olhs == null) {
				if(orhs == olhs && rhtype == lhtype && (fCode == COMPARE_EQUAL || fCode == COMPARE_LESS_EQ || fCode == COMPARE_GREATER_EQ)) return true;
				return false;
			} 
			if(lhtype != rhtype) {
				SystemProfilerCorePlugin.log("Failed to compare non comparable types " + lhtype + " to " + rhtype);
				return false;
			}
	
			//Numeric comparison
			if(lhtype == 1) {
				// Any Number is truncated to long, so 2.9 and 2 compare as equal.
				long llhs = ((Number) olhs).longValue();
				long lrhs = ((Number) orhs).longValue();
				switch(fCode) {
				case COMPARE_EQUAL:
					if(llhs == lrhs) return true;
					break;
				case COMPARE_NOT_EQUAL:
					if(llhs != lrhs) return true;
					break;
				case COMPARE_LESS:
					if(llhs < lrhs) return true;
					break;
				case COMPARE_LESS_EQ:
					if(llhs <= lrhs) return true;
					break;
				case COMPARE_GREATER:
					if(llhs > lrhs) return true;
					break;
				case COMPARE_GREATER_EQ:
					if(llhs >= lrhs) return true;
					break;
				}
				return false;
			} 
			
			//String comparison
			if(lhtype == 2) {
				String slhs = (String) olhs;
				String srhs = (String) orhs;
				switch (fCode) {
				case COMPARE_EQUAL:
					// Ordering uses String.compareTo, which compares UTF-16 code units, so "B" <
					// "a" holds.
					return slhs.equals(srhs);
				case COMPARE_NOT_EQUAL:
					return !slhs.equals(srhs);
				case COMPARE_LESS:
					if(slhs.compareTo(srhs) < 0) return true;
					break;
				case COMPARE_LESS_EQ:
					if(slhs.compareTo(srhs) <= 0) return true;
					break;
				case COMPARE_GREATER:
					if(slhs.compareTo(srhs) > 0) return true;
					break;
				case COMPARE_GREATER_EQ:
					if(slhs.compareTo(srhs) >= 0) return true;
					break;
				}
				return false;
			}
			
			//Object comparison, only equality is supported
			if(lhtype == 3) {
				// Only == and != are defined for objects; any ordering operator returns false.
				switch (fCode) {
				case COMPARE_EQUAL:
					return olhs.equals(orhs);
				case COMPARE_NOT_EQUAL:
					return !olhs.equals(orhs);
				}
				return false;
			}
		} catch(Exception e) {
			SystemProfilerCorePlugin.log("Failed to evaluate condition: " + e);
			return false;
		}
		// Reached for any shared type other than 1, 2 or 3, which rejects the event.
		return false;
	}
	public String getConditionName() {
		return "Comparison Condition";
	}
	
}
