/*
 * Resolves to its own param children followed by the elements of the fragment it names, looked up
 * in the TemplateContext at resolve time.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

/**
 * Reference a fragment element.
 */
class IncludeElement extends ContainerElement {
	private final String fragmentID;
	
	public IncludeElement(String name, String fragmentID) {
		super(name);
		
		this.fragmentID = fragmentID;
	}
	
	@Override
	public void addChild(ITemplateElement child) {
		// Only children named param are accepted; any other name throws IllegalArgumentException.
		if (!"param".equals(child.getName())) { //$NON-NLS-1$
			throw new IllegalArgumentException("illegal child of include: " + child.getName()); //$NON-NLS-1$
		}
		
		super.addChild(child);
	}
	
	@Override
	protected void doResolve(TemplateContext context, List<IManagedConfigElement> resolved) {
		super.doResolve(context, resolved);
		
		// An unknown fragment ID adds nothing rather than failing.
		ITemplateElement fragment = context.getFragment(fragmentID);
		if (fragment != null) {
			resolved.addAll(fragment.resolveMany(context));
		}
	}
}
