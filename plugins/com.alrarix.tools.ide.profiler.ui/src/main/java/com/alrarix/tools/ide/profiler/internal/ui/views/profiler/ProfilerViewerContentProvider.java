/*
 * Builds the profiler view's tree: the launch manager input gives its launches, a launch gives its
 * own children, and a profiler target gives its profiler's components. getParent walks the same
 * links upward, finding a component's target through ProfilerTargetManager. Any other element has
 * no children, and an element of an unknown type has no parent.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views.profiler;

import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.core.ProfilerTargetManager;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ProfilerViewerContentProvider implements ITreeContentProvider {


	public Object[] getChildren(Object parent) {
		if ( parent instanceof ILaunch ) {
			return ((ILaunch)parent).getChildren();
		}
		if ( parent instanceof IProfilerTarget ) {
			return ((IProfilerTarget)parent).getProfiler().getComponents();
		}
		return new Object[0];
	}

	/**
	 * Must match getChildren, since the event handler uses it to choose which node to refresh when
	 * an element terminates.
	 */
	public Object getParent(Object element) {
		if ( element instanceof ILaunch ) {
			return DebugPlugin.getDefault().getLaunchManager();
		} else if ( element instanceof IProcess ) {
			return ((IProcess)element).getLaunch();
		} else if ( element instanceof IDebugTarget ) { 
			return ((IDebugTarget)element).getLaunch();
		} else if ( element instanceof IProfilerComponent ) {
			return ProfilerTargetManager.getDefault().getTarget( (IProfilerComponent)element);
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof ILaunch) {
			// Every launch reports children, even one that has none yet, so the viewer shows an
			// expand arrow until the children are asked for.
			return true;
		} else if (element instanceof ILaunchManager) {
			if ( ((ILaunchManager)element).getLaunches().length > 0 ) {
				return true;
			}
			return false;
		} else if ( element instanceof IProfilerTarget ) {
			if ( ((IProfilerTarget)element).getProfiler().getComponents().length > 0 ) {
				return true;
			}
			return false;
		}
		return false;
	}

	public Object[] getElements(Object element) {
		// Only a launch manager input yields root elements; any other input shows an empty tree.
		if ( element instanceof ILaunchManager ) {
			return ((ILaunchManager)element).getLaunches();
		}
		return new Object[0];
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
