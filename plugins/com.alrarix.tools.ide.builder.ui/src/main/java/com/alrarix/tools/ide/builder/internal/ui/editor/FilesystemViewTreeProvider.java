package com.alrarix.tools.ide.builder.internal.ui.editor;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows the items of one image as a directory tree rooted at "/". The viewer input is the image
 * name.
 */
public class FilesystemViewTreeProvider implements ITreeContentProvider {

	/** Model manager for the currently opened file.  This is used for modifying
	 * objects in the model, in particular, it is referenced when the tree needs
	 * to be refreshed
	 */ 
	private IBuilderModel model;
	private TreeViewer viewer;
	private FsTreeEntry slash;
	private IBuilderImage currentImage;

	/**
	 * A directory node, identified by its path within the image.
	 */
	public class FsTreeEntry
	{
		private IPath path;
		private IBuilderImage image;
		
		public FsTreeEntry(String full_path, IBuilderImage image) {
			// Children of the root are built as "/" + "/" + name, so a leading "//" is collapsed
			// to "/". Only one leading slash is removed.
			if (full_path.length() >= 2) {
				if ((full_path.charAt(0) == '/') && (full_path.charAt(1) == '/')) {
					full_path = full_path.substring(1);
				}
			}
			path = new Path(full_path);
			this.image = image;
		}
		
		public IBuilderImage getImage()
		{
			return image;
		}
		
		/** 
		 * Retrieve a readable string representation of this entry
		 * @return the string representation
		 */	
		public String toString() { 
			String s = path.lastSegment();
			// lastSegment is null only for the root path.
			if (s == null) return "/";
			return s; 
		}
		public String fullPath() { 
			// Lookups use the absolute form, e.g. "a/b" becomes "/a/b".
			return path.makeAbsolute().toString();
		}

		public boolean equals(Object obj) {
			if (obj instanceof FsTreeEntry) {
				FsTreeEntry other = (FsTreeEntry)obj;
				// Equality compares the path string only; the image is not compared.
				String thisPath = path.toString();
				String otherPath = other.path.toString();
				if (thisPath.compareTo(otherPath) == 0) return true;
				return false;
			}
			return super.equals(obj);
		}

		public int hashCode() {
			int result = 17;
			result = 37 * result + image.hashCode();
			result = 37 * result + path.toString().hashCode();
			return result;
		}
		
	}
	
	/**
	 * Creates the content provider for the tree view, initializing the current
	 * model to read from.
	 * @param model an instance of the IBuilderModel class whose data will be
	 * used to make up the information in the tree view
	 */
	public FilesystemViewTreeProvider(IBuilderModel model) {
		super();
		this.model = model;
	}

	public Object[] getChildren(Object element) {
		String location = null;
		String imageName = null;
		if (element instanceof FsTreeEntry) {
			location = ((FsTreeEntry)element).fullPath();
			imageName = ((FsTreeEntry) element).getImage().getName();
		} else if (element instanceof IBuilderItem) {
			IBuilderItem item = (IBuilderItem)element;
			IBuilderImage image = model.getImage(item.getImage());
			location = item.getTargetLocation();
			// A root target location is emptied first, so that adding "/" + name gives "/name"
			// rather than "//name".
			if (location.compareTo("/") == 0) location = "";
			location = location + "/" + item.getName();
			imageName = item.getImage();
			if (image != null) {
				// A mount point other than "/" is prefixed, e.g. mount "/m", target "/a", name "b"
				// gives "/m/a/b".
				if (image.getMountPoint().compareTo("/") != 0)
					location = image.getMountPoint() + location;
			}
		} else {
			return new Object[0];
		}
		Object[] dirs = getDirectoriesIn(imageName, location);
		IBuilderItem[] items = getItemsIn(imageName, location);
		// Directories come first and items after them; each group arrives sorted.
		Object[] entries = new Object[dirs.length + items.length];
		for (int i = 0; i < dirs.length; i++) {
			entries[i] = dirs[i];
		}
		for (int i = 0; i < items.length; i++) {
			entries[i + dirs.length] = items[i];
		}
		return entries;
	}
	
	/**
	 * Get the parent of the given entry, whether it be a directory or an
	 * IBuilderItem
	 * @param element	the object whose parent will be returned, either
	 *                  a FsTreeEntry or an IBuilderItem
	 */
	public Object getParent(Object element) {
		FsTreeEntry parent = null;
		
		if (element instanceof IBuilderItem) {
			IBuilderItem item = (IBuilderItem)element;
			IPath path = new Path(item.getAbsolutePath());
			// The parent of an item is the directory containing its absolute path.
			String fspath = path.removeLastSegments(1).toString();
			parent = new FsTreeEntry(fspath, model.getImage(item.getImage()));
		} else if (element instanceof FsTreeEntry) {
			FsTreeEntry entry = (FsTreeEntry)element;
			// The root has no parent, so null is returned for it.
			if (entry.fullPath().compareTo("/") != 0) {
				IPath path = new Path(entry.fullPath());
				parent = new FsTreeEntry(path.removeLastSegments(1).toString(), entry.getImage());
			} 
		}
		return parent;
	}
	
