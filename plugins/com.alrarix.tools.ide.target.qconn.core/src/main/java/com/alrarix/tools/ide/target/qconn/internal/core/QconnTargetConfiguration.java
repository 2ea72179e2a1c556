/*
 * Exposes a target configuration backed by a QconnTargetDescriptor. Attribute reads go through the
 * descriptor's TargetStore and parse stored strings into int or long when asked. hashCode and
 * equals defer to the descriptor, which compares stored GUIDs. delete either strips the target
 * nature and removes only the store file, or deletes the whole project. getWorkingCopy builds a
 * new descriptor, and with it a new TargetStore instance, over the same project.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.internal.core.TargetStore;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class QconnTargetConfiguration extends PlatformObject implements ITargetConfiguration {
	
	protected QconnTargetDescriptor 	descriptor = null;
	protected String					name = null;
	
	/**
	 * Returns this so construction can be chained, as in new QconnTargetConfiguration().init(desc,
	 * name). The store-backed methods dereference descriptor, so it must be set before they are
	 * called.
	 */
	public QconnTargetConfiguration init(QconnTargetDescriptor desc, String name) {
		this.descriptor = desc;
		this.name = name;
		return this;
	}
	public String getName() {
		return name;
	}
	
	/**
	 * The registered type's delegate builds the object, and the cast throws ClassCastException if
	 * that object is not an IQConnDescriptor.
	 */
	public IQConnDescriptor createQconnDescriptor(ITargetConnection connection) throws CoreException {
		return (IQConnDescriptor)getType().getDelegate().createConnectionObject(connection);
	}
	
	public QconnTargetDescriptor getDescriptor() {
		return descriptor;
	}

	public void delete(boolean deleteContent, IProgressMonitor monitor)
			throws CoreException {
		final IProject project = descriptor.getStore().getProject();
		// Here the project survives with its files: only the target nature is filtered out and the
		// store file deleted, so the project stops being a qconn target.
		if (!deleteContent) {
			final IProjectDescription desc = project.getDescription();
			final String[] natures = desc.getNatureIds();
			final ArrayList newNatures = new ArrayList(natures.length);
			for (int i = 0; i < natures.length; ++i) {
				if(!natures[i].equals(QConnCorePlugin.getTargetNature())) {
					newNatures.add(natures[i]);
				}
			}
			// Example: natures {A, target, B} become {A, B}, and setDescription writes that change
			// before the store file is deleted.
			desc.setNatureIds((String[])newNatures.toArray(new String[newNatures.size()]));
			project.setDescription(desc, null);
			descriptor.getStore().getFile().delete(true, monitor);
		} else {
			// deleteContent is always true in this branch, so the project's contents are removed
			// too.
			project.delete(deleteContent, true, monitor);
		}
	}

	public IPath getLocation() {
		return descriptor.getStore().getFile().getLocation();
	}
	
	/**
	 * Only a missing property yields defaultValue; a stored value that is not a valid integer
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public int getAttribute(String attributeName, int defaultValue) {
		final TargetStore store = descriptor.getStore();
		final String s = store.getPersistentProperty(attributeName);
		if(s == null)
			return defaultValue;
		return Integer.parseInt(s);
	}
	
	public long getAttribute(String attributeName, long defaultValue) {
		final TargetStore store = descriptor.getStore();
		final String s = store.getPersistentProperty(attributeName);
		if(s == null)
			return defaultValue;
		return Long.parseLong(s);
	}
	
	public String getAttribute(String attributeName, String defaultValue) {
		final TargetStore store = descriptor.getStore();
		final String s = store.getPersistentProperty(attributeName);
		return s == null ? defaultValue : s;
	}
	
	/**
	 * Agrees with equals: both use only the descriptor, so configurations whose descriptors hold
	 * the same GUID hash alike, whatever their names.
	 */
	public int hashCode() {
		return descriptor.hashCode();
	}
	
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(obj instanceof QconnTargetConfiguration) {
			return descriptor.equals(((QconnTargetConfiguration)obj).descriptor);
		}
		return false;
	}
	
	public ITargetConnectionType getType() {
		// Looked up from the registry on every call rather than cached.
		return TargetCorePlugin.getDefault().getTargetRegistry().getTargetConfigurationType("com.alrarix.tools.ide.target.qconn");
	}
	public ITargetConfigurationWorkingCopy getWorkingCopy() throws CoreException {
		return new QconnTargetConfigurationWorkingCopy(new QconnTargetDescriptor().init(descriptor.getProject()), name);
	}
}
