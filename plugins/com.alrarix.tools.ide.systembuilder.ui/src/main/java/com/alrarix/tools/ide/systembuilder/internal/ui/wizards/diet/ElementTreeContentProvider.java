/*
 * Supplies the ElementListPage tree from a Multimap of Image to File. The roots are the images,
 * and each child is a FileNode pairing a file with its image. Nodes are cached by File, so
 * repeated getChildren calls return the same objects and their check state stays attached. The
 * FileNode functions let the checked nodes be grouped back into an image-to-file multimap.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.BinaryFunctions;

import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Retrieves the hierarchy of a set of {@link Multimap multi-maps} for the {@link ElementListPage system dieting wizard UI}.
 * </p>
 * The top-level elements are the {@link Image}s containing libraries and binaries.
 */
public class ElementTreeContentProvider implements ITreeContentProvider
{
	// A map of Images to their Files
	private Multimap<Image, File> elements;
    /**
     * Keyed only by File: a file listed under two images gets the node built first, with that
     * first image. The cache is not cleared when the input changes.
     */
    private final Map<File, FileNode> nodeMap = Maps.newHashMap();
    /**
     * Returns the cached node for a File, or builds and stores one on first request.
     */
    private final BinaryFunction<Image, File, FileNode> nodeFunc = FileNode.cacheFunction(nodeMap);

	/**
	 * Returns a list of children objects, given a parent object.
	 */
    @Override
	public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof Image) {
            Image image = (Image) parentElement;
            
            // The image is fixed as the first argument, so each File in its collection maps
            // through the cache to a node.
            return Iterables.toArray(Iterables.transform(elements.get(image), BinaryFunctions.constant(image, nodeFunc)),
                    Object.class);
        } else {
            return new Object[0];
        }
	}

	@Override
	public Object getParent(Object element)
	{
		// A file node's parent is its image; images are roots and return null.
		return (element instanceof FileNode) ? ((FileNode) element).getImage() : null;
	}

    @Override
    public boolean hasChildren(Object element) {
        // Only an image with at least one file has children.
        if ((element instanceof Image) && !elements.get((Image) element).isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

	@Override
    public Object[] getElements(Object inputElement) {
        // The roots are the multimap's distinct keys, whatever input is passed in.
        return elements.keySet().toArray();
    }

	@Override
	public void dispose()
	{
		
	}

	/**
	 * Takes the new input as the map of Images to their respective files
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
        // The input must be a Multimap of Image to File, or later calls fail when the elements are
        // used.
        elements = (Multimap<Image, File>) newInput;
	}

    public static final class FileNode {
        private final File file;
        private final Image image;
        
        FileNode(File file, Image image) {
            this.file = file;
            this.image = image;
        }
        
        public File getFile() {
            return file;
        }
        
        public Image getImage() {
            return image;
        }
        
        /**
         * The first request for a File decides its node and image, as described for the cache
         * above.
         */
        public static BinaryFunction<Image, File, FileNode> cacheFunction(final Map<File, FileNode> cache) {
            return new BinaryFunction<Image, File, FileNode>() {
                @Override
                public FileNode apply(Image from1, File from2) {
                    FileNode result = cache.get(from2);
                    
                    if (result == null) {
                        result = new FileNode(from2, from1);
                        cache.put(from2, result);
                    }
                    
                    return result;
                }
            };
        }
        
        public static Function<FileNode, Image> imageFunction() {
            return new Function<ElementTreeContentProvider.FileNode, Image>() {
                @Override
                public Image apply(FileNode from) {
                    return from.getImage();
                }
            };
        }
        
        public static Function<FileNode, File> fileFunction() {
            return new Function<ElementTreeContentProvider.FileNode, File>() {
                @Override
                public File apply(FileNode from) {
                    return from.getFile();
                }
            };
        }
    }
}
