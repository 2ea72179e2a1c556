/*
 * Base class for profiler tree columns. It keeps the viewer it belongs to and reaches the data
 * holder and the column manager through that viewer. It also supplies defaults that subclasses
 * override: the name used as header text, width 60, left alignment, sort direction 1, enabled, no
 * image or tooltip, and string order for comparison.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ct.ViewColumnManager;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeColumn;

public abstract class ProfField extends ColumnLabelProvider implements IProfField {

	/**
	 * The viewer is the only state this class keeps. Lookups go through it at call time, so
	 * columns always read the viewer's current data.
	 */
	private IProfViewer view;

	public ProfField(IProfViewer view) {
		this.view = view;
	}

	protected ViewColumnManager getColumnManager() {
		return view.getColumnManager();
	}

	public abstract String getColumnName();

	public String getColumnHeaderText() {
		return getColumnName();
	}

	public int getPreferredWidth() {
		return 60;
	}

	public String getToolTipText() {
		return null;
	}

	public String getText(Object element) {
		return "";
	}

	public int getSwtFlags() {
		return SWT.LEFT;
	}

	public int getDefaultDirection() {
		return 1;
	}

	public boolean getDefaultEnabled() {
		return true;
	}

	/**
	 * Compares the toString forms of the two objects. If either one is null, the pair counts as
	 * equal.
	 */
	public int compare(Object obj1, Object obj2) {
		if (obj1 != null && obj2 != null) {
			return obj1.toString().compareTo(obj2.toString());
		}
		return 0;
	}

	public void addColumnsListeners(TreeColumn column) {
	}

	public String getToolTipText(Object element) {
		return null;
	}

	public Image getImage(Object element) {
		return null;
	}

	public DataHolder getDataHolder() {
		return view.getData();
	}

	/**
	 * ColumnLabelProvider tooltip timing in milliseconds: tooltips stay shown for 5000 and appear
	 * after a delay of 300.
	 */
	public int getToolTipTimeDisplayed(Object object) {
		return 5000;
	}

	public int getToolTipDisplayDelayTime(Object object) {
		return 300;
	}
	
}
