/*
 * Contract for editor actions: bind the active editor, carry a target image name and location, set
 * an icon, and update enablement from a tree selection.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;

public interface IEditorAction
{
	public void setActiveEditor(IEditorPart editor);
	public String getImageLocation();
	public String getImageName();
	public void setImageLocation(String imageLocation);
	public void setImageName(String imageName);
	public void setImageDescriptor(ImageDescriptor desc);
	public boolean setCurrentSelection(TreeItem[] selection);

}
