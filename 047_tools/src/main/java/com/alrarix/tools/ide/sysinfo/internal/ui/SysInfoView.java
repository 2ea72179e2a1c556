/*
 * Base for the system information views, wiring each view to the target view's selection and to
 * data events of the target definitions behind the selected elements. A part listener calls
 * activate when the view becomes visible and deactivate when it is hidden. Selection listening,
 * data listeners and controller key registration therefore run only while the view can be seen.
 * Subclasses call createPartControl() first to create the shared data listener, then supply
 * getKeys, getMessage and updateDisplay. selectionChanged keeps the definitions list and the
 * listener registrations in step.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.ITargetDataListener;
import com.alrarix.tools.ide.target.core.ITargetDefinition;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

public abstract class SysInfoView extends ViewPart implements ISelectionListener{
	
	/*
	 * The private part listener prevents calls to select elements that are not visible
	 * thus saving polling time in the target plugin and keeps target plugin specific
	 * ui code out of the target plugin
	 */
	private class SysInfoPartListner implements IPartListener2{
		SysInfoPartListner(){}
		/**
		 * Parts are matched by name, not by reference; when this view is activated, its status
		 * line shows getMessage(true).
		 */
		public void partActivated(IWorkbenchPartReference partRef) {
			if(getPartName().equals(partRef.getPartName())){
				IStatusLineManager manager = getViewSite().getActionBars().getStatusLineManager();
				manager.setMessage(getMessage(true));
			}
		}
		public void partBroughtToTop(IWorkbenchPartReference partRef) {}
		public void partDeactivated(IWorkbenchPartReference partRef) {}
		public void partOpened(IWorkbenchPartReference partRef) {}
		/**
		 * Hiding and showing this view pair deactivate with activate.
		 */
		public void partHidden(IWorkbenchPartReference partRef) {
			if(getPartName().equals(partRef.getPartName()))deactivate();
		}
		public void partVisible(IWorkbenchPartReference partRef) {
			if(getPartName().equals(partRef.getPartName()))activate();
		}
		public void partClosed(IWorkbenchPartReference partRef) {}
		public void partInputChanged(IWorkbenchPartReference partRef) {}
		
	}
	
	
	/** This listener is registered with the page to be informed of
	 * visibility changes of this view.
	 */
	private SysInfoPartListner partListener; 
	
	/** The target definitions that this view registers for data
	 * events on.
	 */
	protected ArrayList definitions = new ArrayList();

	/**
	 * Set only once drawTitleBar runs; null before that.
	 */
	public Label titleLabel = null;

	public void drawTitleBar(Composite parent, int numcols) {
		titleLabel = new Label(parent, SWT.NONE);
		titleLabel.setText(getMessage(false));
		// A numcols of zero or less leaves the label without layout data.
		if(numcols>0){
			GridData gd = new GridData();
			gd.horizontalSpan = numcols;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			titleLabel.setLayoutData(gd);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The first ITargetElement found drops every listener and clears the list, then each
		// distinct definition of the selected elements gets the listener once. A selection without
		// such elements keeps the old registrations.
		if (selection instanceof IStructuredSelection) {
			Iterator it = ((IStructuredSelection) selection).iterator();
			boolean firstFlag = true;
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof ITargetElement) {
					if (firstFlag) {
						for (Iterator iter = definitions.iterator();
								iter.hasNext();) {
							ITargetDefinition element = (ITargetDefinition)iter.next();
							element.removeTargetListener(listener);
						}					
						definitions.clear();
						firstFlag = false;
					}
					ITargetElement pd = (ITargetElement) o;
					ITargetDefinition defn = pd.getDefinition();
					if (!definitions.contains(defn)) {
						defn.addTargetListener(listener);
						definitions.add(defn);
					}
				}
			}
		}
	}

	/** register to receive part callbacks concerning visibility */
	protected void registerPartListener() {
		// Guarded so repeated calls add the listener once; deregisterPartListener clears the field
		// so it can be added again.
		if (partListener == null) {
			partListener = new SysInfoPartListner();
			getSite().getPage().addPartListener(partListener);
		}
	}

	/** stop receiving part callbacks concerning visibility */
	protected void deregisterPartListener() {
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
			partListener = null;
		}
	}

	public void dispose() {
		// Detaches the selection listener, data listeners and controller keys before the part
		// listener and the widgets go away.
		deactivate();
		deregisterPartListener();
		super.dispose();
	}

	public void setFocus() {}

	/** return whether these lists are different */
	public boolean listChanged(Object[] oldElements, Object[] elements) {
		// Compares by position with equals: both null counts as unchanged, and one null or a
		// length mismatch counts as changed; e.g. [a, b] against [a, c] is changed.
		if (oldElements==null && elements==null) return false;
		if (oldElements==null || elements==null) return true;
		if (oldElements.length != elements.length) return true;

		for (int i = 0; i < elements.length; i++) {
			Object o = elements[i];
			if (!o.equals(oldElements[i])) return true;
		}
		return false;
	}

	public void createPartControl(){
		registerPartListener();
		// The listener built here is the one activate, deactivate and selectionChanged attach, so
		// this must run before the view becomes visible.
		listener = new ITargetDataListener(){
			public void dataModified(IDataKey key, ITargetElement element, boolean removed, boolean newElement) {
				updateDisplay(key,element,removed,newElement);
			}
		};
	}
	
	public abstract void updateDisplay(IDataKey key, ITargetElement element, boolean removed, boolean newElement);
	
	public abstract String getMessage(boolean statusLine);
	
	public void activate() {
		registerSelectionListener();
		// Listeners removed by deactivate are put back on the definitions remembered from the last
		// selection.
		if(definitions.size() != 0){
			for(Iterator iter = definitions.iterator();iter.hasNext();){
				ITargetDefinition definition = (ITargetDefinition)iter.next();
				definition.addTargetListener(listener);
			}
		}
		// Registers this view's data keys with the target controller while it is visible;
		// deactivate undoes this.
		TargetCorePlugin.getDefault().getController().register(getKeys());
	}

	public abstract IDataKey[] getKeys();
	
	public void deactivate() {
		deregisterSelectionListener();
		if(definitions.size() != 0){
			for(Iterator iter = definitions.iterator();iter.hasNext();){
				ITargetDefinition definition = (ITargetDefinition)iter.next();
				definition.removeTargetListener(listener);
			}
		}
		TargetCorePlugin.getDefault().getController().deregister(getKeys());
	}
	
	private ITargetDataListener listener;
	
	/**
	 * Listens only to the target view. If that view is open with a selection provider, its current
	 * selection is replayed at once, so this view fills without waiting for the next change.
	 */
	private void registerSelectionListener() {
		IViewSite site = this.getViewSite();

		ISelectionListener listener = this;
		/*
		 * Since the target plugin operates on the selection service and post
		 * selection style methods, we will look to the view in order to keep up
		 * with regular selections to prevent and odd go around behavior
		 */
		IViewPart part = site.getPage().findView("com.alrarix.tools.ide.target.internal.ui.targetview");

		site.getPage().addSelectionListener("com.alrarix.tools.ide.target.internal.ui.targetview",listener);
		if(part != null && part.getViewSite().getSelectionProvider() != null)listener.selectionChanged(null,part.getViewSite().getSelectionProvider().getSelection());
	}

	/**
	 * Stop listening to selections in the target view
	 */
	private void deregisterSelectionListener() {
		ISelectionListener listener = this;
		getViewSite().getPage().removeSelectionListener("com.alrarix.tools.ide.target.internal.ui.targetview",listener);
	}
	
}
