/*
 * Session-model property key named "profilerCollector", reported as not saved and as advanced,
 * with a shared INSTANCE.
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.QModelPropertyKey;

public class ProfilerProperty extends QModelPropertyKey {

	public static ProfilerProperty INSTANCE = new ProfilerProperty();
	public ProfilerProperty() {
		super("profilerCollector");
	}

	public boolean needToSave() {
		return false;
	}

	public boolean isAdvanced(){
		return true;
	}
}
