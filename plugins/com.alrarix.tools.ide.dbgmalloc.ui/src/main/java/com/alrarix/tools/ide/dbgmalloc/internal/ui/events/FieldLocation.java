/*
 * Table column that shows where an event happened: a formatted line number when a source line is
 * known, otherwise the text of the backtrace address, otherwise nothing. Sorting follows the same
 * preference and falls back to comparing locations when either row lacks a line.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.AnalysisModelPresentation;

import org.eclipse.swt.graphics.Image;

/**
 * A field (column) in a table that displays the location of the event. 
 */
public class FieldLocation implements IField {
	private String description = Messages.getString("description.location"); //$NON-NLS-1$
	private Image image;

	public String getDescription() {
		return description;
	}

	public Image getDescriptionImage() {
		return image;
	}

	public String getColumnHeaderText() {
		return description;
	}

	public Image getColumnHeaderImage() {
		return image;
	}

	public String getValue(Object obj) {
		if (!(obj instanceof ConcreteMarker))
			return ""; //$NON-NLS-1$
		ConcreteMarker marker = (ConcreteMarker) obj;
		int line = marker.getSourceLine();
		// Zero is a valid line; only negative values mean that no source line is known.
		if (line >= 0)
			return Messages.getFormattedString("label.lineNumber", new String[]{Integer.toString(line)})  //$NON-NLS-1$
				;
		IBacktraceElement location = marker.getLocation();
		if (location != null)
			return AnalysisModelPresentation.getDefault().getText(location.getAddress());
		return ""; //$NON-NLS-1$
	}

	public Image getImage(Object obj) {
		return null;
	}
	
	public int compare(Object obj1, Object obj2) {
		if (obj1 instanceof ConcreteMarker && obj2 instanceof ConcreteMarker) {
			ConcreteMarker marker1 = (ConcreteMarker) obj1;
			ConcreteMarker marker2 = (ConcreteMarker) obj2;
			int line1 = marker1.getSourceLine();
			int line2 = marker2.getSourceLine();
			if (line1 >= 0 && line2 >= 0)
				return line1 - line2;
			IBacktraceElement loc1 = marker1.getLocation();
			IBacktraceElement loc2 = marker2.getLocation();
			return compareLocations(loc1, loc2);
		}
		return 0;
	}
	
	/**
	 * Null locations sort after non-null ones, and two nulls compare as equal.
	 */
	private int compareLocations(IBacktraceElement loc1, IBacktraceElement loc2) {
		if (loc1 == null && loc2 == null)
			return 0;
		if (loc1 == null)
			return 1;
		if (loc2 == null)
			return -1;
		return loc1.compareTo(loc2);
	}
}
