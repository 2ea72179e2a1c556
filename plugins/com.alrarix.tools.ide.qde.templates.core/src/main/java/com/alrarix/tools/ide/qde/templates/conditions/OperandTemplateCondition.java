package com.alrarix.tools.ide.qde.templates.conditions;

import com.alrarix.tools.ide.qde.templates.core.ICodeTemplate;
import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;
import com.alrarix.tools.ide.qde.templates.core.internal.Messages;

import java.util.Map;

/**
 * This class is used to perform as an operand
 * in the logical condition instructions used in the template description
 * file to express expected dependencies for different values of wizard page controls
 * and other logical and numerical operands.<br><br>
 * 
 * Instances of this condition class take no sub-conditions and, when the
 * <code>execute</code> method is invoked, return <code>true</code> only if
 * the substituted operand equals the string <code>true</code>.
 */
public class OperandTemplateCondition implements ITemplateCondition {
	
	// A string token either being a constant
	// or a variable name written surrounded by
	// the dollar signs and used to denote a macro.
	// At the execution phase, such a macro
	// will be replaced with its proper value.
	private String operand;

	/**
	 * Constructs a new operand for expressions used in the logical compare clauses. 
	 * 
	 * @param operand	a string that can be used as an operand in the compare operation.
	 */
	public OperandTemplateCondition(String operand) {
		// A null operand is accepted here, but substitute then throws NullPointerException on
		// first use, since it calls length() on it.
		this.operand = operand;
	};
	
    /**
     * Returns the type of this condition.
     * 
     * @return	value of the <code>COND_OPERAND</code> constant for operand. 
     */
	public int getConditionType() {
		return ITemplateCondition.COND_OPERAND;
	};

    /**
     * Performs a common logical condition.<br><br> 
     * Performs no logical operation for a single operand, but just
     * tries to substitute it with data acquired from the variables map
     * and treats the result as <code>true</code> if and only if the
     * resulting value equals the string <code>true</code>.
     * 
     * @param varbls	a key-value map used to perform
     *    substitution of macro variables in this operand. 
     * @return	<code>true</code> if the substituted operand equals
     *    <code>"true"</code>, otherwise <code>false</code>.
     */
    public boolean execute(Map varbls) {
        String finalString =  substitute(operand, varbls);
    	// The match is case-sensitive, so "TRUE" or "True" gives false. A constant operand "true"
    	// needs no map entry.
    	return "true".equals(finalString);
    }
    
    /**
     * Returns a non-substituted operand's value.
     */
    public String getOperandValue() {
    	return operand;
    }
    
    /**
     * Returns a final operand value after the substitution
     * is performed. Throws an exception if
     * no substitution is possible in the variables map passed
     * as an argument to the <code>substitute</code> method. 
     * 
     * @param varbls	a key-value map used to resolve
     * the variables used in this operand as substitutions. 
     * @return
     * 		a value, acquired by the substitution of the macro in this
     *      operand token, or the operand itself if it is not a macro.
     */
    public String getSubstitutedOperand(Map varbls) {
    	return substitute(operand, varbls);
    }
    
    /**
     * Disables this method, since an operand
     * won't consume any objects of the <code>ITemplateCondition</code>
     * type.     
     */
	public void addCondition(ITemplateCondition newCondition) {};
    
    /**
     * Disables this method, since an operand
     * won't consume any objects of the <code>ITemplateCondition</code>
     * type.     
     */
    public void addConditions(ITemplateCondition[] newConditions) {};
    
    /**
     * Tries to substitute the given string token with the value,
     * acquired from the map, that is associated with variable name denoted
     * as a substring of the given operand's token, surrounded with the
     * dollar signs. If no substitution is found,
     * the exception <tt>RuntimeException</tt> is generated.
     * 
     * @param thisOperand token in the required template documentation format, 
     * which may potentially contain a macro name denoted inside of the
     * dollars pair.
     * @param varbls a key-value map containing substitution values for
     * the different variable names. 
     * @return a substituted value of the specified operand, if it is a macro,
     * otherwise the operand itself.
     * @throws RuntimeException if no potential substitution value is found.
     */
    public static String substitute(String thisOperand, Map varbls) {
    	
		// The length check keeps a lone "$" from counting as a macro, since its first and last
		// characters are the same sign. "$$" passes the check and looks up the empty name.
		if (thisOperand.length() > 1 &&
				ICodeTemplate.MACRO_SYMBOL == thisOperand.charAt(0) && 
    			ICodeTemplate.MACRO_SYMBOL == thisOperand.charAt(thisOperand.length() - 1)) {
    		// For example, "$name$" with the map {name=demo} yields "demo", while "name" or
    		// "$name" is returned unchanged. A non-String value stored under the key fails the
    		// cast with ClassCastException.
    		String substituted 
    			= (String)varbls.get(thisOperand.substring(1, thisOperand.length() - 1));
			// A missing key and a key mapped to null both throw. Every macro used in a condition
			// must therefore be present in the map with a value.
			if (null != substituted) {
				return substituted;
			}
			else throw new RuntimeException(thisOperand
					+ Messages.getString("OperandTemplateCondition.cannot_substitute"));
    	}    	
    	
    	return thisOperand;
    }

}
