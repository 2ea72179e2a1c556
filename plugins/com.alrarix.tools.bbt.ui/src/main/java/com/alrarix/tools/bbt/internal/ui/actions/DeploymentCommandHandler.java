/*
 * Runs install and uninstall commands for BAR packages against a device target. execute works out
 * what the command acts on from the current selection: a workspace BAR file, an external BAR
 * opened in an editor, or else the project in the evaluation context. It then checks that
 * project's SDK, picks a target and schedules a background Job that drives the SDK's BAR deployer.
 * Target choice goes through getTarget, which may show an error dialog or a selection dialog.
 * execute stores the shell first so those dialogs and the nested dialog classes have a parent. The
 * install and uninstall jobs follow one pattern: start a task, deploy with a single method, then
 * wrap any failure in a readable error status.
 */
package com.alrarix.tools.bbt.internal.ui.actions;

import com.alrarix.bbt.packager.AbstractPackager;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.Localized;
import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProvider2;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.internal.core.packaging.BARManifest;
import com.alrarix.tools.bbt.internal.core.utils.Adaptables;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.targets.TargetSelectionBlock;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Handles the deployment commands (install/uninstall BAR).
 *
 */
public class DeploymentCommandHandler extends AbstractHandler {

	/**
	 * Command parameter naming the action to run; execute compares its value with
	 * INSTALL_ACTION_ID and UNINSTALL_ACTION_ID.
	 */
	public static String PARAM_ACTION = "com.alrarix.tools.bbt.ui.actions.DeploymentCommand.actionParam"; //$NON-NLS-1$
	public static String PARAM_TARGET = "com.alrarix.tools.bbt.ui.actions.DeploymentCommand.targetParam"; //$NON-NLS-1$
	/**
	 * Exact tool status message that BarUninstallJob compares against to decide whether to append
	 * the perimeter explanation to its failure message.
	 */
	public static String UNINSTALL_FAILURE_PERIMETER_ERROR = "result::failure 500 'Package-Version'"; //$NON-NLS-1$

	public static final String INSTALL_ACTION_ID   = "com.alrarix.tools.bbt.ui.actions.Install";
	public static final String UNINSTALL_ACTION_ID = "com.alrarix.tools.bbt.ui.actions.Uninstall";

	/**
	 * Shell of the most recent event, set at the start of execute and used as parent by every
	 * dialog this handler opens, including the one posted asynchronously from getTarget.
	 */
	private Shell shell;

	/**
	 * Gets the BAR application name.
	 * @param barFile an IFile for a BAR file
	 * @return The application name if present, the name of the file otherwise.
	 */
	private static String getApplicationName(IFile barFile) {
		// Reads the Application-Name attribute from the BAR manifest; an exception while reading
		// is logged and the workspace file name is returned instead, so a read failure still gives
		// the jobs a label for their messages.
		try {
			return new BARManifest(barFile).getFirstAttribute("Application-Name"); //$NON-NLS-1$
		} catch (Exception e) {
			BlackBerryTabletCorePlugin.error(NLS.bind("Failed to read bar file {0}", barFile.getLocation().toOSString()), e.getCause()); //$NON-NLS-1$
			return barFile.getName();
		}
	}

