package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import org.eclipse.jface.action.Action;

/**
 * Action to select a sub-view component.
 */
public class SubPanesAction extends Action
{
	public SubPanesAction(String string)
	{
		super(string);
	}
	
	/**
	 * Prints the name of the selected sub-view.
	 */
	public void run()
	{
		super.run();
		
		// Beyond the inherited run(), this only writes the label to standard output.
		System.out.println("Display sub-view : " + getText());
	}

}
