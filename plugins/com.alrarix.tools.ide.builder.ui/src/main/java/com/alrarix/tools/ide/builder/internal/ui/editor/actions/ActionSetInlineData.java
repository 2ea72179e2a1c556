/*
 * Opens a presentation dialog for the inline data of one selected file item. setCurrentSelection
 * caches the selected node's data and enables the action only for a single FileItem. run casts
 * that cached data, so it depends on an earlier selection update.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.internal.core.items.FileItem;
import com.alrarix.tools.ide.builder.internal.ui.InlineDataPresentationDlg;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;

public class ActionSetInlineData extends BaseEditorAction 
{
	Object selectionData;

	public ActionSetInlineData()
	{
		this("Set Inline Data");
	}

	public ActionSetInlineData(String text)
	{
		super(text);
	}

	public ActionSetInlineData(String text, ImageDescriptor image)
	{
		super(text, image);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction#checkEnablementForType(java.lang.Object)
	 */
	protected boolean checkEnablementForType(Object data)
	{
		// Unlike the base version, this override only answers and leaves the enabled state
		// untouched.
		return (data instanceof FileItem);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction#run()
	 */
	public void run()
	{
		InlineDataPresentationDlg dlg = new InlineDataPresentationDlg(getProject(), (FileItem)selectionData, getShell());
		dlg.open();
	}

	public boolean setCurrentSelection(TreeItem[] selection)
	{
		boolean bEnabled = false;

		if(selection.length == 1)
		{
			// Cached even when it is not a FileItem; in that case the action is disabled.
			selectionData = selection[0].getData();
			bEnabled = (selectionData instanceof FileItem);
		}
		else
			selectionData = null;
		
		setEnabled(bEnabled);
		return bEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.editor.actions.BaseEditorAction#createDialog()
	 */
	protected BaseAddDialog createDialog()
	{
		return null;
	}

}
