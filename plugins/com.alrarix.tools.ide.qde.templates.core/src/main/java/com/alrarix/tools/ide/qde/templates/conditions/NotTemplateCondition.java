package com.alrarix.tools.ide.qde.templates.conditions;

import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;

import java.util.Map;

/**
 * This component implements the boolean NOT (!) operation
 * on the single subcondition.
 */
public class NotTemplateCondition extends TemplateCondition {

    /**
     * Constructs a NOT condition with the reference to its only
     * needed nested subcondition.
     * 
     * @param condition    the reference to the only required
     *    subconditions for this NOT operator.
     */
    public NotTemplateCondition(ITemplateCondition condition) {
        super(COND_NOT);
        // This stays the only entry because addCondition is disabled, so index 0 in execute always
        // refers to it.
        conditions.add(condition);
    }

    /**
     * Disables the method of the base class, since this condition
     * only operates with the single sub-condition given to its constructor.     
     */
	public void addCondition(ITemplateCondition newCondition) {};
    
    /**
     * Executes the only specified sub-condition and returns the
     * opposite result.
     * 
     * @param varbls    a key-value pairs map used to substitute macros
     *    with the values associated with these variable items.
     * @return    the logical NOT of the sole sub-condition result.
     */
    public boolean execute(Map varbls) {
        // An exception from the sub-condition, such as an unresolved macro, propagates rather than
        // being negated.
        return !((ITemplateCondition)conditions.get(0)).execute(varbls);
    }

}
