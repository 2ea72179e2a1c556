/*
 * Runs one release export from the choices held in an ExportReleaseBuildDescriptor. It optionally
 * rereads the descriptor, validates, and builds when the model asks for it and the workspace does
 * not build automatically. It then packages the chosen release configuration into the BAR file,
 * signs that file when signing is enabled, stores the choices, and refreshes the project. Every
 * tool status goes through check, which turns an error or a cancel into a CoreException and stops
 * the remaining steps.
 */
package com.alrarix.tools.ide.bbt.core.packaging;

import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool.PackagingMethod;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.ide.bbt.internal.core.BBTCorePlugin;
import com.alrarix.tools.utils.IOperation;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Exports a release build: builds the project when asked, packages the release configuration of
 * its descriptor into the BAR file the descriptor names, and signs it when signing is enabled.
 */
public class ExportReleaseBuildOperation implements IOperation {

	private final ExportReleaseBuildDescriptor model;
	private final boolean reloadDescriptor;

	/**
	 * @param reloadDescriptor
	 *            whether the descriptor file is read again first (no editor saved it just before)
	 */
	public ExportReleaseBuildOperation(ExportReleaseBuildDescriptor model, boolean reloadDescriptor) {
		this.model = model;
		this.reloadDescriptor = reloadDescriptor;
	}

	public void execute(IProgressMonitor monitor) throws CoreException {
		// Four units of work: build, package, sign and refresh.
		SubMonitor progress = SubMonitor.convert(monitor, "Exporting release build", 4); //$NON-NLS-1$
		// Rereading before validate lets validate judge the release configuration as looked up
		// again in the fresh descriptor.
		if (reloadDescriptor) {
			model.reloadBlackBerryTabletXML();
		}
		check(model.validate());
		// validate already rejected a missing SDK, so sdk is non-null below.
		IBlackBerryTabletSDKDescriptor sdk = model.getSDK();
		if (model.isAutoBuild() && !model.isProjectAutoBuildEnabled()) {
			model.getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, progress.newChild(1));
		}
		// If the build was skipped, this resets the budget so the three later steps share all of
		// it.
		progress.setWorkRemaining(3);

		File bar = model.getBarFile();
		BlackBerryTabletXML xml = model.getBlackBerryTabletXML();
		AbstractBarPackagerTool packager = sdk.getBarPackager();
		packager.setConfiguration(model.getBBTReleaseConfig());
		packager.setExtraPackagingOptions(model.getExtraPackagingOptions());
		Map<String, Collection<String>> files = new HashMap<String, Collection<String>>();
		// The map holds a single entry, listing only the descriptor's project-relative path.
		files.put("", Collections.singletonList(xml.getFile().getProjectRelativePath().toString())); //$NON-NLS-1$
		packager.setFiles(files);
		SDKToolResult result = packager.packageBar(bar.getAbsolutePath(), model.getProject().getLocation().toFile(),
				PackagingMethod.RELEASE, progress.newChild(1));
		check(result.getStatus());

		if (model.isSigningEnabled()) {
			BarSignerTool signer = sdk.getBarSigner();
			check(signer.validateBarSigning());
			check(signer.signWithRIMKey(bar.getAbsolutePath(), signer.getDeveloperCertificateDefaultPath().toOSString(), progress.newChild(1)));
		}
		// The BAR is already written at this point, so a failure to keep the settings is only
		// logged.
		try {
			model.saveSettings();
		} catch (IOException e) {
			BBTCorePlugin.error(e.getMessage(), e);
		}
		model.getProject().refreshLocal(IResource.DEPTH_INFINITE, progress.newChild(1));
	}

	/**
	 * Warnings and infos pass through; a cancel is rethrown as the plain cancel status, dropping
	 * the tool's own message.
	 */
	private static void check(IStatus status) throws CoreException {
		if (status.getSeverity() == IStatus.ERROR) {
			throw new CoreException(status);
		} else if (status.getSeverity() == IStatus.CANCEL) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}
}
