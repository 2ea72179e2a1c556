/*
 * Read-only property sheet entry over an event provider's attributes. An entry with a null name
 * acts as the root: it has one child per attribute key and an empty value. An entry with a name is
 * a leaf that shows that attribute's value. Listener registration, value application, reset and
 * disposal do nothing, and getEditor returns null, so no cell editor is offered.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.util.Properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;

public class TraceEventProviderPropertySheetEntry implements
        IPropertySheetEntry
{
    /**
     * Attribute key this entry shows, or null for the root entry.
     */
    String fName;
    ITraceEventProvider fEventProvider;

    public TraceEventProviderPropertySheetEntry(ITraceEventProvider eventProvider, String name)
    {
        fEventProvider = eventProvider;
        fName = name;
    }

    /**
     * addPropertySheetEntryListener
     * 
     * @param listener
     */
    public void addPropertySheetEntryListener(
            IPropertySheetEntryListener listener)
    {

    }

    /**
     * removePropertySheetEntryListener
     * 
     * @param listener
     */
    public void removePropertySheetEntryListener(
            IPropertySheetEntryListener listener)
    {

    }

    /**
     * applyEditorValue
     */
    public void applyEditorValue()
    {

    }

    /**
     * dispose
     */
    public void dispose()
    {

    }

    /**
     * getCategory
     * 
     * @return String
     */
    public String getCategory()
    {
        return null;
    }

    /**
     * getChildEntries
     * 
     * @return IPropertySheetEntry[]
     */
    public IPropertySheetEntry[] getChildEntries()
    {
        // Leaves have no children. For the root, new children are built on every call, one per
        // key. With attributes cpus=4 and os=linux this yields two entries named cpus and os, in
        // the key-set iteration order of Properties.
        if (fName != null)
            return new IPropertySheetEntry[0];
        Properties eAttributes = fEventProvider.getAttributes();
        // Keys are copied into a String array, so a non-String key in the attributes would make
        // toArray throw ArrayStoreException.
        String p[] = eAttributes.keySet().toArray(new String[0]);
        IPropertySheetEntry rc[] = new IPropertySheetEntry[p.length];
        for (int i = 0; i < p.length; i++)
        {
            rc[i] = new TraceEventProviderPropertySheetEntry(fEventProvider, p[i]);
        }
        return rc;
    }

    /**
     * getDescription
     * 
     * @return String
     */
    public String getDescription()
    {
        return fName;
    }

    /**
     * getDisplayName
     * 
     * @return String
     */
    public String getDisplayName()
    {
        return fName;
    }

    /**
     * getEditor
     * 
     * @param parent
     * @return CellEditor
     */
    public CellEditor getEditor(Composite parent)
    {
        return null;
    }

    /**
     * getErrorText
     * 
     * @return String
     */
    public String getErrorText()
    {
        return null;
    }

    /**
     * getFilters
     * 
     * @return String[]
     */
    public String[] getFilters()
    {
        return null;
    }

    /**
     * getHelpContextIds
     * 
     * @return Object
     */
    public Object getHelpContextIds()
    {
        return null;
    }

    /**
     * getImage
     * 
     * @return Image
     */
    public Image getImage()
    {
        return null;
    }

    /**
     * getValueAsString
     * 
     * @return String
     */
    public String getValueAsString()
    {
        if (fName == null)
            return "";
        // Attributes are fetched again on each call, so the cpus entry from the example returns 4,
        // and a key no longer present gives null.
        return fEventProvider.getAttributes().getProperty(fName);
    }

    /**
     * hasChildEntries
     * 
     * @return boolean
     */
    public boolean hasChildEntries()
    {
        // Only the root reports children, matching getChildEntries.
        return fName == null;
    }

    /**
     * resetPropertyValue
     */
    public void resetPropertyValue()
    {

    }

    /**
     * setValues
     * 
     * @param values
     */
    public void setValues(Object[] values)
    {

    }

}
