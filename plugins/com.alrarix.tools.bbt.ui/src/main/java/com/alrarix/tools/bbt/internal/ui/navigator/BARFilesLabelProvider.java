package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.ui.Activator;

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

/**
 * Label provider for the BBT Packaging Archive Files navigator extension.
 */
public class BARFilesLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, IDescriptionProvider {

	/** Registry of images that need to be created on-the-fly. */
	private ImageRegistry images = new ImageRegistry();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#dispose()
	 */
	public void dispose() {
		images.dispose();

		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		String result = null;

		if (element instanceof IBBTNavigatorElement) {
			result = ((IBBTNavigatorElement) element).getLabel();
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IDescriptionProvider#getDescription(java.
	 * lang.Object)
	 */
	public String getDescription(Object element) {
		String result = null;

		if (element instanceof IBBTNavigatorElement) {
			result = ((IBBTNavigatorElement) element).getDetail();
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		Image result = null;

		if (element instanceof IBBTNavigatorElement) {
			Object icon = ((IBBTNavigatorElement) element).getIcon();

			// Images from the Activator's shared registry belong to it and are not disposed here.
			if (icon instanceof String) {
				// this is a key in the Activator's common image registry
				result = Activator.getDefault().getImageRegistry().get(
						(String) icon);
			} else if (icon instanceof Image) {
				// An Image supplied by the element is returned as is. This provider does not
				// dispose it.
				result = (Image) icon;
			} else {
				ImageDescriptor descriptor = null;
				String key = null;

				if (icon instanceof URL) {
					// The cache key is the icon's toString value, so icons with the same string
					// share one image.
					key = icon.toString();
					descriptor = ImageDescriptor.createFromURL((URL) icon);
				} else if (icon instanceof ImageDescriptor) {
					key = icon.toString();
					descriptor = (ImageDescriptor) icon;
				}

				if (key != null) {
					// this is an image that I must make myself
					result = images.get(key);
					// The registry creates the image from the descriptor on the first get, and
					// disposes it along with this provider.
					if (result == null) {
						images.put(key, descriptor);
						result = images.get(key);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Retrieve an image descriptor from an icon specification.
	 * 
	 * @param icon
	 *            the icon specification, which can be a {@code String},
	 *            indicating a sharable image, or a {@code URL} for a
	 *            custom-made image
	 * 
	 * @return the image descriptor, or {@code null} if the icon spec could not
	 *         be interpreted
	 */
	static ImageDescriptor getImageDescriptor(Object icon) {
		ImageDescriptor result = null;

		if (icon instanceof String) {
			// this is a key in the Activator's common image registry
			result = ImageDescriptor.createFromImage(Activator.getDefault().getImageRegistry().get((String) icon));
		} else if (icon instanceof URL) {
			result = ImageDescriptor.createFromURL((URL) icon);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider#getStyledText(java.lang
	 * .Object)
	 */
	public StyledString getStyledText(Object element) {
		// A String element is only ever the pending placeholder from addPendingItem. It is drawn
		// in italic qualifier style.
		StyledString result = null;

		if (element instanceof String) {
			// pending item
			return new StyledString((String) element, new StyledString.Styler() {

				public void applyStyles(TextStyle textStyle) {
					StyledString.QUALIFIER_STYLER.applyStyles(textStyle);
					textStyle.font = JFaceResources.getFontRegistry()
							.getItalic(JFaceResources.DEFAULT_FONT);
				}
			});
		}

		else if (element instanceof IBBTNavigatorElement) {
			IBBTNavigatorElement buildFile = (IBBTNavigatorElement) element;

			result = new StyledString(buildFile.getLabel());

			String qualifier = buildFile.getQualifier();
			// Elements at the project root have an empty qualifier, so they get no " - " suffix.
			if ((qualifier != null) && !"".equals(qualifier)) { //$NON-NLS-1$

				result.append(" - ", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
				result.append(qualifier, StyledString.QUALIFIER_STYLER);
			}
		}

		return result;
	}

}
