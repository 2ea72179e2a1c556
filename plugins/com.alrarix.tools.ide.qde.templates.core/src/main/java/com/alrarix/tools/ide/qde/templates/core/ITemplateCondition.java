package com.alrarix.tools.ide.qde.templates.core;

import java.util.Map;

/**
 * This interface allows for the classes implementing it
 * to provide common logical expression services and
 * allows them to perform checking the different conditions, expressed in the
 * template, before actually installing the particular element of a code template.<br><br>
 * 
 * This interface also presents all the supported condition type constants that
 * denote conditions used in the template description files, passed to the
 * IDE via the templates API.<br><br>
 * 
 * These condition types cover both the primitive template items: main template
 * properties, fileset preferences and main wizard pages attributes, with several
 * additional useful primitive boolean (logical) operations. 
 */
public interface ITemplateCondition {

	/**
	 * A logical AND operator constant for boolean true && true = true
	 * equation.
	 */
	public static final int COND_AND = 1;
	/**
	 * A logical OR operator constant for boolean true || false = true
	 * equation.
	 */
	public static final int COND_OR = 2;
	/**
	 * A logical NOT operator constant for any boolean !(something) equation.
	 */
	public static final int COND_NOT = 3;

	/**
	 * An equals strings operator constant that implements string.compareTo() comparison
	 * for the equality of two string (or integer, but compared as string) values.
	 */
	public static final int COND_EQUALS = 11;
	/**
	 * An operator constant that implements string.compareTo() comparison
	 * for the inequality of two string (or integer, but compared as string) values
	 * (strict greater).
	 */
	public static final int COND_MORE = 12;
	/**
	 * An operator constant that implements string.compareTo() comparison
	 * for the inequality of two string (or integer, but compared as string) values
	 * (accounting for the equality of the values).
	 */
	public static final int COND_MORE_OR_EQUALS = 13;
	/**
	 * An operator constant that implements string.compareTo() comparison
	 * for the inequality of two string (or integer, but compared as string) values
	 * (strict less). 
	 */
	public static final int COND_LESS = 14;
	/**
	 * An operator constant that implements string.compareTo() comparison
	 * for the inequality of two string (or integer, but compared as string) values
	 * (accounting for the equality of the values).
	 */
	public static final int COND_LESS_OR_EQUALS = 15;

	/**
	 * A member of the condition operands type set.
	 * This simple condition type is used to check a single operand either
	 * as a true or false value using the variables map passed to the 
	 * <code>execute</code> method to find the value that may
	 * substitute this potential macros - values denoted by the singular
	 * variables that may be kept in this map.
	 */
	public static final int COND_OPERAND = 21;

	/**
	 * A value of this condition means that nop operator is applied to an operand.
	 */
	public static final int COND_NOP = 0;

	/**
	 * Adds a new item to this list of the conditions that
	 * implementers of this abstract condition interface
	 * may treat as the arguments of a current condition.
	 *   
	 * @param newCondition    an object of the type <code>TemplateCondition</code>
	 *        that must be added to the current list.
	 */
	public void addCondition(ITemplateCondition newCondition);

	/**
	 * Adds a list of the conditions and adds them to the current
	 * sub values list for this condition.
	 * 
	 * @param newConditions    an array of the conditions to be added by a single
	 *        call to the current list.
	 */
	public void addConditions(ITemplateCondition[] newConditions);

	/**
	 * Returns the type of this condition - i.e. one of
	 * the predefined constants <code>COND_AND</code>,
	 * <code>COND_OR</code>, <code>COND_NOT</code>,
	 * <code>COND_EQUALS</code>, <code>COND_MORE</code>,
	 * <code>COND_MORE_OR_EQUALS</code>, <code>COND_LESS</code>,
	 * <code>COND_LESS_OR_EQUALS</code>, <code>COND_OPERAND</code>
	 * or <code>COND_NOP</code>.
	 *   
	 * @return the value of the one of the predefined
	 *         integer constants which identifies the type
	 *         of this condition.
	 */
	public int getConditionType();
	
	/**
	 * Implementers of this abstract method execute the method
	 * and possibly evaluate the sub-values for this current condition
	 * substituting all macro-variables inside the operand strings
	 * with the proper values, and compare or logically process these
	 * values using the logical operation denoted by the constant
	 * value of the type of this condition. 
	 * 
	 * @param varbls    a key-value pairs map used to substitute macros
	 *    with the values associated with these variable items.
	 * @return    <code>true</code> if this condition
     *        gives positive result.
	 * @throws    an exception may be thrown if a macro cannot be
	 *        substituted with a value from the map. 
	 */
	public boolean execute(Map varbls);

}
