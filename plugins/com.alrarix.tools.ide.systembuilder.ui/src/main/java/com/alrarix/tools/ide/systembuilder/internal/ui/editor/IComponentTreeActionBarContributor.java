package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.ComponentTreeDisplayMode;

import org.eclipse.jface.action.IContributionItem;

/**
 * Interface of non-packaged services to be provided by the components tree action-bar contributor
 * to classes that interact with it.
 */
public interface IComponentTreeActionBarContributor {

	/**
	 * Creates the actions that the component-tree action-bar contributor
	 * contributes to the tree's view toolbar and menu.
	 * 
	 * @return my registered actions, including all separators and sub-menus
	 */
	public Iterable<? extends IContributionItem> createToolbarActions();
	
	/**
	 * Ensures that the appropriate component-tree actions are enabled for the current level of details.
	 * 
	 * @param selected
	 *        the current component-tree display mode
	 */
	void updateDisplayMode(ComponentTreeDisplayMode selected);

}
