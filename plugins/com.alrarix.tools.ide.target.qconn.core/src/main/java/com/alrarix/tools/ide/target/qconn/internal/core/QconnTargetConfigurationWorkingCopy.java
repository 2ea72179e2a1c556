/*
 * Adds write access to a qconn configuration. Each setter turns numbers into decimal strings and
 * puts them in the descriptor's TargetStore, and save flushes that store through the descriptor.
 * The inherited getAttribute overloads read these values back by parsing the same decimal text.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.internal.core.TargetStore;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;

import org.eclipse.core.runtime.IStatus;

public class QconnTargetConfigurationWorkingCopy extends QconnTargetConfiguration implements
		ITargetConfigurationWorkingCopy {

	public QconnTargetConfigurationWorkingCopy(QconnTargetDescriptor desc, String name) {
		init(desc, name);
	}

	public void setAttribute(String attributeName, String value) {
		final TargetStore store = getDescriptor().getStore();
		store.setPersistentProperty(attributeName, value);
	}
	public void setAttribute(String attributeName, long value) {
		final TargetStore store = getDescriptor().getStore();
		store.setPersistentProperty(attributeName, Long.toString(value));
	}
	public void setAttribute(String attributeName, int value) {
		final TargetStore store = getDescriptor().getStore();
		store.setPersistentProperty(attributeName, Integer.toString(value));
	}

	public IStatus save() {
		return getDescriptor().save();
	}
}
