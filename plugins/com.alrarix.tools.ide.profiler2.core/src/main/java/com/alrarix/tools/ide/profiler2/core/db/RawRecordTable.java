/*
 * A table of RawRecord items whose add stores a record and returns that same object.
 */
package com.alrarix.tools.ide.profiler2.core.db;

public class RawRecordTable extends PTableArray {

	public RawRecordTable(ProfDb db) {
		super();
	}

	public RawRecord add(RawRecord rec) {
		addItem(rec);
		return rec;
	}

	public Class getItemType() {
		return RawRecord.class;
	}
}
