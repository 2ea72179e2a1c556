/*
 * Session-model property key named "db", reported as not saved and as advanced; INSTANCE is a
 * shared instance.
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.QModelPropertyKey;

public class DbProperty extends QModelPropertyKey {

	public static DbProperty INSTANCE = new DbProperty();
	public DbProperty() {
		super("db");
	}

	public boolean needToSave() {
		return false;
	}
	
	public boolean isAdvanced(){
		return true;
	}
}
