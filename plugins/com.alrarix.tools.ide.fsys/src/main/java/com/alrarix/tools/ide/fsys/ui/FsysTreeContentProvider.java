/*
 * Supplies a JFace tree viewer with one top-level node per open target project and keeps that set
 * current as the workspace and targets change. The constructor fills a map from target name to
 * FsysWTargetResource and registers for target-state and target-info events; inputChanged then
 * subscribes to the input workspace's POST_CHANGE resource events. Below the top level, tree
 * structure comes from each element's IWorkbenchAdapter or IFsysViewAdapter. Resource deltas,
 * target-state changes and target-info updates add, remove or rebuild map entries, and every add
 * or remove runs on the viewer's display thread through doSynchAction.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeListener;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ITargetInfoListener;
import com.alrarix.tools.ide.target.core.ITargetStateListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class FsysTreeContentProvider implements 
		ITreeContentProvider,
		IResourceChangeListener,
		ITreeViewerListener,
		ITargetStateListener,
		ITargetInfoListener {

	/**
	 * Set by inputChanged and null before the first input, in which case doSynchAction does
	 * nothing.
	 */
	private TreeViewer viewer = null;  
	/**
	 * Holds the workspace last subscribed to in inputChanged.
	 */
	private IWorkspace root = null;
	/**
	 * Handed to every target resource this provider creates, and taken back from a target before
	 * that target is disposed.
	 */
	private IFsysResourceChangeListener resourceChangeListener;
	/**
	 * Values are the tree's top-level elements, keyed by getTargetName(); targetExists,
	 * removeTarget(IProject) and targetChange look entries up by project name.
	 */
	protected Map registeredTargets = new HashMap(); 
	
	/**
	 * Constructor for TreeContentProvider.
	 */
	
	public FsysTreeContentProvider(IFsysResourceChangeListener resourceChangeListener) {
		this.resourceChangeListener = resourceChangeListener;
		
		// Registered first, so state changes that arrive while the initial map is being built
		// still reach this provider.
		TargetCorePlugin.addTargetStateListener(this);
	
		Object[] targets = TargetCorePlugin.getTargetObjects();
		// The map is rebuilt from the target list that TargetCorePlugin currently reports.
		registeredTargets.clear();
		for(int i=0; i< targets.length;i++){

			// Closed projects are skipped here; they can join later through processDelta or
			// targetChange.
			if ( ((IProject)targets[i]).isOpen()) {
				FsysWTargetResource newTargetResource;

				try {
					newTargetResource = new FsysWTargetResource( (IProject) targets[i]);
					registeredTargets.put(newTargetResource.getTargetName(), newTargetResource);
					newTargetResource.addResourceChangeListener(resourceChangeListener);
				} catch (IOException e) {
					FsysPlugin.log(e);
				}
			}
		}
		
		TargetCorePlugin.getTargetManager().addTargetListener(this);
	}

	/**
	 * Loaded by name on first use and then cached; getChildren and getParent share it.
	 */
	static Class workbenchAdapterClass;

	/**
	 * @see ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object element) {
	
		IWorkbenchAdapter adapter = null;

		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
		
			Class adapterClass = workbenchAdapterClass;
			// On the first call the class is resolved by name and stored; a lookup failure becomes
			// NoClassDefFoundError instead of a checked exception.
			if( adapterClass==null){
				try{
					adapterClass = Class.forName("org.eclipse.ui.model.IWorkbenchAdapter");
				}catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				workbenchAdapterClass = adapterClass;
			}
			
			adapter = (IWorkbenchAdapter) adaptable.getAdapter(adapterClass);
		}
		// If an element is not adaptable or has no adapter, the result is null, not an empty
		// array.
		if (adapter != null) {
			return adapter.getChildren(element);
		}
		return null;
	}

	/**
	 * @see ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object element) {
	
		IWorkbenchAdapter adapter = null;
		
		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			
			Class adapterClass = workbenchAdapterClass;
			if( adapterClass==null){
				try{
					adapterClass = Class.forName("org.eclipse.ui.model.IWorkbenchAdapter");
				}catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				workbenchAdapterClass = adapterClass;
			}
			
			adapter = (IWorkbenchAdapter) adaptable.getAdapter(adapterClass);
		}
		if (adapter != null) {
			return adapter.getParent(element);
		}
		return null;
	}

	/**
	 * Caches the IFsysViewAdapter class for hasChildren and getElements, which ask that adapter
	 * instead of IWorkbenchAdapter.
	 */
	static Class fsysViewAdapterClass;

	/**
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object element) {
	
		IFsysViewAdapter adapter = null;

		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
		
			Class adapterClass = fsysViewAdapterClass;
			if( adapterClass==null){
				try{
					adapterClass = Class.forName("com.alrarix.tools.ide.fsys.ui.IFsysViewAdapter");
				}catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				fsysViewAdapterClass = adapterClass;
			}

			adapter = (IFsysViewAdapter) adaptable.getAdapter(adapterClass);
		}
		if (adapter != null) {
			return adapter.hasChildren(element);
		}
		// Elements without the adapter are shown as leaves.
		return false;
	}

	/**
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object element) {
		// When the input is the workspace root, every registered target becomes a root, in HashMap
		// iteration order.
		if (element instanceof IWorkspaceRoot){
			return registeredTargets.values().toArray();
		}
		
		if (element instanceof IProject){
			// When the input is a project, the result is a one-element array: that project's
			// target, or null if the project is not registered.
			return new Object[] { registeredTargets.get(((IProject)element).getName()) };
		}
		
		IFsysViewAdapter adapter = null;
		
		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			Class adapterClass = fsysViewAdapterClass;
			if( adapterClass==null){
				try{
					adapterClass = Class.forName("com.alrarix.tools.ide.fsys.ui.IFsysViewAdapter");
				}catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				fsysViewAdapterClass = adapterClass;
			}

			adapter = (IFsysViewAdapter) adaptable.getAdapter(adapterClass);
		}
		// For any other input, the top-level elements are the input's adapter children.
		if (adapter != null) {
			return adapter.getChildren(element);
		}
		return null;
	}

	/**
	 * Disposes any resources
	 */
	public void dispose() {
		// The workspace to unsubscribe from is derived from the current input, the same way
		// inputChanged derived it.
		if (viewer != null) {
			Object obj = viewer.getInput();
			if (obj instanceof IWorkspace) {
				IWorkspace workspace = (IWorkspace) obj;
				workspace.removeResourceChangeListener(this);
			} else {
				if (obj instanceof IContainer) {
					IWorkspace workspace = ((IContainer) obj).getWorkspace();
					workspace.removeResourceChangeListener(this);
				}
			}
		}
		TargetCorePlugin.removedTargetStateListener(this);
	}

	/**
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		// The viewer must be a TreeViewer, or this cast fails.
		this.viewer = (TreeViewer)viewer;
	
		IWorkspace oldWorkspace = null;
		IWorkspace newWorkspace = null;
		if (newInput instanceof IWorkspace) {
			newWorkspace = (IWorkspace) newInput;
		}
	
		if (oldInput instanceof IWorkspace) {
			oldWorkspace = (IWorkspace) oldInput;
		} else if (oldInput instanceof IContainer) {
			oldWorkspace = ((IContainer) oldInput).getWorkspace();
		}
	
		if (newInput instanceof IWorkspace) {
			newWorkspace = (IWorkspace) newInput;
		} else if (newInput instanceof IContainer) {
			newWorkspace = ((IContainer) newInput).getWorkspace();
		}
	
		// The subscription moves only when the workspace actually differs; switching between two
		// containers in one workspace keeps the existing listener.
		if (oldWorkspace != newWorkspace) {
			if (oldWorkspace != null) {
				oldWorkspace.removeResourceChangeListener(this);
			}
	
			if (newWorkspace != null) {
				// Only POST_CHANGE events are requested, so each delta describes a finished
				// change.
				newWorkspace.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
				root = newWorkspace;
			}
		}
	}

	public void resourceChanged(IResourceChangeEvent event) {
		final IResourceDelta delta = event.getDelta();
		
		// Resource events can arrive off the UI thread, so the delta is processed inside syncExec
		// on the control's display, and this listener blocks until processing is done.
		Control ctrl = viewer.getControl();
		if (ctrl == null || ctrl.isDisposed())
			return;
	   	
		ctrl.getDisplay().syncExec(new Runnable() {
			public void run()
				{
					processDelta(delta);
				}
		});
	}
	
	protected void processDelta(IResourceDelta delta) {
		// Checked again because the control can be disposed between scheduling and running.
		Control ctrl = viewer.getControl();
		if (ctrl == null || ctrl.isDisposed())
			return;
	
		IResource resource = delta.getResource();
		// Deltas above project level are walked down to their project children.
		if( !(resource instanceof IProject)) {
			IResourceDelta[] children = delta.getAffectedChildren();
			for (int i = 0; i < children.length; i++) {
				processDelta(children[i]);
			}
			return;
		}
		
		// Projects without the target nature are ignored. If the nature check throws, the error is
		// logged and processing continues as if the project had the nature.
		try {
			//check to see if project has correct nature
			if( !((IProject)resource).hasNature(TargetCorePlugin.getTargetNature())) {
				return; //project nature doesn't match
			}
		}catch( CoreException e) {
			FsysPlugin.log(e);
		}
		
		IProject target = (IProject)resource;
		
		int changeFlags = delta.getFlags();
		int kind = delta.getKind();
	
		// A SYNC flag only changes the project's label, so the node is updated in place.
		if ((changeFlags & IResourceDelta.SYNC) != 0) {
			((StructuredViewer)viewer).update(resource, null);
		}
		
		// For a CHANGED delta, the descriptor decides what happens: a null descriptor removes the
		// target, an unregistered target with a descriptor is added, and a registered one only has
		// its label updated.
		if (kind == IResourceDelta.CHANGED) {
			IQConnDescriptor qcd = TargetCorePlugin.getDescriptorFromObject(resource);
			if(qcd == null) {
				removeTarget(target);
			}else {
				if( !targetExists(target)) {
					addTarget(target);
				}else {
					((StructuredViewer)viewer).update(resource, null);
				}
			}
		}
		
		// The ADDED check skips projects that have no descriptor or are already registered, so a
		// repeated ADDED delta does not create a second resource.
		if (kind == IResourceDelta.REMOVED) {
			removeTarget(target);
			return;
		}
		else
		if (kind == IResourceDelta.ADDED) {
			IQConnDescriptor qcd = TargetCorePlugin.getDescriptorFromObject(resource);
			if(qcd == null || targetExists(target)) return;
			addTarget(target);
		}
	}
	
	protected void addTarget(final IProject target) {

		// The resource is built, stored and wired to the listener on the display thread, and the
		// whole tree is then refreshed from the map.
		doSynchAction(	new Runnable() {
				public void run() {

					FsysWTargetResource newTarget;
					try {
						TreeViewer treeViewer = viewer;
						newTarget = new FsysWTargetResource( target);
						registeredTargets.put(newTarget.getTargetName(), newTarget);
						newTarget.addResourceChangeListener(resourceChangeListener);
						treeViewer.refresh();
					} catch (IOException e) {
						FsysPlugin.log(e);
					}
					
				}
			});
	}
	
	protected void removeTarget(IProject target) {
		// The key is the project name.
		removeTarget( target.getName());
	}
	
	/**
	 * Unknown keys are ignored. A known target stops telling the view of its changes (so the
	 * view's refresh does not connect it again), is disposed, then dropped from both the map and
	 * the viewer.
	 */
	protected void removeTarget(final String key) {
		doSynchAction(	new Runnable() {
				public void run() {
					FsysWTargetResource fsysTatget = (FsysWTargetResource)registeredTargets.get(key);;
					if( fsysTatget != null) {
						fsysTatget.removeResourceChangeListener(resourceChangeListener);
						fsysTatget.dispose();
						registeredTargets.remove(key);
						((AbstractTreeViewer)viewer).remove(fsysTatget);
					}
			}
		});
	}
	
	/**
	 * Linear scan comparing target's name with each key. Returns the first matching key, or null.
	 */
	private Object getTargetKey(IProject target) {
		Set keys = registeredTargets.keySet();
		Iterator i = keys.iterator();
		
		while (i.hasNext()) {
			Object key = i.next();
			
			if( target.getName().equals(key)) {
				return key;
			}
		}
		return null;
	}
	
	/**
	 * Returns true only when a non-null entry is stored under the project's name.
	 */
	protected boolean targetExists(IProject target) {
		if( registeredTargets.get(target.getName()) != null){
			return true;
		}
		return false;
	}

	/**
	 * Returns null for an unknown key.
	 */
	public FsysTargetResource getTarget(Object key) {
		return (FsysTargetResource)registeredTargets.get(key);
	}

	protected void doSynchAction(final Runnable toDo) {
		Control controlRef;
		
		synchronized(this){
			controlRef = (viewer!=null)?viewer.getControl():null;
			
			if(controlRef==null||controlRef.isDisposed()) 
			{
				return;
			}			
		}

		final Control controlRef1 = controlRef;		
		
		Display display = controlRef.getDisplay();
		
		if(display==null||display.isDisposed()){
			return;
		}
	
		display.syncExec(
			new Runnable(){
				public void run(){
					if(controlRef1==null||controlRef1.isDisposed()) 
					{
						return;
					}
 					toDo.run();
				}
			}		
		);	
	}

	/**
	 * @see ITreeViewerListener#treeCollapsed(TreeExpansionEvent)
	 */
	public void treeCollapsed(TreeExpansionEvent event) {
		// Setting the state before the update lets the label provider pick the collapsed image;
		// the element is then selected.
		Object element = event.getElement();
		viewer.setExpandedState(element, false);
		viewer.update(element, null);
		viewer.setSelection(new StructuredSelection(element));
	}

	/**
	 * @see ITreeViewerListener#treeExpanded(TreeExpansionEvent)
	 */

	public void treeExpanded(TreeExpansionEvent event) {
		// force an OPEN state on the tree to expand		
		Object element = event.getElement();
		// The update after the state change makes the label provider choose the expanded image.
		viewer.setExpandedState(element, true);
		viewer.update(element, null);
		viewer.setSelection(new StructuredSelection(element));
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetStateListener#targetChange(java.lang.Object, com.alrarix.tools.utils.target.IQConnDescriptor, java.lang.String)
	 */
	public void targetChange(Object key, IQConnDescriptor desc, String name) {
		
		// key is the target's connection (or its project); name is the project name. A null
		// descriptor removes the target. A known target is removed and added again so its node is
		// rebuilt.
		IProject target = key instanceof IProject ? (IProject)key : ResourcesPlugin.getWorkspace().getRoot().getProject(name);

		if(desc == null) {
			removeTarget(target);
		}else {
			if( registeredTargets.get(target.getName()) == null) {
				addTarget(target);
			}else {
				// The map lookup above found an entry under the same name, so a key exists here;
				// the old resource is disposed before a fresh one is built.
				String oldKey = (String)getTargetKey(target);
				if( oldKey != null) {
					removeTarget( oldKey);
				}
				addTarget(target);
			}
		}
	}

	/**
	 * Does nothing.
	 */
	public void change(Object element, boolean removed) {
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetInfoListener#loaded(java.lang.Object, boolean)
	 */
	public void loaded(Object source, boolean failed) {
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetInfoListener#progress(java.lang.String)
	 */
	public void progress(String message) {
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetInfoListener#update(java.lang.Object, java.lang.String)
	 */
	public void update(Object element, String what) {
		// The system data's source name is used as the map key. For example, a target that is not
		// alive whose data reports alive is activated; in the reverse case it is disposed. When
		// the two states agree, nothing happens. A disposed target stays in the map.
		if (element != null && element instanceof ISystemData){
			ISystemData sysData = (ISystemData) element;
			FsysWTargetResource target = (FsysWTargetResource) registeredTargets.get(sysData.getSource().getSourceName());
			if(target != null){
				if (!target.isAlive() && sysData.isAlive()){
					target.activate();
				} else if (target.isAlive() && !sysData.isAlive()){
					target.dispose();
				}
			}
		}
	}
}
