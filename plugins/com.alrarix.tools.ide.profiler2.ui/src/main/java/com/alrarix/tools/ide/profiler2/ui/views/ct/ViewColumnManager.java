/*
 * Owns the ordered list of column fields for a profiler view and pushes display settings to them.
 * The constructor fixes the columns, and a position in getColumns is taken as the index of the
 * matching tree column when headers are rewritten. Settings for the from-label, percent mode and
 * diff display are stored here and forwarded to the message field or to each TimeField in the
 * list, and updateEditor gives ArcDiff rows a TreeEditor while other rows lose theirs.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcDiff;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.AverageField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.BinaryField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.CountField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.IProfField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.LocationField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.MaxField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.MessageField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.MinField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.OwnTimeField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.PercentField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.ProfField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.TimeField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.TimeStampField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class ViewColumnManager {

	IProfViewer view;
	boolean showFromLabel = true;
	boolean showFromPer = true;
	/**
	 * Eleven fields in column order; the order must match the tree columns because
	 * showLocalPercent finds a header through getColumnIndex.
	 */
	private ArrayList activeColumns = new ArrayList();
	private MessageField fMessage;
	private TimeField fTime;
	private PercentField fPercent;
	private CountField fCountField;
	private boolean toggleDiff = true;

	public final List getColumns() {
		return activeColumns;
	}

	public ViewColumnManager(final IProfViewer view) {
		this.view = view;
		fMessage = new MessageField(view);
		fTime = new TimeField(view);
		fPercent = new PercentField(view);
		fCountField = new CountField(view);
		activeColumns.add(fMessage);
		activeColumns.add(fTime);
		activeColumns.add(new OwnTimeField(view));
		activeColumns.add(fCountField);
		activeColumns.add(new LocationField(view));
		activeColumns.add(fPercent);
		activeColumns.add(new AverageField(view));
		activeColumns.add(new MaxField(view));
		activeColumns.add(new MinField(view));
		activeColumns.add(new TimeStampField(view));
		activeColumns.add(new BinaryField(view));
	}


	public IProfField getColumn(final int columnIndex) {
		return (IProfField)activeColumns.get(columnIndex);
	}

	/**
	 * Position of the first column equal to field, or -1 when none is.
	 */
	int getColumnIndex(final ProfField field) {
		int i = 0;
		for (Iterator iter = getColumns().iterator(); iter.hasNext();) {
			ProfField element = (ProfField)iter.next();
			if (element.equals(field)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	public void showFromLabel(final boolean b) {
		showFromLabel = b;
		fMessage.setShowFromLabel(b);
	}
	
	public void showFromPercent(final boolean value) {
		showFromPer = value;
		fMessage.setShowPer(value);
	}

	public void showLocalPercent(final boolean value) {
		for (Iterator iterator = activeColumns.iterator(); iterator.hasNext();) {
			ProfField field = (ProfField)iterator.next();
			if (field instanceof TimeField) {
				TimeField percentField = (TimeField)field;
				// Fields already in the requested mode are left alone, so their headers are not
				// rewritten.
				if (percentField.isLocalMode() == value) {
					continue;
				}
				percentField.setLocalMode(value);
				// Headers are rewritten only when the view is a CallTreeViewer, whose tree
				// supplies the columns.
				if (view instanceof CallTreeViewer) {
					int i = getColumnIndex(percentField);
					TreeColumn column = ((CallTreeViewer)view).getTree().getColumn(i);
					column.setText(percentField.getColumnHeaderText());
					column.setToolTipText(percentField.getToolTipText());
				}
			}
		}
	}

	public PercentField getPercentField() {
		return fPercent;
	}

	public MessageField getMessageField() {
		return fMessage;
	}

	public TimeField getTimeField() {
		return fTime;
	}

	public IProfField getCountField() {
		return fCountField;
	}

	public void updateEditor(	final TreeViewerWithEditors viewer, final TreeItem item,
								TreeEditor tableEditor, final Object element) {
		IArc arc = (IArc)element;
		// Diff rows need an editor: one is created and registered on first sight, and an existing
		// editor's control is redrawn on later updates; any other row has its editor removed and
		// disposed.
		if (arc instanceof ArcDiff) {
			if (tableEditor == null) {
				tableEditor = new TreeEditor(viewer.getTree());
				viewer.addEditor(tableEditor, item);
			} else if (tableEditor.getEditor() != null) {
				tableEditor.getEditor().redraw();
			}
		} else {
			if (tableEditor != null) {
				viewer.removeEditor(tableEditor);
			}
		}
	}

	/**
	 * Each TimeField in the list is switched, not only the one held in fTime.
	 */
	public void setShowDiff(final boolean value) {
		toggleDiff = value;
		for (Iterator iterator = getColumns().iterator(); iterator.hasNext();) {
			ProfField field = (ProfField)iterator.next();
			if (field instanceof TimeField) {
				((TimeField)field).setToggleDiff(value);
			}
		}
	}

	public boolean isShowDiff() {
		return toggleDiff;
	}

}
