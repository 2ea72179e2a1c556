package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.signing.DebugTokenLoadException;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.utils.ui.core.DisplayUtil;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Utilities for creating, importing and uploading debug tokens.
 * 
 */
public class SigningUIUtils {

	private static final String USER_DEBUG_TOKEN_LOCATION = "userDebugTokenLocation";//$NON-NLS-1$

	/**
	 * Opens a dialog asking the user to put his device into
	 * "ready to debug token upload" mode.
	 */
	public static void showUploadDebugTokenModeDialog(final Shell shell) {
		MessageDialog.openInformation(shell, Messages.SigningUIUtils_uploadDebugToken, Messages.SigningUIUtils_setUploadMode);
	}

	/**
	 * Opens a dialog asking the user to put his device into
	 * "ready to debug token upload" mode to overwrite an existing debug token.
	 */
	public static void showUploadDebugTokenDevModeDialog(final Shell shell) {
		MessageDialog.openInformation(shell, Messages.SigningUIUtils_uploadDebugToken, Messages.SigningUIUtils_setUploadDevMode);
	}

	/**
	 * Creates a debug token with the given PIN and uploads
	 * it to the given target, or uploads a loaded token that already holds the PIN.
	 * 
	 * @param shell	A parent shell
	 * @param target	The target to upload to.
	 * @param pin	The PIN to upload, or null to read it from the target.
	 * @return The token uploaded, or null when none was.
	 */
	public static IDebugToken createAndUploadDebugToken(Shell shell, ITarget target, DevicePIN pin) {
		return com.alrarix.tools.bbt.ui.preferences.SigningUIUtils.createAndUploadDebugToken(shell, target, pin);
	}

    /**
     * This api is used to retrieve the user debug token directory
     * stored in the dialog settings.
     * 
     * @return The path to the user debug token directory.
     */
    public static IPath getUserDebugTokenDirectory() {
        // A directory the user chose earlier is preferred. Otherwise this falls back to the SDK's
        // local app directory.
        String path = Activator.getDefault().getDialogSettings().get(USER_DEBUG_TOKEN_LOCATION);        
        if(path != null) 
        	return new Path(path);
        else
        	return IDebugTokenManager.INSTANCE.getSDK().getBarSigner().getHostConfig().getLocalAppDir();
    }
    
    /**
     * Helper method used to set the user debug token directory
     * in the dialog settings (this will be later used to find the default suggested path
     * to place a new user debug token).
     * 
     * @param path - Directory selected by the user (no file name or extension).
     */
    public static void setUserDebugTokenDirectory(IPath path) {
        // Saved as an OS path string, which getUserDebugTokenDirectory reads back with new Path.
        Activator.getDefault().getDialogSettings().put(USER_DEBUG_TOKEN_LOCATION, path.toOSString());
    }
  
    // Get the first empty local path
    public static IPath getDefaultDebugTokenLocation() {
        int count = 1;
        IPath localPath = null;
        String extension = ".bar";
        do {
        	localPath = getUserDebugTokenDirectory().addTrailingSeparator().append("debugtoken" + count + extension); //$NON-NLS-1$
            ++count;
        } while(localPath.toFile().exists());
        return localPath;
    }
	

	/**
	 * Background job that creates a debug token for one PIN and uploads it to one target. Every
	 * outcome is reported only through the callback.
	 */
	private static class createDebugTokenJob extends Job {
		private ITarget target;
		private DevicePIN devicePIN;
		private CreateDebugTokenCallback callback;
		
