/*
 * Logical OR over the child expressions: evaluation stops at the first child that evaluates true.
 * A child that is not an expression is skipped, and no children, or no true child, gives false.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.List;

class BooleanOrElement extends BooleanExpressionElement {

    public BooleanOrElement(String name) {
        super(name);
    }

    @Override
    boolean evaluate(TemplateContext context) {
        boolean eval = false;
        List<? extends ITemplateElement> children = getChildren();
                
        if (!children.isEmpty()) {
            for (ITemplateElement child : children) {
                // A non-expression child leaves eval unchanged, which is still false here because
                // any earlier true would have ended the loop.
                if (child instanceof BooleanExpressionElement)
                    eval = ((BooleanExpressionElement)child).evaluate(context);
                
                if (eval) break;
            }
        }
        
        return eval;
    }

}
