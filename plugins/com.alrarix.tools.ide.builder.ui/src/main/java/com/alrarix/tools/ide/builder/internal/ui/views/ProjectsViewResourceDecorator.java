/*
 * Adds an error or warning corner overlay to resources in projects that carry the builder nature,
 * chosen from their problem markers. Label listeners are asked to refresh whenever a build event
 * arrives. The constructor subscribes to build events and dispose unsubscribes. decorate reads
 * markers from the whole subtree for a project but only from the resource itself for files,
 * folders and any other type.
 */
package com.alrarix.tools.ide.builder.internal.ui.views;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuildListener;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

public class ProjectsViewResourceDecorator implements ILightweightLabelDecorator, IBuildListener {

	/**
	 * Holds the label provider listeners added by viewers; all of them are notified together on
	 * each build event.
	 */
	Vector listeners = new Vector();

	/**
	 * Registers for build notifications so that
	 * decorations can be refreshed.
	 */
	public ProjectsViewResourceDecorator() {
		BuilderCorePlugin.getDefault().addBuildListener(this);
	}

	/**
	 * called when a build event occurs; notifies the observing
	 * label providers that the decorations may have changed.
	 */
	public void handleBuildEvent() {
		fireChangedEvent();
	}

	
	public void decorate( 
	 Object element,
	 IDecoration decoration) {

		if(element instanceof IResource) {
			IResource resource = (IResource) element;
			IProject project = resource.getProject();
			boolean hasNature = false;
			// If the nature lookup fails, hasNature stays false and the resource is left
			// undecorated.
			try {
				hasNature = project.hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature");
			}
			// catch it and continue
			catch(CoreException e) { }

			// return if project does not have that nature
			if(!hasNature) { return; }		

			switch(resource.getType()) {
				// projects collect the markers of all their descendants
				case IResource.PROJECT:
					try {
						// Example: a project whose descendants hold one warning and one error
						// marker gets error-corner; with only warnings it gets warning-corner;
						// with no markers no overlay is added. A marker without a severity
						// attribute counts as an error.
						IMarker[] markers = resource.findMarkers("org.eclipse.core.resources.problemmarker",true,IResource.DEPTH_INFINITE);
						String imageName = "warning-corner";
						if(markers.length > 0) {
							for(int i =0; i <markers.length; i++) {
								int severity = markers[i].getAttribute(IMarker.SEVERITY,IMarker.SEVERITY_ERROR);
								if(severity == IMarker.SEVERITY_ERROR) {
									imageName = "error-corner";
								}
							}
							decoration.addOverlay(SystemBuilderUIPlugin.getDefault().getImageDescriptor(imageName));
						}
					}
					catch(CoreException e) {
						// don't mark
					}
					break;

				case IResource.FILE:
				case IResource.FOLDER:
			 	default:
					try {
						// Depth zero reads only the markers on this resource, not those of its
						// children.
						IMarker[] markers = resource.findMarkers("org.eclipse.core.resources.problemmarker",true,0);
						String imageName = "warning-corner";
						if(markers.length > 0) {
							for(int i =0; i <markers.length; i++) {
								int severity = markers[i].getAttribute(IMarker.SEVERITY,IMarker.SEVERITY_ERROR);
								if(severity == IMarker.SEVERITY_ERROR) {
									imageName = "error-corner";
								}
							}
							decoration.addOverlay(SystemBuilderUIPlugin.getDefault().getImageDescriptor(imageName));
						}
					}
					catch(CoreException e) {
						// don't mark
					}
				break;
			}
		}			
	}

	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}

	protected void fireChangedEvent() {
		Runnable r = new Runnable() {
			public void run() {
				// The vector is copied before iterating, so listeners added or removed during
				// notification do not disturb the loop.
				ILabelProviderListener[] listenerArray = (ILabelProviderListener[])listeners.toArray(new ILabelProviderListener[0]);
				for(int i = 0; i < listenerArray.length; i++) {
					listenerArray[i].labelProviderChanged(new LabelProviderChangedEvent(ProjectsViewResourceDecorator.this));
				}
			}
		};
		// Posting to the UI thread means listeners run there, whichever thread reported the build.
		Display.getDefault().asyncExec(r);
	}
	
	public void dispose() {
		BuilderCorePlugin.getDefault().removeBuildListener(this);
	}

	/**
	 * Element property changes never trigger redecoration; refreshes come only from build events.
	 */
	public boolean isLabelProperty(Object element, String property) { return false; }
}
