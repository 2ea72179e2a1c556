package com.alrarix.tools.ide.builder.internal.ui.editor;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.utils.ui.images.OverlayIcon;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;

import java.util.HashMap;
import java.util.Map;

/**
 * Labels the editor's tree views. Items get their type icon, overlaid with a marker badge and
 * sub-option badges when there are any; other elements get a plain icon chosen by kind.
 */
public class BuilderTreeLabeler extends LabelProvider {

	SystemBuilderEditor editor;
	IFile projectFile;
	private final Map<String, Image> decoratedImages = new HashMap<String, Image>();
	
	public BuilderTreeLabeler(SystemBuilderEditor editor) {
		super();
		this.editor = editor;
		// The editor input is cast to IFileEditorInput, so this labeler works only for editors
		// opened on a workspace file; problem markers are read from that file.
		projectFile = ((IFileEditorInput)editor.getEditorInput()).getFile();
	}
	
	/**
	 * Returns an icon based on the marker properties (severity) and the
	 * item's sub-options
	 * @param item an instance of the IBuilderItem interface whose data
	 * will be looked up from markers and make up the icon overlays
	 * @return the decorated image, or null if there is nothing to overlay
	 */	
	public Image addDecorators(IBuilderItem item) {
		try {
			
			ImageDescriptor[][] overlays = null;
			ImageDescriptor base = SystemBuilderUIPlugin.getDefault().getImageDescriptor(item.getType());
			StringBuilder key = new StringBuilder(item.getType());
			ImageDescriptor imgFixes;
			
			// get the name and image for the item we're currently working on
			String itemName = item.getName();
			String imageName = item.getImage();
			// Searches the project file and everything below it, including subtypes of problem
			// markers.
			IMarker[] markers = projectFile.findMarkers("org.eclipse.core.resources.problemmarker", true, IResource.DEPTH_INFINITE);
			
			for (int i = 0; i < markers.length; i++) {
				String markerItemName = markers[i].getAttribute("itemName", "");
				String markerImageName = markers[i].getAttribute("imageName", "");
				// A marker applies only when both its item name and image name match this item.
				if ((markerItemName.compareTo(itemName) == 0) && (markerImageName.compareTo(imageName) == 0)) {
					overlays = new ImageDescriptor[4][1];
					// the severity value comes from the IMarker interface
					int severity = markers[i].getAttribute("severity", IMarker.SEVERITY_ERROR);
					if (severity == IMarker.SEVERITY_ERROR) {
						overlays[IDecoration.BOTTOM_LEFT][0] = SystemBuilderUIPlugin.getDefault().getImageDescriptor("error-corner");
						key.append("#error-corner");
					} else {
						overlays[IDecoration.BOTTOM_LEFT][0] = SystemBuilderUIPlugin.getDefault().getImageDescriptor("warning-corner");
						key.append("#warning-corner");
					}
					// Only the first matching marker decides the corner badge.
					break;
				}
			}

			// decorate with the first two sub-options of the item
			String opts[] = item.getSubOptions();
			// At most two sub-options are drawn; for type t and option o the image is looked up
			// under the key "t_o".
			for (int k = 0; k < Math.min(opts.length, 2); k++) {
					imgFixes = SystemBuilderUIPlugin.getDefault().getImageDescriptor(item.getType() + '_' + opts[k]);
					// Created here too, so items with sub-options but no marker are still
					// decorated.
					if (overlays == null) {
						overlays = new ImageDescriptor[4][1];
					}
					overlays[k < 2 ? k : k + 1][0] = imgFixes;
					key.append('|').append(opts[k]);
			}
						
			// at this point all error/warnings have been added to the image.
			// create an instance of the OverlayIcon class that incorporates the
			// original image (base) and registers the err/warnings that need
			// to be added to the image
			if (overlays != null) {
				Image img = decoratedImages.get(key.toString());
				if (img == null) {
					OverlayIcon icon = new OverlayIcon(base, overlays);
					img = icon.createImage();
					decoratedImages.put(key.toString(), img);
				}
				return img;
			} else {
				// there is nothing to overlay so return null
				return null;
			}			
		} catch (CoreException ce) {}
		// If findMarkers throws CoreException, the result is null and getImage falls back to the
		// undecorated type icon.
		return null;
		
	}
	
	public Image getImage(Object element) {
		if (element instanceof IBuilderItem) {
			IBuilderItem item = (IBuilderItem)element;
			Image overlayedImg = addDecorators(item);
			if (overlayedImg == null) {
				return SystemBuilderUIPlugin.getDefault().getImage(item.getType());
			} else {
				return overlayedImg;
			}			
		} else if (element instanceof IBuilderImage) {
			IBuilderImage image = (IBuilderImage)element;
			return SystemBuilderUIPlugin.getDefault().getImage(image.getType());
		} else if (element instanceof FilesystemViewTreeProvider.FsTreeEntry) {
			return SystemBuilderUIPlugin.getDefault().getImage("folder-open");
		} else if (element instanceof ImageViewTreeProvider.ItemType) {
			ImageViewTreeProvider.ItemType item_type = (ImageViewTreeProvider.ItemType)element;
			return SystemBuilderUIPlugin.getDefault().getImage(item_type.getPicture());
		}
		// Fallback for any other element, such as the model itself.
		return SystemBuilderUIPlugin.getDefault().getImage("qnx");
	}

	public void dispose() {
		for (Image img : decoratedImages.values()) {
			img.dispose();
		}
		decoratedImages.clear();
		super.dispose();
	}
}
