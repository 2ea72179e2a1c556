/*
 * Stand-in for org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry of EMF Edit UI, which no
 * registry serves: turns the image objects of item providers (URLs, descriptors, composed images)
 * into SWT images, created once.
 */
package org.eclipse.emf.edit.ui.provider;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class ExtendedImageRegistry {

	public static final ExtendedImageRegistry INSTANCE = new ExtendedImageRegistry();

	private final Map<Object, Image> images = new HashMap<Object, Image>();

	public static ExtendedImageRegistry getInstance() {
		return INSTANCE;
	}

	public Image getImage(Object object) {
		if ((object == null) || (object instanceof Image)) {
			return (Image) object;
		}
		Image result = images.get(object);
		if (result == null) {
			ImageDescriptor descriptor = getImageDescriptor(object);
			result = (descriptor == null) ? null : descriptor.createImage(false);
			if (result != null) {
				images.put(object, result);
			}
		}
		return result;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		if (object instanceof ImageDescriptor) {
			return (ImageDescriptor) object;
		} else if (object instanceof Image) {
			return ImageDescriptor.createFromImage((Image) object);
		} else if (object instanceof URL) {
			return ImageDescriptor.createFromURL((URL) object);
		} else if (object instanceof ComposedImage) {
			return new ComposedImageDescriptor((ComposedImage) object);
		}
		return null;
	}

	/**
	 * Draws the images of a composed image one over the other.
	 */
	private class ComposedImageDescriptor extends CompositeImageDescriptor {
		private final ComposedImage composedImage;

		ComposedImageDescriptor(ComposedImage composedImage) {
			this.composedImage = composedImage;
		}

		@Override
		protected void drawCompositeImage(int width, int height) {
			List<Object> parts = composedImage.getImages();
			for (Object next : parts) {
				Image image = getImage(next);
				if (image != null) {
					// Every part is drawn at 0,0, whereas EMF places each part at the draw points
					// that the composed image gives.
					drawImage(image.getImageData(), 0, 0);
				}
			}
		}

		@Override
		protected Point getSize() {
			List<Object> parts = composedImage.getImages();
			Image first = parts.isEmpty() ? null : getImage(parts.get(0));
			ImageData data = (first == null) ? null : first.getImageData();
			// The size is the first part's size, or 16 by 16, whereas EMF asks the composed image
			// for a size computed from all the parts' sizes.
			return (data == null) ? new Point(16, 16) : new Point(data.width, data.height);
		}

		@Override
		public boolean equals(Object other) {
			return (other instanceof ComposedImageDescriptor) && composedImage.equals(((ComposedImageDescriptor) other).composedImage);
		}

		@Override
		public int hashCode() {
			return composedImage.hashCode();
		}
	}
}
