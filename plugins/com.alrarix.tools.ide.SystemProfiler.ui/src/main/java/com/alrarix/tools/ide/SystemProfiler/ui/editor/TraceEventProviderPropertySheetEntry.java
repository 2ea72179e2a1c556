/*
 * Read-only property sheet entry over an ITraceEventProvider's attribute map. A root entry has a
 * null name. It has no value and builds one child entry for each attribute key. A child's name is
 * its key and its value is the attribute's text. Editing, listeners, images, categories and
 * filters are all no-ops or null.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;

public class TraceEventProviderPropertySheetEntry implements IPropertySheetEntry {

	String fName;
	ITraceEventProvider fEventProvider;
	IPropertySheetEntry[] fEntries;

	public TraceEventProviderPropertySheetEntry(ITraceEventProvider provider, String attribute) {
		fEventProvider = provider;
		fName = attribute;
		// Only the root reads the attribute map, and only once, in the constructor. Later
		// attribute changes do not add or remove children. Child entries get an empty array.
		if(fName == null) {
			Map<String, String> attributes = fEventProvider.getAttributes();
			String[] keys = attributes.keySet().toArray(new String[0]);
			fEntries = new IPropertySheetEntry[keys.length];
			for (int i = 0; i < keys.length; i++) {
				fEntries[i] = new TraceEventProviderPropertySheetEntry(fEventProvider, keys[i]);
			}
		} else {
			fEntries = new IPropertySheetEntry[0];
		}
	}

	public void addPropertySheetEntryListener(
			IPropertySheetEntryListener listener) {
	}

	public void removePropertySheetEntryListener(
			IPropertySheetEntryListener listener) {
	}

	public void applyEditorValue() {
	}

	public void dispose() {
	}

	public String getCategory() {
		return null;
	}

	public IPropertySheetEntry[] getChildEntries() {
		return fEntries;
	}

	public String getDescription() {
		return fName;
	}

	public String getDisplayName() {
		return fName;
	}

	public CellEditor getEditor(Composite parent) {
		return null;
	}

	public String getErrorText() {
		return null;
	}

	public String[] getFilters() {
		return null;
	}

	public Object getHelpContextIds() {
		return null;
	}

	public Image getImage() {
		return null;
	}

	public String getValueAsString() {
		if(fName == null)
			return "";
		// Control characters such as tabs and newlines become spaces, so a multi-line attribute
		// fits on one property row with the same length.
		StringBuffer buffer = new StringBuffer(fEventProvider.getAttributes().get(fName));
		for (int i = 0; i < buffer.length(); i++) {
			if (Character.isISOControl(buffer.charAt(i))) {
				buffer.setCharAt(i, ' ');
			}
		}
		return buffer.toString();
	}

	/**
	 * Only the root, with a null name, reports children. This matches the non-empty array that
	 * only the root builds.
	 */
	public boolean hasChildEntries() {
		return fName == null;
	}

	public void resetPropertyValue() {
	}

	public void setValues(Object[] values) {
	}

	/**
	 * Two entries are equal when their providers are equal and their names match, either both null
	 * or the same text. Any other case falls back to identity comparison.
	 */
	public boolean equals(Object o) {
		if(o instanceof TraceEventProviderPropertySheetEntry) {
			TraceEventProviderPropertySheetEntry otherEntry = (TraceEventProviderPropertySheetEntry) o;
			if(fEventProvider != null && otherEntry.fEventProvider != null && otherEntry.fEventProvider.equals(fEventProvider)) {
				// Reference comparison catches the case where both names are null, which is two
				// root entries of the same provider.
				if(fName == otherEntry.fName) 
					return true;
				if(fName != null && otherEntry.fName != null) {
					if(otherEntry.fName.compareTo(fName) == 0) return true;
				}
				return super.equals(o);
			}
			return super.equals(o);
		}
		return super.equals(o);
	}
}
