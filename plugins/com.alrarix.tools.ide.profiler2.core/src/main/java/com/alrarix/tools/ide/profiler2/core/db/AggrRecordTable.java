/*
 * Array-backed table of AggrRecord items whose add requires that the record's from location names
 * a function.
 */
package com.alrarix.tools.ide.profiler2.core.db;

public class AggrRecordTable extends PTableArray {
    AggrRecord add(AggrRecord rec){
		addItem(rec);
		if (rec.getFrom().getFunction() == null)
			throw new NullPointerException();
		return rec;
	}

    public Class getItemType() {
        return AggrRecord.class;
    }
}
