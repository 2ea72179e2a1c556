/*
 * Shows the ignored, pending and blocked signal masks of target elements chosen in the target
 * view, as three tables of signal names. Workbench selections fill a tree with the selected type 1
 * elements. Selecting one tree element hands it to each table's content provider, which reads its
 * mask through getSignals. Selecting several instead builds, per mask, the signals set in an odd
 * number of them and feeds those arrays to the tables. Data events from the base class reach
 * updateDisplay, which runs the refresher only for the shown element or its process. The field
 * currentBlocked, written by the blocked provider, lets the refresher skip redrawing an unchanged
 * blocked table.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.ThreadHelper;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.utils.nto.QNXSignal;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;

public class SignalView extends SysInfoView{

	/*
	 * This View shows the blocked, ignored and pending signals
	 * of the selected processes and threads. When more than one
	 * element is selected, the signals that differ between them
	 * are shown instead.
	 */
		
		private TreeViewer tviewer;
		/**
		 * System element of the latest workbench selection, used only for the status and title
		 * message; null when the selection held no type 0 or type 1 element.
		 */
		private ITargetElement fsys;
		public SignalView(){
			super();
		}
		/**
		 * Mask selectors passed to getSignals and listContentProvider; the three values only need
		 * to be distinct.
		 */
		private final int IGNORED = 0;
		private final int PENDING = 1;
		private final int BLOCKED = 2;	
		/**
		 * The order BLOCKED, IGNORED, PENDING must match the difs array built in the tree
		 * listener, since states[j] picks the mask that fills difs[j].
		 */
		private final int[] states = {BLOCKED,IGNORED,PENDING};
		private TableViewer pending;							// Displays pending signals
		private TableViewer blocked;							// Displays blocked signals
		private TableViewer ignored;							// Displays ignored signals
		/**
		 * Data keys handed to the target controller by the base class's activate and deactivate.
		 */
		private IDataKey[] keys = new IDataKey[]{				
				IDataKeyList.procThreads
		};
		/**
		 * Written by the blocked provider each time it reads an element, and compared by the
		 * refresher against a fresh read.
		 */
		private Integer[] currentBlocked;						// Handle for current blocked signals
		private ITargetElement currentElement;					// Handle for this current element
		private Text currentDisplay;							// Display for element name
		
		class signalViewLabelProvider implements ILabelProvider, IColorProvider{
			
			public Color getForeground(Object element) {return null;}
			public Color getBackground(Object element) {return null;}
			public Image getImage(Object element) {
	
				return null;
			}
	
			/**
			 * Type 1 elements get their short name plus pid, Integers are signal numbers rendered
			 * by QNXSignal.toString, and anything else falls back to its own toString.
			 */
			public String getText(Object element) {
				if(element instanceof ITargetElement){
					ITargetElement tElement = (ITargetElement)element;
					String retVal = tElement.getShortName();
					// processes also show their pid
					if(tElement.getType() == 1)
						retVal +=" ("+ProcessHelper.getPid(tElement)+")";
					return retVal;
				}else if(element instanceof Integer){
					return QNXSignal.toString(((Integer)element).intValue());
				}
					
				return element.toString();
			}
	
			public void addListener(ILabelProviderListener listener) {}
			public void dispose() {}
			public boolean isLabelProperty(Object element, String property) {return false;}
			public void removeListener(ILabelProviderListener listener) {}
		}
	
		/**
		 * Feeds one table, and type fixes which mask it shows. Arrays are shown as given in
		 * difference mode. An element of non-zero type is read through getSignals. Anything else,
		 * including type 0 elements, gives an empty table.
		 */
		class listContentProvider implements IStructuredContentProvider{
			
			int type;
			
			public listContentProvider(int type){
				this.type = type;
			}
			
			 
			public void dispose() {}
			public Object[] getElements(Object inputElement) {
				if(inputElement instanceof Object[]) return (Object[])inputElement;
				if(inputElement instanceof Integer[]) return (Object[])inputElement;
				if(inputElement instanceof ITargetElement){
					ITargetElement targetElement = (ITargetElement)inputElement;
					if(targetElement.getType() != 0){
						Integer[] result = getSignals(type,(ITargetElement)inputElement);
						// Cache the blocked list so the refresher can tell whether the blocked
						// table needs redrawing.
						if(type == BLOCKED) currentBlocked = result;
						return result;
					}
				}
				return new Object[0];
			}
	
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {	
			}
		}
		/**
		 * Rebuilds the tree from the workbench selection. super first re-registers data listeners
		 * for the selected definitions. Each type 1 element then goes into the tree input, and its
		 * system becomes fsys, as a selected type 0 element does. The last such element wins, and
		 * none leaves fsys null.
		 */
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			if(selection instanceof IStructuredSelection){
				super.selectionChanged(part, selection);
				ArrayList processes = new ArrayList();
				Iterator i = ((IStructuredSelection)selection).iterator();
				ITargetElement sys = null;
				Object o = null;
				while(i.hasNext()){
					o = i.next();
					if(o instanceof ITargetElement && ((ITargetElement)o).getType() == 1){
						sys = ProcessHelper.getSystem((ITargetElement)o);
						processes.add(o);
					}else if(o instanceof ITargetElement && ((ITargetElement)o).getType() == 0){
						sys = (ITargetElement)o;
					}
				}
				tviewer.setInput(processes);
				fsys = sys;
			}
		}
		/**
		 * Builds a five-column grid: the tree takes two columns and a composite with the name text
		 * and three signal groups takes three. super.createPartControl must come first, since it
		 * creates the data listener that activate and selectionChanged attach to definitions.
		 */
		public void createPartControl(Composite parent){
			super.createPartControl();
			GridLayout gridLayout = new GridLayout();
            int numcols = 5;
            gridLayout.numColumns = numcols;
            parent.setLayout(gridLayout);
			
            tviewer = new TreeViewer(parent,SWT.BORDER | SWT.MULTI);
            // Auto-expand to two levels so the children of each top-level element appear without
            // clicking.
            tviewer.setAutoExpandLevel(2);
            tviewer.setLabelProvider(new signalViewLabelProvider());
            tviewer.setContentProvider(new NewTargetTreeContentProvider(6));
            tviewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					if(event.getSelection() instanceof IStructuredSelection){
						IStructuredSelection selection = (IStructuredSelection)event.getSelection();
						final Object[] elements = selection.toArray();
						// Single selection: hand the element itself to each table so its provider
						// reads the live masks; the cast assumes every tree item is an
						// ITargetElement.
						if(elements.length == 1){
							ITargetElement element = (ITargetElement)elements[0];
							currentElement = element;
							blocked.setInput(element);
							pending.setInput(element);
							ignored.setInput(element);
							currentDisplay.setText(element.getName());
						}else if(elements.length > 1){
							ArrayList blockedDif  = new ArrayList();
							ArrayList pendingDif  = new ArrayList();
							ArrayList ignoredDif  = new ArrayList();
							StringBuffer sb = new StringBuffer();
							sb.append("Difference Between: ");
							ArrayList[] difs = {blockedDif,ignoredDif,pendingDif};
							for(int i = 0;i<elements.length;i++){
								for(int j = 0;j<difs.length;j++){
									Integer[] temp = getSignals(states[j],(ITargetElement)elements[i]);
									for(int k = 0;k<temp.length;k++){
										if(difs[j].contains(temp[k])){
											difs[j].remove(temp[k]);
										}else{
											difs[j].add(temp[k]);
										}
									}
								}
								sb.append(((ITargetElement)elements[i]).getShortName());
								// The prefix is 20 characters long, so the inserted parenthesis
								// lands right after it; two elements A and B give "Difference
								// Between: (A, B) ".
								if(i > 0){
									sb.append(") ");
									sb.insert(20,"(");
								}else sb.append(", ");
							}
							currentDisplay.setText(sb.toString());
							blocked.setInput(blockedDif.toArray());
							pending.setInput(pendingDif.toArray());
							ignored.setInput(ignoredDif.toArray());
						}
						// Runs for every selection, including an empty one: difference mode gets
						// the info background, anything else gray, matching the initial table
						// color.
						SWTSync.run(tviewer.getControl(),new Runnable(){
							public void run(){
								Color color =tviewer.getControl().getDisplay().getSystemColor((elements.length > 1)? SWT.COLOR_INFO_BACKGROUND:SWT.COLOR_GRAY);
								blocked.getTable().setBackground(color);
								pending.getTable().setBackground(color);
								ignored.getTable().setBackground(color);
							}
						});
					}
				}
            });
            
            GridData gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 2;
            gd.grabExcessHorizontalSpace = true;
            gd.verticalAlignment = GridData.FILL;
            gd.grabExcessVerticalSpace = true;
           
            tviewer.getTree().setLayoutData(gd);
           
            
            Composite comp = new Composite(parent,SWT.NONE);
            gridLayout = new GridLayout();
            gridLayout.numColumns = 3;
            comp.setLayout(gridLayout);
          
            gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 3;
            gd.grabExcessHorizontalSpace = true;
            gd.verticalAlignment = GridData.FILL;
            gd.grabExcessVerticalSpace = true;
            comp.setLayoutData(gd);
            
            // Read-only text holding the element name or the difference caption.
            currentDisplay = new Text(comp,SWT.BORDER | SWT.MULTI);
            currentDisplay.setEditable(false);
            gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 3;
            gd.grabExcessHorizontalSpace = true;
            currentDisplay.setLayoutData(gd);
            
            Group group = new Group(comp,SWT.NONE);
            group.setText("Blocked Signals");
            group.setLayout(new FillLayout());
            gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 1;
            gd.grabExcessHorizontalSpace = true;
            gd.verticalAlignment = GridData.FILL;
            // Unlike the other two groups, the blocked group does not take extra vertical space.
            gd.grabExcessVerticalSpace = false;
            group.setLayoutData(gd);
            
            blocked = new TableViewer(group,SWT.BORDER | SWT.V_SCROLL | SWT.HIDE_SELECTION);
            blocked.getTable().setBackground(group.getDisplay().getSystemColor(SWT.COLOR_GRAY));
            
            group = new Group(comp,SWT.NONE);
            group.setText("Ignored Signals");
            group.setLayout(new FillLayout());
            gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 1;
            gd.grabExcessHorizontalSpace = true;
            gd.verticalAlignment = GridData.FILL;
            gd.grabExcessVerticalSpace = true;
            group.setLayoutData(gd);
            
            ignored = new TableViewer(group,SWT.BORDER | SWT.V_SCROLL | SWT.HIDE_SELECTION | SWT.NO_FOCUS);
            ignored.getTable().setBackground(group.getDisplay().getSystemColor(SWT.COLOR_GRAY));
            
            group = new Group(comp,SWT.NONE);
            group.setText("Pending Signals");
            group.setLayout(new FillLayout());
            gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.horizontalSpan = 1;
            gd.grabExcessHorizontalSpace = true;
            gd.verticalAlignment = GridData.FILL;
            gd.grabExcessVerticalSpace = true;
            group.setLayoutData(gd);
            
            pending = new TableViewer(group,SWT.BORDER | SWT.V_SCROLL | SWT.HIDE_SELECTION);
            pending.getTable().setBackground(group.getDisplay().getSystemColor(SWT.COLOR_GRAY));
            
            // Providers and labels are set only after all three tables exist; the constant given
            // to each provider decides which mask it reads.
            pending.setContentProvider(new listContentProvider(PENDING));
            ignored.setContentProvider(new listContentProvider(IGNORED));
            blocked.setContentProvider(new listContentProvider(BLOCKED));
            pending.setLabelProvider(new signalViewLabelProvider());
            ignored.setLabelProvider(new signalViewLabelProvider());
            blocked.setLabelProvider(new signalViewLabelProvider());
            
		}
		
		/**
		 * Returns the signal numbers whose bits are set in the chosen mask, in ascending order.
		 * Type 1 elements use ProcessHelper masks and give no blocked signals. Type 2 elements use
		 * ThreadHelper masks but take the ignored mask from their process. Any other type yields
		 * an empty array.
		 */
		private Integer[] getSignals(int index, ITargetElement element) {
			/*
			 * This method will generate the information needed 
			 * under a group title in the signal view window:
			 * the signal numbers set in the requested mask
			 */
			long source = 0;
			ArrayList signals = new ArrayList();
			
			if(element.getType() == 1){
				switch(index){
					case BLOCKED: break;
					case IGNORED : source = ProcessHelper.getIgnoredSignalMask(element); break;
					case PENDING: source = ProcessHelper.getPendingSignalMask(element); break;
				}
			}else if(element.getType() == 2){
				switch(index){
					case IGNORED : source = ProcessHelper.getIgnoredSignalMask(ThreadHelper.getProcess(element)); break;
					case PENDING: source = ThreadHelper.getPendingSignalMask(element); break;
					case BLOCKED: source = ThreadHelper.getBlockedSignalMask(element); break;
				}
			}
			// A zero mask, or an element type that matched no branch, short-circuits to an empty
			// array.
			if(source == 0)return new Integer[0];
			
			long mask;
			// Bit i-1 stands for signal i across all 64 bits; e.g. source 0x5 sets bits 0 and 2
			// and yields [1, 3].
			for(int i = 1;i<=64;i++){
				mask = 1L << (i-1);
				if((source & mask) != 0) signals.add(new Integer(i));				
			}
			Integer[] signalArray = new Integer[signals.size()];
			for(int i = 0;i<signalArray.length;i++){
				signalArray[i] = (Integer)signals.get(i);
			}
			return signalArray;
		}
		/**
		 * The statusLine flag is not consulted; the text depends only on fsys.
		 */
		public String getMessage(boolean statusLine) {
			if(fsys!=null) return new StringBuffer("Signal Information for ").append(fsys.getName()).toString();
			return "No System Selected";
		}
		public void updateDisplay(IDataKey key, ITargetElement element,
				boolean removed, boolean newElement) {
			if(element == null) return;
			// Only events for the shown element or for that element's process trigger a refresh;
			// all others are ignored.
			if(element.equals(currentElement)|| element.equals(ThreadHelper.getProcess(currentElement)))SWTSync.run(tviewer.getControl(),refresher);
			
		}
		/**
		 * Refreshes the tree, then rereads the blocked mask of the tree's first selected element.
		 * It redraws the blocked table only if the length or any entry differs from
		 * currentBlocked, while ignored and pending are always redrawn. Redrawing blocked runs its
		 * provider again, which updates currentBlocked.
		 */
		Runnable refresher = new Runnable(){
			public void run(){
				tviewer.refresh();
				ISelection selection = tviewer.getSelection();
				if(selection instanceof IStructuredSelection){
					Object first = ((IStructuredSelection)selection).getFirstElement();
					// With nothing suitable selected, the signal tables are left as they are.
					if(first==null || !(first instanceof ITargetElement)) return;
					Integer[] sigBlocked = getSignals(BLOCKED,(ITargetElement)first);
					if(currentBlocked == null || currentBlocked.length != sigBlocked.length){
						blocked.refresh();
					}else{
						for(int i = 0;i<currentBlocked.length;i++){
							if(sigBlocked[i].intValue()!=currentBlocked[i].intValue()){
								blocked.refresh();
								break;
							}
						}
					}
					ignored.refresh();
					pending.refresh();
				}
			}
		};
		
		public IDataKey[] getKeys() {
			return keys;
		}
}
