/*
 * Parses a text expression into a tree of conditions and evaluations, then selects events by
 * evaluating that tree. The constructor scans the text for operator strings taken from the
 * boolean, comparison and evaluation tables, plus quotes and parentheses. Operand text goes onto a
 * data stack and operators onto an operator stack. popOperatorStack joins the top operands with
 * each popped operator, and the single item left at the end must be a condition, to which select
 * delegates. Malformed input makes the constructor throw.
 */
package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ExpressionCondition implements ITraceEventCondition {

		/**
		 * Raw expression as given, which is also returned as the condition name; fRootCondition is
		 * the tree built by the constructor.
		 */
		String fMainExpression;
	    ITraceEventCondition fRootCondition;

		public ExpressionCondition(String expression) throws Exception {
		    fMainExpression = expression;
			String userString;
			ArrayList opStack = new ArrayList();
			ArrayList dataStack = new ArrayList();
			int opindex;
			String operator;
			
			userString = this.fMainExpression.trim();
			if (userString.length() == 0) {
				throw new Exception("Invalid expression: Empty expression");
			}
			
			String [] booleanOperators = BooleanCondition.getBooleanOperatorStrings();
			String [] comparisonOperators = ComparisonCondition.getComparisonOperatorStrings();
			String [] evaluationOperators = OperatorEvaluation.getEvaluationOperatorStrings();
					
			ArrayList allOperatorsList = new ArrayList();
			allOperatorsList.addAll(Arrays.asList(booleanOperators));
			allOperatorsList.addAll(Arrays.asList(comparisonOperators));
			allOperatorsList.addAll(Arrays.asList(evaluationOperators));
			allOperatorsList.add("\""); //NON-NLS-1
			allOperatorsList.add("("); //NON-NLS-1
			allOperatorsList.add(")"); //NON-NLS-1
			
			int length = userString.length();
			// Each pass consumes an optional operand followed by the nearest operator, and
			// curindex then moves just past that operator.
			for (int curindex = 0; curindex < length; ) {
				// Skip spaces.
				for ( ; userString.charAt(curindex) == ' '; curindex++);
				
				// Find the first operator.
				opindex = length;
				operator = null;
				// Finds the earliest operator from curindex; when two match at the same index the
				// longer one wins, so an operator that is a prefix of another never splits it, and
				// among equal lengths the later table entry wins.
				for (int e = 0; e < allOperatorsList.size(); e++) {
					String ostr = (String) allOperatorsList.get(e);
					int ti = userString.indexOf(ostr, curindex);
					if (ti != -1) {
					    if ((ti == opindex) && (operator != null) && (operator.length() > ostr.length())) {
					        continue;
				        }
						if (ti <= opindex) {
							operator = (String) allOperatorsList.get(e);
							opindex = ti;
						}
					}
				}
				
				// Put evaluation on data stack.
				if (opindex != curindex) {
					ITraceEventEvaluation newEval = new TraceEventEvaluation(userString.substring(curindex, opindex).trim());
					dataStack.add(newEval);
				}
				
				// No more operators left.  Done.
				if (operator == null) {
					break;
				}
				
				// If a quote, skip ahead to the next quote.
				if (operator.equals("\"")) { //NON-NLS-1
					opindex++;
					int endindex = userString.indexOf("\"", opindex);  //NON-NLS-1
					if (endindex == -1) {
						throw new Exception("Non-terminated string in expression"); //NON-NLS-1
					} else {
						ITraceEventEvaluation newEval = new TraceEventEvaluation(userString.substring(opindex-1, endindex+1));
						dataStack.add(newEval);
						opindex = endindex;
					}
				}
				// An open parenthesis needs no action.
				else if (operator.equals("(")) {  //NON-NLS-1
				} else if (operator.equals(")")) {  //NON-NLS-1
					// A closing paren means its time to do at least one pop from
					// op stack to data stack.
					if (opStack.size() >= 1) {
						popOperatorStack(opStack, dataStack);
					}
				} else {
					// Operators are only pushed here and have no precedence. They are applied when
					// a ')' pops the latest one or in the final flush, last pushed first, so "a +
					// b * c" becomes a + (b * c) and "a * b + c" becomes a * (b + c).
					opStack.add(operator);
				}
				
				// Advance to the next operator.
				curindex = opindex + operator.length();
			}

			// Finish flushing operator stack to data stack.
			while (opStack.size() >= 1) {
				popOperatorStack(opStack, dataStack);
			}
			
			// Tracing "x + y": the data stack holds x and y, and the flush pops '+' into one
			// OperatorEvaluation, leaving exactly one item.
			if (dataStack.size() != 1) {
				throw new Exception ("Invalid expression definition"); //NON-NLS-1
			}

			// The cast fails when the result is only an evaluation, such as that
			// OperatorEvaluation, which is not a condition, so a bare arithmetic expression is
			// rejected.
			try {
				fRootCondition = (ITraceEventCondition) dataStack.get(0);
			} catch (Exception e) {
				throw new Exception ("Invalid expression definition"); //NON-NLS-1
			}
		    
		}

		/**
		 * Pops one operator and replaces its operands on the data stack with the combined node.
		 * The tables are tried in boolean, comparison, evaluation order, and the right operand is
		 * popped before the left. A ClassCastException from an operand of the wrong kind is
		 * reported as mismatched types.
		 */
		private void popOperatorStack(ArrayList opStack, ArrayList dataStack) throws Exception {
			ITraceEventEvaluation newEval;
			ITraceEventCondition newCond;
			
			//Remove the operator from the operator stack.
			String operator = (String) opStack.remove(opStack.size()-1);
			
			// New boolean operator.
			int opcode;
			if ((opcode = BooleanCondition.getBooleanOperatorCode(operator)) != -1) {
				// Boolean condition operates on two operands, except opcode 3 which takes one.
				ITraceEventCondition rhsCond;
				if (opcode != 3) {
					if (dataStack.size() < 1) {
						throw new Exception("Invalid expression: Missing operand"); //NON-NLS-1
					}
					try {
						rhsCond = (ITraceEventCondition) dataStack.remove(dataStack.size()-1);
					} catch (Exception e) {
						throw new Exception("Invalid expression: Mismatched types"); //NON-NLS-1
					}
				} else {
					rhsCond = null;
				}
				// For opcode 3 only this left operand is taken from the stack, so the node is
				// built with a null right side.
				if (dataStack.size() < 1) {
					throw new Exception("Invalid expression: Missing operand"); //NON-NLS-1
				}
				ITraceEventCondition lhsCond;
				try {
					lhsCond = (ITraceEventCondition) dataStack.remove(dataStack.size()-1);
				} catch (Exception e) {
					throw new Exception("Invalid expression: Mismatched types"); //NON-NLS-1
				}
				newCond = new BooleanCondition(lhsCond, opcode, rhsCond);
				dataStack.add(newCond);
			}
			// New comparison operator.
			else if ((opcode = ComparisonCondition.getComparisonOperatorCode(operator)) != -1) {
			    // Comparison condition operates on two operands.
			    if (dataStack.size() < 2) {
			        throw new Exception("Invalid expression: Missing operand"); //NON-NLS-1
			    }
			    ITraceEventEvaluation rhsEval;
			    ITraceEventEvaluation lhsEval;
			    try {
				    rhsEval = (ITraceEventEvaluation) dataStack.remove(dataStack.size()-1);
				    lhsEval = (ITraceEventEvaluation) dataStack.remove(dataStack.size()-1);
			    } catch (Exception e) {
			        throw new Exception("Invalid expression: Mismatched types"); //NON-NLS-1
			    }
			    newCond = new ComparisonCondition(lhsEval, opcode, rhsEval);
			    dataStack.add(newCond);
			}
			// New evaluation operator.
			else if ((opcode = OperatorEvaluation.getEvaluationOperatorCode(operator)) != -1) {
			    // Evaluation operation requires two operands.
			    if (dataStack.size() < 2) {
			        throw new Exception("Invalid expression: Missing operand"); //NON-NLS-1
			    }
			    ITraceEventEvaluation rhsEval;
			    ITraceEventEvaluation lhsEval;
			    try {
				    rhsEval = (ITraceEventEvaluation) dataStack.remove(dataStack.size()-1);
				    lhsEval = (ITraceEventEvaluation) dataStack.remove(dataStack.size()-1);
			    } catch (Exception e) {
			        throw new Exception("Invalid expression: Mismatched types"); //NON-NLS-1
			    }
			    newEval = new OperatorEvaluation(lhsEval, opcode, rhsEval);
			    dataStack.add(newEval);
			}
			
		}

		@Override
		public boolean select(ITraceEventProvider provider, TraceEvent event, HashMap variables) {
		    // Relies on the constructor having completed, which always leaves fRootCondition set.
		    return fRootCondition.select(provider, event, variables);
		}

		@Override
		public String getConditionName() {		
			// Returns the expression text untrimmed, exactly as passed in.
			return fMainExpression; 
		}

}
