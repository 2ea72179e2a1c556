/*
 * Wizard page where the user picks which trace elements a condition applies to. The user either
 * checks "Select all elements" or checks nodes in a tree of the provider's elements. A constructor
 * can preselect elements; createControl checks them in the tree, or, with no preselection, starts
 * in select-all mode with the tree hidden. Every check change asks the wizard container to refresh
 * its message and buttons, which re-runs isPageComplete. getSelectedElements returns null for all
 * elements, otherwise the checked elements expanded to include their descendants.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementLabelProvider;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Tree;

public class ConditionElementPage extends WizardPage {
	CheckboxTreeViewer fTreeViewer;
	Button fCheckBut;
	ITraceEventProvider fEventProvider;
	/**
	 * Preselected elements; null means the page opens in select-all mode.
	 */
	ITraceElement[] fCurrentElements;
	int fCurrentEvent;

	/**
	 * Top-level composite that sets the page title and message when built and keeps the page's
	 * preferred size within half the screen.
	 */
	static class RestrictedComposite extends Composite{
		final ConditionElementPage page;
		public RestrictedComposite(ConditionElementPage page, Composite parent, int flags){
			super(parent,flags);
			this.page=page;
			page.setMessage("Select elements for condition");
			page.setTitle("Trace Condition Definition");
		}
		public Point computeSize(int wHint, int hHint, boolean changed){
			Point pt=super.computeSize(wHint, hHint, changed);
			
			Rectangle screen = Display.getCurrent().getBounds();
			// Each dimension is capped separately; on a 1920x1080 screen, a preferred 1200x400
			// becomes 960x400.
			if(pt.x>screen.width/2)pt.x=screen.width/2;
			if(pt.y>screen.height/2)pt.y=screen.height/2;
			return pt;
		}		
	}
	
	public ConditionElementPage(ITraceEventProvider provider, String pageName) {	
		super(pageName);
		fEventProvider=provider;
		fCurrentElements=null;
		fCurrentEvent=-1;
	}

	public ConditionElementPage(int header, String[] elementIDs, ITraceEventProvider provider, String pageName) {
		super(pageName);
		fEventProvider=provider;
		fCurrentEvent=header;
		if(elementIDs!=null){
			ArrayList selectedElements=new ArrayList();
			ITraceElement[] allElements=fEventProvider.getTraceElementManager().getAllElements();
			for(int j=0;j<allElements.length;j++){
				for(int i=0;i<elementIDs.length;i++){
					if(allElements[j].equals(elementIDs[i])){
						selectedElements.add(allElements[j]);
						break;
					}
				}
			}
			fCurrentElements=(ITraceElement[])selectedElements.toArray(new ITraceElement[0]);
		}
		else{
			fCurrentElements=null;
		}
	}

	public void createControl(Composite parent) {
		// create the top level composite for the dialog
		Composite group = new RestrictedComposite(this,parent,SWT.NONE);
		group.setLayout(new GridLayout(1,false));
		group.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		Group elementGroup=new Group(group, SWT.NONE);
		elementGroup.setLayout(new GridLayout(1,false));
		elementGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		elementGroup.setText("Element Selection");
		
		fCheckBut=new Button(elementGroup,SWT.CHECK);
		fCheckBut.setText("Select all elements");
		fCheckBut.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fCheckBut.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev){
				// The tree is hidden rather than cleared, so checks made before choosing
				// select-all come back if it is unchecked again.
				if(fCheckBut.getSelection()) fTreeViewer.getTree().setVisible(false);
				else fTreeViewer.getTree().setVisible(true);
			}
		});
		fCheckBut.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev){
				updatePageMessage();
			}});
		
		Tree tree=new Tree(elementGroup,SWT.CHECK | SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		// Toggling a check box in an SWT.CHECK tree fires a selection event, so check changes also
		// refresh the page state.
		tree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent ev){
				updatePageMessage();
			}});

		
		fTreeViewer=new CheckboxTreeViewer(tree);
		fTreeViewer.setLabelProvider(new ElementLabelProvider());
		fTreeViewer.setContentProvider(new ElementContentProvider(0));
		fTreeViewer.setInput(fEventProvider);
		// Preselected elements are checked and the tree is shown; otherwise the page starts in
		// select-all mode with the tree hidden.
		if(fCurrentElements!=null){
			for(int i=0;i<fCurrentElements.length;i++)
				fTreeViewer.setChecked(fCurrentElements[i],true);
			fCheckBut.setSelection(false);
			fTreeViewer.getTree().setVisible(true);
		}
		else{
			fCheckBut.setSelection(true);
			fTreeViewer.getTree().setVisible(false);
		}
		
		// set the dialog's composite
		setControl(group);
	}
	


	
	public boolean isPageComplete(){
		setErrorMessage(null);
		// Select-all always completes the page; otherwise at least one tree element must be
		// checked. The error message is cleared first so an earlier error does not linger once the
		// page is valid.
		if(fCheckBut.getSelection())return true;
		Object[] os=fTreeViewer.getCheckedElements();
		if(os==null ||os.length==0){
			setErrorMessage("You must select at least one element");
			return false;
		}
		return true;
	}
	
	public ITraceElement[] getSelectedElements(){
		// null stands for all elements, as distinct from an empty array.
		if(fCheckBut.getSelection())return null;
		Object[] os=fTreeViewer.getCheckedElements();
		ArrayList elements=new ArrayList();
		for(int i=0;i<os.length;i++){
			ITraceElement el=(ITraceElement)os[i];
			// Checking a node selects its whole subtree, even where the children themselves are
			// unchecked.
			addElement(elements,el);
		}
		return (ITraceElement[])elements.toArray(new ITraceElement[elements.size()]);
	}
	
	private void addElement(ArrayList al, ITraceElement el){
		// Duplicates are skipped by equals, yet recursion still walks the children. For example,
		// with P (children A and B) and A both checked, the result is P, A, B.
		if(!al.contains(el))al.add(el);
		ITraceElement[] kids=el.getChildren();
		if(kids==null || kids.length<=0)return;
		for(int i=0;i<kids.length;i++)addElement(al,kids[i]);
	}
	
	protected void updatePageMessage(){
		// The container reads the page's messages and asks isPageComplete when updating buttons,
		// so this is how validation reruns after each change.
		getContainer().updateMessage();
		getContainer().updateButtons();
	}
}
