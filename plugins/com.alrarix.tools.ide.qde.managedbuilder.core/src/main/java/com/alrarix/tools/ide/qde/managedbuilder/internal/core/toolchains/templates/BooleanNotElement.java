/*
 * Negates the AND of its children, so an element with no children, or with any false child,
 * evaluates true.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

public class BooleanNotElement extends BooleanAndElement {

    public BooleanNotElement(String name) {
        super(name);
    }

    @Override
    boolean evaluate(TemplateContext context) {
        return !super.evaluate(context);
    }

}
