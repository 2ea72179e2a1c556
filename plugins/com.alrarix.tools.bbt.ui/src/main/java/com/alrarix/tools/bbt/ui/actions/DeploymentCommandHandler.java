/*
 * Installs or uninstalls the selected BAR file on a target device. execute reads the action
 * parameter and adapts the first selected element to a file. It then checks that the SDK for the
 * file's project exists and validates, and calls getTarget to choose a target. getTarget uses a
 * lone suitable target directly, lets the user pick from several in SelectTargetDialog, and shows
 * a linked error when there are none. The deployment then runs under a progress dialog. The shell
 * field is set at the start of execute and is read later by the dialogs and link handlers.
 */
package com.alrarix.tools.bbt.ui.actions;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.internal.core.utils.Adaptables;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;
import com.alrarix.tools.bbt.internal.ui.targets.TargetSelectionBlock;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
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

public class DeploymentCommandHandler extends AbstractHandler {

	public static final String INSTALL_ACTION_ID = "com.alrarix.tools.bbt.ui.actions.Install"; //$NON-NLS-1$
	public static final String UNINSTALL_ACTION_ID = "com.alrarix.tools.bbt.ui.actions.Uninstall"; //$NON-NLS-1$
	
	/**
	 * Its value is compared with INSTALL_ACTION_ID and UNINSTALL_ACTION_ID to choose the
	 * deployment method.
	 */
	public static String PARAM_ACTION = "com.alrarix.tools.bbt.ui.actions.DeploymentCommand.actionParam"; //$NON-NLS-1$
	public static String PARAM_TARGET = "com.alrarix.tools.bbt.ui.actions.DeploymentCommand.targetParam"; //$NON-NLS-1$
	/**
	 * Shell from the latest execute call; every dialog and link handler in this class parents to
	 * it.
	 */
	private Shell shell;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		shell = HandlerUtil.getActiveShell(event);
		final String actionId = event.getParameter(PARAM_ACTION);
		final IFile barFile = getBarFile(event);
		// When the selection does not adapt to a file, the handler does nothing and returns null.
		if (barFile != null) {
			// find sdk for bar
			final IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, barFile.getProject());

