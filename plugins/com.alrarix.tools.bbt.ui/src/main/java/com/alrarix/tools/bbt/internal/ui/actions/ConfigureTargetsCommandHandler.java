/*
 * Opens the target configuration UI for the SDK of the selected project. It finds the project that
 * owns the first selected element, looks up that project's SDK descriptor in the registry, and
 * asks the UI provider registered for that SDK to open its UI on the active shell. The handler
 * always returns null.
 */
package com.alrarix.tools.bbt.internal.ui.actions;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.core.utils.Adaptables;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler that launches the Target configuration UI for the SDK of the selected project.
 */
public class ConfigureTargetsCommandHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, getSelectedProject(event));
        ISDKUIProviderRegistry.INSTANCE.getProvider(sdk).openTargetConfigurationUI(HandlerUtil.getActiveShell(event), 
                                                                            // block on UI?
                                                                            true);
        return null;
    }

    private IProject getSelectedProject(ExecutionEvent event) {
    	IResource res = null;
        ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
        // Only a StructuredSelection is examined. Any other selection type, an empty selection, or
        // a first element that does not adapt to IResource leaves res null, so the project passed
        // to the registry is null.
        if (currentSelection instanceof StructuredSelection) {
            res = Adaptables.adapt(((StructuredSelection)currentSelection).getFirstElement(),
            		                                         IResource.class);
        }
        // A file or folder resource maps to the project that contains it.
        return res == null ? null : res.getProject();
	}
}
