/*
 * Builds builder image objects from a type string or from an XML node, and copies an image within
 * a model. createImage matches the type exactly against the EFS and IFS constants and returns null
 * for any other value. The node overload reads the "type" attribute and then lets the new image
 * parse the rest of the node. duplicateImage asks the original image for its own copy and renames
 * it. For IFS images it also copies project files tied to the original image's name.
 */
package com.alrarix.tools.ide.builder.core;

import com.alrarix.tools.ide.builder.internal.core.images.EfsImage;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Node;

public class BuilderImageFactory {
    public static IBuilderImage createImage(IBuilderModel model, String type) {
        // compareTo returning 0 means an exact, case-sensitive match, so "IFS" or "ifs " yields
        // null. The type must not be null, or compareTo throws a NullPointerException.
        if (type.compareTo(BuilderCorePlugin.EFS) == 0) {
            return new EfsImage(model);
        } 
        if (type.compareTo(BuilderCorePlugin.IFS) == 0) {
            return new IfsImage(model);
        }
        return null;
    }
    
    /**
     * Returns null if the node has no "type" attribute or names an unknown type. parseXML runs
     * only on an image that was created.
     */
    public static IBuilderImage createImage(IBuilderModel model, Node e) {
        org.w3c.dom.Node type = e.getAttributes().getNamedItem("type");
        if (type == null) {
            return null;
        }
        IBuilderImage image = createImage(model, type.getNodeValue());
        if (image != null) {
            image.parseXML(e);
        }
        
        return image;
    }
    
    public static IBuilderImage duplicateImage(IBuilderModel model, String originalImageName, String newImageName) {
        IBuilderImage newImage = null;
        IBuilderImage originalImage = model.getImage(originalImageName);
        if (originalImage != null) {
            newImage = originalImage.duplicate();
            // With a null new name, the copy keeps the name that duplicate() gave it, and that
            // name is used for the copied files below.
            if (newImageName != null) {
                newImage.setName(newImageName);
            }
			IProject project = model.getProject();
            if (project != null) {
                try {
					IResource resource = null;
    				IPath destination	= null;
					if (BuilderCorePlugin.IFS.equals(originalImage.getType())) {
						String file = ((IfsImage)originalImage).getBootScript();
						if (file != null) {
							resource = project.findMember(file);
							if (resource != null) {
								destination = resource.getFullPath();
								// The copy goes next to the original boot script, named after the
								// new image with the original extension. For example,
								// /P/Images/orig.build becomes /P/Images/copy.build when the new
								// name is copy.
								destination = destination.removeLastSegments(1).append(newImage.getName() + "." + resource.getFileExtension());
								resource.copy(destination, true, null);
								// The Overrides entry is looked at only when the boot script was
								// found and copied. Its copy, named after the new image, is placed
								// in the same folder as the original entry.
								resource = project.findMember(BuilderCorePlugin.OVERRIDES_FOLDER);
								if ((resource != null) && (resource instanceof IContainer)) {
									IContainer overridable = (IContainer)resource;
									resource = overridable.findMember(originalImageName);
									if (resource != null) {
										destination = resource.getFullPath();
										destination = destination.removeLastSegments(1).append(newImage.getName());
										resource.copy(destination, true, null);
									}
								}
							}
						}
					}
                } catch (CoreException x) {
                    // If any workspace copy fails, the new image is passed to the model for
                    // deletion and the caller gets null.
                    model.deleteImage(newImage, true);
                    newImage = null;
                }		            
            }
        }
        return newImage;
    }
}
