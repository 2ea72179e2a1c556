/*
 * Opens the target configuration UI of the SDK that belongs to the project of the current
 * selection. The first element of a structured selection is adapted to a resource to find its
 * project. When there is no structured selection, or the element does not adapt, the SDK registry
 * is asked with a null project.
 */
package com.alrarix.tools.bbt.ui.actions;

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

public class ConfigureTargetsCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, getSelectedProject(event));
		ISDKUIProviderRegistry.INSTANCE.getProvider(sdk).openTargetConfigurationUI(HandlerUtil.getActiveShell(event), true);
		return null;
	}

	private IProject getSelectedProject(ExecutionEvent event) {
		IResource res = null;
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		if (currentSelection instanceof StructuredSelection) {
			res = Adaptables.adapt(((StructuredSelection)currentSelection).getFirstElement(), IResource.class);
		}
		// A selection that adapts to no resource gives a null project instead of failing, so the
		// SDK lookup and the UI call still run.
		return res == null ? null : res.getProject();
	}
}
