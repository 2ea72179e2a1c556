/*
 * Supplies JFace viewers with a tree of systems, processes and threads taken from a target
 * registry, a single target element, or an ArrayList of these, and keeps the viewer in step with
 * data-change events. inputChanged stores the viewer and input, classifies the input and registers
 * this object as a listener on the registry or on the owning system's definition. getElements,
 * getChildren, getParent and hasChildren then shape the tree according to display_flags. Events
 * arrive through dataModified, which diffs process lists and routes to change (add, remove,
 * refresh) or update (label refresh), both run on the UI thread through do_sync_action.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.ITargetDataListener;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.ThreadHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableTreeViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/*
 * Element type codes used below: 0 = system, 1 = process, 2 = thread.
 */
public class NewTargetTreeContentProvider implements ITreeContentProvider,ITargetDataListener{
	
	/**
	 * Specifies what kinds of elements will be shown.  Logic has been 
	 * put in place so that some elements will only be shown if the proper 
	 * parent is it.  For example, tids will only be shown if the pid is also
	 * shown.  But if the pid is hidden, tids can be shown.  This allows a
	 * more concise display. 
	 */
	public final static int SHOW_HOSTS=1;
	public final static int SHOW_PIDS=2;
	public final static int SHOW_TIDS=4;

	/**
	 * Show bits occupy the low four bits, so setDisplay never disturbs the group bits; for example
	 * flags 0x107 with setDisplay(SHOW_PIDS) become 0x102.
	 */
	private final static int SHOW_MASK=0xf;
	
	/**
	 *  no grouping of pids
	 */
	public final static int GROUP_NONE=0;
	
	/**
	 *  if SHOW_PIDS is active specifies that the pid hierarchy will be
	 *  displayed (ie. children of tree)
	 */
	public final static int GROUP_FAMILY=1 << 8;

	/**
	 * Session grouping flag.
	 */
	public final static int GROUP_SESSION=1 << 9;
	
	/**
	 * Group bits live in bits 8 to 15: GROUP_FAMILY is 0x100 and GROUP_SESSION is 0x200.
	 */
	private final static int GROUP_MASK=0xff00;
	
	/**
	 * Codes computed by getInputType and kept in input_type; they select how listeners are
	 * attached and which root elements are returned.
	 */
	public final static int INPUT_UNKNOWN=0;
	public final static int INPUT_TARGET=1;
	public final static int INPUT_SYSTEM=2;
	public final static int INPUT_PROCESS=3;
	public final static int INPUT_THREAD=4;
	public final static int INPUT_ARRAYLIST=5;
	
	/**
	 * By default all three levels are shown and no grouping is applied.
	 */
	protected int display_flags=SHOW_HOSTS | SHOW_PIDS | SHOW_TIDS  ;
	private int input_type=INPUT_UNKNOWN;
	private Object finput=null;	
	protected StructuredViewer fviewer=null;
	
	public NewTargetTreeContentProvider() {}
	/**
	 * The mask replaces both show and group bits at once.
	 */
	public NewTargetTreeContentProvider(int mask) {
			display_flags=mask; 
	}
	/**
	 * Replaces the whole flag word, whereas setDisplay and setGroup each change only their own bit
	 * field.
	 */
	public void setFlags(int mask)  { display_flags=mask;}
	public void setDisplay(int mask) {
		// Clears the old show bits, then ORs in only the masked part of the argument, so stray
		// high bits in mask are ignored.
		display_flags &= ~SHOW_MASK;
			display_flags |= (mask & SHOW_MASK);
	}
	public void setGroup(int mask) {
		display_flags &= ~GROUP_MASK;
		display_flags |= (mask & GROUP_MASK);
	}
	/**
	 * Detaches this listener from the current input; lists, processes and threads go through
	 * modifyListener. Clearing finput makes later getElements calls return an empty array.
	 */
	public void dispose() {
		 if (finput!=null){
			 if (input_type==INPUT_TARGET){
				 ((ITargetRegistry)finput).removeRegistryListener(this);
			 }
			 else if (input_type==INPUT_SYSTEM){ 
				 ((ITargetElement)finput).getDefinition().removeTargetListener(this);
			}
			 else modifyListener(finput,input_type,true);
			 finput=null;
		 }
	}
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {

		// Unregisters from the old input using the stored input_type before anything changes, so
		// listeners do not pile up across input changes.
		modifyListener(finput,input_type,true);
		// fviewer is written under this lock because do_sync_action reads it under the same lock
		// from event threads.
		synchronized (this) {
			fviewer=(StructuredViewer)viewer;
		}
		finput=newinput;
		input_type=getInputType(finput);
		modifyListener(finput,input_type,false);
	}
	
