package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.ui.IEditorSite;

/**
 * Editor site that also supplies the component tree's action bar contributor and context menu
 * listener.
 */
public interface IComponentEditorSite extends IEditorSite {

	/**
	 * Obtains the action bar contributor for the components viewer in my editor.
	 * 
	 * @return my component-tree contributor
	 */
	IComponentTreeActionBarContributor getComponentTreeActionBarContributor();

	/**
	 * Obtains a menu listener to contribute actions to the component-tree
	 * context menu.
	 * 
	 * @return my component-tree menu listener
	 */
	IMenuListener getComponentTreeMenuListener();
	
}
