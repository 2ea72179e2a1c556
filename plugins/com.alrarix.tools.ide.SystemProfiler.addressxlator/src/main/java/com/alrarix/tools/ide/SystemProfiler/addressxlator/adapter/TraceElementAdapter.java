/*
 * Adapts trace process and thread elements to a workspace IFile whose name equals the process
 * name, with a thread first replaced by its parent process. Lookups are cached in fileMap by name:
 * a found IFile is stored for reuse, and a Boolean false records a miss so later requests for that
 * name return null without walking the workspace again. A cached file that is no longer accessible
 * is dropped and the search runs again.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.adapter;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.SPAddressTranslatorPlugin;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;

import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;

public class TraceElementAdapter implements IAdapterFactory {

	/**
	 * Maps process name to either its IFile or Boolean false, so each name costs at most one
	 * workspace walk while its entry stays valid.
	 */
	TreeMap fileMap;

	public TraceElementAdapter() {
		super();
		fileMap = new TreeMap();
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		String filename;
		// Only IFile adapters are produced; any other requested type gets null.
		if (!adapterType.equals(IFile.class)) {
    		return null;
		}

		// Get the parent if we are given a thread
		if (adaptableObject instanceof TraceThreadElement){
			adaptableObject = ((TraceThreadElement)adaptableObject).getParent();
		}
		
   		if (!(adaptableObject instanceof TraceProcessElement)) {
			return null;
   		}

   		filename = ((TraceProcessElement)adaptableObject).getName();
        try {
			Object obj = fileMap.get(filename);
			if (obj != null) {
				// A non-IFile entry can only be the Boolean false written for an earlier miss, so
				// the else branch returns null at once.
				if (obj instanceof IFile) { 
					IFile file = (IFile)obj;
					if (file.isAccessible()) {
						return file;
					}
					// A stale file falls through to a fresh search, whose result then replaces
					// this entry.
					fileMap.remove(filename);
				} else {
					return null;
				}
			}

	        // The anonymous visitor cannot assign a local variable, so its match is passed out
	        // through this one-slot array.
	        final IFile[] foundFile = new IFile[1];
	        foundFile[0] = null;
	        
	        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// Returning false only skips a resource's members, so the walk goes on after a match
			// and a later file with the same name replaces the earlier one.
			root.accept(new IResourceProxyVisitor() {
				public boolean visit(IResourceProxy proxy) throws CoreException {

					if (proxy.isAccessible() &&
							filename.equals(proxy.getName())) {
						IResource resource = proxy.requestResource();
						if (resource instanceof IFile) {
							foundFile[0] = (IFile)resource;
							return false;
						}
					}
					
					return true;
				}
			}, IResource.NONE );	
			if (foundFile[0] != null) {
				fileMap.put(filename, foundFile[0]);
				SPAddressTranslatorPlugin.log("Found a matching binary for: " + filename + " as " + foundFile[0].getLocation().toOSString());
			} else {
				fileMap.put(filename, new Boolean(false));
				SPAddressTranslatorPlugin.log("No matching binary found for: " + filename);
			}
			return foundFile[0];
        } catch (Exception e) {
			SPAddressTranslatorPlugin.log("Exception thrown looking for file: " + filename + ": " + e);
		}
        return null;
	}

	/**
	 * Matches the element types that getAdapter accepts.
	 */
	public Class[] getAdapterList() {
			return new Class[] { TraceProcessElement.class, TraceThreadElement.class };
	}
}
