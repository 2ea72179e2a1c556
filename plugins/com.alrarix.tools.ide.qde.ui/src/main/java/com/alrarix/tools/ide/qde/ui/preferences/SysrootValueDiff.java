package com.alrarix.tools.ide.qde.ui.preferences;

import org.eclipse.core.databinding.observable.value.ValueDiff;

 /**
  * Carries the old and new sysroot strings, either possibly null, for events that
  * SysrootObservableValue fires; the getters return only these two strings.
  */
 class SysrootValueDiff extends ValueDiff {
	final SysrootObservableValue owner;
	SysrootValueDiff(SysrootObservableValue owner, String oldSysroot, String newSysroot) {
		this.owner = owner;
		this.oldSysroot = oldSysroot;
		this.newSysroot = newSysroot;	
	}

	@Override
	public Object getOldValue() {
		return this.oldSysroot;
	}

	@Override
	public Object getNewValue() {
		return this.newSysroot;
	}

	private final String oldSysroot;
	private final String newSysroot;
}
