package com.alrarix.tools.ide.qde.templates.conditions;

import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;

import java.util.Iterator;
import java.util.Map;

/**
 * This component implements the boolean AND (&&)
 * operation on the set of sub-conditions.
 */
public class AndTemplateCondition extends TemplateCondition {

    /**
     * Constructs this boolean AND condition.
     */
    public AndTemplateCondition() {
        super(COND_AND);
    }

    /**
     * Executes the sub-conditions and returns the value of the logical AND
     * operation executed on the set of the nested sub-conditions.
     * 
     * @param varbls a key-value pairs map passed to all sub-conditions to
     *    substitute the variables names taken inside of dollar signs ($) 
     *    (also called macros) with the value associated with the specified 
     *    variable name.
     * @return 	<code>true</code> if all sub-conditions are satisfied,
     *    otherwise <code>false</code>.
     */
    @SuppressWarnings("unchecked")
	public boolean execute(Map varbls) {
        // The first sub-condition that yields false ends the loop, so later ones are never
        // executed. Any exception they would throw for an unresolved macro therefore never
        // happens.
        Iterator i = conditions.iterator();
        while (i.hasNext()) {
            if (!((ITemplateCondition)i.next()).execute(varbls)) {
                return false;
            }
        }
        // With no sub-conditions the result is true, the identity value of AND.
        return true;
    }

}