	/**
	 * Lists recurse with each entry's own type, including nested lists. Processes and threads are
	 * resolved to their system, because listeners hang on the system definition. Unknown input
	 * does nothing.
	 */
	private void modifyListener(Object input,int input_type,boolean remove) {
		if(input_type==INPUT_ARRAYLIST){
			ArrayList al=(ArrayList)input;
			for(int i=0;i<al.size();i++){
				Object o=al.get(i);
				modifyListener(o,getInputType(o),remove);
			}
			return;
		}
		else if (input_type==INPUT_TARGET){
			ITargetRegistry registry=(ITargetRegistry)input;
			if (remove)
				registry.removeRegistryListener(this);
			else registry.addRegistryListener(this);
			return;
		}
		else if(input_type==INPUT_PROCESS){
			input=ProcessHelper.getSystem((ITargetElement)input);
			input_type=INPUT_SYSTEM;
		}
		else if(input_type==INPUT_THREAD){
			input=ProcessHelper.getSystem(ThreadHelper.getProcess((ITargetElement)input));
			input_type=INPUT_SYSTEM;
		}
		if (input_type==INPUT_SYSTEM){
			ITargetElement sd=(ITargetElement)input;
			if (remove)
				sd.getDefinition().removeTargetListener(this);
			else sd.getDefinition().addTargetListener(this);
			return;
		}
	}
	
	/**
	 * Element type codes 0, 1 and 2 map to system, process and thread; null, any other type code
	 * or any other object gives INPUT_UNKNOWN.
	 */
	private int getInputType(Object input) {
		if (input==null ) return INPUT_UNKNOWN;
			if(input instanceof ITargetRegistry)
				return INPUT_TARGET;
			if (input instanceof ITargetElement && ((ITargetElement)input).getType()==0)
				return INPUT_SYSTEM;
			if (input instanceof ITargetElement && ((ITargetElement)input).getType()==1)
				return INPUT_PROCESS;
			if (input instanceof ITargetElement && ((ITargetElement)input).getType()==2)
				return INPUT_THREAD;
			if (input instanceof ArrayList)
				return INPUT_ARRAYLIST;
			return INPUT_UNKNOWN;
	}
	
	/**
	 * Answers only for the stored input. For a list, each entry's roots are concatenated; for
	 * example a system plus a process, with only SHOW_PIDS set, yields the system's processes
	 * followed by the process itself.
	 */
	public Object[] getElements(Object input) {
		if (finput!=null && input == finput){			
			if(input_type==INPUT_ARRAYLIST){
				ArrayList al=new ArrayList();
				Object[] in=((ArrayList)finput).toArray();
				for(int i=0;i<in.length;i++){
					int type=getInputType(in[i]);
					al.addAll(Arrays.asList(_getElements(in[i],type)));
				}
				return al.toArray();
			}
			return _getElements(finput,input_type);
		}		
		System.out.println("Odd condition input provider!");
		return new Object[]{};
	}
	