    /**
     * Finds the list of all subdirectories at the target path provided.  The
     * path will be a string populated with names separated by '/' characters 
     * and will mimic a file path.
	 * @param path_string	a string representing an absolute filesystem
	 *                      path whose children will be found
	 * @param imageName	    the name of the image that "path_string" is found in
	 * @return Object[]		an array of FsTreeEntry and directory IBuilderItem
	 *                      objects found within the directory passed into this method
	 */
	private Object[] getDirectoriesIn(String imageName, String path_string) {
		String realPath = path_string;
		// An empty path stands for the root.
		if (realPath.length() == 0) realPath = "/";
		IPath path = new Path(realPath);
		IBuilderItem[] items = model.getItems("directory", imageName);
		Vector v = new Vector(16);
		int count = path.segmentCount();
		String mountPoint = model.getImage(imageName).getMountPoint();
		
		// Get the marked directories
		for (int i = 0; i < items.length; i++) {
			String location = items[i].getTargetLocation();
			if (mountPoint.equals("/") == false) {
				location = mountPoint + location;
			}
			if (realPath.compareTo(location) == 0) {
				v.add((Object)items[i]);
			}
		}
		
		// Get the sub-directories
		items = model.getItems(model.getImage(imageName));
		for (int i = 0; i < items.length; i++) {
			String location = items[i].getAbsolutePath();
			// If this is the directory that is selected ignore it.
			int nPos = location.lastIndexOf('/');
			if (nPos > 0) {
				location = location.substring(0, nPos);
			}
			if (realPath.equals(location) == false) {
				IPath full = new Path(location + "/" + items[i].getName());
				// Any item lying below this path contributes the next path segment as a
				// subdirectory. Example: with path "/a" (count 1) and full path "/a/b/c", the
				// entry is "b".
				if (path.isPrefixOf(full)) {
					String s = full.segment(count);
					if (s != null) {
						FsTreeEntry entry = new FsTreeEntry(path_string + "/" + s, model.getImage(imageName));
						v.add((Object)entry);
					}
				}
			}			
		}
		
		Object[] results = v.toArray(new Object[0]);
		// Sorting by display name puts equal names next to each other. Arrays.sort on objects is
		// stable, so for each name the directory item added first is kept over a derived entry
		// with the same name.
		Arrays.sort(results, comparator);
		
		// remove the duplicates
		v.clear();
		String tmp = "";
		for (int i = 0; i < results.length; i++) {
			if (results[i].toString().compareTo(tmp) != 0) {
				tmp = results[i].toString();
				v.add(results[i]);
			}
		}
		
		return v.toArray(new Object[0]);
	}
	
	/**
	 * Find all the items within the given directory indicated by path_string.  
	 * This method is used to find only those items associated to the given
	 * directory string
	 * @param path_string	    a string representing an absolute filesystem
	 *                          path whose children will be found
	 * @param imageName	        the name of the image that "path_string" is found in
	 * @return IBuilderItem[]	an array of IBuilderItem objects found within 
	 *                          the directory passed into this method
	 */
	private IBuilderItem[] getItemsIn(String imageName, String path_string) {
		if (path_string.length() == 0) path_string = "/";
		IBuilderItem[] items = model.getExclusive(imageName, "directory");
		Vector v = new Vector(16);
		for (int i = 0; i < items.length; i++) {
			String location = items[i].getAbsolutePath();
			int nPos = location.lastIndexOf('/');
			if (nPos > 0) {
				location = location.substring(0, nPos);
			}
			if (path_string.equals(location)) v.add((Object)items[i]);
		}
		IBuilderItem[] ret = (IBuilderItem[])v.toArray(new IBuilderItem[0]);
		// Uses the natural ordering, so the model's items must be Comparable.
		Arrays.sort(ret);
		return ret;
	}

	public boolean hasChildren(Object element) {
		String location = null;
		String imageName = null;
		if (element instanceof FsTreeEntry) {
			location = ((FsTreeEntry)element).fullPath();
			imageName = ((FsTreeEntry) element).getImage().getName();
		} else if (element instanceof IBuilderItem) {
			IBuilderItem item = (IBuilderItem)element;
			IBuilderImage image = model.getImage(item.getImage());
			location = item.getTargetLocation();
			if (location.compareTo("/") == 0) location = "";
			location = location + "/" + item.getName();
			if (image.getMountPoint().compareTo("/") != 0)
				location = image.getMountPoint() + location;
			imageName = image.getName();
		} else {
			return false;
		}
		Object[] dirs = getDirectoriesIn(imageName, location);
		IBuilderItem[] items = getItemsIn(imageName, location);
		// Builds the full child lists, so this costs as much as getChildren.
		if (dirs.length == 0 && items.length == 0) return false;
		return true;
	}
	
	public Object[] getElements(Object element) {
		FsTreeEntry[] top = new FsTreeEntry[1];
		if (currentImage == null) return new Object[0];
		// The root entry is created once per input and reused, so the viewer always sees the same
		// object. inputChanged resets it.
		if (slash == null) {
			slash = new FsTreeEntry("/", currentImage);
		}
		top[0] = slash;
		return top;
	}
	
	public void dispose() {
		// Nothing to do
	}
	
	public void inputChanged(Viewer view, Object oldInput, Object newInput) {
		viewer = (TreeViewer)view;
		slash = null;
		if (newInput instanceof String) {
			// Any input other than a String leaves no current image, and the tree is then empty.
			currentImage = model.getImage((String)newInput);
		} else {
			currentImage = null;
		}
	}
	
	/**
	 * Sorts the elements alphabetically by their string representation,
	 * placing null elements last.
	 * @see java.util.Comparator#compare(Object, Object)
	 */
	private static final Comparator comparator = new Comparator() {
		public int compare(Object obj1, Object obj2) {
			// Null elements sort after all others.
			if ((obj1 == null) || (obj2 == null)) {
				if (obj2 == obj1) return 0;
				return obj1 == null ? 1 : -1;
			}
			return obj1.toString().compareTo(obj2.toString());
		}
	};
}
