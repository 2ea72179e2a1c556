package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.model.provider.SystemBuilderEditPlugin;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

import java.net.URL;
import java.util.Arrays;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A utility class for obtaining standardized images related to SystemBuilder.
 */
public class Images {
	private Images() {
		// not instantiable
	}
	
	/**
	 * Creates a lazy image descriptor supplier for an image defined by the specified {@code url}.
	 * 
	 * @param url -- the URL to the icon image
	 * 
	 * @return the lazy image descriptor-supplier
	 */
	public static Supplier<ImageDescriptor> lazyDescriptor(final URL url) {
		// Memoized, so the descriptor is created on the first get() and reused after that. A null
		// URL yields null every time.
		return Suppliers
				.memoize(new Supplier<ImageDescriptor>() {
					public ImageDescriptor get() {
						return (url == null) ? null : ImageDescriptor
								.createFromURL(url);
					}
				});
	}
	
	/**
	 * Obtain the image to denote a containment reference {@code imageFeature} by the file that it references.
	 * 
	 * @return the image to display for the feature
	 */
	public static ImageDescriptor getFileType(EStructuralFeature imageFeature) {
		String file;
		
		// Only the listed feature IDs have an icon of their own. Feature 21 and every other ID
		// fall back to the generic file icon. For example, a listed feature named X gives
		// "full/obj16/File_X.gif".
		switch (imageFeature.getFeatureID()) {
		// features that have an icon of their own, named after the feature
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 22:
		case 23:
			file = new StringBuilder("full/obj16/File_") //$NON-NLS-1$
							.append(imageFeature.getName()).append(".gif").toString(); //$NON-NLS-1$
			break;
			
		default:
			file = "full/obj16/File.gif"; //$NON-NLS-1$
			break;
		}

		return getEditImage(file);
	}
	
	/**
	 * Obtain an image to display by a path in the SystemBuilder edit plugin image registry.
	 * 
	 * @param path an image path
	 * 
	 * @return the image to display at that path
	 */
	public static ImageDescriptor getEditImage(String path) {
		// Looks the path up in the edit plugin and converts the result to a JFace descriptor
		// through the shared EMF image registry.
		return ExtendedImageRegistry.getInstance().getImageDescriptor(SystemBuilderEditPlugin.INSTANCE.getImage(path));
	}
	
	/**
	 * Obtain an image for the specified object {@code type}.
	 * 
	 * @param type an object (EMF "eclass") meta-type
	 * 
	 * @return the image for instances of that meta-type
	 */
	public static ImageDescriptor getEditImage(EClass type) {
		// The icon is named after the EClass, so a class named C maps to "full/obj16/C.gif".
		return getEditImage(new StringBuilder("full/obj16/") //$NON-NLS-1$
			.append(type.getName()).append(".gif").toString()); //$NON-NLS-1$
	}
	
	/**
	 * Obtain the specified {@code type} image composed with an {@code overlay} image.
	 * 
	 * @param type an object (EMF "eclass") meta-type
	 * @param overlay the path to an image in the SystemBuilder edit plugin image registry
	 * 
	 * @return the composed image
	 */
	public static ImageDescriptor getComposedImage(EClass type, String overlay) {
		// The EClass image comes first and the overlay is drawn on top of it.
		ComposedImage composed = new ComposedImage(
				Arrays.asList(getEditImage(type),
				SystemBuilderEditPlugin.INSTANCE.getImage(overlay)));
		
		return ExtendedImageRegistry.getInstance().getImageDescriptor(composed);
	}
	
	public static ImageDescriptor getFileType(BinaryKind k) {
		return getFileType(TypeKind.FILE, k, false, false);
	}
	
	public static ImageDescriptor getFileType(TypeKind t, boolean hostDirectory) {
		return getFileType(t, BinaryKind.NONE, hostDirectory, false);
	}
	
	public static ImageDescriptor getFileType(TypeKind t, boolean hostDirectory, boolean isInline) {
		return getFileType(t, BinaryKind.NONE, hostDirectory, isInline);
	}
	
	public static ImageDescriptor getFileType(TypeKind t, BinaryKind k, boolean hostDirectory) {
		return getFileType(t, k, hostDirectory, false);
	}
	
	/**
	 * The binary kind takes precedence over the type kind. For plain files, inline takes
	 * precedence over a host directory. For example, (FILE, NONE, true, false) gives
	 * "full/obj16/File_hostDir.gif", and (FILE, NONE, false, false) gives "full/obj16/File.gif".
	 */
	public static ImageDescriptor getFileType(TypeKind t, BinaryKind k, boolean hostDirectory, boolean isInline) {
		String suffix;
		
		switch (k) {
		case EXECUTABLE:
			suffix = "_binary"; //$NON-NLS-1$
			break;
		case SHLIB:
			suffix = "_shlib"; //$NON-NLS-1$
			break;
		case DLL:
			suffix = "_dll"; //$NON-NLS-1$
			break;
		default:
			switch (t) {
				case DIR:
					suffix = "_targetDir"; //$NON-NLS-1$
					break;
				case LINK:
					suffix = "_symlink"; //$NON-NLS-1$
					break;
				case FIFO:
					suffix = "_fifo"; //$NON-NLS-1$
					break;
				default:
					if (isInline) {
						suffix = "_inline"; //$NON-NLS-1$
					} else {
						suffix = hostDirectory ? "_hostDir" : ""; //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					break;
			}
			break;
		}

		return getEditImage(new StringBuilder("full/obj16/File") //$NON-NLS-1$
			.append(suffix).append(".gif").toString()); //$NON-NLS-1$
	}
	
	/**
	 * Returns the raw edit-plugin image object, not a descriptor. A literal L gives
	 * "full/obj16/mkL.gif".
	 */
	public static Object getMkxfsType(ImageKind type) {
		String file = new StringBuilder("full/obj16/mk") //$NON-NLS-1$
				.append(type.getLiteral()).append(".gif").toString(); //$NON-NLS-1$

		return SystemBuilderEditPlugin.INSTANCE.getImage(file);
	}
	
	public static ImageDescriptor getMkxfsImage(ImageKind type) {
		return ExtendedImageRegistry.getInstance().getImageDescriptor(getMkxfsType(type));
	}
	
	/**
	 * Returns the bundle entry URL, which OSGi gives as null if the entry is absent.
	 */
	public static Object getMakefile() {
		return UIPlugin.getDefault().getBundle().getEntry("icons/full/obj16/makefile.gif"); //$NON-NLS-1$
	}
	
	public static Object getProject() {
		return UIPlugin.getDefault().getBundle().getEntry("icons/full/obj16/project.gif"); //$NON-NLS-1$
	}
}
