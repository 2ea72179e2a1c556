/*
 * Passes every children and parent lookup unchanged to the inherited workbench content provider,
 * so it behaves exactly like that provider.
 */
package com.alrarix.tools.ide.builder.internal.ui.views;

import org.eclipse.ui.model.WorkbenchContentProvider;

public class ProjectsViewContentProvider extends WorkbenchContentProvider {
	
	public ProjectsViewContentProvider() {
		super();
	}
	
	public Object[] getChildren( Object o) {
		return super.getChildren(o);
	}
	
	public Object getParent(Object o) {
		return super.getParent(o);
	}
}
