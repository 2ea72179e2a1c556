/*
 * Parses a user expression over named conditions into a tree of BooleanCondition nodes and hands
 * selection to that tree. The constructor resolves each name through the manager's current
 * conditions, so the manager must already hold every referenced condition. Any syntax or lookup
 * problem throws from the constructor. Operators and operands go on two stacks; a closing
 * parenthesis or the end of input pops an operator and combines the top operands.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

public class CompositeTraceEventCondition implements ITraceEventCondition {

	/**
	 * Characters that end a condition name; a name runs from its first character up to the next
	 * one of these.
	 */
	public static final String OPERATOR_KEYS = "()&|! .";

	IConditionManager fCondManager;
	String fCondName;
	ITraceEventCondition fCondition; //Raw extracted condition

	public CompositeTraceEventCondition(String userString,IConditionManager manager) throws Exception {
		fCondName = userString;
		fCondManager = manager;
		fCondition = extractCondition(userString);
	}

	private ITraceEventCondition extractCondition(String userString) throws Exception {
		ArrayList opstack = new ArrayList();
		ArrayList operands = new ArrayList();
		Integer op;
		ITraceEventCondition lhs, rhs;
		if(userString.length() == 0) {
			throw new Exception("Invalid condition: Empty condition");
		}
		//Grab the condition map for quick access
		WeakHashMap condMap = new WeakHashMap();
		ITraceEventCondition conditionarray[] = fCondManager.getConditions(); 
		if(conditionarray == null || conditionarray.length == 0) {
			throw new Exception("Invalid condition: No conditions defined");			
		}
		for(int i=0; i< conditionarray.length; i++)
			condMap.put(conditionarray[i].getConditionName(),conditionarray[i]);

		int len = userString.length();
		int i=0;
		while(i < len) {
			//Skip multiple white space
			for(;i < len && userString.charAt(i) == ' ';i++);
			if(i >= len) break;
			
			char c = userString.charAt(i);
			// Opening parentheses are only skipped; grouping comes from the matching ')' applying
			// the most recent operator.
			if(c == '(') {
				i++;
				continue;
			}
			if(c == ')') { //Current operation needs to be applied
				i++;
				if(opstack.size() < 1) throw new Exception("Invalid condition: Missing operator");
				op = (Integer) opstack.remove(opstack.size()-1);
				if(op.intValue() == BooleanCondition.CONDITION_NOT) {
					if(operands.size() < 1) throw new Exception("Invalid condition: Missing operand");
					rhs = null;
					lhs = (ITraceEventCondition) operands.remove(operands.size()-1);
				} else {
					if(operands.size() < 2) throw new Exception("Invalid condition: Missing operand");
					rhs = (ITraceEventCondition) operands.remove(operands.size()-1);
					lhs = (ITraceEventCondition) operands.remove(operands.size()-1);
				}
				operands.add(new BooleanCondition(lhs,op.intValue(),rhs));
				continue;
			}
			if(c == '&') {
				i++;
				// A single '&' or '|' is accepted the same as the doubled form.
				if(i < len && userString.charAt(i) == '&') i++;
				opstack.add(new Integer(BooleanCondition.CONDITION_AND)); 
				continue;
			}
			if(c == '|') {
				i++;
				if(i < len && userString.charAt(i) == '|') i++;
				opstack.add(new Integer(BooleanCondition.CONDITION_OR)); 
				continue;
			}
			if(c == '!') {
				i++;
				opstack.add(new Integer(BooleanCondition.CONDITION_NOT)); 
				continue;
			}

			//Find end of name
			int startindex = i;
			// The first character is taken without checking, and scanning stops at the next
			// operator key, so "a.b" yields the names "a" and ".b".
			for(;++i<len;) {
				c = userString.charAt(i);
				if(OPERATOR_KEYS.indexOf(c) != -1) break;
			}
			int endindex = i;

			String condname = userString.substring(startindex,endindex);
			lhs = (ITraceEventCondition) condMap.get(condname);
			if(lhs == null) {
				throw new Exception("Invalid condition: Element: " + condname);			
			}
			operands.add(lhs);
		}

		//Flush outstanding conditions
		while(opstack.size() >= 1) {
			op = (Integer) opstack.remove(opstack.size()-1);
			if(op.intValue() == BooleanCondition.CONDITION_NOT) {
				if(operands.size() < 1) throw new Exception("Invalid condition: Missing operand");
				rhs = null;
				lhs = (ITraceEventCondition) operands.remove(operands.size()-1);
			} else {
				if(operands.size() < 2) {
					throw new Exception("Invalid condition: Missing operand");
				}
				rhs = (ITraceEventCondition) operands.remove(operands.size()-1);
				lhs = (ITraceEventCondition) operands.remove(operands.size()-1);
			}
			operands.add(new BooleanCondition(lhs,op.intValue(),rhs));
		}

		// More than one operand left, as in "a b", means names were not joined by operators.
		if(operands.size() != 1) {
			throw new Exception("Invalid condition definition");
		}
		return (ITraceEventCondition) operands.get(0);
	}

	public String getConditionName() {
		return fCondName;
	}

	public boolean select(ITraceEventProvider provider,TraceEvent eventdata,HashMap variables) {
		return fCondition.select(provider, eventdata, variables);
	}
}
