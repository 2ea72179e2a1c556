/*
 * Runs each child resolution inside its own TemplateContext scope: enterScope before resolving and
 * exitScope in finally. The scope is therefore closed even when a child throws, and subclasses
 * cannot bypass it because resolveMany is final.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

class ContainerElement extends AbstractControlElement {

    public ContainerElement(String name) {
        super(name);
    }
    
    @Override
    public final List<IManagedConfigElement> resolveMany(TemplateContext context) {
        try {
            context.enterScope();
            return super.resolveMany(context);
        } finally {
            context.exitScope();
        }
    }

}
