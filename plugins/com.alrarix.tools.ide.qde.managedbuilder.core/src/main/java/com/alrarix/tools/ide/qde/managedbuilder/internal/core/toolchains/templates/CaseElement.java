/*
 * Container branch that matches when its element name is "default", or when the input equals its
 * value after variable resolution. The input must be non-null because equals is called on it.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

class CaseElement extends ContainerElement {
    
    private final String value;
    private final boolean isDefault;
    
    public CaseElement(String name, String value) {
        super(name);
        this.value = value;
        isDefault = "default".equals(name);
    }
    
    boolean matches(TemplateContext context, String input) {
        return isDefault||input.equals(context.resolveVariables(value));
    }
    
}
