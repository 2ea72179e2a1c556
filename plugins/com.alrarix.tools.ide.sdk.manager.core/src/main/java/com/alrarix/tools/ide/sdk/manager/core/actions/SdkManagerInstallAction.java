/*
 * Installs an SDK archive as a p2 provisioning action: it extracts the archive into the SDK
 * directory derived from the target parameter, then records the extracted file names on the IU in
 * the profile. execute wraps install, and undo wraps SdkManagerUninstallAction.uninstall; each
 * turns any thrown exception into an ERROR status. On Windows, or when the p2.os system property
 * is win32, the zip is unpacked in process, and each entry's resolved path is checked against the
 * target directory. Elsewhere, a generated shell script runs tar, and tar's verbose output file is
 * read back to build the same list of files.
 */
package com.alrarix.tools.ide.sdk.manager.core.actions;

import com.alrarix.tools.ide.sdk.manager.core.SdkManagerConstants;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerCorePlugin;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.internal.p2.touchpoint.natives.Util;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.repository.artifact.IFileArtifactRepository;
import org.eclipse.osgi.util.NLS;

public class SdkManagerInstallAction extends ProvisioningAction {
	private static final String ACTION_NAME = "sdkinstallaction";//$NON-NLS-1$
	
	public SdkManagerInstallAction() {

	}

