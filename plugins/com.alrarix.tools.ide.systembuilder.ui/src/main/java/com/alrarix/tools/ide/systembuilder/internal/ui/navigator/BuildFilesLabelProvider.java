/*
 * Renders navigator entries from their IBuildFileElement accessors. The label gives the text, the
 * detail the description, and the icon object is resolved through the EMF image registry. Styled
 * text is the label followed by a qualifier-styled " - qualifier" suffix. Other elements get null,
 * except plain strings in styled text.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.navigator;

import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.ui.navigator.IDescriptionProvider;

public class BuildFilesLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, IDescriptionProvider
{
	public String getText(Object element)
	{
		String result = null;
		if (element instanceof IBuildFileElement)
		{
			result = ((IBuildFileElement) element).getLabel();
		}
		return result;
	}

	public String getDescription(Object element)
	{
		String result = null;
		if (element instanceof IBuildFileElement)
		{
			result = ((IBuildFileElement) element).getDetail();
		}
		return result;
	}

	public Image getImage(Object element)
	{
		Image result = null;
		if (element instanceof IBuildFileElement)
		{
			result = ExtendedImageRegistry.INSTANCE.getImage(((IBuildFileElement) element).getIcon());
		}
		return result;
	}

	public StyledString getStyledText(Object element)
	{
		StyledString result = null;
		// Plain strings, such as the container's "Pending..." placeholder, are drawn with the
		// qualifier style and the italic default font.
		if (element instanceof String)
		{
			return new StyledString((String) element, new StyledString.Styler()
			{

				public void applyStyles(TextStyle textStyle)
				{
					StyledString.QUALIFIER_STYLER.applyStyles(textStyle);
					textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
				}
			});
		}
		if (element instanceof IBuildFileElement)
		{
			IBuildFileElement buildFile = (IBuildFileElement) element;

			result = new StyledString(buildFile.getLabel());

			String qualifier = buildFile.getQualifier();
			// Containers return a null qualifier and so show only their label, while a file shows
			// something like "build.mk - boards/x86".
			if (qualifier != null)
			{
				result.append(" - ", StyledString.QUALIFIER_STYLER);
				result.append(qualifier, StyledString.QUALIFIER_STYLER);
			}
		}
		return result;
	}
}
