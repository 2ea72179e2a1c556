/*
 * Turns navigator elements into tree text, status-line descriptions, icons and styled labels. Text
 * comes from the element's label and the description from its detail. A String icon is a key into
 * the plug-in's shared image registry, while a URL icon is loaded once into this provider's own
 * registry and released with it. Styled text shows plain Strings in italic qualifier style and
 * shows elements as their label plus a greyed " - qualifier" suffix. Objects of any other kind get
 * null from every method.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.ui.Activator;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.ui.navigator.IDescriptionProvider;

@SuppressWarnings ( "rawtypes" )
public class BARFilesLabelProvider extends LabelProvider implements
		DelegatingStyledCellLabelProvider.IStyledLabelProvider, IDescriptionProvider {

	// Holds only the images built from URL icons; the shared plug-in registry used for String
	// icons is not owned here.
	private ImageRegistry images = new ImageRegistry();

	@ Override
	public void dispose() {
		// Disposing the registry releases every image created from a URL icon, so this must run
		// before the provider is discarded.
		images.dispose();
		super.dispose();
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object anElement) {
		String result = null;
		if (anElement instanceof IBBTNavigatorElement) {
			IBBTNavigatorElement buildFile = (IBBTNavigatorElement) anElement;
			result = buildFile.getLabel();
		}
		return result;
	}

	/**
	 * @see org.eclipse.ui.navigator.IDescriptionProvider#getDescription(java.lang.Object)
	 */
	public String getDescription(Object anElement) {
		String result = null;
		if (anElement instanceof IBBTNavigatorElement) {
			IBBTNavigatorElement buildFile = (IBBTNavigatorElement) anElement;
			result = buildFile.getDetail();
		}
		return result;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object anElement) {
		Image result = null;
		if (anElement instanceof IBBTNavigatorElement) {
			IBBTNavigatorElement buildFile = (IBBTNavigatorElement) anElement;
			Object icon = buildFile.getIcon();
			if (icon instanceof String) {
				// String keys such as "bar_file" are resolved in the activator's registry; no
				// image is created here, and an unregistered key yields null.
				result = Activator.getDefault().getImageRegistry().get((String) icon);
			}
			else if (icon instanceof URL) {
				// The URL's string form is the key, so every element with the same URL shares one
				// image; the registry creates it from the descriptor on the second get.
				String key = icon.toString();
				result = images.get(key);
				if (result == null) {
					images.put(key, ImageDescriptor.createFromURL((URL) icon));
					result = images.get(key);
				}
			}
		}
		return result;
	}

	/**
	 * @see org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider#getStyledText(java.lang.Object)
	 */
	public StyledString getStyledText(Object anElement) {
		StyledString result = null;
		// Strings in the tree are placeholders such as the pending message that
		// BARFilesContainer.getChildren puts first while its scan runs, so they are drawn in
		// italics to stand apart from real entries.
		if (anElement instanceof String) {
			return new StyledString((String) anElement, new StyledString.Styler() {

				@ Override
				public void applyStyles(TextStyle textStyle) {
					StyledString.QUALIFIER_STYLER.applyStyles(textStyle);
					textStyle.font = JFaceResources.getFontRegistry().getItalic(
							JFaceResources.DEFAULT_FONT);
				}
			});
		}
		if (anElement instanceof IBBTNavigatorElement) {
			IBBTNavigatorElement buildFile = (IBBTNavigatorElement) anElement;
			result = new StyledString(buildFile.getLabel());
			String qualifier = buildFile.getQualifier();
			// A BAR file in folder "deploy" shows as "name.bar - deploy"; a file at the project
			// root has an empty qualifier and the container has a null one, so only the label
			// appears.
			if (qualifier != null && !"".equals(qualifier)) {

				result.append(" - ", StyledString.QUALIFIER_STYLER);
				result.append(qualifier, StyledString.QUALIFIER_STYLER);
			}
		}
		return result;
	}
}
