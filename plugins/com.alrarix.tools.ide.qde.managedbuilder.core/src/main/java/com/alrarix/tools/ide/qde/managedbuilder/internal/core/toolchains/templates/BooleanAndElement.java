/*
 * Logical AND over the child expressions: true only when there is at least one child and every
 * child is a boolean expression that evaluates true. Evaluation stops at the first false, a child
 * that is not an expression counts as false, and no children gives false.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.List;

class BooleanAndElement extends BooleanExpressionElement {

    public BooleanAndElement(String name) {
        super(name);
    }

    boolean evaluate(TemplateContext context) {
        boolean eval = false;
        List<? extends ITemplateElement> children = getChildren();
                
        if (!children.isEmpty()) {
            eval = true;
            for (ITemplateElement child : children) {
                if (child instanceof BooleanExpressionElement)
                    eval = ((BooleanExpressionElement)child).evaluate(context);
                else 
                    eval = false;
                
                if (!eval) break;
            }
        }
        
        return eval;
    }
}
