package com.alrarix.tools.ide.qde.ui.preferences;

import org.eclipse.core.databinding.observable.DisposeEvent;
import org.eclipse.core.databinding.observable.IDisposeListener;

/**
 * Disposes the owning sysroot observable when the observed toolchain is disposed, so the owner
 * removes its listeners.
 */
class SysrootDisposeListener implements IDisposeListener {
	final SysrootObservableValue owner;
	SysrootDisposeListener(SysrootObservableValue owner) {
		this.owner = owner;
	}
	
	public void handleDispose(DisposeEvent staleEvent) {
		this.owner.dispose();
	}
}
