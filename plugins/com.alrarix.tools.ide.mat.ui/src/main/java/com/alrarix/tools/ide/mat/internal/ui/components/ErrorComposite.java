/*
 * Shows memory error events as either a tree or a virtual table. Both forms share one label
 * provider and each has its own lazy content provider. Input arrives as an event iterator and its
 * size, wrapped in a MemoryEventInput, and the previous selection is applied again after the input
 * changes. Selecting an event calls the processSelection hook, which subclasses can override. A
 * default selection opens the event's source for the current session. The column list from
 * makeColumns matches ErrorLabelProvider.getColumnText index by index.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.ui.MatEditorUtility;
import com.alrarix.tools.utils.ui.controls.IQnxColumnData;
import com.alrarix.tools.utils.ui.controls.QnxColumnData;
import com.alrarix.tools.utils.ui.controls.TreeOrTableStackComposite;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class ErrorComposite extends TreeOrTableStackComposite
{
    private IMSession session;
    private ErrorDuplicatesFilter duplicatesFilter;
    private boolean filterDuplicates;
    private ErrorLabelProvider labelProvider;
	private LazyMemTreeContentProvider treeContentProvider;
    
    public ErrorComposite(Composite parent, IMSession session)
    {
        // VIRTUAL makes SWT create items only when they become visible, which matches the lazy
        // content providers set below.
        super(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.VIRTUAL);

        this.session = session;

        labelProvider = new ErrorLabelProvider();
		setLabelProvider(labelProvider);
		
		treeContentProvider = new LazyMemTreeContentProvider();
		setTreeContentProvider(treeContentProvider);
		setTableContentProvider(new LazyMemTableContentProvider());

        addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Group rows can carry plain Strings, so only IMemoryEvent data is passed on.
            	Object mem = e.item.getData();
            	if (mem instanceof IMemoryEvent)
            		processSelection((IMemoryEvent)mem);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            	Object mem = e.item.getData();
            	if (mem instanceof IMemoryEvent)
            		showSource((IMemoryEvent)mem);
            }
        });
    }

    
    public Collection<IQnxColumnData> makeTableColumns()
    {
        return makeColumns();
    }
    
    
    public void setFilterDupliates(boolean filterDuplicates)
    {
        this.filterDuplicates = filterDuplicates;
    }
    

	/**
	 * List position is the column index that ErrorLabelProvider renders, so adding a column here
	 * means shifting its switch. For example, "Pointer" is the fourth entry, index 3, and shows
	 * mpro.getPointer. Entry 0 is a narrow unlabelled column with id "Expand" that gets no text;
	 * the severity icon goes in index 1. The boolean sets whether a column is shown by default,
	 * and Binary and Location have no sort key.
	 */
	public static Collection<IQnxColumnData> makeColumns() {
		Collection<IQnxColumnData> l = new ArrayList<IQnxColumnData>();
		l.add(makeColumn("", true, 20, "", "sort.error_severity", "Expand"));
		l.add(makeColumn("Severity", true, 80, "", "sort.error_severity"));
		l.add(makeColumn("Description", true, 280, "", "sort.error_message"));
		l.add(makeColumn("Pointer", true,80, "", "sort.event_pointer"));
		l.add(makeColumn("Trap Function", true,100, "", "sort.event_trap_function"));
		l.add(makeColumn("Time Stamp", false,80, "", "sort.event_timestamp"));
		l.add(makeColumn("PID", false, 70, "Process Id", "sort.event_pid"));
        l.add(makeColumn("TID", false, 30, "Thread Id", "sort.event_tid"));
        l.add(makeColumn("Alloc Kind", true, 70, "Alloc function", "sort.error_operation"));
        l.add(makeColumn("State", false,60, "Either memory used or freed", "sort.error_state"));
        l.add(makeColumn("Event ID", false, 30, "", "sort.event_id"));
		l.add(makeColumn("Binary", false,80, "", null));
		l.add(makeColumn("Location", true,80, "", null));
		l.add(makeColumn("Count", true,100, "Count of the events (when grouped)", "sort.count"));
        return l;
	}
		

	private static QnxColumnData makeColumn(String s, boolean defEnabled, int width, String tooltip,
			String sortType) {
		// Uses the column title as the column id.
		return makeColumn(s, defEnabled, width, tooltip, sortType, s);
	}
	

	private static QnxColumnData makeColumn(String s, boolean defEnabled, int width, String tooltip,
			String sortType, String id) {
		// Every column is left-aligned.
		QnxColumnData data = new QnxColumnData(s, defEnabled, width, 0,
				SWT.LEFT, tooltip, sortType, id);
		return data;
	}

    protected void processSelection(IMemoryEvent memoryEvent)
    {
        // hook for subclasses
    }
    
    public void showSource(IMemoryEvent col)
    {
		MatEditorUtility.openInEditorFull(session, col, true);
    }
    
    public void setSession(IMSession session) {
        this.session = session;
    }
    
    public IMSession getSession()
    {
        return session;
    }

    public void setInput(IMemoryEventIterator input, int size)
    {
		// The selection is read before the input changes, because setInput can drop it, and
		// applied again afterwards.
		ISelection selection = getSelection();
     	setInput(new MemoryEventInput(input, size));
        if (selection != null)
        {
            setSelection(selection);
        }
    }


	/**
	 * Changes only the Location column text, and takes effect when the viewer refreshes its
	 * labels.
	 */
	public void showFullPath(boolean showFullPath) {
        labelProvider.setShowFullPath(showFullPath);
		
	}


}
