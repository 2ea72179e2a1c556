/*
 * Builds the stacked tree-or-table view of memory trace events, wiring in one label provider and
 * the lazy tree and table content providers defined alongside it. The static makeColumns list
 * describes every column the view can show, including some that only mean something for grouped
 * queries. setInput wraps an event iterator and its expected count in a MemoryEventInput, which
 * both content providers load from on demand. Sorting is left to subclasses through doSort.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.utils.ui.controls.IQnxColumnData;
import com.alrarix.tools.utils.ui.controls.QnxColumnData;
import com.alrarix.tools.utils.ui.controls.TreeOrTableStackComposite;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MemTracesComposite extends TreeOrTableStackComposite {

    private IMSession session;
    private TraceLabelProvider labelProvider;
    private LazyMemTreeContentProvider contentProvider;

    public MemTracesComposite(Composite parent, IMSession session) {
        // SWT.VIRTUAL is required by the lazy content providers, which fill rows only as they
        // become visible.
        super(parent,SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        
        this.session = session;
        // Kept in a field so that showFullPath can change it later.
        labelProvider = new TraceLabelProvider();
        setLabelProvider(labelProvider);
        contentProvider = new LazyMemTreeContentProvider();
        setTreeContentProvider(contentProvider);
        setTableContentProvider(new LazyMemTableContentProvider());
    }
    
    public Collection<IQnxColumnData> makeTableColumns() {
        return makeColumns();
    }
   
    public static Collection<IQnxColumnData> makeColumns() {
        Collection<IQnxColumnData> l = new ArrayList<IQnxColumnData>();
        // The first column has no title and no tooltip, shares the kind sort key, and gets the id
        // Expand instead of its empty name.
        l.add(makeColumn("",true,20,"","sort.trace_kind","Expand"));
        l.add(makeColumn("Kind",true,70,"Type of allocation","sort.trace_kind"));
        l.add(makeColumn("Requested",true,70,"Size of allocation or deallocation requested by user","sort.trace_requested_size"));
        l.add(makeColumn("Actual",true,70,"Size of allocation or deallocation chunk returned","sort.trace_allocated_size"));
        l.add(makeColumn("Pointer",true,80,"Address of the allocated memory region","sort.event_pointer"));
        l.add(makeColumn("Time Stamp",false,70,"Timestamp of the memory event","sort.event_timestamp"));
        l.add(makeColumn("PID",false,60,"Process Id","sort.event_pid"));
        l.add(makeColumn("TID",true,60,"Thread Id","sort.event_tid"));
        l.add(makeColumn("CPU",false,60,"CPU Number","sort.event_cpu"));
        l.add(makeColumn("Event Id",false,60,"Event Id (Internal Counter)","sort.event_id"));
        // A null sort type leaves the Binary and Location columns without a sort key.
        l.add(makeColumn("Binary",false,120,"",null));
        l.add(makeColumn("Location",true,200,"",null));
        
        // these columns are only for group by queries
        l.add(makeColumn("Count",true,70,"Count of the events (when grouped)","sort.count"));
        l.add(makeColumn("Average Size",false,70,"Average requested size (when grouped)","sort.avg.trace_requested_size"));
        l.add(makeColumn("Max Size",false,70,"Maximum requested size (when grouped)","sort.max.trace_requested_size"));
        l.add(makeColumn("Sum Size",false,70,"Total requested size (when grouped)","sort.sum.trace_requested_size"));
        
        return l;
    }

    /**
     * Uses the column name as its id; only the first column needs a different one.
     */
    private static QnxColumnData makeColumn(String name,boolean defEnabled,int width,String tooltip,String sortType) {
        return makeColumn(name, defEnabled, width, tooltip, sortType, name);
    }

    private static QnxColumnData makeColumn(String name,boolean defEnabled,int width,String tooltip,String sortType,String id) {
        return new QnxColumnData(name,defEnabled,width,0,16384,tooltip,sortType,id);
    }

    protected void doSort(String sortType, int dir) {
        // override for sorting support
        throw new UnsupportedOperationException("Override for sorting support");
    }
    
    protected IMSession getSession() {
        return session;
    }

    /**
     * The current selection is read before the input is swapped and put back afterward; count
     * becomes the expected size that sets the initial row or root child count.
     */
    public void setInput(IMemoryEventIterator input,int count) {        
        ISelection selection = getSelection();    
        setInput( new MemoryEventInput(input, count) );
        if (selection != null)  setSelection(selection);
    }
    
    public void showFullPath(boolean fullPath) { 
        labelProvider.setShowFullPath(fullPath);
    }

}
