/*
 * Represents one QConn target kept in a project. Its attributes are stored as string persistent
 * properties in the descriptor's TargetStore, and the getters parse them back to int, long or
 * String. Identity comes from the descriptor alone, and the connection type is looked up in the
 * target registry by a fixed id. getWorkingCopy builds a writable copy over a freshly initialized
 * descriptor for the same project.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.internal.core.TargetStore;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class TargetConfiguration extends PlatformObject implements ITargetConfiguration {

	/**
	 * Source of the store, the project and the identity; equals and hashCode use it and nothing
	 * else.
	 */
	private final QconnTargetDescriptor descriptor;
	private final String name;

	public TargetConfiguration(QconnTargetDescriptor desc, String name) {
		this.descriptor = desc;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public IQConnDescriptor createQconnDescriptor(ITargetConnection connection) throws CoreException {
	    // The type's delegate builds the connection object, which is then cast; a delegate that
	    // returns another kind fails with ClassCastException.
	    return (IQConnDescriptor) getType().getDelegate().createConnectionObject(connection);
	}
	
	public QconnTargetDescriptor getDescriptor() {
		return descriptor;
	}

	public void delete(boolean deleteContent, IProgressMonitor monitor) throws CoreException {
		IProject project = descriptor.getStore().getProject();		
		// With deleteContent false the project stays: the nature list is rebuilt without the
		// target nature and saved, then the target file is deleted with force on. Otherwise the
		// whole project is deleted together with its content.
		if(!deleteContent) {
				// remove target nature
				IProjectDescription desc = project.getDescription();
				String[] natures = desc.getNatureIds();
				ArrayList newNatures = new ArrayList(natures.length);
				for (int i = 0; i < natures.length; i++)
					if (!natures[i].equals(QConnCorePlugin.getTargetNature()))
						newNatures.add(natures[i]) ;
				desc.setNatureIds((String[])newNatures.toArray(new String[newNatures.size()]));
				project.setDescription(desc, null);
				// remove target file
				descriptor.getStore().getFile().delete(true, monitor);
		} else {
			// delete project
			project.delete(deleteContent, true, monitor);
		}
	}
	@Override
	public IPath getLocation() {
		return descriptor.getStore().getFile().getLocation();
	}
	
	@Override
	public int getAttribute(String attributeName, int defaultValue) {
		TargetStore store = descriptor.getStore();
		String s = store.getPersistentProperty(attributeName);
		if(s == null)
			return defaultValue;
		// Stored values are decimal strings such as "42". A missing property gives the default,
		// while a non-numeric one makes parseInt throw NumberFormatException.
		return Integer.parseInt(s);
	}
	@Override
	public long getAttribute(String attributeName, long defaultValue) {
		TargetStore store = descriptor.getStore();
		String s = store.getPersistentProperty(attributeName);
		if(s == null)
			return defaultValue;
		return Long.parseLong(s);
	}
	@Override
	public String getAttribute(String attributeName, String defaultValue) {
		TargetStore store = descriptor.getStore();
		String s = store.getPersistentProperty(attributeName);
		return s==null?defaultValue:s;
	}
	
	@Override
	public int hashCode() {
		// The name is not part of identity, so two configurations over equal descriptors are equal
		// even when their names differ.
		return descriptor.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this)
			return true;
		if(obj instanceof TargetConfiguration) {
			return descriptor.equals(((TargetConfiguration)obj).descriptor);
		}
		return false;
	}

	public ITargetConnectionType getType() {
		// Looked up in the registry again on each call rather than cached.
		return TargetCorePlugin.getDefault().getTargetRegistry().getTargetConfigurationType("com.alrarix.tools.ide.target.qconn.core.qconnTargetConnection");
	}

	public ITargetConfigurationWorkingCopy getWorkingCopy() throws CoreException {
		// The working copy keeps this name but gets a new descriptor initialized from the same
		// project, so its setters write to that descriptor's store.
		return new TargetConfigurationWorkingCopy(new QconnTargetDescriptor().init(descriptor.getProject()), name);
	}
}
