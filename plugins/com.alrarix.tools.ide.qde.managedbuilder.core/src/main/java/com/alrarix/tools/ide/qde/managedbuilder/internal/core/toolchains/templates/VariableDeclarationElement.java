/*
 * A template element that declares a variable, lets its children act on it while it is open, and
 * then assigns the declared value if closing reports false.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

class VariableDeclarationElement extends AbstractControlElement {

    private final String variable;

    private final String value;

    private final boolean isLiteral;

    public VariableDeclarationElement(String name, String variable, String value, String literal) {
        super(name);
        this.variable = variable;
        // When a literal attribute is present it takes precedence over value and is later stored
        // unchanged.
        this.isLiteral = literal != null;
        this.value = isLiteral ? literal : value;
    }

    @Override
    protected void doResolve(TemplateContext context, List<IManagedConfigElement> resolved) {
        String varName = context.resolveVariables(variable);
        // The children resolve between open and close, so a nested VariableValueElement can set
        // this variable through setOpenVariable.
        context.openVariable(varName);
        super.doResolve(context, resolved);
        if (!context.closeVariable(varName)) {
            context.setVariable(varName, isLiteral ? value : context.resolveVariables(value));
        }
    }
}
