/*
 * Adds setters and save to a target configuration. Each setter writes the value's string form into
 * the descriptor's TargetStore, where the inherited getters parse it back, and save hands
 * persistence to the descriptor.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.internal.core.TargetStore;

import org.eclipse.core.runtime.IStatus;

public class TargetConfigurationWorkingCopy extends TargetConfiguration
		implements ITargetConfigurationWorkingCopy {

	public TargetConfigurationWorkingCopy(QconnTargetDescriptor desc,String name) {
		super(desc,name);
	}
	
	public void setAttribute(String attributeName, String value) {
		TargetStore store = getDescriptor().getStore();
		store.setPersistentProperty(attributeName, value);
	}
	
	public void setAttribute(String attributeName, long value) {
		TargetStore store = getDescriptor().getStore();
		// For example, 5L is stored as "5", which getAttribute(name, long) reads back as 5.
		store.setPersistentProperty(attributeName, Long.toString(value));
	}

	public void setAttribute(String attributeName, int value) {
		TargetStore store = getDescriptor().getStore();
		store.setPersistentProperty(attributeName, Integer.toString(value));
	}
	
	public IStatus save() {
		return getDescriptor().save();
	}
}