	/**
	 * Same manifest lookup for a BAR outside the workspace, but for any attribute and returning
	 * null on failure; execute turns a null Application-Name into an ExecutionException.
	 */
	private static String getExtBarProperty(File barFile, String property) {
		try {
			return new BARManifest(barFile).getFirstAttribute(property);
		} catch (Exception e) {
			BlackBerryTabletCorePlugin.error(NLS.bind("Failed to read bar file {0}", barFile.getAbsolutePath()), e.getCause()); //$NON-NLS-1$
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		shell = HandlerUtil.getActiveShell(event);
		final String actionId = event.getParameter(PARAM_ACTION);
		IProject project = null;
		// A workspace BAR takes precedence: the external file is only checked when the selection
		// does not adapt to IFile, and the context project only when neither kind of BAR was
		// found.
		final IFile barFile = getBarFile(event);
		File extBarFile = null;
		IPath barLocation = null;
		if (barFile != null) {
			project = barFile.getProject();
			barLocation = barFile.getLocation();
		} else {
			extBarFile = getExtBarFile(event);
			if (extBarFile == null) {
				final Object ctx = event.getApplicationContext();
				if (ctx instanceof EvaluationContext) {
					final Object dvar = ((EvaluationContext) ctx).getDefaultVariable();
					if (dvar instanceof IProject) {
						project = ((IProject) dvar);
					}
				}
			}
		}
		// Neither a project nor an external BAR means there is nothing to deploy, so the command
		// ends without any dialog.
		if (project == null && extBarFile == null) {
			return null;
		}
		// For an external BAR the project stays null, so the SDK is looked up without a project.
		final IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, project);
		// A missing or invalid SDK shows an error dialog whose link opens the SDK configuration
		// UI, and no job is scheduled.
		if(sdk == null || !sdk.getValidator().validate().isOK()) {
			AbstractMessageErrorDialogWithLink dlg = new AbstractMessageErrorDialogWithLink(shell,
					Messages.DeploymentCommandHandler_unableToDeploy, Messages.DeploymentCommandHandler_sdkError, Messages.DeploymentCommandHandler_sdkLink) {
				@Override
				protected void handleLink(SelectionEvent event) {
					ISDKUIProviderRegistry.INSTANCE.getProvider(sdk).openSDKConfigurationUI(shell, true);
				}
			};
			dlg.open();
		} else {
			ITarget target = null;
			// Only a workspace BAR has a location to match targets against; the external-BAR and
			// project cases take the provider's active target, and if the provider is not an
			// ITargetProvider2 the target stays null and the command ends silently.
			if (barLocation != null) {
				target = getTarget(barLocation, INSTALL_ACTION_ID.equals(actionId));
			}
			else {
				ITargetProvider targetProvider = ITargetProviderRegistry.INSTANCE.getProvider();
				if (targetProvider instanceof ITargetProvider2) {
					ITargetProvider2 targetProvider2 = (ITargetProvider2) targetProvider;
					target = targetProvider2.getActiveTarget();
				}
			}
			// A null target here means the user cancelled the selection or an error dialog was
			// posted, so nothing is scheduled.
			if (target != null) {
				Job job = null;
				// The branches are tried in order; the action id and the kind of source together
				// pick the job and how the application name is found.
				if (INSTALL_ACTION_ID.equals(actionId) && barFile != null) {
					String appName = getApplicationName(barFile);
					job = new BarInstallJob(target, sdk.getBarDeployer(), appName, barLocation.toOSString());
				} else if (INSTALL_ACTION_ID.equals(actionId) && extBarFile != null) {
					String appName = getExtBarProperty(extBarFile, "Application-Name"); //$NON-NLS-1$
					if (appName == null)
						throw new ExecutionException("Application name must be set for install."); //$NON-NLS-1$
					job = new BarInstallJob(target, sdk.getBarDeployer(), appName, extBarFile.getAbsolutePath());
				} else if (UNINSTALL_ACTION_ID.equals(actionId) && barFile != null) {
					String appName = getApplicationName(barFile);
					job = new BarUninstallJob(target, sdk.getBarDeployer(), appName, barLocation.toOSString());
				} else if (UNINSTALL_ACTION_ID.equals(actionId) && extBarFile != null) {
					String appName = getExtBarProperty(extBarFile, "Application-Name"); //$NON-NLS-1$
					if (appName == null)
						throw new ExecutionException("Application name must be set for uninstall."); //$NON-NLS-1$
					job = new BarUninstallJob(target, sdk.getBarDeployer(), appName, extBarFile.getAbsolutePath());
				}
				else if (UNINSTALL_ACTION_ID.equals(actionId)) {
					BlackBerryTabletXML meta = sdk.getBlackBerryTabletXML(project);
					Object model = meta.getModel();
					if (model instanceof AppDescriptor) {
						final AppDescriptor descriptor = (AppDescriptor)model;
						final Localized localizedAppName = descriptor.getAppName();
						String appName = null;
						if (localizedAppName != null) {
							appName = localizedAppName.getDefaultValue();
						}
						// The fallback name is used only in progress and failure messages, not to
						// identify the package.
						if (appName == null) {
							appName = "<Untitled>"; //$NON-NLS-1$
						}
						final String packageName = descriptor.getPackageName();
						if (packageName == null)
							throw new ExecutionException("Package name must be set for uninstall."); //$NON-NLS-1$
						String packageId = descriptor.getPackageID();
						// Without an explicit package id in the descriptor, one is generated from
						// the package name by AbstractPackager.
						if (packageId == null)
							packageId = AbstractPackager.generatePackageId(packageName, true);
						job = new BarUninstallJob(target, sdk.getBarDeployer(), appName, packageId, packageName);
					} else {
						throw new ExecutionException("Application descriptor must be set for uninstall."); //$NON-NLS-1$
					}
				} else {
					// An install request with only a project also lands here, because both install
					// branches need a BAR file.
					throw new IllegalArgumentException("Unknown deployment action id: "+actionId); //$NON-NLS-1$
				}
				// Marked as a user job so the platform reports its progress to the user.
				job.setUser(true);
				job.schedule();
			}
		}
		return null;
	}

