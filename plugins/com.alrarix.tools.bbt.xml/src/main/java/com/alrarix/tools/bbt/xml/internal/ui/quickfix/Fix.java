package com.alrarix.tools.bbt.xml.internal.ui.quickfix;

import com.alrarix.tools.bbt.appdescriptor.util.AppDescriptorResourceFactoryImpl;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProvider;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;
import com.alrarix.tools.bbt.xml.core.commands.IOperationWithResult;
import com.alrarix.tools.bbt.xml.internal.BBTXMLPlugin;
import com.alrarix.tools.bbt.xml.ui.sdk.AbstractSDKEditorUIProvider;
import com.alrarix.tools.bbt.xml.ui.sdk.BasicBlackBerryTabletXMLHelper;
import com.alrarix.tools.bbt.xml.ui.sdk.IBlackBerryTabletXMLHelper;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.PlatformUI;

/**
 * A fix of a descriptor problem: it loads the descriptor file, lets {@link #doRun} edit the
 * element the marker is on through operations given to {@link #execute}, and saves the file when
 * an operation changed it. The marker is then deleted.
 */
public abstract class Fix implements IMarkerResolution2 {

	private final String label;
	private final String description;
	private final IFile bbtXML;
	private boolean changed;

	public Fix(String label, String description, IFile bbtXML) {
		this.label = label;
		this.description = description;
		this.bbtXML = bbtXML;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public Image getImage() {
		return null;
	}

	public void run(IMarker marker) {
		Resource resource = new AppDescriptorResourceFactoryImpl()
				.createResource(URI.createPlatformResourceURI(bbtXML.getFullPath().toString(), true));
		try {
			resource.load(null);
			String fragment = marker.getAttribute(AppDescriptorQuickFixGenerator.ATTR_ELEMENT, null);
			EObject element = (fragment == null) ? null : resource.getEObject(fragment);
			if (element == null && !resource.getContents().isEmpty()) {
				element = resource.getContents().get(0);
			}
			changed = false;
			doRun(marker, getHelper(), element);
			if (changed) {
				resource.save(null);
				marker.delete();
			}
		} catch (Exception e) {
			BBTXMLPlugin.error("Quick fix failed: " + label, e); //$NON-NLS-1$
		} finally {
			resource.unload();
		}
	}

	/**
	 * The helper of the descriptor's project SDK, or of the SDK UI provider contributed for no
	 * particular SDK when the SDK's own provider has none.
	 */
	private IBlackBerryTabletXMLHelper getHelper() {
		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, bbtXML.getProject());
		ISDKUIProvider ui = ISDKUIProviderRegistry.INSTANCE.getProvider(sdk);
		if (!(ui instanceof AbstractSDKEditorUIProvider)) {
			ui = ISDKUIProviderRegistry.INSTANCE.getProvider(null);
		}
		return (ui instanceof AbstractSDKEditorUIProvider)
				? ((AbstractSDKEditorUIProvider) ui).getBlackBerryTabletXMLHelper(PlatformUI.getWorkbench().getModalDialogShellProvider())
				: new BasicBlackBerryTabletXMLHelper();
	}

	/**
	 * Makes the fix on the element the marker is on (the descriptor root when the marker names no
	 * element).
	 */
	protected abstract void doRun(IMarker marker, IBlackBerryTabletXMLHelper helper, EObject element);

	/**
	 * Runs an edit of the descriptor; an edit that ends OK marks the file to be saved.
	 */
	protected void execute(IOperationWithResult<?> operation) {
		try {
			IStatus status = operation.execute(new NullProgressMonitor(), null);
			if (status.isOK()) {
				changed = true;
			} else if (status.getSeverity() != IStatus.CANCEL) {
				BBTXMLPlugin.getDefault().getLog().log(status);
			}
		} catch (ExecutionException e) {
			BBTXMLPlugin.error(operation.getLabel(), e);
		}
	}
}
