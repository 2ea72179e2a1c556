/*
 * Lists profiled threads in a three-column table: a thread label, the thread's samples expressed
 * as seconds, and a bar graph column. createViewer builds an EditorTableViewer with this view as
 * its editor creator, so updateEditor handles each item's graph. It attaches a ThreadTableEditor
 * only when the thread holds at least one percent of all samples, removes it when the share falls
 * below that, and otherwise repaints it. The label provider fills the text columns.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views;

import com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerSorter;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.internal.ui.ThreadContentProvider;
import com.alrarix.tools.ide.profiler.internal.ui.misc.EditorTableViewer;
import com.alrarix.tools.ide.profiler.internal.ui.misc.ITableEditorCreator;

import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

/** 
* Thread view. Shows list of profiled threads in table form.
*/


public class ThreadView extends AProfilerTableView implements ITableEditorCreator {

	/** Associated TableViewer. */
	EditorTableViewer tviewer;

	/** Name of the view. */
    private static final String VIEW_NAME = "ThreadView";  //$NON-NLS-1$
	

	/** Info for columns in view. */
	private ColumnInfo[] columnInfo = new ColumnInfo[]{
			new ColumnInfo(SWT.LEFT,ProfilerUIPlugin.getResourceString("ThreadView.thread"), true, new ColumnWeightData(100, true)),                            //$NON-NLS-1$
			new ColumnInfo(SWT.RIGHT,ProfilerUIPlugin.getResourceString("ThreadView.time"), true, new ColumnWeightData(10, 75, true)),                              //$NON-NLS-1$
			new ColumnInfo(SWT.LEFT,ProfilerUIPlugin.getResourceString("ThreadView.graphtitle"), true, new ColumnWeightData(200, true)),                             //$NON-NLS-1$
	}; 

	/* 
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.profiler.internal.ui.views.AProfilerTableView#getColumnInfo()
	 */
	public ColumnInfo[] getColumnInfo() {
		// The same array instance is returned on every call, so any change a caller makes to it
		// affects this view.
		return columnInfo;
	}

	/** Returns content provider for threads. @see ThreadContentProvider*/
    public IContentProvider getContentProvider() { return new ThreadContentProvider(); }
    

    /**
     * Gives text for the thread and time columns and no images; the graph column is left to the
     * table editor.
     */
    private static class ThreadLabelProvider extends LabelProvider implements ITableLabelProvider	{
		DecimalFormat fmtr;
		final ThreadView threadView;
		ThreadLabelProvider(final ThreadView view){ 
			threadView = view; 
		    fmtr = new DecimalFormat("###0.000");                                 //$NON-NLS-1$
	   }

		/* 
		 * Returns text for columns in thread view. Column 0 is thread Id. Column 1 is equivalent seconds.
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(final Object element, final int columnIndex)  {
			if( element instanceof IProfilerThreadInfo ) 
            { 
				IProfilerThreadInfo thread = (IProfilerThreadInfo) element;
				if(columnIndex == 0 ) {
					// Column 0 reads "Thread #" followed by the numeric ID, for example ID 7 gives
					// "Thread #7".
					StringBuffer name = new StringBuffer("Thread #");  //$NON-NLS-1$
					name.append(Integer.toString(thread.getThreadID()));
					return name.toString();
				}
				if(columnIndex==1){
				    // Multiplying the rate by 1.0 forces floating division; for example 250
				    // samples at a rate of 100 gives 2.5, formatted as "2.500" since the pattern
				    // always keeps three decimals.
				    return fmtr.format(thread.getSampleCount() / (thread.getProfiler().getSampleRate() * 1.0) );
	              }
	          }
            // Elements that are not thread infos, and every column other than 0 and 1, including
            // the graph column, get an empty string.
            return ""; //$NON-NLS-1$
        }
        
        /** Thread columns have no images. */
        public Image getColumnImage(final Object element, final int columnIndex) { return null; }
        
    }

	/** Returns the label provider for threads in the view. */
	public ITableLabelProvider getLabelProvider(){ return new ThreadLabelProvider(this); }

    /*
     * (non-Javadoc)
     * @see com.alrarix.tools.ide.profiler.internal.ui.views.AProfilerTableView#createViewer(org.eclipse.swt.widgets.Composite)
     */
    public Viewer createViewer(final Composite parent) {
        tviewer = new EditorTableViewer(parent);
        // Registering this view as the ITableEditorCreator is how updateEditor gets the viewer,
        // the item and that item's current editor.
        tviewer.setEditorCreator(this);
        setupTableViewer(tviewer);
        tviewer.getTable().setLinesVisible(false);
        tviewer.setSorter(new ProfilerSorter(this, 1));
        return tviewer;
    }

    /*
     * (non-Javadoc)
     * @see com.alrarix.tools.ide.profiler.internal.ui.misc.ITableEditorCreator#updateEditor(com.alrarix.tools.ide.profiler.internal.ui.misc.EditorTableViewer, org.eclipse.swt.widgets.TableItem, org.eclipse.swt.custom.TableEditor, java.lang.Object)
     */
    public void updateEditor(final EditorTableViewer viewer, final TableItem item, final TableEditor e, final Object element) {
        // The cast throws ClassCastException if an element is not an IProfilerThreadInfo.
        final IProfilerThreadInfo thread = (IProfilerThreadInfo)element;
        float c = thread.getSampleCount(); 
        float t = thread.getProfiler().getSampleCountTotal();
        // Float division gives the share of all samples; for example 1 of 200 is 0.005, below
        // 0.01, so any editor is removed, while 2 of 200 is exactly 0.01 and keeps a bar.
        if((c)/(t) < .01)
        {
			if(e!=null) viewer.removeEditor(e);
        }
        else
        {
			// A null editor means the item has no bar yet, so one is added; an existing editor is
			// only redrawn, keeping at most one editor per item.
			if(e==null){
				viewer.addEditor(new ThreadTableEditor(item),item);
			} else e.getEditor().redraw();
        }
    }

    protected String getHelpContextId(){return "com.alrarix.tools.ide.profiler.ui.thread_view_context";} //$NON-NLS-1$
}