	/**
	 * Installs one BAR, given by its OS path, on the chosen target; appName and the target's name
	 * and hostname appear only in progress and failure messages.
	 */
	private final class BarInstallJob extends Job {

		private final ITarget target;
		private final BarDeployerTool barDeployer;
		private final String barLocation;
		private final String appName;

		private BarInstallJob(ITarget target, BarDeployerTool barDeployer, String appName, String barLocation) {
			super("Install BAR");
			this.target = target;
			this.barDeployer = barDeployer;
			this.barLocation = barLocation;
			this.appName = appName;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IStatus status = null;
			monitor.beginTask(NLS.bind(Messages.DeploymentCommandHandler_installing_desc,
					new Object[] {appName, target.getName(), target.getHostname()}), IProgressMonitor.UNKNOWN);
			try {
				List<BarDeployerTool.DeploymentMethod> deploymentMethods = Collections.singletonList(BarDeployerTool.DeploymentMethod.INSTALL);
				SDKToolResult result = barDeployer.deploy(barLocation, null, target, null, deploymentMethods, monitor);
				// Cancellation is checked after deploy returns, so a cancelled run reports
				// CANCEL_STATUS even when the tool result carries an error.
				if (monitor.isCanceled()) {
					status = Status.CANCEL_STATUS;
				} else {
					status = result.getStatus();
					if (!status.isOK()) {
						String message = NLS.bind(Messages.DeploymentCommandHandler_installFail_desc,
								new Object[] {appName, target.getName(), target.getHostname()});
						// Replaces the tool status with an error status whose message puts the
						// application and target description before the tool's own message.
						status = BlackBerryTabletCorePlugin.createStatus(message + "\n" + status.getMessage()); //$NON-NLS-1$
					}
				}
			} catch (Exception e) {
				// Exceptions are logged with a generic message and returned as an error status
				// holding the exception text, so run does not throw; the finally block ends the
				// task on every path.
				BlackBerryTabletCorePlugin.error(Messages.DeploymentCommandHandler_deploymentError);
				return BlackBerryTabletCorePlugin.createStatus(e.getMessage());
			} finally {
				monitor.done();
			}
			return status;
		}
	}

	/**
	 * Uninstalls either by BAR path or, when only the project descriptor is known, by package name
	 * and id; each constructor sets exactly one of barLocation and packageName, leaving the other
	 * null.
	 */
	private final class BarUninstallJob extends Job {

		private final ITarget target;
		private final BarDeployerTool barDeployer;
		private final String barLocation;
		private final String appName;
		private final String packageId;
		private final String packageName;

		private BarUninstallJob(ITarget target, BarDeployerTool barDeployer, String appName, String barLocation) {
			super("Uninstall BAR");
			this.target = target;
			this.barDeployer = barDeployer;
			this.appName = appName;
			this.packageId = null;
			this.packageName = null;
			this.barLocation = barLocation;
		}