	/**
	 * Returns the topmost level enabled by the flags, relative to the input type, checking hosts,
	 * then pids, then tids. Unknown input, or no show bit set, yields an empty array.
	 */
	private Object[] _getElements(Object input,int type) {
		if (type==INPUT_TARGET){
			if ((display_flags & SHOW_HOSTS)!=0)
				return  ((ITargetRegistry)input).getSystems();
			else if ((display_flags & SHOW_PIDS)!=0){
				ArrayList al=new ArrayList();
				ITargetElement[] td=((ITargetRegistry)input).getSystems();
				for(int i=0;i<td.length;i++){
					if ((display_flags & GROUP_FAMILY)!=0){
						// With family grouping, only the process SystemHelper.getProcess returns
						// for 1 is used as the family root; a system where that lookup is null
						// contributes nothing.
						ITargetElement root=SystemHelper.getProcess(1,td[i]);
						if (root!=null) al.add(root);
					}
					else al.addAll(Arrays.asList(SystemHelper.getProcesses(td[i])));
				}
				return al.toArray(new ITargetElement[0]);				
			}
			else if ((display_flags & SHOW_TIDS)!=0){
				ArrayList al=new ArrayList();
				// With hosts and pids hidden, all threads of every process of every system are
				// flattened into one root list.
				ITargetElement[] td=((ITargetRegistry)input).getSystems();
				for(int i=0;i<td.length;i++){
					ITargetElement[] procs=SystemHelper.getProcesses(td[i]);
					if (procs != null) {
						for (int j=0; j<procs.length; j++) {
							al.addAll(Arrays.asList(ProcessHelper.getThreads(procs[j])));
						}
					}
				}				
				return al.toArray(new ITargetElement[0]);				
			}
		}
		else if (type==INPUT_SYSTEM){
			if ((display_flags & SHOW_HOSTS)!=0){
				// A system input shown at host level is its own single root.
				ITargetElement[] te=new ITargetElement[]{(ITargetElement)input};
				return te;
				}
			else if ((display_flags & SHOW_PIDS)!=0){
				if ((display_flags & GROUP_FAMILY)!=0){
					ITargetElement root=SystemHelper.getProcess(1,(ITargetElement)input);
					return root!=null ? new ITargetElement[]{root} : new Object[0];
				}
			 	else return SystemHelper.getProcesses((ITargetElement)input);
			}
			else if ((display_flags & SHOW_TIDS)!=0){
				ArrayList al=new ArrayList();
				ITargetElement[] te=SystemHelper.getProcesses((ITargetElement)input);
				if (te != null) {
					for (int i=0; i<te.length; i++)
						al.addAll(Arrays.asList(ProcessHelper.getThreads(te[i])));
				}
				return al.toArray(new ITargetElement[0]);				
			}
		}
		else if (type==INPUT_PROCESS){
			// A process input has no host level beneath it, so SHOW_HOSTS yields no roots at all.
			if ((display_flags & SHOW_HOSTS)!=0)
				return new Object[0];
 			else if ((display_flags & SHOW_PIDS)!=0){
				return new ITargetElement[]{(ITargetElement)input};
			}
			else if ((display_flags & SHOW_TIDS)!=0){
				return ProcessHelper.getThreads((ITargetElement)input);
			}
			else return new Object[0];			
		}
		return new Object[0];
	}
	/**
	 * A system's children are its processes, or just the family root under GROUP_FAMILY; SHOW_PIDS
	 * is not checked here. Threads and other objects have no children.
	 */
	public Object[] getChildren(Object parent) {
		if (parent instanceof ITargetElement && ((ITargetElement)parent).getType()==0){
			if ((display_flags & GROUP_FAMILY)!=0){
				ITargetElement root=SystemHelper.getProcess(1,(ITargetElement)parent);
				return root!=null ? new ITargetElement[]{root} : new Object[0];
			}
			else return SystemHelper.getProcesses((ITargetElement)parent);
		}
		else if(parent instanceof ITargetElement && ((ITargetElement)parent).getType()==1){
			// SHOW_TIDS wins over GROUP_FAMILY, so with both set a process lists its threads, not
			// its child processes.
			if ((display_flags & SHOW_TIDS) !=0)
				return ProcessHelper.getThreads((ITargetElement)parent);
			else if ((display_flags & GROUP_FAMILY) !=0){
				ITargetElement[] children=ProcessHelper.getChildren((ITargetElement)parent);
				if (children!=null) return children;
			}
		}
		return new Object[0];
	}
	/**
	 * Null marks a root. A process under family grouping returns the parent of its family when one
	 * exists, otherwise its system if hosts are shown. A thread returns its process if pids are
	 * shown, else its system if hosts are shown.
	 */
	public Object getParent(Object element) {
		if (element instanceof ITargetElement && ((ITargetElement)element).getType()==0)
			return null;	
		else if(element instanceof ITargetElement && ((ITargetElement)element).getType()==1){
			ITargetElement te=(ITargetElement)element;
			if ((display_flags & GROUP_FAMILY)!=0 && ProcessHelper.getFamily(te)!=null && ProcessHelper.getParent(ProcessHelper.getFamily(te))!=null){
				return ProcessHelper.getParent(ProcessHelper.getFamily(te));
			}
			if ((display_flags & SHOW_HOSTS)!=0)
				return ProcessHelper.getSystem(te);
		}
		else if(element instanceof ITargetElement && ((ITargetElement)element).getType()==2){
			if ((display_flags & SHOW_PIDS)!=0)
				return ThreadHelper.getProcess((ITargetElement)element);
			if ((display_flags & SHOW_HOSTS)!=0)
				return ProcessHelper.getSystem(ThreadHelper.getProcess((ITargetElement)element));
		}
		return null; 
	}
	
