/*
 * Base for template control elements that keep child elements and string attributes and expand
 * into a list of managed-build config elements. resolveMany hands a fresh list to doResolve, which
 * walks the children in the order they were added and, for each one, appends either all results of
 * its resolveMany or its single non-null resolve result. The child list and attribute map are
 * created lazily on the first add, so an element with neither holds two nulls. Subclasses override
 * doResolve or getChildren-based logic to add control flow.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

abstract class AbstractControlElement implements ITemplateElement {

    private final String name;
    private List<ITemplateElement> children;
    private Map<String, String> attributes;

    public AbstractControlElement(String name) {
        this.name = name;
    }
    
    public final String getName() {
        return name;
    }
    
    public void addChild(ITemplateElement child) {
        if (children == null)
            children = new ArrayList<ITemplateElement>(5);
        children.add(child);
    }

    public void setAttribute(String name, String value) {
        if (attributes == null)
            attributes = new HashMap<String, String>();
        attributes.put(name, value);
    }

    public final boolean isMany() {
        return true;
    }

    public List<IManagedConfigElement> resolveMany(TemplateContext context) {
        List<IManagedConfigElement> result = new ArrayList<IManagedConfigElement>();
        doResolve(context, result);
        return result;
    }
    
    /**
     * Returns a shared empty list when no child was ever added, so callers can iterate without a
     * null check.
     */
    protected List<? extends ITemplateElement> getChildren() {
        return children == null ? Collections.<ITemplateElement>emptyList() : children; 
    }
    
    protected void doResolve(TemplateContext context, List<IManagedConfigElement> resolved) {
        if (children != null) {
            for (ITemplateElement child : children) {
                doResolve(context, child, resolved);
            }
        }
            
    }
    
    /**
     * Null children are ignored, and a scalar child that resolves to null adds nothing, so the
     * output can be shorter than the child list.
     */
    protected void doResolve(TemplateContext context, ITemplateElement subelement, List<IManagedConfigElement> resolved) {
        if (subelement == null) return;
        if (subelement.isMany()) {
            resolved.addAll(subelement.resolveMany(context));
        } else {
            IManagedConfigElement element = subelement.resolve(context);
            if (element != null)
                resolved.add(element);
        }
    }
    
    /**
     * A null expression counts as false rather than throwing.
     */
    protected boolean evaluate(TemplateContext context, BooleanExpressionElement expr) {
        if (expr != null) {
            if (expr.evaluate(context)) return true;
        }
        
        return false;
    }
    
    /**
     * Every element of this kind reports isMany() as true, so callers are expected to use
     * resolveMany; reaching this method is an error.
     */
    public IManagedConfigElement resolve(TemplateContext context) {
       throw new IllegalStateException("not a scalar template");
    }
    

    public boolean isFragment() {
        return false;
    }

}
