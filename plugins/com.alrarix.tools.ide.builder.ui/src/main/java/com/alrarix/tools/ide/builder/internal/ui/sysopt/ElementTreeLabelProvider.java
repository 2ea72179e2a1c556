/*
 * Labels the nodes of a two-level tree: image objects show their type icon and name, and any other
 * element is taken as an "image|library" string that shows the shared-library icon and only the
 * library part.
 */
package com.alrarix.tools.ide.builder.internal.ui.sysopt;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ElementTreeLabelProvider extends LabelProvider
{

	public Image getImage(Object element)
	{
		if (element instanceof IBuilderImage)
		{
			// return image type icon on parent node
			IBuilderImage builderImage = (IBuilderImage) element;
			return SystemBuilderUIPlugin.getDefault().getImage(builderImage.getType());
		}
		else
		{
			return SystemBuilderUIPlugin.getDefault().getImage("shlib");
		}
	}

	public String getText(Object element)
	{
		if (element instanceof IBuilderImage)
		{
			return ((IBuilderImage) element).getName();
		}
		else
		{
			// Child entries are "image|library" strings; show only the library part
			String str = (String) element;
			int nPos = str.indexOf('|');
			// With no '|' indexOf gives -1, so the whole string is shown; "img|libfoo.so" shows
			// "libfoo.so".
			return str.substring(nPos + 1);
		}
	}
}