			// A missing SDK or a failed validation stops here; the dialog's link opens the SDK
			// configuration UI for the looked-up sdk.
			if( sdk == null || !sdk.getValidator().validate().isOK() ) {
				AbstractMessageErrorDialogWithLink dlg = new AbstractMessageErrorDialogWithLink(
						shell,
						Messages.DeploymentCommandHandler_unableToDeploy,
						Messages.DeploymentCommandHandler_sdkError,
						Messages.DeploymentCommandHandler_sdkLink){
					@Override
					protected void handleLink(SelectionEvent event) {
						ISDKUIProviderRegistry.INSTANCE.getProvider(sdk).openSDKConfigurationUI(DeploymentCommandHandler.this.shell, true);
					}
				};
				dlg.open();
				return null;
			}
			final IPath barLocation = barFile.getLocation();
			// The flag is true only for the install id, so uninstall and unknown ids both pass
			// false; it only selects the description text in the target dialog.
			ITarget target = getTarget(barLocation, INSTALL_ACTION_ID.equals(actionId));
			if (target != null) {
				ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
				try {
					final ITarget finalTarget = target;
					// fork is true, so the runnable runs off the UI thread; that is why the target
					// is chosen before this call and why UI work inside uses asyncExec. cancelable
					// is false, so the user cannot stop it.
					dlg.run(true, false, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							final List<BarDeployerTool.DeploymentMethod> deploymentMethods;
							if (INSTALL_ACTION_ID.equals(actionId)) {
								monitor.setTaskName(NLS.bind(Messages.DeploymentCommandHandler_installing_desc, barLocation.lastSegment(), finalTarget.getHostname()));
								deploymentMethods = Collections.singletonList(BarDeployerTool.DeploymentMethod.INSTALL);
							} else if (UNINSTALL_ACTION_ID.equals(actionId)) {
								monitor.setTaskName(NLS.bind(Messages.DeploymentCommandHandler_uninstalling_desc, barLocation.lastSegment(), finalTarget.getHostname()));
								deploymentMethods = Collections.singletonList(BarDeployerTool.DeploymentMethod.UNINSTALL);
							} else {
								// Thrown inside the runnable, this arrives as
								// InvocationTargetException and is logged and shown to the user
								// together with its cause.
								throw new IllegalArgumentException("Unknown deployment action id: " + actionId); //$NON-NLS-1$
							}
							// The BAR's file-system path, the target and a one-element method list
							// are passed; the other arguments are given as null.
							final SDKToolResult result = sdk.getBarDeployer().deploy(barLocation.toOSString(), null, finalTarget, null, deploymentMethods, monitor);
							if (!result.getStatus().isOK()) {
								// A failed result is shown later on the UI thread, because this
								// code runs on the background thread.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.DeploymentCommandHandler_unableToDeploy, result.getStatus().getMessage());
									}
								});
							}
						}
					});
				} catch (InvocationTargetException e) {
					// The wrapped exception is unwrapped, so the log and the dialog show the real
					// error; e itself is used only when it has no cause.
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					BlackBerryTabletCorePlugin.error(Messages.DeploymentCommandHandler_deploymentError + ' ' + cause);
					MessageDialog.openError(shell, Messages.DeploymentCommandHandler_unableToDeploy, cause.toString());
				} catch (InterruptedException e) {
					// An interruption is only logged, with no message to the user.
					BlackBerryTabletCorePlugin.error(Messages.DeploymentCommandHandler_deploymentError);
				}
			}
		}
		return null;
	}

	private IFile getBarFile(ExecutionEvent event) {
		IFile result = null;
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		if (currentSelection instanceof StructuredSelection) {
			result = Adaptables.adapt(((StructuredSelection)currentSelection).getFirstElement(), IFile.class);
		}
		return result;
	}

	/**
	 * Maps a file-system location back to workspace files and takes the first match. A BAR outside
	 * the workspace gives null, and getTarget then looks up the SDK with a null project.
	 */
	private IFile getBarFile(IPath barPath) {
		IFile result = null;
		IFile[] matches = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(barPath.toFile().toURI());
		if (matches != null && matches.length > 0) {
			result = matches[0];
		}
		return result;
	}

	private ITarget getTarget(IPath bar, final boolean install) {
		// A one-element array lets the anonymous Runnable below store the chosen target.
		final ITarget[] result = new ITarget[1];
		List<ITarget> targets = new ArrayList<ITarget>();
		// The provider fills targets with those suited to this BAR, and its status decides between
		// choosing a target and the error branch.
		final IStatus status = ITargetProviderRegistry.INSTANCE.getProvider().getTargetsForBar(bar, targets, true, new NullProgressMonitor());
		IFile barFile = getBarFile(bar);
		IProject project = barFile == null ? null : barFile.getProject();
		final IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, project);
		int targetCount = targets.size();
		if (status.isOK() && targetCount != 0) {
			// Exactly one non-null target is used without asking. A single null entry falls
			// through to the selection dialog.
			if (targetCount == 1 && targets.get(0) != null) {
				result[0] = targets.get(0);
			} else {
				final List<ITarget> displayedTargets = targets;
				// syncExec waits until the dialog closes, so result[0] is filled in before the
				// method returns. A cancelled dialog leaves it null.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						SelectTargetDialog dlg = new SelectTargetDialog(shell, sdk, displayedTargets, install);
						if (dlg.open() == Window.OK) {
							result[0] = dlg.getTarget();
						}
					}

				});
			}
		} else {
			// Neither a failed status nor an empty list stops the caller: the dialog is queued
			// asynchronously and the method returns null at once. An OK status with no targets
			// shows the configure-device text; otherwise the status message is shown.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					AbstractMessageErrorDialogWithLink dlg = new AbstractMessageErrorDialogWithLink(shell, Messages.DeploymentCommandHandler_unableToDeploy, status.isOK() ? Messages.DeploymentCommandHandler_configureTestDevice : status.getMessage(), Messages.DeploymentCommandHandler_configureDevicesLink) {
						@Override
						protected void handleLink(SelectionEvent event) {
							ISDKUIProviderRegistry.INSTANCE.getProvider(sdk).openTargetConfigurationUI(DeploymentCommandHandler.this.shell, true);
						}
					};
					dlg.open();
				}
			});
		}
		return result[0];
	}

	/**
	 * MessageDialog with a single OK button and a clickable link below the message. Subclasses
	 * decide what the link does in handleLink.
	 */
	abstract class AbstractMessageErrorDialogWithLink extends MessageDialog {
		private String linkText;
		public AbstractMessageErrorDialogWithLink(final Shell shell, String dialogTitle, String dialogMessage, String linkText) {
			super(shell, dialogTitle, null, dialogMessage, ERROR, new String[]{IDialogConstants.OK_LABEL}, 0);
			this.linkText = linkText;
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			Link link = new Link(composite, 0);
			// The text is wrapped in an anchor so that Link shows the whole label as one clickable
			// link.
			link.setText("<a>" + linkText + "</a>" ); //$NON-NLS-1$ //$NON-NLS-2$
			link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleLink(e);
				};
			});
			
			return composite;
		}
		
		abstract protected void handleLink(SelectionEvent event);
		
	}
	/**
	 * Lets the user pick exactly one target from a list. OK stays disabled until a target is
	 * selected, so getTarget after OK returns a target.
	 */
	class SelectTargetDialog extends Dialog {
		private IBlackBerryTabletSDKDescriptor sdk;
		private List<ITarget> displayedTarget;
		private TargetSelectionBlock block;
		private boolean install;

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
		 * block is created in createDialogArea, so this works only after the dialog's contents
		 * exist. With nothing selected it returns null.
		 */
		public ITarget getTarget() {
			ITarget result = null;
			if (!block.getTargets().isEmpty()) {
				result = block.getTargets().get(0);
			}
			return result;
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, 0);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			composite.setLayout(new GridLayout(1, false));

			Label label = new Label(composite, 0);
			label.setText(install ? Messages.DeploymentCommandHandler_selectTargetDialogDescription_install : Messages.DeploymentCommandHandler_selectTargetDialogDescription_uninstall);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			block = new TargetSelectionBlock(TargetSelectionBlock.Mode.LIST_SINGLE_SELECTION, sdk, false, displayedTarget);
			block.addListener(new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Each selection change enables OK only while at least one target is selected.
					getButton(IDialogConstants.OK_ID).setEnabled(!block.getTargets().isEmpty());
				}
			});
			block.fillComposite(composite);
			return composite;
		};

		@Override
		protected Control createButtonBar(Composite parent) {
			Control result = super.createButtonBar(parent);
			// OK starts disabled, because no target is selected when the dialog opens.
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return result;
		}
	}
}