		public createDebugTokenJob(ITarget target, DevicePIN devicePIN, CreateDebugTokenCallback callback) {
			super(Messages.SigningUIUtils_creatingAndUploading);
			this.target = target;
			this.devicePIN = devicePIN;
			this.callback = callback;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The 100 units are split as 50 for creating and 50 for uploading, matching the two
			// newChild(50) calls below.
			SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.SigningUIUtils_creatingAndUploading, 100);
			monitor.setTaskName(Messages.SigningUIUtils_creatingDebugToken);
			try {
				// The file name is built from the target name with spaces removed and the PIN's
				// toString(). For example, target "My Device" gives
				// "MyDevice_<pin>_debugtoken.bar" in the SDK's local app directory.
				IPath newPath = IDebugTokenManager.INSTANCE.getSDK().getBarSigner().getHostConfig().getLocalAppDir().append(encodeTargetName(target.getName()) + "_" + devicePIN.toString() + "_debugtoken.bar");
				IDebugToken result = IDebugTokenManager.INSTANCE.createDebugToken(newPath, Collections.singleton(devicePIN), subMonitor.newChild(50));
				// A null token from the manager is turned into a load error so it follows the same
				// error path as a failed load.
				if (result == null) {
					throw new DebugTokenLoadException(newPath, Messages.CreateDebugTokenDialog_errorCreatingDebugToken);
				}
				IDebugTokenManager.INSTANCE.saveSettings();
				monitor.setTaskName(Messages.SigningUIUtils_uploadingDebugToken);
				IStatus status = IDebugTokenManager.INSTANCE.uploadDebugToken(result, Collections.singletonList(target), subMonitor.newChild(50));
				// The token is passed even when the upload status is not OK, so the callback can
				// tell that creation succeeded and the upload failed.
				callback.done(status, result);
			} catch (FileNotFoundException e) {
				Status status = new Status(IStatus.ERROR,
						"com.alrarix.tools.bbt.core", e.getLocalizedMessage());//$NON-NLS-1$ 
				callback.done(status, null);
			} catch (DebugTokenLoadException e) {
				Status status = new Status(IStatus.ERROR,
						"com.alrarix.tools.bbt.core", e.getLocalizedMessage());//$NON-NLS-1$ 
				callback.done(status, null);
			} catch (OperationCanceledException e) {
				// Cancelling is reported as OK with a null token, the same as the user backing out
				// of a dialog.
				callback.done(Status.OK_STATUS, null);
			} finally {
				// Runs on every path, including unchecked exceptions, so the progress monitor is
				// always completed.
				subMonitor.setWorkRemaining(0);
				monitor.done();
			}
			// The job always returns OK, so the job framework shows no error. The real result is
			// whatever status was passed to the callback.
			return Status.OK_STATUS;
		}
		
	};
	
	/**
	 * Background job that imports a chosen token file, checks it against the device PIN and its
	 * expiry, and then uploads it.
	 */
	private static class importDebugTokenJob extends Job {
		private ITarget target;
		private DevicePIN devicePIN;
		private String path;
		private CreateDebugTokenCallback callback;
		
		public importDebugTokenJob(ITarget target, DevicePIN devicePIN, String aPath, CreateDebugTokenCallback callback) {
			super(Messages.SigningUIUtils_importDebugTokenTitle);
			this.target = target;
			this.devicePIN = devicePIN;
			this.path = aPath;
			this.callback = callback;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The chosen file's folder is saved before importing, so the next file dialog opens
			// there even if the import fails.
			setUserDebugTokenDirectory(new Path(path).removeLastSegments(1));
			SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.DebugTokensBlock_importing, 100);
			try {
				final IDebugToken result = IDebugTokenManager.INSTANCE.importDebugToken(Path.fromOSString(path), subMonitor.newChild(50));
				IDebugTokenManager.INSTANCE.saveSettings();
				// The PIN check comes before the expiry check. A token that fails either check is
				// never uploaded and goes to the callback as null.
				if (!result.getPINs().contains(devicePIN)) {
					IStatus status = Activator.createStatus(NLS.bind(Messages.SigningUIUtils_badPINMatch, target.getName()));
					callback.done(status, null);
				} else if (result.getExpiry().compareTo(new Date()) < 0) {
					IStatus status = Activator.createStatus(NLS.bind(Messages.SigningUIUtils_expired, result.getExpiry()));
					callback.done(status, null);
				} else {
					monitor.setTaskName(Messages.SigningUIUtils_uploadingDebugToken);
					IStatus status = IDebugTokenManager.INSTANCE.uploadDebugToken(result, Collections.singletonList(target), subMonitor.newChild(50));
					callback.done(status, result);
				}
			} catch (FileNotFoundException e) {
				Status status = new Status(IStatus.ERROR,
						"com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, e);//$NON-NLS-1$ 
				callback.done(status, null);
			} catch (DebugTokenLoadException e) {
				Status status = new Status(IStatus.ERROR,
						"com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, e);//$NON-NLS-1$ 
				callback.done(status, null);
			} finally {
				subMonitor.setWorkRemaining(0);
				monitor.done();
			}
			return Status.OK_STATUS;
		}
		
	};

	
	/**
	 * Receives the final status and the token. OK with a null token means the user backed out and
	 * there is no error.
	 */
	public interface CreateDebugTokenCallback {
		public void done(IStatus status, IDebugToken debugToken);
	}
	
	/**
	 * Opens SWT dialogs, so call this from the UI thread. The callback runs on this thread for
	 * early exits and on the job's thread once the job is scheduled.
	 */
	public static void createAndUploadDebugTokenSilent(final ITarget target,
			final DevicePIN devicePIN, final CreateDebugTokenCallback callback) {
		// Without an SDK the job could not build a path, so an error is reported and no job is
		// scheduled.
		if (null == IDebugTokenManager.INSTANCE.getSDK()) {
			callback.done(Activator.createStatus("IDebugTokenManager not initialized."), null);//$NON-NLS-1$
			return;
		}
		// Ensure we have a code signing certificate, if not perform setup and bail if it is not completed
		if (!IDebugTokenManager.INSTANCE.getSDK().getBarSigner().isDebugTokenRegistered()) {
			Shell shell = DisplayUtil.getActiveShell();
			CodeSigningDialog dialog = new CodeSigningDialog(shell, null, Messages.SigningUIUtils_SetupCodeSigning, Messages.SigningUIUtils_SetupCodeSigning_Description);
			// A JFace dialog returns 0 for OK. Any other result, such as Cancel, ends setup
			// without an error.
			if (dialog.open() != 0) {
				callback.done(Status.OK_STATUS, null);
				return; // return IStatus.OK to indicate no error, but no Debug Token either.
			}
		}
		
		createDebugTokenJob job = new createDebugTokenJob(target, devicePIN, callback);
		job.schedule();
	}
	
	public static void importAndUploadDebugTokenSilent(final ITarget target,
			final DevicePIN devicePIN, final CreateDebugTokenCallback callback) {
		final Shell shell = DisplayUtil.getActiveShell();
		final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(Messages.SigningUIUtils_importDebugTokenTitle);
		dialog.setFilterExtensions(new String[] { "*.bar" });//$NON-NLS-1$
		dialog.setFilterPath(getUserDebugTokenDirectory().toOSString());
		// A null path means the file dialog was cancelled.
		final String path = dialog.open();
		if (path == null) {
			callback.done(Status.OK_STATUS, null);
			return; // Should return an "OK_STATUS" meaning the user has possibly just cancelled the operation
		}
		importDebugTokenJob job = new importDebugTokenJob(target, devicePIN, path, callback);
		job.schedule();
	}

	private static String encodeTargetName(String name) {
		// Only spaces are removed. Other characters in the name are kept.
		return name.replace(" ", "");//$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Opens a dialog asking the user to import a debug token from a file chosen
	 * by the user, then uploads it to the given target. Time consuming
	 * operations are run with progress markers.
	 * 
	 * @param shell	A parent shell
	 * @param target	The target to upload to.
	 * @param pin	The PIN to upload.
	 * @return The uploaded debug token or null if the operation didn't
	 * succeed.
	 */
	public static IDebugToken importAndUploadDebugToken(final Shell shell, final ITarget target, final DevicePIN pin, final IProgressMonitor progress) {
		// One-element arrays let the anonymous runnable below write results that this method then
		// reads.
		final IDebugToken[] token = new IDebugToken[] { null };
		boolean done = false;
		// Repeats until an upload succeeds, the file dialog is cancelled, or the user declines to
		// try again.
		while (!done) {
			final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
			dialog.setText(Messages.SigningUIUtils_importDebugTokenTitle);
			dialog.setFilterExtensions(new String[] { "*.bar" });//$NON-NLS-1$
			dialog.setFilterPath(getUserDebugTokenDirectory().toOSString());
			final String path = dialog.open();
			if (path != null) {
				setUserDebugTokenDirectory(new Path(path).removeLastSegments(1));
				
				final IStatus[] status = new IStatus[] { Status.OK_STATUS };
				Timer timer = new Timer(false);
				try {
					final ProgressMonitorDialog pmdia = new ProgressMonitorDialog(shell);
					// After ENABLE_CANCEL_TIMEOUT the task makes the dialog cancelable. Until then
					// the user cannot cancel.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							pmdia.setCancelable(true);
						}
					};
					timer.schedule(task, ENABLE_CANCEL_TIMEOUT);
					// fork=true runs the import off the UI thread. cancelable=false starts with
					// Cancel disabled until the timer fires.
					pmdia.run(true, false, new IRunnableWithProgress() {
						
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask(Messages.DebugTokensBlock_importing, 1);
							try {
								token[0] = IDebugTokenManager.INSTANCE.importDebugToken(Path.fromOSString(path), monitor);
								IDebugTokenManager.INSTANCE.saveSettings();
							} catch (FileNotFoundException e) {
								status[0] = new Status(IStatus.ERROR,
										"com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, e);//$NON-NLS-1$
							} catch (DebugTokenLoadException e) {
								status[0] = new Status(IStatus.ERROR,
										"com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, e);//$NON-NLS-1$
							}
							monitor.worked(1);
						}
					});
					// continue skips the generic error dialog below. Whether the loop repeats
					// depends only on the user's yes or no.
					if (status[0].isOK() && !token[0].getPINs().contains(pin)) {
						done = !MessageDialog.openQuestion(shell, Messages.SigningUIUtils_tryGain, NLS.bind(Messages.SigningUIUtils_badPINMatchTryAgain, target.getName()));
						continue;
					} else if (status[0].isOK() && token[0].getExpiry().compareTo(new Date()) < 0) {
							done = !MessageDialog.openQuestion(shell, Messages.SigningUIUtils_tryGain, NLS.bind(Messages.SigningUIUtils_expiredTryAgain, token[0].getExpiry()));
							continue;
					} else if (status[0].isOK()) {
						// The upload runs on the calling thread after the progress dialog has
						// closed, and it reports to the caller's monitor.
						progress.setTaskName(Messages.SigningUIUtils_uploadingDebugToken);
						status[0] = IDebugTokenManager.INSTANCE.uploadDebugToken(token[0], Collections.singletonList(target), progress);
						progress.worked(1);
					}
				} catch (InvocationTargetException e) {
					status[0] = new Status(IStatus.ERROR,
							"com.alrarix.tools.bbt.core", e.getLocalizedMessage());//$NON-NLS-1$
				} catch (InterruptedException e) {
					status[0] = new Status(IStatus.ERROR,
							"com.alrarix.tools.bbt.core", e.getLocalizedMessage());//$NON-NLS-1$
				} finally {
					timer.cancel();
				}
				// On failure the error is shown first, then the user is asked whether to pick
				// another file.
				if (status[0].isOK()) {
					done = true;
				} else {
					ErrorDialog.openError(shell, Messages.SigningUIUtils_errorImportingAndUploading, status[0].getMessage(), status[0]);
					done = !MessageDialog.openQuestion(shell, Messages.SigningUIUtils_tryGain, Messages.SigningUIUtils_importingAndUploadingFailedTryAgain);
				}
			} else {
				done = true;
			}
		}
		return token[0];
	}

	// Currently only reports a successful import without doing any work.
	public static IStatus importAndUploadDebugToken(IProgressMonitor monitor, IPath path, List<ITarget> targets, List<DevicePIN> pins) {
		// All arguments are ignored and the status is always OK.
		return new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_debugTokenImportSuccessful);
	}

	/**
	 * targets and pins are parallel lists: targets.get(i) is the device with pins.get(i). This
	 * returns null, not an empty list, when no non-null target has a PIN covered by the token.
	 */
	private static List<ITarget> getMatchingTargets(IDebugToken token, List<ITarget> targets, List<DevicePIN> pins) {
		List<ITarget> targetsToUpload = null;
		for(int i = 0; i < pins.size(); i++) {
			if(token.getPINs().contains(pins.get(i))) {
				ITarget target = targets.get(i);
				if(target == null) {
					continue;
				}
				if(targetsToUpload == null) {
					targetsToUpload = new ArrayList<ITarget>();
				}
				targetsToUpload.add(target);
			}
		}
		return targetsToUpload;
	}

	/**
	 * 15 seconds, in milliseconds.
	 */
	private static final long ENABLE_CANCEL_TIMEOUT = 15 * 1000;
	
	/**
	 * Opens a progress dialog invoking the IDebugTokenManager.createDebugToken()
	 * method, with the given list of pins. If an existing DebugToken is provided
	 * then replaceDebugToken is called instead.
	 * 
	 * @param shell A parent shell
	 * @param path The path where the new debug token should be created.
	 * @param toReplace A debug token to replace with this new one (can be null)
	 * @param pins The list of PINs to associate with the token.
	 * @return A result status, containing error information, if any.
	 */
	public static IStatus createDebugToken(final Shell shell, final IPath path, final IDebugToken toReplace, final Collection<DevicePIN> pins) {
		// Starts as success and is replaced only when an error occurs or the user cancels.
		final IStatus[] status = new IStatus[] { new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_debugTokenCreateSuccessful) };
		Timer timer = new Timer(false);
		try {
			final ProgressMonitorDialog pmdia = new ProgressMonitorDialog(shell);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					pmdia.setCancelable(true);
				}
			};
			timer.schedule(task, ENABLE_CANCEL_TIMEOUT);
			pmdia.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.CreateDebugTokenDialog_creatingDebugToken, 1);
					try {
						// Given an existing token, it is replaced at the path. Otherwise a new
						// token is created there.
						if (toReplace != null) {
							IDebugTokenManager.INSTANCE.replaceDebugToken(path, pins, 
									toReplace, monitor);
						} else {
							IDebugTokenManager.INSTANCE.createDebugToken(path, pins, 
									monitor);
						}
					} 
					catch (DebugTokenLoadException e) {
						status[0] = new Status(IStatus.ERROR,
								"com.alrarix.tools.bbt.core", Messages.CreateDebugTokenDialog_errorCreatingDebugToken, e);//$NON-NLS-1$
					} 
					catch (FileNotFoundException e) {
						status[0] = new Status(IStatus.ERROR,
								"com.alrarix.tools.bbt.core", Messages.CreateDebugTokenDialog_errorCreatingDebugToken, e);//$NON-NLS-1$
					}
					catch (OperationCanceledException e) {
						// CANCEL_STATUS is not OK, so callers treat cancelling like a failure.
						status[0] = Status.CANCEL_STATUS;
					}
					monitor.worked(1);
				}
			});
		} catch (InvocationTargetException e) {
			status[0] = new Status(IStatus.ERROR,
					"com.alrarix.tools.bbt.core", e.getLocalizedMessage());//$NON-NLS-1$
		} catch (InterruptedException e) {
			status[0] = new Status(IStatus.ERROR,
					"com.alrarix.tools.bbt.core", e.getLocalizedMessage());//$NON-NLS-1$
		} finally {
			timer.cancel();
		}
		return status[0];
	}
	
	/**
	 * Creates one token for all pins and uploads it to the targets whose PINs it covers. Returns
	 * an OK status only when that upload succeeded, and null otherwise.
	 */
	public static IStatus createAndUploadDebugToken(IProgressMonitor monitor, IPath path, List<ITarget> targets, List<DevicePIN> pins) {
		IStatus result = null;
		// Checked only when assertions are enabled. getMatchingTargets pairs the two lists by
		// index.
		assert targets.size() == pins.size();
		SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.SigningUIUtils_creatingAndUploading, 100);
		IStatus createStatus = new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_debugTokenCreateSuccessful);
		IDebugToken token = null;
		try {
			subMonitor.setTaskName(Messages.SigningUIUtils_creatingDebugToken);
			token = IDebugTokenManager.INSTANCE.createDebugToken(path, pins, subMonitor.newChild(50));
			IDebugTokenManager.INSTANCE.saveSettings();
		} catch (DebugTokenLoadException e) {
			createStatus = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.CreateDebugTokenDialog_errorCreatingDebugToken, e);
		} catch (FileNotFoundException e) {
			createStatus = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.CreateDebugTokenDialog_errorCreatingDebugToken, e);
		} catch (OperationCanceledException e) {
			createStatus = Status.CANCEL_STATUS;
		}
		// A creation failure or cancellation means nothing is uploaded, and createStatus itself is
		// never returned.
		if (createStatus.isOK() && token != null) {
			List<ITarget> matchingTargets = getMatchingTargets(token, targets, pins);
			if (matchingTargets != null) {
				subMonitor.setTaskName(Messages.SigningUIUtils_uploadingDebugToken);
				if(IDebugTokenManager.INSTANCE.uploadDebugToken(token, matchingTargets, subMonitor.newChild(50)).isOK()) {
					result = new Status(IStatus.OK, "com.alrarix.tools.bbt.ui", Messages.SigningUIUtils_debugTokenCreateAndUploadSuccessful);
				}
			}
		}
		subMonitor.done();
		return result;
	}
}