		public BarUninstallJob(ITarget target, BarDeployerTool barDeployer, String appName, String packageId,
				String packageName) {
			super("Uninstall BAR");
			this.target = target;
			this.barDeployer = barDeployer;
			this.appName = appName;
			this.packageId = packageId;
			this.packageName = packageName;
			this.barLocation = null;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IStatus status = null;
			monitor.beginTask(NLS.bind(Messages.DeploymentCommandHandler_uninstalling_desc,
					new Object[] {appName, target.getName(), target.getHostname()}), IProgressMonitor.UNKNOWN);
			try {

				List<BarDeployerTool.DeploymentMethod> deploymentMethods = Collections.singletonList(BarDeployerTool.DeploymentMethod.UNINSTALL);

				boolean noSync = false;
				String barPath = null;
				String mappingFilePath = null;
				File workingDirectory = null;
				String debugHost = null;

				// With a BAR path the deployer is handed the file; otherwise the full package name
				// is set on the deployer as name and id joined by a dot, e.g. "com.example.app"
				// and "ABC" give "com.example.app.ABC".
				if (barLocation != null) {
					barPath = barLocation;
				}
				else {
					barDeployer.setFullPackageName(packageName+"."+packageId);
				}

				// The remaining arguments are passed as their null or false defaults; only the
				// uninstall method is requested.
				SDKToolResult result = barDeployer.deploy(barPath, mappingFilePath, noSync, workingDirectory, target, debugHost, deploymentMethods, monitor);
				if (monitor.isCanceled()) {
					status = Status.CANCEL_STATUS;
				} else {
					status = result.getStatus();
					if (!status.isOK()) {
						String message = NLS.bind(Messages.DeploymentCommandHandler_uninstallFail_desc,
								new Object[] {appName, target.getName(), target.getHostname()});
						String perimeterError = ""; //$NON-NLS-1$
						// Only an exact match with UNINSTALL_FAILURE_PERIMETER_ERROR adds the
						// extra explanation, placed after a blank line.
						if(UNINSTALL_FAILURE_PERIMETER_ERROR.equals(status.getMessage())) {
							perimeterError = "\n\n"+Messages.deploymentCommandHandler_uninstallFail_perimeterError_desc; //$NON-NLS-1$
						}
						status = BlackBerryTabletCorePlugin.createStatus(message + "\n" + status.getMessage() + perimeterError); //$NON-NLS-1$
					}
				}
			} catch (Exception e) {
				BlackBerryTabletCorePlugin.error(Messages.DeploymentCommandHandler_deploymentError);
				return BlackBerryTabletCorePlugin.createStatus(e.getMessage());
			} finally {
				monitor.done();
			}
			return status;
		}
	}

	/**
	 * Adapts the first element of a structured selection to IFile; any other kind of selection, or
	 * an element that does not adapt, gives null.
	 */
	private IFile getBarFile(ExecutionEvent event) {
		IFile result = null;
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		if (currentSelection instanceof StructuredSelection) {
			result = Adaptables.adapt(((StructuredSelection)currentSelection).getFirstElement(), IFile.class);
		}
		return result;
	}

	private IProject getProject(ExecutionEvent event) {
		IProject result = null;
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		if (currentSelection instanceof StructuredSelection) {
			result = Adaptables.adapt(((StructuredSelection)currentSelection).getFirstElement(), IProject.class);
		}
		return result;
	}

	/**
	 * An external BAR is recognised only when the first selected element is a
	 * FileStoreEditorInput, whose URI path becomes a java.io.File.
	 */
	private File getExtBarFile(ExecutionEvent event) {
		File result = null;
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		if (currentSelection instanceof StructuredSelection) {
			Object object = ((StructuredSelection) currentSelection).getFirstElement();
			if (object instanceof FileStoreEditorInput) {
				result = new File(((FileStoreEditorInput) object).getURI().getPath());
			}
		}
		return result;
	}

	/**
	 * Maps a file-system location back to a workspace file, taking the first match when several
	 * resources share the location, and null when none does.
	 */
	private IFile getBarFile(IPath barPath) {
		IFile result = null;
		final IFile[] matches = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(barPath.toFile().toURI());
        if(matches != null && matches.length > 0)
            result = matches[0];
		return result;
	}

