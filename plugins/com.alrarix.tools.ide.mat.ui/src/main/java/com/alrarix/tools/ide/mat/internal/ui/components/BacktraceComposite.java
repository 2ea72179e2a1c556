/*
 * Hosts a bordered, multi-select tree that fills a zero-margin grid composite, and gives it a
 * content provider and a label provider that turn a memory error event, a backtrace locator or an
 * array of backtraces into rows. A default selection (double-click or Enter) on a row that wraps a
 * single backtrace opens that backtrace's source through the editor utility for the current
 * session. The session can be replaced after construction. When no session is set, default
 * selection does nothing. The tooltip set here stays until the content provider clears it on the
 * first non-null input.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.ui.MatEditorUtility;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class BacktraceComposite extends Composite
{
    private IMSession session;
    private TreeViewer backtraceViewer;

	private BacktraceLabelProvider labelProvider;
    
    public BacktraceComposite(Composite parent, IMSession session)
    {
        super(parent, SWT.NONE);

        this.session = session;
        
        setFont(parent.getFont());
        
		// Zero margins let the tree sit edge to edge inside the composite.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		setLayout(layout);
		
		Tree backtraceTree = new Tree(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		

        GridData data = new GridData(GridData.FILL_BOTH);
		backtraceTree.setLayoutData(data);
		backtraceTree.setFont(parent.getFont());
        this.backtraceViewer = new TreeViewer(backtraceTree);

		// Kept in a field so callers can change its address, binary, function and full-path flags
		// through getLabelProvider and then refresh the viewer.
		labelProvider = new BacktraceLabelProvider();
		
		backtraceViewer.setLabelProvider(labelProvider);
        backtraceViewer.setContentProvider(new BacktraceContentProvider());
		// open the source of a backtrace entry on double click

		 backtraceTree.addSelectionListener(new SelectionAdapter() {
			
            // SWT sends widgetDefaultSelected for double-click or Enter, not for a plain selection
            // change.
            public void widgetDefaultSelected(SelectionEvent e) {
                processDoubleClick(e);
            }
        });
		 
        backtraceTree.setToolTipText("Click on backtraceable item to populate the view");
    }
   
    public Control getControl()
    {
        return backtraceViewer.getControl();
    }
    
    /**
     * Every item's data is a BacktraceTreeElement because the content provider returns nothing
     * else. Group rows and "no backtrace" rows wrap a locator or a String, so the instanceof check
     * lets only frame rows open an editor.
     */
    protected void processDoubleClick(SelectionEvent event)
    {
    	IMSession profile = getSession();
    	if(profile == null)
    		return;
    	TreeItem ti = (TreeItem) event.item;
    	Object o = ((BacktraceTreeElement)ti.getData()).item;
        if(o instanceof IBacktrace)
        {
            IBacktrace bt = (IBacktrace)o;
			MatEditorUtility.openInEditorFull(getSession(), bt, true);
		}
    }
    
    protected IMSession getSession()
    {
        return session;
    }
    

    public void setSession(IMSession session) {
        this.session = session;
    }
    
    /**
     * Accepts an IMemoryErrorEvent, an IBacktraceLocator or an IBacktrace[]; any other input gives
     * an empty tree.
     */
    public void setInput(Object backtrace)
    {
        backtraceViewer.setInput(backtrace);
    }
    
    public TreeViewer getViewer()
    {
        return backtraceViewer;
    }
    


	public final BacktraceLabelProvider getLabelProvider() {
		return labelProvider;
	}
}
