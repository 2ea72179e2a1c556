package com.alrarix.tools.ide.qde.ui.preferences;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;

/**
 * Turns a change of the observed toolchain into a sysroot change on the owner, deriving old and
 * new sysroots from the event's toolchains; fireDiff drops the event when they are equal.
 */
class SysrootValueChangeListener implements IValueChangeListener {
	final SysrootObservableValue owner;
	SysrootValueChangeListener(SysrootObservableValue owner) {
		this.owner = owner;
	}
	
	public void handleValueChange(ValueChangeEvent event) {
		this.owner.fireDiff(
			this.owner.getSysroot((IForeignToolchain) event.diff.getOldValue()),
			this.owner.getSysroot((IForeignToolchain) event.diff.getNewValue()));
	}
};
