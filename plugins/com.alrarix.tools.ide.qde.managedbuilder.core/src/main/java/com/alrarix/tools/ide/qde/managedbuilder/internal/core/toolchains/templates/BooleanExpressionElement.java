/*
 * Base for control elements that compute a boolean from a TemplateContext instead of producing
 * config elements.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

abstract class BooleanExpressionElement extends AbstractControlElement {

    public BooleanExpressionElement(String name) {
        super(name);
    }

    abstract boolean evaluate(TemplateContext context);
}
