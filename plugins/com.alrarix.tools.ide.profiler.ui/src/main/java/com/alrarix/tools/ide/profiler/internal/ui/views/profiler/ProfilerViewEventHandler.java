/*
 * Keeps the profiler view's tree in step with debug events and launch changes. The constructor
 * registers the handler with the launch manager and dispose removes it again, so the two calls
 * must be paired. Debug events insert new elements, refresh changed ones or the parent of a
 * terminated one, and on model-specific events refresh a profiler target together with the labels
 * of all its components. Launch notifications are passed to the view as runnables, removal without
 * waiting and add or change waiting for the view to finish.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views.profiler;

import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class ProfilerViewEventHandler extends AbstractDebugEventHandler implements ILaunchListener {

	public ProfilerViewEventHandler(ProfilerView view) {
		super(view);
		DebugPlugin plugin = DebugPlugin.getDefault();
		plugin.getLaunchManager().addLaunchListener(this);
	}

	protected void doHandleDebugEvents(DebugEvent[] events) {
		for (int i = 0; i < events.length; i++) {
			DebugEvent event = events[i];
			Object element = event.getSource();
			switch (event.getKind()) {
			case DebugEvent.CREATE:
				insert( element );
				if ( element instanceof IProfilerTarget ) {
					ILaunch launch = ((IProfilerTarget)element).getLaunch();
					getLaunchView().autoExpand( launch, true, true );
				}
				break;
			case DebugEvent.TERMINATE:
				// A terminated element is looked up through the viewer's content provider, and its
				// parent is refreshed, so the parent's children and labels are rebuilt as well.
				Object parent = ((ITreeContentProvider)getTreeViewer().getContentProvider()).getParent(element);
				refresh( parent );
				break;
			case DebugEvent.CHANGE:
				refresh( element );
				break;
			case DebugEvent.MODEL_SPECIFIC:
				if ( element instanceof IProfilerTarget ) {
					IProfilerTarget target = (IProfilerTarget)element;
					ILaunch launch = target.getLaunch();
					getLaunchView().autoExpand( launch, true, false );
					refresh( target );
					// Component labels are updated one by one because refreshing the target alone
					// does not tell the viewer that each component's symbol or sync text may have
					// changed.
					IProfilerComponent[] components = target.getProfiler().getComponents();
					for ( int j = 0; j < components.length; j++ ) {
						IProfilerComponent component = components[j];
						labelChanged( component );
					}
				}
				break;
			}
		}
	}
	
	public void launchRemoved( final ILaunch launch ) {
		Runnable r = new Runnable() {
			public void run() {
				// The runnable runs later on the view's side, so the view is checked again there
				// before the tree is touched.
				if ( isAvailable() ) {
					remove( launch );
				}
			}
		};
		getView().asyncExec( r );
	}
	
	public void launchChanged( final ILaunch launch ) {
		Runnable r = new Runnable() {
			public void run() {
				if ( isAvailable() ) {
					refresh();
					if ( launch.hasChildren() ) {
						getLaunchView().autoExpand( launch, false, true );
					}
				}
			}
		};
		getView().syncExec( r );
	}
	
	public void launchAdded( final ILaunch launch ) {
		Runnable r = new Runnable() {
			public void run() {
				if ( isAvailable() ) {
					insert( launch );
					if ( launch.hasChildren() ) {
						getLaunchView().autoExpand( launch, false, true );
					}
				}
			}
		};
		getView().syncExec( r );
	}

	public void dispose() {
		super.dispose();
		DebugPlugin plugin = DebugPlugin.getDefault();
		plugin.getLaunchManager().removeLaunchListener(this);
	}

	protected ProfilerView getLaunchView() {
		return (ProfilerView)getView();
	}
}
