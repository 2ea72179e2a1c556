/*
 * Gives both tab callbacks empty bodies, so a subclass can override just one.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.widgets.Control;

public class TabFolderListener implements ITabFolderListener {

	public void tabSelected(TabFolderEx folder, Control tab) {
		
	}

	public void tabUnSelected(TabFolderEx folder, Control tab) {
		
	}
	
}
