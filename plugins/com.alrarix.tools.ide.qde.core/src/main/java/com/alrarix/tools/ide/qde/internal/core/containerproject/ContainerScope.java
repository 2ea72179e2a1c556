package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.preferences.InstancePreferences;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Preference node tree for the container scope. A path passed to node() that starts with "$$$"
 * carries a file location, and child nodes created afterwards are loaded from that file.
 */
public class ContainerScope extends InstancePreferences {

	private IEclipsePreferences fParent;
	private String fName;
	private String fCachedPath;
	private String fFileName;
	protected Map fChildren;
	
	protected boolean fLoading = false;	

	/**
	 * Creates the root node of the container scope.
	 */
	public ContainerScope() {
		super();
	}

	/**
	 * Creates a child node with the given parent and name.
	 */
	private ContainerScope(IEclipsePreferences parent, String name) {
		fParent = parent;
		fName = name;
	}

	/**
	 * Gets the location property for this container scope.
	 */
	protected IPath getLocation() {
		if (name() != null)
			return new Path(name());
		return null;
	}

	/**
	 * No need to synchronize because cachedPath will be the same value for all racers, and it will
	 * be consistent because it is a string (immutable).  In the very worst case we will
	 * just needlessly calculate the path more than once.
	 */
	public String absolutePath() {
		if (fCachedPath == null) {
			if (fParent == null) {
				fCachedPath = "/"; //$NON-NLS-1$
			} else {
				String parentPath = fParent.absolutePath();
				// The root path is one character long, so a child of the root gets no extra
				// separator. Root is "/", child "a" is "/a" and
				// grandchild "b" is "/a/b".
				if (parentPath.length() == 1) {
					fCachedPath = parentPath + name();
				} else {
					fCachedPath = parentPath + "/" + name(); //$NON-NLS-1$
				}
			}
		}
		return fCachedPath;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Preferences#name()
	 */
	public String name() {
		return fName;
	}
	
	/**
	 * Registers the new node with a ContainerScope parent. It loads the node only when this node
	 * has a file name set through node("$$$...").
	 */
	public IEclipsePreferences create(IEclipsePreferences nodeParent, String nodeName) {
		ContainerScope result = new ContainerScope(nodeParent, nodeName);
		
		// we madly assume that if someone instantiates a ContainerScope,
		// he has a Container in mind so that we add the new object
		// to the nodeParent's list of children.
		if (nodeParent instanceof ContainerScope) {
			((ContainerScope) nodeParent).addChild(nodeName, result);
		}
		
		// Without a file name the child is returned empty and nothing is read.
		if (fFileName == null)
			return result;			
		
		// check if already loaded
		if (isAlreadyLoaded(result) || result.isLoading())
			return result;			
		
		// now load the preferences
		try	{
			// The flag is cleared in the finally block, so it never stays set after a failed load.
			result.setLoading(true);
			result.load(new Path(fFileName));
			result.loaded();
			result.flush();
		}
		catch (BackingStoreException e) {
			// the InstancePreferences.load(IPath path) spec says a BackingStoreException will be thrown
			// in any error case ...
			IPath location = result.getLocation();				
			// A null location gives an empty location text in the logged message.
			String message = "Exception loading preferences from: " + (location == null ? "" : location.toString());
			IStatus status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", 4, message, e);
			QdeCorePlugin.log(status);
		}
		finally {
			result.setLoading(false);
		}
		return result;	
	}

	/**
	 * Adds the given IEclipsePreferences object as a child of this node.  This is done
	 * in a synchronized manner because it is possible that multiple threads running in the
	 * same plugin could be trying to add a child to the same parent.  No other known
	 * clients will add children to a particular parent in a multi-thread manner.
	 */
	protected synchronized IEclipsePreferences addChild(String childName, IEclipsePreferences child) {
		// The map is created lazily and wrapped as synchronized, because internalChildNames reads
		// it without holding the lock.
		if (fChildren == null)
			fChildren = Collections.synchronizedMap(new HashMap());
		// the null case is because this method is called by clients
		// and by create
		// this is the special case that doesn't need to clone the child
		fChildren.put(childName, child == null ? childName : (Object) child);
		return child;
	}
	
	/**
	 * Returns the node at the given path. A path starting with "$$$" carries a file
	 * location, which is remembered and turned into the node name.
	 */
	public Preferences node(String pathName) {
		// extract absolute path from pathName
		if (pathName.startsWith("$$$")) {
			// Drops the three-character "$$$" prefix. Example: "$$$/a/b/c/d" keeps "/a/b/c/d" as
			// the file, then becomes "/a/b" and finally the single node name "%a%b".
			fFileName = pathName.substring(3);		
			IPath fullPath = new Path(fFileName);
			// now remove the last two segments to get the correct pathName			
			pathName = fullPath.removeLastSegments(2).toString();	
			
			// replace path separators by % - as Eclipse's builtin solution does.
			pathName = pathName.replace('/','%');
		}
		return internalNode(pathName, true, null);
	}
	
	
	/**
	 * Internal method for creating and retrieving nodes.	 
	 */
	protected IEclipsePreferences internalNode(String path, boolean notify, Object context) {
		// An empty path resolves to this node, and a leading '/' resolves from the root of the
		// tree.
		if (path.length() == 0)
			return this;
		if (path.charAt(0) == '/')
			return (IEclipsePreferences) calculateRoot().node(path.substring(1));

		int index = path.indexOf('/');
		String key = index == -1 ? path : path.substring(0, index);
		IEclipsePreferences child = getChild(key, context, true);
		if (child == null) {
			child = create(this, key);
		}
		// Descends one segment per call until the remaining path is empty.
		return (IEclipsePreferences) child.node(index == -1 ? "" : path.substring(index + 1)); //$NON-NLS-1$
	}
	
	/**
	 * <p>Does not require synchronization because fChildren is a synchronized map.
	 */
	protected String[] internalChildNames() {
		Map temp = fChildren;		// local copy to avoid NPE from race condition on fChildren
		return  (temp == null || temp.size() == 0) ? new String[0] : (String[]) temp.keySet().toArray(new String[0]);
	}
	
	
	private IEclipsePreferences calculateRoot() {
		IEclipsePreferences result = this;
		while (result.parent() != null)
			result = (IEclipsePreferences) result.parent();
		return result;
	}

	/**
	 * Returns whether this node has a child with the given name.  This is done
	 * in a synchronized manner because it is possible that multiple threads running in the
	 * same plugin could be trying to access the same child.
	 */
	protected synchronized boolean childExists(String childName) {
		if (fChildren == null)
			return false;
		// A placeholder name counts as an existing child.
		if (fChildren.get(childName) != null)
			return true;
		return false;
	}
	
	/**
	 * Returns the child node with the given name, or null if it was not
	 * found and create is false.   If this node has a child of the given name
	 * which is not yet a node, a node is created and returned if create is true.
	 * The race condition on adding the child is handled in addChild().
	 */
	protected IEclipsePreferences getChild(String key, Object context, boolean create) {
		Object value = null;
		synchronized (this) {
			if (fChildren == null) {
				return null;
			}
			value = fChildren.get(key);
			if (value == null) {
				return null;
			}
			if (value instanceof IEclipsePreferences) {
				return (IEclipsePreferences) value;
			}
			if (!create) {
				return null;
			}
		}
		// The node is created outside the lock; addChild then stores it, and any earlier entry for
		// the key is replaced.
		return addChild(key, create(this, key));
	}
	

	/* 
	 * Check, whether we're currently already in the middle of loading
	 * some file (=> avoid recursion)
	 */
	protected boolean isLoading() {
		return fLoading;
	}

	/* 
	 * Mark, whether we're currently in the middle of loading
	 * some file (=> avoid recursion)
	 */
	protected void setLoading(boolean isLoading) {
		fLoading = isLoading;
	}
	
}
