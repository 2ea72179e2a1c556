/*
 * Renders ElementMigrationStatistic rows in two text columns, the element's full name and its
 * total migration count, in the same order as getColumnHeaders. No column images are supplied.
 */
package com.alrarix.tools.ide.SystemProfiler.multicore.ui;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MigrationLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	public MigrationLabelProvider() {
	}

	public String[] getColumnHeaders(){
		String[] headers = new String[2];
		headers[0] = "Name";
		headers[1] = "Total Migrations";
		return headers;
	}
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Objects that are not migration rows fall back to the base label text, and a column index
	 * other than 0 or 1 gives an empty string.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if(!(element instanceof ElementMigrationStatistic))
			return super.getText(element);
		ElementMigrationStatistic migration = (ElementMigrationStatistic) element;
		switch(columnIndex){
		case 0:
			return migration.getElement().getFullName();
		case 1:
			return Integer.toString(migration.getTotalMigrations());
		}
		return "";
	}
}
