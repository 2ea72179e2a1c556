/*
 * Holds a provider and the status it reported, both set once in the constructor and only read back
 * through the two getters.
 */
package com.alrarix.tools.utils.ui.navbar;

import org.eclipse.core.runtime.IStatus;

/**
 * A provider and the status it reported.
 */
public class StatusChangedEvent {

	private final IStatusProvider provider;

	private final IStatus status;

	public StatusChangedEvent(IStatusProvider provider, IStatus status) {
		this.provider = provider;
		this.status = status;
	}

	public IStatusProvider getProvider() {
		return provider;
	}

	public IStatus getStatus() {
		return status;
	}
}
