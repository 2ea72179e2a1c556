/*
 * Stand-in for CDT's TargetPlatform (CDT is not served): the binary parsers, operating systems and
 * CPUs of a tool chain.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.ITargetPlatform;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class TargetPlatform extends BuildObject implements ITargetPlatform {
	/**
	 * The parent argument is dropped by every constructor, so this stub keeps no link to its tool
	 * chain, unlike CDT, whose TargetPlatform returns it from getParent.
	 */
	public TargetPlatform(IToolChain parent, IManagedConfigElement element, String managedBuildRevision) {
		super(element);
		ManagedBuildManager.getExtensionTargetPlatformMap().put(getId(), this);
	}

	public TargetPlatform(ToolChain parent, TargetPlatform superClass, String id, String name) {
		super(superClass, id, name);
	}

	TargetPlatform(ICStorageElement stored) {
		super(stored);
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return (BuildObject) ManagedBuildManager.getExtensionTargetPlatformMap().get(id);
	}

	private String[] list(String key, String separator) {
		String v = attr(key);
		return v == null || v.trim().isEmpty() ? new String[0] : v.trim().split("\\s*" + separator + "\\s*"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String[] getBinaryParserList() {
		return list("binaryParser", ";"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String[] getOSList() {
		return list("osList", ","); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String[] getArchList() {
		return list("archList", ","); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
