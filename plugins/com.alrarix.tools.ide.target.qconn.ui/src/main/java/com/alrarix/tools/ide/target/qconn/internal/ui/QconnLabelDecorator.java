/*
 * Decorates qconn target connections and the workspace projects that stand for them. A
 * disconnected target shown as a project gets an overlay, plus a status suffix while it is
 * searching. A connected target whose qconn is out of date gets a warning suffix and overlay,
 * unless its show_warning attribute is turned off. A listener registered with the target registry
 * at construction fires a relabel of the matching project whenever a qconn connection is added,
 * changed or removed, and dispose must run to unregister it.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.ui.TargetImages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

public class QconnLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

	private final ITargetRegistry reg = TargetCorePlugin.getDefault().getTargetRegistry();
	/**
	 * Created during field initialization, which runs before the constructor body subscribes it;
	 * dispose must remove this same instance.
	 */
	private ITargetRegistryListener regListener = createTargetRegistryListener();

	public QconnLabelDecorator() {
		reg.addRegistryListener(regListener);
	}

	@Override
	public void dispose() {
		reg.removeRegistryListener(regListener);
		super.dispose();
	}

	public void decorate(Object element, IDecoration decoration) {
		// Only elements that arrive as projects can get the not-connected overlay. A project is
		// adapted to target data and then to a connection, and any adaptation that yields null or
		// another type falls through with no decoration.
		boolean isProject = false;
        if (element instanceof IProject) {
            isProject = true;
            element = ((IProject) element).getAdapter(ITargetDataElement.class);
        }
        if (element instanceof ITargetDataElement) {
            element = ((ITargetDataElement) element).getAdapter(IQconnConnection.class);
        }
        if (element instanceof IQconnConnection) {
        	IQconnConnection connection = (IQconnConnection) element;
			IStatus status = connection.getConnectionStatus();
			if (isProject && !connection.isConnected()) {
				decoration.addOverlay(TargetImages.getImageDescriptor("IMAGE_OVR_NOT_CONNECTED"),
                        IDecoration.BOTTOM_LEFT);
				if (connection.isSearching()) {
					// While the target is still being searched for, its status message is appended
					// in parentheses, giving a suffix of the form " (message)".
					decoration.addSuffix(new StringBuilder(" (").append(status.getMessage()).append(")").toString());
				}
			} else if (connection.isConnected() && connection.isQconnOutofDate() && Boolean.valueOf(connection.getTargetConfiguration().getAttribute("com.alrarix.tools.ide.target.qconn.core.show_warning", "true"))) {
				// Reached only for a connected target with an out-of-date qconn. Boolean.valueOf
				// treats any attribute text other than a case-insensitive "true" as false, so the
				// default "true" shows the warning when the attribute is unset.
				decoration.addSuffix(" (qconn out of date - see target properties)");
				decoration.addOverlay(TargetImages.getImageDescriptor("IMAGE_OVR_WARNIG"), IDecoration.BOTTOM_RIGHT);
			}
		}
	}

	private ITargetRegistryListener createTargetRegistryListener() {
		return new ITargetRegistryListener() {

			public void targetRemoved(ITargetConnection connection) {
				fireChange(connection);
			}

			public void targetChanged(ITargetConnection connection) {
				fireChange(connection);
			}

			public void targetAdded(ITargetConnection connection) {
				fireChange(connection);
			}

			// The decoration does not depend on which target is active, so nothing is refreshed
			// here.
			public void activeTargetChanged(ITargetConnection connection) {
			}

			private void fireChange(ITargetConnection connection) {
                if (connection instanceof IQconnConnection) {
                    // Only qconn connections are relayed. getProject returns a handle for the
                    // project whose name equals the configuration name, so viewers relabel that
                    // project.
                    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(
                            connection.getTargetConfiguration().getName());
    				fireLabelProviderChanged(new LabelProviderChangedEvent(QconnLabelDecorator.this, project));
                }
			}
		};
	}
}
