package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

/**
 * Node of a toolchain template tree, built up through setAttribute and addChild. resolve or
 * resolveMany then turns it into config elements for a TemplateContext.
 */
interface ITemplateElement {
	String getName();

	void setAttribute(String keyword, String value);

	void addChild(ITemplateElement child);

	boolean isMany();

	IManagedConfigElement resolve(TemplateContext context);

	List<IManagedConfigElement> resolveMany(TemplateContext context);
	
	boolean isFragment();
}