	public boolean hasChildren(Object element) {
		if (element instanceof ITargetElement && ((ITargetElement)element).getType()==0){
			// A system reports children only if it has processes and SHOW_PIDS is set.
			int len=SystemHelper.getProcesses((ITargetElement)element).length;
			if (len==0) return false;
			else return ((display_flags & SHOW_PIDS)!=0);
		}
		else if(element instanceof ITargetElement && ((ITargetElement)element).getType()==1){
			// Returns true whenever threads are shown, without counting the process's threads.
			if ((display_flags & SHOW_TIDS)!=0)
				return true;
			else if ((display_flags & GROUP_FAMILY)!=0){
				ITargetElement[] kids=ProcessHelper.getChildren((ITargetElement)element);
				return (kids!=null && kids.length>0);
			}
		}
		return false;
	}
	/**
	 * Runs on the UI thread. removed takes precedence over add, and the parent argument is used
	 * only when adding to a tree viewer. Otherwise a parent is worked out locally: the viewer
	 * itself for a system (meaning root), the system for a process, the process for a thread.
	 * Processes and threads are skipped when their level is hidden.
	 */
	public void change(final Object element,final boolean removed,final boolean add,final Object parent){
		do_sync_action(new Runnable(){
			public void run() {
				if (removed){
					if (fviewer instanceof AbstractTreeViewer)
						((AbstractTreeViewer)fviewer).remove(element);
					else if (fviewer instanceof TableViewer)
						((TableViewer)fviewer).remove(element);
					else if (fviewer instanceof ListViewer)
						((ListViewer)fviewer).remove(element);
				}
				else if	(add){ 				
					if (fviewer instanceof AbstractTreeViewer)
						((AbstractTreeViewer)fviewer).add(parent,element);
					else if (fviewer instanceof TableViewer)
						((TableViewer)fviewer).add(element);
					else if (fviewer instanceof ListViewer)
						((ListViewer)fviewer).add(element);
				}
				else{
					Object parent=null;
					if (element instanceof ITargetElement && ((ITargetElement)element).getType()==0)
						parent=fviewer;	
					else if(element instanceof ITargetElement && ((ITargetElement)element).getType()==1){
						if ((display_flags & SHOW_PIDS)==0) return;
						parent=ProcessHelper.getSystem((ITargetElement)element);
					}
					else if(element instanceof ITargetElement && ((ITargetElement)element).getType()==2){
						if ((display_flags & SHOW_TIDS)==0) return;
						parent=ThreadHelper.getProcess((ITargetElement)element);
					}
					if (parent!=null){
						// Only a tree viewer with a real parent gets an incremental add; a root
						// element or any other viewer falls back to a full refresh.
						if (parent!=fviewer && fviewer instanceof  AbstractTreeViewer)
							((AbstractTreeViewer)fviewer).add(parent,element);
						else{
							Control control=fviewer.getControl();
							// The top row index, or top tree item, is captured before refresh and
							// restored after it, so the scroll position does not jump; the tree
							// item is restored only if it was not disposed by the refresh.
							int top=-1;
							TreeItem topItem=null;
	
							if (control instanceof Table)
								top=((Table)control).getTopIndex();
							else if (control instanceof TableTree)
								top=((TableTree)control).getTable().getTopIndex();
							else if (control instanceof Tree)
								topItem=((Tree)control).getTopItem();
							fviewer.refresh();
							if (control instanceof Table)
								((Table)control).setTopIndex(top);
							else if (control instanceof TableTree)
								((TableTree)control).getTable().setTopIndex(top);
							else if (control instanceof Tree){
								if (topItem!=null && !topItem.isDisposed())
									((Tree)control).setTopItem(topItem);
							}
						}
					}
				}									
			}		
		});	
	}
	/**
	 * Filters first. A system with a null key needs SHOW_HOSTS, a system with a key needs
	 * SHOW_PIDS, and a process with a null key needs SHOW_PIDS. Then a null key or a non-element
	 * refreshes the element. A system with a key relabels every registry system, and also its
	 * processes if it is alive; any other element is relabelled in full.
	 */
	public void update(final Object element,final IDataKey key){
		if (element instanceof ITargetElement &&  ((ITargetElement)element).getType()==0){		
			if ((key == null && (display_flags & SHOW_HOSTS) == 0) || (key != null && (display_flags & SHOW_PIDS) == 0))
				return; /* Host/PIDS update not requested */
		} else if (element instanceof ITargetElement &&  ((ITargetElement)element).getType()==1
				&& (key == null && (display_flags & SHOW_PIDS) == 0))
				return; /* PID update not required */
				
		do_sync_action(new Runnable(){
			public void run() {
				if (key==null || !(element instanceof ITargetElement)){
					fviewer.refresh(element);
				}
				else {
					ITargetElement targetElement = (ITargetElement)element;
					if (targetElement.getType()==0)
					{
						ITargetElement targetElems[] = TargetCorePlugin.getDefault().getTargetRegistry().getSystems();
						
						// Naming the changed property lets the viewer decide whether sorting or
						// filtering must be redone for these elements.
						fviewer.update(targetElems, new String[]{key.toString()});

						if (SystemHelper.isAlive(targetElement)){
							/* Also update the new connection state to the PID view */
							ITargetElement processes[] = SystemHelper.getProcesses(targetElement);
							fviewer.update(processes, null);
						}
					}
					else
					{
						fviewer.update(element,null);
					}
				}
			}
		});
	}
	/**
	 * oldElements is the last process list seen for system `parent`, used to diff incremental
	 * events; entries are nulled as they are matched. oldProcs is a separate copy compared by
	 * listChanged.
	 */
	ITargetElement[] oldElements=null;
	ITargetElement[] oldProcs;
	public void progress(String string) {}
	/**
	 * syncExec blocks the caller until the runnable has finished on the UI thread.
	 */
	private void do_sync_action(Runnable r){
		
		Control control_ref;
		
		synchronized (this) {
			control_ref=(fviewer!=null)?fviewer.getControl():null;
			if (control_ref==null || control_ref.isDisposed())return;
		}
		Display display=control_ref.getDisplay();
		if (display == null || display.isDisposed()) return;
		display.syncExec(new Runnable(){
			public void run() {
				// The control may be disposed between the earlier check and execution on the UI
				// thread, so it is checked again here.
				if (control_ref==null || control_ref.isDisposed())return;
				r.run();
			}});
	}

	
	public Object getInput() {
		return finput;
	}
	