	/**
	 * Any exception from install becomes an ERROR status carrying the plugin id, so the p2 engine
	 * receives a status instead of an exception.
	 */
	public IStatus execute(Map<String, Object> parameters) {
		try {
			return install(parameters);
		} catch (Exception e) {
			return new Status(Status.ERROR, "com.alrarix.tools.ide.sdk.manager.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
		}		
	}
	
	public IStatus undo(Map<String, Object> parameters) {
		try {
			return SdkManagerUninstallAction.uninstall(parameters);
		} catch (Exception e) {
			return new Status(Status.ERROR, "com.alrarix.tools.ide.sdk.manager.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
	}
	
	public static IStatus install(Map<String, Object> parameters) throws Exception
	{
		String source = (String) parameters.get("source");//$NON-NLS-1$
		if (source == null)
			return SdkManagerCorePlugin.createError(NLS.bind(Messages.param_not_set,"source",ACTION_NAME));//$NON-NLS-1$
		
		// Kept because source may be replaced by a download-cache path below; the profile property
		// key uses this value, e.g. "sdkmanagerextracted|@artifact".
		String originalSource = source;
		String target = (String) parameters.get("target");//$NON-NLS-1$
		if (target == null)
			return SdkManagerCorePlugin.createError(NLS.bind(Messages.param_not_set,"target",ACTION_NAME));//$NON-NLS-1$
		
		// Defaults to true; Boolean.parseBoolean yields true only for "true" in any case, so a
		// value such as "yes" or "1" turns recording off.
		boolean needP2Metadata = true;
		Object paraP2Metadata = parameters.get(SdkManagerConstants.PARM_P2METADATA);
		if (paraP2Metadata != null)
		{
			needP2Metadata = Boolean.parseBoolean((String)paraP2Metadata);
		}
		
		String sdkDir = SdkManagerUtils.getSDKInstallDir(target);

		IInstallableUnit iu = (IInstallableUnit) parameters.get("iu");//$NON-NLS-1$
		Profile profile = (Profile) parameters.get("profile");//$NON-NLS-1$
		IProvisioningAgent agent = (IProvisioningAgent) parameters.get("agent");//$NON-NLS-1$

		// "@artifact" means use the first artifact key of the IU from the download cache; an IU
		// with no artifacts returns OK without extracting or setting any property.
		if (source.equals("@artifact")) { //$NON-NLS-1$
			if (iu.getArtifacts() == null || iu.getArtifacts().size() == 0)
				return Status.OK_STATUS;
			IArtifactKey artifactkey = iu.getArtifacts().iterator().next();
			
			IFileArtifactRepository downloadCache;
			try {
				downloadCache = Util.getDownloadCacheRepo(agent);
			} catch (ProvisionException e) {
				return e.getStatus();
			}
			File fileLocation = downloadCache.getArtifactFile(artifactkey);

			if (fileLocation == null || !fileLocation.exists()) {
				return SdkManagerCorePlugin.createError(NLS.bind(Messages.artifact_not_available,artifactkey));
			}
			source = fileLocation.getAbsolutePath();
		}

		// Collects each extracted name followed by '|', e.g. "a.txt|lib/b.so|".
		StringBuffer unzippedFileNameBuffer = new StringBuffer();
		
		String p2OS = System.getProperty("p2.os");//$NON-NLS-1$
		if (Platform.getOS().equals("win32") || (p2OS != null && p2OS.equalsIgnoreCase("win32"))) {//$NON-NLS-1$ //$NON-NLS-2$
			String[] unzippedFiles = unzip(source, sdkDir);
			
			for (int i=0; i<unzippedFiles.length; i++)
			{
				unzippedFileNameBuffer.append(unzippedFiles[i]).append('|');
			}
		} else {
			Map<File, File> fileMap = createExtractionScript(source, sdkDir);
			// createExtractionScript puts exactly one script-to-output entry in the map, so the
			// first key is the script.
			File script = fileMap.keySet().toArray(new File[fileMap.keySet().size()])[0];
			File out = fileMap.get(script);

			if (script != null && out != null){
				String cmd[] = {"chmod","700",script.getPath()};//$NON-NLS-1$ //$NON-NLS-2$
				String cmd1[] = {script.getPath()};
				
				Runtime runtime = Runtime.getRuntime();
				// waitFor on chmod ensures the script is executable before it is run.
				Process p = runtime.exec(cmd);
				p.waitFor();

				p = runtime.exec(cmd1);
				// The script ends with the tar command, so this exit code is tar's; it is checked
				// only after the output has been read and both temporary files removed.
				int exitValue = p.waitFor();
				
				boolean isMac = Platform.getOS().equals("macosx"); //$NON-NLS-1$
				
				BufferedReader readBuffer = new BufferedReader(new FileReader(out));
				try {
				String line = null;		
				while ((line = readBuffer.readLine()) != null) {
					if (isMac)
					{
						// Parses the output of the tar command on Mac and removes
						// the first two characters (which are in the format "x ") of each line.
						unzippedFileNameBuffer.append(line.substring(2)).append('|');
					}
					else
						unzippedFileNameBuffer.append(line).append('|');
				}
				} finally {
					readBuffer.close();
				}
				
				// and we don't need the scripts anymore, so:
				script.delete();
				out.delete();
				// Returning here, after cleanup, means the temporary script and output are deleted
				// whether or not extraction succeeded.
				if (exitValue != 0)
					return SdkManagerCorePlugin.createError("Extraction failed with exit code " + exitValue); //$NON-NLS-1$
			}
		}
		
		// The stored list lets uninstall remove exactly the files this install wrote, keyed by the
		// original source.
		if (needP2Metadata)
		{
			// Set the extracted files to the IU so that the list can be used when uninstalling
			profile.setInstallableUnitProperty(iu, new StringBuilder("sdkmanagerextracted|").append(originalSource).toString(), unzippedFileNameBuffer.toString()); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Writes each entry under destination, creating parent directories, copying in 4096-byte
	 * chunks and restoring the entry's modification time; it returns only file entry names, not
	 * directories, in archive order.
	 */
	private static String[] unzip(String source, String destination) throws Exception {
		File sourceFile = new File(source);
		File target = new File(destination);
		
		ZipFile zipFile = new ZipFile(sourceFile);
		int BUFFER = 0x1000;
		String fileName;
		
	    ArrayList<String> fileList = new ArrayList<String>();

		Enumeration e = zipFile.entries();
		try {
			while (e.hasMoreElements()) {
				BufferedInputStream is = null;
				BufferedOutputStream dest = null;
				try {
					ZipEntry entry = (ZipEntry) e.nextElement();
					fileName = entry.getName();
					File outFile = new File(target, fileName);
					// An entry such as "../x" resolves outside target and aborts the whole
					// extraction; files written for earlier entries remain on disk.
					if (!isWithin(target, outFile)) {
						throw new IOException(new StringBuilder("Zip entry is outside of the target directory: ").append(fileName).toString()); //$NON-NLS-1$
					}
					if (!entry.isDirectory()) {
						final File parent = outFile.getParentFile();
						if (parent != null) {
							parent.mkdirs();
						}
						is = new BufferedInputStream(zipFile.getInputStream(entry));
						byte buf[] = new byte[BUFFER];
						FileOutputStream fos = new FileOutputStream(outFile);
						dest = new BufferedOutputStream(fos, BUFFER);
						
						int count;
						while ((count = is.read(buf, 0, BUFFER)) != -1) {
							dest.write(buf, 0, count);
						}
						long lastModified = entry.getTime();
						outFile.setLastModified(lastModified);
						fileList.add(fileName);
					} else {
						outFile.mkdir();
					}
				} finally {
					if (dest != null) {
						dest.close();
					}
					if (is != null) {
						is.close();
					}
				}
			}
		} finally {
			zipFile.close();
		}
		
		return fileList.toArray(new String[fileList.size()]);
	}

	// Checks that a file resolves to a location inside the given base directory
	private static boolean isWithin(File base, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links; the trailing separator keeps base
		// "/sdk" from matching "/sdk2/f" while still matching "/sdk/f" or "/sdk" itself.
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Writes a /tmp shell script with a random name that creates destination, changes into it and
	 * runs tar -xzvf, redirecting stdout and stderr to a matching ".out" file; it returns a map
	 * from the script file to that output file, and an IOException is only printed.
	 */
	private static Map<File, File> createExtractionScript(String source, String destination) {
		Map<File, File> scriptMap = new HashMap<File, File>();
		File file = null;
		File out = null;
		try {
			String script = new StringBuilder("/tmp/tarScript").append(Math.random()).append(".sh").toString();//$NON-NLS-1$ //$NON-NLS-2$
			String scriptOut = new StringBuilder().append(script).append(".out").toString();//$NON-NLS-1$
			file = new File(script);
			out = new File(scriptOut);
			PrintWriter printwriter = new PrintWriter(new FileWriter(file));
			printwriter.println("#!/bin/sh"); //$NON-NLS-1$
			printwriter.println(new StringBuilder().append("mkdir -p ").append(shellQuote(destination)).toString());//$NON-NLS-1$
			printwriter.println(new StringBuilder().append("cd ").append(shellQuote(destination)).toString());//$NON-NLS-1$
			printwriter.println(new StringBuilder().append("tar -xzvf ").append(shellQuote(source)).append(" >").append(scriptOut).append(" 2>&1").toString()); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			printwriter.flush();
			printwriter.close();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		scriptMap.put(file, out);
		return scriptMap;
	}

	// Wraps a value in single quotes so the shell treats it as one literal word
	private static String shellQuote(String value) {
		// String.valueOf turns null into "null"; each single quote becomes '\'' (close, escaped
		// quote, reopen), so it's becomes 'it'\''s'.
		String text = String.valueOf(value);
		return "'" + text.replace("'", "'\\''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
