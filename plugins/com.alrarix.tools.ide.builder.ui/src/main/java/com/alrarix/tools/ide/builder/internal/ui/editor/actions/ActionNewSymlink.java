/*
 * Adds a symbolic link to the build file the same way: the inherited run opens the dialog from
 * createDialog for the current project and image name, and the "symlink" image marks the action.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.internal.ui.editor.additems.AddSymlinkDialog;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.swt.widgets.TreeItem;

public class ActionNewSymlink extends BaseEditorAction
{

	public ActionNewSymlink()
	{
		this("Symbolic Link");
	}
	
	/**
	 * @param text
	 */
	public ActionNewSymlink(String text)
	{
		super(text);
		setImageDescriptor(SystemBuilderUIPlugin.getDefault().getImageDescriptor("symlink"));
	}
	
	protected BaseAddDialog createDialog()
	{
		return new AddSymlinkDialog(getShell(), getProject(), getImageName());
	}


	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.IEditorAction#setCurrentSelection(org.eclipse.swt.widgets.TreeItem[])
	 */
	public boolean setCurrentSelection(TreeItem[] selection)
	{
		// Exactly one item is needed; e.g. a directory item passes the base check, while an
		// item-type node passes only if its action list holds an ActionNewSymlink.
		if(selection.length == 1)
		{
			if(!super.setCurrentSelection(selection))
			{
				if(!checkEnablementForType(selection[0].getData()))
					return false;
			}
		}
		else
		{
			setEnabled(false);
			return false;
		}		
		return true;
	}

}
