/*
 * Supplies a fixed, in-memory configuration standing for the local machine, with no stored
 * attributes, and resolves its type through the target registry by the local type id.
 */
package com.alrarix.tools.ide.debug.core.internal;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Dummy local target configuration.
 */
class LocalTargetConfiguration implements ITargetConfiguration {

		public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
			return null;
		}

		public String getName() {
			// A fixed display name, which LocalTargetConnection.getName also returns for
			// connections built over this configuration.
			return "Local Machine"; 
		}

		public ITargetConnectionType getType() {
			// The type is looked up on each call rather than cached, so the result depends on a
			// type being registered under TYPE_ID.
			return TargetCorePlugin.getDefault().getTargetRegistry().getTargetConfigurationType(LocalTargetConfigurationFactory.TYPE_ID);
		}

		public long getAttribute(String attributeName, long defaultValue) {
			return 0;
		}

		public int getAttribute(String attributeName, int defaultValue) {
			return 0;
		}

		public String getAttribute(String attributeName, String defaultValue) {
			return null;
		}

		public ITargetConfigurationWorkingCopy getWorkingCopy()
				throws CoreException {
			// No working copy exists, so callers get null and cannot edit this configuration.
			return null;
		}

		public IPath getLocation() {
			// It has no location on disk.
			return null;
		}

		/**
		 * Deleting does nothing, and the factory keeps handing out the same instance.
		 */
		public void delete(boolean force, IProgressMonitor monitor)
				throws CoreException {
		}
}
