/*
 * Repeats its body once for each iterator value held by the context, binding each value to the
 * iterator variable. Values come from the resolved comma-separated inList and from IterateElement
 * children, which addChild keeps apart so they are not resolved again as part of the body. Because
 * the inherited resolveMany wraps this in a scope, the whole loop runs in one context scope.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

class ForLoopElement extends ContainerElement {
    private final String iterator;
    private final String inList;
    
    private final List<IterateElement> valueElements = new ArrayList<IterateElement>();
    
    public ForLoopElement(String name, String iterator, String inList) {
        super(name);
        this.iterator = iterator;
        this.inList = inList;
    }

    @Override
    protected void doResolve(TemplateContext context, List<IManagedConfigElement> resolved) {
        if (inList != null) {
            String resolvedIn = context.resolveVariables(inList);
            // Each entry is trimmed and blank entries are dropped, so an inList resolving to "a,
            // b,,c" adds a, b and c in that order.
            String[] inValues = resolvedIn.split(",");
            for (String in : inValues) {
                in = in.trim();
                if (in.length() > 0)
                    context.addIteratorValue(in, false);
            }
        }

        // evaluate iterate element(s)
        for (IterateElement element : valueElements) {
            element.doResolve(context, resolved);
        }
        
        // The body children are resolved once per value, with all results appended to the same
        // list in iteration order.
        for (String value : context.iterate()) {
            context.setVariable(iterator, value);
            super.doResolve(context, resolved);
        }
        
        // Clears the iterator variable after the last pass so its final value does not remain
        // visible afterward.
        context.setVariable(iterator, null);
    }

    public void addChild(ITemplateElement child) {
        if (child instanceof IterateElement)
            valueElements.add((IterateElement)child);
        else
            super.addChild(child);
    }
}
