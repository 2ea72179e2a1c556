/*
 * Immutable value handed to status listeners, pairing the provider that changed with its new
 * status.
 */
package com.alrarix.tools.bbt.internal.ui.navbar;

import org.eclipse.core.runtime.IStatus;

public class StatusChangedEvent {
	
	private final IStatus status;
	private final IStatusProvider provider;
	
	public StatusChangedEvent(IStatusProvider provider, IStatus status) {
		this.provider = provider;
		this.status = status;
	}
	
	public IStatus getStatus() {
		return status;
	}
	
	public IStatusProvider getProvider() {
		return provider;
	}

}
