/*
 * A template element that only sets the variable currently opened by an enclosing declaration, and
 * contributes no config elements.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

class VariableValueElement extends AbstractControlElement {

    private final String value;

    private final boolean isLiteral;

    public VariableValueElement(String name, String value, String literal) {
        super(name);
        // If both attributes are given, the literal is kept and the value attribute is ignored.
        this.isLiteral = literal != null;
        this.value = isLiteral ? literal : value;
    }

    @Override
    public List<IManagedConfigElement> resolveMany(TemplateContext context) {
        // Only a non-literal value is passed through context.resolveVariables first.
        context.setOpenVariable(isLiteral ? value : context.resolveVariables(value));
        return Collections.emptyList();
    }
}
