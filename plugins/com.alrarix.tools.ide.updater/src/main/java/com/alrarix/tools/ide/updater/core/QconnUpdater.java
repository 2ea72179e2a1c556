/*
 * Installs and uninstalls the qconn patch using the static state that QconnUpdaterAction.setup()
 * fills in: base folder, version, backup folder, file list and tarball URL. An install first zips
 * the current copy of every listed file into the backup folder, and only if that succeeds writes
 * the matching tarball entries over the base folder. An uninstall copies the entries of that zip
 * back under the base folder. Each step logs an IOException to the plugin log and returns false;
 * streams are also closed in finally blocks through closeQuietly.
 */
package com.alrarix.tools.ide.updater.core;

import com.alrarix.tools.ide.updater.QconnUpdaterPlugin;
import com.alrarix.tools.ide.updater.action.QconnUpdaterAction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnUpdater {

	/**
	 * Restores the files saved in the backup zip into the base folder.
	 */
	public static boolean uninstallUpdate() {

		// Must match the name backupCurrent writes, for example qconn-backup-630.zip inside the
		// backup folder.
		String backupName = QconnUpdaterAction.getBackupDir() + File.separator
				+ "qconn-backup-" + QconnUpdaterAction.getVersion() + ".zip";

		ZipFile backUp = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			backUp = new ZipFile(backupName);

			Enumeration entries = backUp.entries();

			while (entries.hasMoreElements()) {

				ZipEntry zipEntry = (ZipEntry) entries.nextElement();

				String zipEntryName = zipEntry.getName();
				// Entry names are the relative shiplist paths, so they resolve under the base
				// folder.
				String fileNameWithPath = QconnUpdaterAction.getBaseFolder()
						+ File.separator + zipEntryName;

				// Skip directories and generated files such as the manifest
				// and the shiplist.
				if (!zipEntry.isDirectory()
						&& !zipEntry.getName().equals("META-INF/MANIFEST.MF")
						&& !zipEntry.getName().equals("shiplist")) {

					File file = new File(fileNameWithPath);
					// Creates any missing parent folders before writing.
					file.getParentFile().mkdirs();

					is = new BufferedInputStream(backUp
							.getInputStream(zipEntry), 8192);
					os = new BufferedOutputStream(
							new FileOutputStream(file), 8192);

					byte[] buffer = new byte[8192];
					int read = is.read(buffer);
					// The copy stops once read returns 0 or less.
					while (read > 0) {
						os.write(buffer, 0, read);
						read = is.read(buffer);
					}

					// These may throw an IOException as well to the higher call
					// event handler.
					is.close();
					os.close();

					// Restores the modification time that backupCurrent stored in the entry.
					file.setLastModified(zipEntry.getTime());
				}
			}

			backUp.close();
		} catch (IOException e) {
			ILog log = QconnUpdaterPlugin.getDefault().getLog();
			Status status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.updater.", IStatus.ERROR, "Error", e);
			log.log(status);
			// Files restored before the failure stay restored.
			return false;
		} finally {
			closeQuietly(is);
			closeQuietly(os);
			closeQuietly(backUp);
		}

		return true;
	}

	public static boolean installUpdate() {

		// The backup comes first, so a failed backup leaves every installed file untouched.
		if (!backupCurrent()) {
			return false;
		}
		return installFiles();
	}

	/**
	 * Opens the library tarball and extracts only what's needed into the
	 * appropriate location.
	 */
	private static boolean installFiles() {
		TarInputStream tarFile = null;
		OutputStream os = null;
		try {

			tarFile = new TarInputStream(QconnUpdaterAction.getFileURL()
					.openStream());

			TarEntry entries = null;
			while ((entries = tarFile.getNextEntry()) != null) {
				// Weed out the directories
				if (!entries.isDirectory()) {

					String zipEntryName = entries.getName();
					String fileNameWithPath = null;

					// Don't care about files we don't need.
					String[] filesToBackup = QconnUpdaterAction.getFileList();

					// The first listed path that the entry name contains decides the target. For
					// example, entry "pkg/a/b" matching listed "a/b" is written to base/a/b.
					// Entries that match no listed path are skipped.
					for (int i = 0; i < filesToBackup.length; i++) {
						if (zipEntryName.indexOf(filesToBackup[i]) != -1) {
							fileNameWithPath = QconnUpdaterAction
									.getBaseFolder() + File.separator
									+ filesToBackup[i];
							break;
						}
					}
					
					if( fileNameWithPath != null )
					{
						File file = new File(fileNameWithPath);
						file.getParentFile().mkdirs();

						os = new BufferedOutputStream(
								new FileOutputStream(file), 8192);

						byte[] buffer = new byte[8192];
						// Reading from the tar stream returns only the current entry's bytes.
						int read = tarFile.read(buffer);
						while (read > 0) {
							os.write(buffer, 0, read);
							read = tarFile.read(buffer);
						}

						// This may throw an IOException as well to the higher call
						// event handler.
						os.close();

						// Copies the entry's modification time from the tarball onto the written
						// file.
						file.setLastModified(entries.getModTime().getTime());						
					}
				}
			}
			tarFile.close();
			
		} catch (IOException e) {
			ILog log = QconnUpdaterPlugin.getDefault().getLog();
			Status status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.updater.", IStatus.ERROR, "Error", e);
			log.log(status);
			return false;
		} finally {
			closeQuietly(tarFile);
			closeQuietly(os);
		}
		return true;
	}

	private static boolean backupCurrent() {

		FileOutputStream backupFile = null;
		ZipOutputStream backup = null;
		FileInputStream in = null;
		try {

			File bd = new File(QconnUpdaterAction.getBackupDir());
			if (!bd.exists()) {
				bd.mkdirs();
			}

			File backupPath = new File(bd.getAbsolutePath() + File.separator
					+ "qconn-backup-" + QconnUpdaterAction.getVersion()
					+ ".zip");
			// An earlier backup for the same version is overwritten.
			backupFile = new FileOutputStream(backupPath);
			backup = new ZipOutputStream(backupFile);

			byte buf[] = new byte[1024];

			String[] filesToBackup = QconnUpdaterAction.getFileList();

			for (int i = 0; i < filesToBackup.length; i++) {
				// TODO - don't assume base is where we think it is.
				String fileName = QconnUpdaterAction.getBaseFolder()
						+ File.separator + filesToBackup[i];
				File inputFile = new File(fileName);
				in = new FileInputStream(fileName);
				ZipEntry entry = new ZipEntry(filesToBackup[i]);
				// Stores the file's modification time so that uninstallUpdate can restore it.
				entry.setTime(inputFile.lastModified());
				backup.putNextEntry(entry);

				int len;
				while ((len = in.read(buf)) > 0) {
					backup.write(buf, 0, len);
				}
				backup.closeEntry();
				in.close();
			}
			backup.close();
		} catch (IOException e) {
			ILog log = QconnUpdaterPlugin.getDefault().getLog();
			Status status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.updater.", IStatus.ERROR, "Error", e);
			log.log(status);
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(backup);
			closeQuietly(backupFile);
		}
		return true;
	}

	/**
	 * Ignores null and errors on close, which lets the finally blocks close streams that were
	 * already closed normally.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// Already closed or already failing; nothing more to do.
			}
		}
	}
}
