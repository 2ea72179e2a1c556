package com.alrarix.tools.ide.qde.templates.conditions;

import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;

import java.util.Iterator;
import java.util.Map;

/**
 * This component implements the boolean OR (||)
 * operation on the set of sub-conditions.
 */
public class OrTemplateCondition extends TemplateCondition {

    /**
     * Constructs this boolean OR condition.
     */
    public OrTemplateCondition() {
        super(COND_OR);
    }

    /**
     * Executes the sub-conditions and returns the value of the logical OR
     * operation executed on the set of the nested sub-conditions.
     * 
     * @param varbls a key-value pairs map passed to all sub-conditions to
     *    substitute the variables names taken inside of dollar signs ($) 
     *    (also called macros) with the value associated with the specified 
     *    variable name.
     * @return <code>true</code> if the logical OR condition can be proven
     *    for the set of sub-condition, otherwise <code>false</code>.
     */
    @SuppressWarnings("unchecked")
    public boolean execute(Map varbls) {
        Iterator i = conditions.iterator();
        while (i.hasNext()) {
            if (((ITemplateCondition)i.next()).execute(varbls)) {
                return true;
            }
        }
        return false;
    }

}