	/**
	 * Compares in order using equals. Both null means unchanged, and a null old list with a new
	 * one means changed. For example [a,b] against [b,a] counts as changed.
	 */
	public boolean listChanged(Object[] oldElements, Object[] elements) {
		if (oldElements == null && elements == null)
			return false;
		if (oldElements == null)
			return true;
		if (oldElements.length != elements.length)
			return true;
		for (int i=0; i<elements.length; i++)
			if (!elements[i].equals(oldElements[i]))
				return true;
		return false;
	}
	
	ITargetElement parent;
	
	/**
	 * A sysProcesses event that is neither new nor removed only relabels. Otherwise, with a
	 * snapshot for the same system and a registry input, the lists are diffed. For example old
	 * [p1,p2] and new [p2,p3] update p2, add p3 under the system and remove p1.
	 */
	public void dataModified(IDataKey key,ITargetElement element, boolean removed, boolean _new) {
		if (IDataKeyList.sysProcesses.equals(key)){
			if (!_new && !removed){
				update(element,key);
				return;
			}
			else if (oldElements!=null && parent==element && !(finput instanceof ITargetElement)){
				if (finput instanceof ITargetRegistry){
					ITargetElement[] newElements=SystemHelper.getProcesses(element);
					int[] newElemensInts=new int[newElements.length];
					for(int i=0;i<newElements.length;i++){
						ITargetElement p1=newElements[i];
						newElemensInts[i]=1; /* add element */
						for(int j=0;j<oldElements.length;j++){
							ITargetElement p2=oldElements[j];
							// Matching uses identity, not equals, so a process must be the same
							// object to count as kept.
							if (p1 == p2){
								oldElements[j]=null;
								newElemensInts[i]=0;/* do not add */
								update(p1,key);
								break;
							}
						}
					}
					for(int i=0;i<newElemensInts.length;i++){
						if (newElemensInts[i]!=0) // need to add it.
							change(newElements[i],false,true,element);
					}
					for(int i=0;i<oldElements.length;i++){
						if(oldElements[i]!=null) // need to remove it.
							change(oldElements[i],true,false,null);
					}
					// The new list becomes the snapshot for the next diff.
					oldElements=newElements;
					return;
				}
			}
			else {
				// First event, another system, or an element input: compares against oldProcs,
				// signals a change on the system if the list differs, then stores fresh snapshots
				// and remembers the system in parent.
				ITargetElement[] procs=SystemHelper.getProcesses(element);
				if (listChanged(oldProcs,procs)){
					change(element,removed,false,null);				
				}
				int length=procs.length;
				oldProcs=new ITargetElement[length];
				System.arraycopy(procs,0,oldProcs,0,length);
				oldElements=SystemHelper.getProcesses(element);
				parent=element;
			}
		}
		else if (IDataKeyList.procThreads.equals(key)){
			// Thread events act only for an ArrayList input containing the element, and only a
			// TableTreeViewer is refreshed, keeping its top row.
			if (finput instanceof ArrayList){
				ArrayList alist=(ArrayList)finput;
				if (alist.contains(element)){
					fviewer.getControl().getDisplay().syncExec(new Runnable(){
						public void run() {
							if (fviewer instanceof TableTreeViewer){
								TableTreeViewer ttv=	(TableTreeViewer)fviewer;
								int top=ttv.getTableTree().getTable().getTopIndex();
								ttv.refresh();
								ttv.getTableTree().getTable().setTopIndex(top);
							}
						}});

				}
			}
		}
		else if (key==null)
			change(element,removed,false, null);
		else
			update(element,key);
	}
	
}
