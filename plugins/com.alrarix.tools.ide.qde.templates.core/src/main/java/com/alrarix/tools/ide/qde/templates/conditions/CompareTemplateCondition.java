package com.alrarix.tools.ide.qde.templates.conditions;

import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;

import java.util.Map;

/**
 * This component implements the logical compare 
 * instructions.
 */
public class CompareTemplateCondition extends TemplateCondition {

    /**
     * A composed constructor: to construct the condition
     * object explicitly by the given operands.
     * 
     * @param conditionType    a new condition type.
     * @param operand1    a new first operand for the condition.
     * @param operand2    a new second operand for the condition.
     */
    public CompareTemplateCondition(int conditionType, OperandTemplateCondition operand1, 
    		OperandTemplateCondition operand2) {
        // Slot 0 always holds the first operand and slot 1 the second. The execute method reads
        // them by index, and addCondition is disabled, so the list stays at exactly two entries.
        super(conditionType);
        conditions.add(operand1);
        conditions.add(operand2);
    }

    /**
     * A composed constructor: to construct the complex condition
     * object explicitly by the given String operands.
     * 
     * @param conditionType    a new condition type.
     * @param operand1    a new first operand for the condition.
     * @param operand2    a new second operand for the condition.
     */
    public CompareTemplateCondition(int conditionType, String operand1, String operand2) {
        this(conditionType, new OperandTemplateCondition(operand1), 
       		    new OperandTemplateCondition(operand2));
    }

    /**
     * Disables the method of the base class, since this condition
     * won't consume any further objects of the <code>ITemplateCondition</code>
     * type and operates with its two <code>OperandTemplateCondition</code>
     * objects only.     
     */
	public void addCondition(ITemplateCondition newCondition) {};
   
    /**
     * Executes the logical operation, specified during this
     * condition instantiation, for the two operands evaluated before
     * and returns the result.
     * 
     * @param varbls    a key-value pairs map used to substitute macros
     *    with the values associated with these variable items.
     * @return    <code>true</code> if the specified compare operation
     *    gives positive result for the given operands, otherwise return
     *    <code>false</code> if this specified compare condition is not
     *    satisfied.
     */
    public boolean execute(Map varbls) {
    	boolean bRet;
    	
    	String finalOperand1 = 
    		((OperandTemplateCondition)conditions.get(0)).getSubstitutedOperand(varbls);
    	String finalOperand2 = 
    		((OperandTemplateCondition)conditions.get(1)).getSubstitutedOperand(varbls);
    	// The comparison is lexicographic on strings, not numeric. For example, "10" against "9"
    	// gives a negative result, so "more" of 10 over 9 is false. An unresolved macro in either
    	// operand has already thrown before this point.
    	int compareResult = finalOperand1.compareTo(finalOperand2);
    	
    	switch(getConditionType()) {
    	   case COND_EQUALS: bRet = (compareResult == 0); break;
    	   case COND_MORE: bRet = (compareResult > 0); break;
    	   case COND_MORE_OR_EQUALS: bRet = (compareResult >= 0); break;
    	   case COND_LESS: bRet = (compareResult < 0); break;
    	   case COND_LESS_OR_EQUALS: bRet = (compareResult <= 0); break;
    	   // Any type outside the five compare constants, such as COND_NOP, makes this condition
    	   // always false.
    	   default: bRet = false;
    	}
    	    	
        return bRet;
    }

}
