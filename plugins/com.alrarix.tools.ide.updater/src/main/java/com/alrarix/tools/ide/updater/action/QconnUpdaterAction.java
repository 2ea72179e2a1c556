/*
 * Decides whether the qconn patch for the current install should be installed, uninstalled or
 * neither, asks the user to confirm, and then runs the chosen operation through QconnUpdater.
 * run() calls setup() first. setup() reads the install data, finds the matching tarball in the
 * bundle's resources through jarlist.properties, and compares CRC32 values of the installed files
 * with those in the tarball to pick Action. setup() also fills static fields (base folder,
 * version, backup folder, file list, tarball URL) that QconnUpdater reads through the static
 * getters, so it must run before any install or uninstall. If setup() fails, an error dialog is
 * shown and the action stops.
 */
package com.alrarix.tools.ide.updater.action;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.updater.QconnUpdaterPlugin;
import com.alrarix.tools.ide.updater.core.QconnUpdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class QconnUpdaterAction extends Action implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;
	/**
	 * Codes that setup() picks and the dialogs in openQconnInstaller switch on.
	 */
	private static final int INSTALL = 1;
	private static final int UNINSTALL = 2;
	private static final int NOTHING = 3;

	/**
	 * Starts as INSTALL; setup() sets it again on each run.
	 */
	private int Action = INSTALL;

	private String installName;
	private String tarFile = null;
	/**
	 * The static fields are shared with QconnUpdater through the getters below and are overwritten
	 * on every run; version holds the install version with dots and spaces removed.
	 */
	private static String version = null;
	private static String base = null;
	private boolean install;
	private QnxConfig qnxConfig;
	private QnxConfig.PackageData corePackages;
	private static String backupDir = null;
	/**
	 * Relative paths read from the shiplist entry of the tarball by calcChecksums.
	 */
	private static String[] fileList = null;
	private static URL installFileURL = null;

	public void dispose() {
		// nothing to dispose
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run() {
		try {
			// Everything the dialog and the updater need is set here; on CoreException the error
			// dialog is shown and nothing else runs.
			setup();
		} catch (CoreException e) {
			ErrorDialog.openError(window.getShell(), "Qconn Updater Error", null, e.getStatus());
			return;
		}

		openQconnInstaller(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

	private void openQconnInstaller(final IWorkbenchWindow window) {

		// The confirmation dialog, the update call and the status dialog all run inside one
		// Runnable, in that order.
		BusyIndicator.showWhile(window.getShell().getDisplay(), new Runnable() {

			@Override
			public void run() {
				String messageText = null;
				String[] dialogLabels = { "OK", "Cancel" };
				int Style = MessageDialog.QUESTION;

				// For NOTHING there is a single OK button, so the later switch has no case for it
				// and no status dialog follows.
				switch (Action) {
				case UNINSTALL:
					messageText = "Uninstall the qconn patch for " + installName + "?";
					break;
				case INSTALL:
					messageText = "Install the qconn patch for " + installName + "?";
					break;
				case NOTHING:
					messageText = "There is no matching qconn patch to be installed.";
					dialogLabels = new String[1];
					dialogLabels[0] = "OK";
					Style = MessageDialog.INFORMATION;
					break;
				}

				MessageDialog msg = new MessageDialog(window.getShell(), "Qconn Updater", null, messageText, Style,
						dialogLabels, 0);

				boolean success = true;
				String message = "";

				// open() returns the index of the pressed button: 0 runs the chosen operation, 1
				// (Cancel) only reports the cancel, and other values leave message empty.
				int msgReturn = msg.open();

				if (msgReturn == 0) {
					switch (Action) {
					case INSTALL:
						success = QconnUpdater.installUpdate();
						if (success) {
							message = "Installation successful.";
						} else {
							message = "Installation has failed.  Please ensure you have administrative user privilege.  Check log file for details";
						}
						break;

					case UNINSTALL:
						success = QconnUpdater.uninstallUpdate();
						if (success) {
							message = "Uninstall successful.";
						} else {
							message = "Uninstallation has failed.  Please ensure you have administrative user privilege. Check log file for details";
						}

						break;
					}
				} else if (msgReturn == 1) {
					message = "Operation Cancelled";
				}
				// A second dialog is shown only when there is a message; its style is ERROR when
				// the update call returned false.
				if (message.length() != 0) {

					dialogLabels = new String[1];
					dialogLabels[0] = "OK";

					if (success == false) {
						Style = MessageDialog.ERROR;
					} else {
						Style = MessageDialog.INFORMATION;
					}

					MessageDialog status = new MessageDialog(window.getShell(), "Qconn Updater", null, message, Style,
							dialogLabels, 0);
					status.open();
				}
			}
		});
	}

	/**
	 * These return null until setup() has run.
	 */
	public static String getBackupDir() {
		return backupDir;
	}

	public static String[] getFileList() {
		return fileList;
	}

	public static String getBaseFolder() {
		return base;
	}

	public static String getVersion() {
		return version;
	}

	public static URL getFileURL() {
		return installFileURL;
	}

	/**
	 * Returns false when the CRC32 of any file listed in the tarball's shiplist differs from the
	 * CRC32 of the same path under base, which setup() treats as "install needed". An IOException
	 * is logged and the method then returns true.
	 */
	public boolean calcChecksums() {

		TarInputStream tarFileStream = null;
		CheckedInputStream cis = null;
		try {
			TarEntry tarEntry = null;
			tarFileStream = new TarInputStream(installFileURL.openStream());

			tarEntry = tarFileStream.getNextEntry();
			// The shiplist entry is found by substring match on the entry name.
			while (tarEntry != null && tarEntry.getName().indexOf("shiplist") == -1) {
				tarEntry = tarFileStream.getNextEntry();
			}

			InputStreamReader inputStream = new InputStreamReader(tarFileStream);
			BufferedReader reader = new BufferedReader(inputStream);

			String line = null;

			Vector files = new Vector();

			// A blank line ends the list, so anything after it is ignored.
			while ((line = reader.readLine()) != null && line.trim().length() != 0) {
				files.add(line);
			}

			// Close out the input streams
			tarFileStream.close();
			reader.close();

			// Open the file so we can get the values
			tarFileStream = new TarInputStream(installFileURL.openStream());

			fileList = (String[]) files.toArray(new String[0]);

			boolean match = true;
			// The loop stops at the first mismatch. The tarball is reopened after each file
			// because each listed path is searched for from the first entry.
			for (int i = 0; i < fileList.length && match; i++) {
				String fileName = base + File.separator + fileList[i];

				// A listed file that is missing under base throws, which ends the check through
				// the catch below.
				cis = new CheckedInputStream(new FileInputStream(fileName), new CRC32());
				byte[] tempBuf = new byte[128];
				// The empty loop only drains the stream so that the checksum covers the whole
				// file.
				while (cis.read(tempBuf) >= 0) {
				}
				long fileChecksum = cis.getChecksum().getValue();
				cis.close();

				tarEntry = tarFileStream.getNextEntry();
				while (tarEntry != null && tarEntry.getName().indexOf(fileList[i]) == -1) {
					tarEntry = tarFileStream.getNextEntry();
				}

				// Reading the tar stream yields only the bytes of the current entry, so this CRC
				// covers that one file.
				cis = new CheckedInputStream(tarFileStream, new CRC32());

				while (cis.read(tempBuf) >= 0) {
				}
				long tarChecksum = cis.getChecksum().getValue();
				if (tarChecksum != fileChecksum) {
					match = false;
				}
				tarFileStream.close();
				cis.close();

				tarFileStream = new TarInputStream(installFileURL.openStream());
			}
			// Example: with two listed files, if the first CRC differs, match becomes false, the
			// loop stops, and the method returns false.
			return match;
		} catch (IOException e) {
			ILog log = QconnUpdaterPlugin.getDefault().getLog();
			Status status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.updater.", IStatus.ERROR, "Error updating qconn", e);
			log.log(status);
		} finally {
			if (cis != null) {
				try {
					cis.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
			if (tarFileStream != null) {
				try {
					tarFileStream.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
		return true;
	}

	private void setup() throws CoreException {

		try {
			QnxConfig.InstallData currentInstall = QNXIdePlugin.getCurrentInstall(null);
			version = currentInstall.getVersion();
			installName = currentInstall.getName();
			base = currentInstall.getBaseDir();

			// You'd think if any of the below failed a CoreException would get
			// thrown but...
			if (base.trim().length() == 0) {
				throw new IOException("Error getting configuration data");
			}

			backupDir = base + File.separator + "ide470-backup";

			// Example: "6.3.0" becomes "63.0" at i=1, then "630" at i=2, and the loop ends at i=3.
			StringBuffer sb = new StringBuffer(version);
			for (int i = 0; i < sb.length(); i++) {
				if (sb.charAt(i) == '.' || sb.charAt(i) == ' ') {
					sb.deleteCharAt(i);
				}
			}
			version = sb.toString();

			BufferedReader reader = new BufferedReader(new InputStreamReader(QconnUpdaterPlugin.getDefault().getBundle().getResource("resources/jarlist.properties").openStream()));
			String line = null;
			String lookingFor;

			// Version "630" searches for "630SP1"; any other version searches for itself.
			if (version.equalsIgnoreCase("630")) {
				lookingFor = version + "SP1";
			} else {
				lookingFor = version;
			}

			// The empty loop stops at the first line that contains lookingFor, or with line null
			// if no line does.
			while ((line = reader.readLine()) != null && line.indexOf(lookingFor) == -1) {
			}

			reader.close();

			// The whole matching line is used as the resource name under resources/.
			tarFile = line;

			// Can we install this bundle?
			installFileURL = QconnUpdaterPlugin.getDefault().getBundle()
					.getEntry("resources/" + tarFile);
			// No tarball in the bundle means nothing to offer, and the checksum step is skipped.
			if (installFileURL == null) {
				Action = NOTHING;
				return;
			}

			// Assume the update that needs to happen is an install
			Action = INSTALL;

			install = !calcChecksums();

			// When the files already match, Action becomes UNINSTALL only if the backup folder
			// holds a file whose name contains the version. If the folder exists without such a
			// file, Action stays INSTALL.
			if (!install) {
				File backup = new File(getBackupDir());
				if (backup.exists()) {
					File[] tarballs = backup.listFiles();
					for (int i = 0; i < tarballs.length; i++) {
						if (tarballs[i].getName().indexOf(version) != -1) {
							Action = UNINSTALL;
						}
					}
				} else {
					Action = NOTHING;
				}
			}
		} catch (IOException e) {
			ILog log = QconnUpdaterPlugin.getDefault().getLog();
			Status status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.updater.", IStatus.ERROR, "Error updating qconn", e);
			log.log(status);
			// The status is logged and also wrapped, so that run() can show it in the error
			// dialog.
			throw new CoreException(status);
		}
	}
}
