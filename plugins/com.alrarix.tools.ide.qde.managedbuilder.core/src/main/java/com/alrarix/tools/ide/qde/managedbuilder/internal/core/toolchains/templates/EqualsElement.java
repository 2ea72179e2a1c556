/*
 * Null-safe comparison of the two values after variable resolution. Two nulls are equal, exactly
 * one null is unequal, and otherwise String.equals decides.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

class EqualsElement extends BooleanExpressionElement {

    private final String value1;
    private final String value2;
    
    public EqualsElement(String name, String value1, String value2) {
        super(name);
        this.value1 = value1;
        this.value2 = value2;
    }

    boolean evaluate(TemplateContext context) {
        String res1 = context.resolveVariables(value1);
        String res2 = context.resolveVariables(value2);
        
        return res1==null?res2==null:res1.equals(res2);
    }
    
    
}