	/**
	 * Asks the provider for targets usable with the BAR, then decides: no targets or a failed
	 * lookup posts an error dialog, one target is used directly, several fall back to the active
	 * target if it is listed, and otherwise the user is asked.
	 */
	private ITarget getTarget(IPath bar, final boolean install) {
		// One-element array so the Runnable passed to syncExec can write the chosen target back to
		// this method.
		final ITarget[] result = new ITarget[1];
		final List<ITarget> targets = new ArrayList<ITarget>();
		final ITargetProvider provider = ITargetProviderRegistry.INSTANCE.getProvider();
		final IStatus status = provider.getTargetsForBar(bar, targets, true, new NullProgressMonitor());
		final IFile barFile = getBarFile(bar);
		IProject project = barFile == null ? null : barFile.getProject();
		// The SDK is resolved here only so the dialogs can open its configuration UI from their
		// links.
		final IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, project);
		int targetCount = targets.size();
		if (!status.isOK() || targetCount == 0) {
			// asyncExec lets getTarget return null at once while the error dialog is shown later,
			// so execute schedules nothing.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The message is the provider's status message when the lookup failed,
					// otherwise the prompt to configure a test device.
					AbstractMessageErrorDialogWithLink dlg = new AbstractMessageErrorDialogWithLink(
							shell, Messages.DeploymentCommandHandler_unableToDeploy,
							status.isOK() ? Messages.DeploymentCommandHandler_configureTestDevice : status.getMessage(), Messages.DeploymentCommandHandler_configureDevicesLink) {
						@Override
						protected void handleLink(SelectionEvent event) {
							ISDKUIProviderRegistry.INSTANCE.getProvider(sdk).openTargetConfigurationUI(shell, true);
						}
					};
					dlg.open();
				}
			});
		} else {
			// A list holding a single null entry falls through to the active-target and dialog
			// path.
			if (targetCount == 1 && targets.get(0) != null) {
				result[0] = targets.get(0);
			} else {
				if (provider instanceof ITargetProvider2) {
					ITargetProvider2 provider2 = (ITargetProvider2) provider;
					ITarget active = provider2.getActiveTarget();
					if (targets.contains(active)) {
						result[0] = active;
					}
				}
				//was no specified active target, or it wasn't part of the target list
				if (result[0] == null) {
					// syncExec blocks until the dialog closes, so result[0] holds the choice
					// before returning; cancelling leaves it null.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							SelectTargetDialog dlg = new SelectTargetDialog(shell, sdk, targets, install);
							if (dlg.open() == Window.OK) {
								result[0] = dlg.getTarget();
							}
						}
					});
				}
			}
		}
		return result[0];
	}

	/**
	 * Error MessageDialog with only an OK button and a link below the message; subclasses decide
	 * what clicking the link does.
	 */
	abstract class AbstractMessageErrorDialogWithLink extends MessageDialog {

		private final String linkText;

		public AbstractMessageErrorDialogWithLink(Shell shell, String dialogTitle,
				String dialogMessage, String linkText) {
			super(shell, dialogTitle, null, dialogMessage, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
			this.linkText = linkText;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite)super.createDialogArea(parent);
			Link link = new Link(composite, 0);
			// The whole link text is wrapped in one anchor, so all of it is clickable.
			link.setText("<a>" + linkText + "</a>");
			link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleLink(e);
				}
			});
			return composite;
		}

		protected abstract void handleLink(SelectionEvent event);

	}

	/**
	 * Modal dialog listing the candidate targets in single-selection mode, with a description that
	 * depends on whether the action installs or uninstalls.
	 */
	class SelectTargetDialog extends Dialog {

		private final IBlackBerryTabletSDKDescriptor sdk;
		private final List<ITarget> displayedTarget;
		private TargetSelectionBlock block;
		private final boolean install;

		protected SelectTargetDialog(Shell shell, IBlackBerryTabletSDKDescriptor sdk, List<ITarget> displayedTargets, boolean install) {
			super(shell);
			this.sdk = sdk;
			this.displayedTarget = displayedTargets;
			this.install = install;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.DeploymentCommandHandler_selectTarget);
		}

		/**
		 * Returns the first target selected in the block, or null when none is; the block exists
		 * only after createDialogArea has run.
		 */
		public ITarget getTarget() {
			ITarget result = null;
			if (!block.getTargets().isEmpty()) {
				return block.getTargets().get(0);
			}
			return result;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			composite.setLayout(new GridLayout(1, false));

			Label label = new Label(composite, SWT.NONE);
			label.setText(install ? Messages.DeploymentCommandHandler_selectTargetDialogDescription_install : Messages.DeploymentCommandHandler_selectTargetDialogDescription_uninstall);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			block = new TargetSelectionBlock(TargetSelectionBlock.Mode.LIST_SINGLE_SELECTION, sdk, false, displayedTarget);
			block.addListener(new Listener() {
				public void handleEvent(Event event) {
					// Re-evaluated on every block event, so OK is enabled exactly while at least
					// one target is selected.
					getButton(IDialogConstants.OK_ID).setEnabled(!block.getTargets().isEmpty());
				}
			});
			block.fillComposite(composite);

			return composite;
		}

		@Override
		protected Control createButtonBar(Composite parent) {
			Control result = super.createButtonBar(parent);
			// OK is disabled when the button bar is created and is only enabled later by the block
			// listener, so pressing OK implies a target was selected.
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return result;
		}
	}
}
