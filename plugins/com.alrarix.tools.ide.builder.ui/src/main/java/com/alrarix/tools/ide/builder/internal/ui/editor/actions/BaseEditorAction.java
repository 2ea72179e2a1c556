/*
 * Common base for the build-file editor's actions: it tracks the active editor, holds a target
 * image name and location, and decides enablement from the tree selection. The default run is a
 * template: it asks the subclass for a dialog through createDialog, gives it the image name,
 * location and editor, and opens it modally. Subclasses that return null from createDialog
 * override run instead.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.ui.editor.FilesystemViewTreeProvider;
import com.alrarix.tools.ide.builder.internal.ui.editor.ImageViewTreeProvider;
import com.alrarix.tools.ide.builder.internal.ui.editor.SystemBuilderEditor;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public abstract class BaseEditorAction extends Action
		implements IEditorAction
{
	/**
	 * Set by setActiveEditor; getProject, getBuilderModel and run all read it without a null
	 * check.
	 */
	protected	SystemBuilderEditor editor;
	/**
	 * Location defaults to /proc/boot and the name to empty until the setters change them; run
	 * copies both into each dialog.
	 */
	protected	String imageLocation;
	protected	String imageName;
	
	protected BaseEditorAction()
	{
		imageLocation = "/proc/boot";
		imageName = "";
		setEnabled(false);
	}

	protected BaseEditorAction(String text)
	{
		super(text);
		imageLocation = "/proc/boot";
		imageName = "";
		setEnabled(false);
	}

	/**
	 * This constructor does not disable the action, so it keeps Action's default enabled state.
	 */
	protected BaseEditorAction(String text, ImageDescriptor image)
	{
		super(text, image);

		imageLocation = "/proc/boot";
		imageName = "";
	}

	public void run()
	{
		BaseAddDialog dialog = createDialog();
		dialog.setImageName(imageName);
		dialog.setImageLocation(imageLocation);
		dialog.setEditor(editor);
		dialog.setBlockOnOpen(true);
		dialog.open();
	}

	public void setActiveEditor(IEditorPart part)
	{
		// The cast throws ClassCastException for any other editor type; a null part leaves editor
		// null.
		editor = (SystemBuilderEditor)part;
	}

	public IProject getProject()
	{
		return editor.getProject();
	}

	public IBuilderModel getBuilderModel()
	{
		return editor.getModel();
	}
	
	protected abstract BaseAddDialog createDialog();

	/**
	 * Returns the imageLocation.
	 * @return String
	 */
	public String getImageLocation()
	{
		return imageLocation;
	}

	/**
	 * Returns the imageName.
	 * @return String
	 */
	public String getImageName()
	{
		return imageName;
	}

	/**
	 * Sets the imageLocation.
	 * @param imageLocation The imageLocation to set
	 */
	public void setImageLocation(String imageLocation)
	{
		this.imageLocation = imageLocation;
	}

	/**
	 * Sets the imageName.
	 * @param imageName The imageName to set
	 */
	public void setImageName(String imageName)
	{
		this.imageName = imageName;
	}
	
	protected Shell getShell()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window.getShell();
	}
	
	public boolean setCurrentSelection(TreeItem[] selection)
	{
		boolean bEnable = false;
		
		if(selection.length == 1)
		{
			Object selectionData = selection[0].getData();
			// Because && binds tighter than ||, the "directory" test applies only to IBuilderItem
			// data; any FsTreeEntry or IBuilderImage enables on its own, while a single
			// non-directory item does not.
			if(	selectionData instanceof FilesystemViewTreeProvider.FsTreeEntry ||
				selectionData instanceof IBuilderImage ||
				selectionData instanceof IBuilderItem && ((IBuilderItem)selectionData).getType().equals("directory"))
				bEnable = true;
		}

		setEnabled(bEnable);
		return bEnable;
	}
	
	protected boolean checkEnablementForType(Object data)
	{
		boolean bEnable = false;
		
		if(data instanceof ImageViewTreeProvider.ItemType)
		{
			BaseEditorAction actions[] = ((ImageViewTreeProvider.ItemType)data).getActions();
			for(int i = 0; i < actions.length; ++i)
			{
				// Uses class equality, not instanceof, so only an action of exactly this class in
				// the item type's list enables it; a subclass instance would not match.
				if(actions[i].getClass().equals(this.getClass()))
				{
					bEnable = true;
					break;
				}
			}
		}
		
		setEnabled(bEnable);
		return bEnable;
	}
}
