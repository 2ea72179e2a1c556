/*
 * Adds overlay images to projects in workbench views. Every IProject gets a top-right overlay. An
 * accessible project whose natures include the C nature id also gets the CDT overlay at the top
 * left. Both image descriptors are loaded once per decorator instance. The listener, dispose and
 * label-property methods do nothing.
 */
package com.alrarix.tools.ide.bbt.internal.ui.decorators;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BBTNatureDecorator implements ILightweightLabelDecorator
{
	private final ImageDescriptor bb = AbstractUIPlugin.imageDescriptorFromPlugin("com.alrarix.tools.ide.bbt.ui", "$nl$/icons/full/ovr16/bb.gif");
	private final ImageDescriptor c = AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.cdt.ui", "$nl$/icons/ovr16/c_ovr.gif");

	public void decorate(Object element, IDecoration decoration)
	{
		if (element instanceof IProject)
		{
			decoration.addOverlay(bb, IDecoration.TOP_RIGHT);
			try
			{
				IProject project = (IProject) element;
				// getDescription is only called on accessible projects, so closed or missing
				// projects skip the nature check and keep just the top-right overlay.
				IProjectDescription desc = project.isAccessible() ? project.getDescription() : null;
				if (desc != null &&
						Arrays.asList(desc.getNatureIds()).contains("org.eclipse.cdt.core.cnature"))
				{
					decoration.addOverlay(c, IDecoration.TOP_LEFT);
				}

			}
			catch (CoreException e)
			{
			}
		}
	}

	public void dispose()
	{
	}

	public boolean isLabelProperty(Object element, String property)
	{
		// Returning false means a property change never causes a project to be decorated again.
		return false;
	}

	public void addListener(ILabelProviderListener listener)
	{
	}

	public void removeListener(ILabelProviderListener listener)
	{
	}
}
