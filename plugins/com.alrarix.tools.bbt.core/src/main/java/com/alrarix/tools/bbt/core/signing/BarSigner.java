/*
 * Runs the SDK's command-line signing scripts as child processes to create and check a developer
 * keystore, set up, register and delete a signing key, sign files, and create, verify and register
 * debug tokens. Every tool-running method except deleteRIMKey first calls doSigningToolsExist.
 * Each then builds an argument list that starts with a script path from getToolPath, adds
 * passwords taken from the credentials registry or from its parameters, and appends proxy options
 * through addProxyCommands. It runs that list with QnxProcessBuilder in the tools directory and
 * turns a non-zero exit or an exception into an error status or a DebugTokenLoadException.
 * Registration state is read back from files in the local storage directory, and debug tokens are
 * read by parsing the verify command's text output together with the token's manifest.
 */
package com.alrarix.tools.bbt.core.signing;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.BlackBerryTabletSDKManager;
import com.alrarix.tools.bbt.core.ExternalBarCommand;
import com.alrarix.tools.bbt.core.QnxProcessBuilder;
import com.alrarix.tools.bbt.core.packaging.AirBarPackager;
import com.alrarix.tools.bbt.core.packaging.BarManifest;
import com.alrarix.tools.bbt.core.packaging.ExternalBarPackager;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.internal.core.utils.BlackberryTabletSDKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Each instance is bound to the one tools directory given at construction. The proxy service is
 * looked up once in the constructor, but its settings are read again on every call to
 * addProxyCommands.
 */
@SuppressWarnings("restriction")
public class BarSigner {
	/**
	 * Base names of the scripts; getToolPath turns each into a full path inside signingToolsPath.
	 */
	private static final String KEYTOOL_SCRIPT = "blackberry-keytool"; //$NON-NLS-1$
	private static final String BARSIGNER_SCRIPT = "blackberry-signer"; //$NON-NLS-1$
	private static final String DEBUGTOKENREQUEST_SCRIPT = "blackberry-debugtokenrequest"; //$NON-NLS-1$
	/**
	 * File names that getBarsignerCSKFile and getBarsignerDBFile look for in the directory
	 * returned by getLocalStorageDir.
	 */
	private static final String BARSIGNER_CSK_FILENAME = "barsigner.csk"; //$NON-NLS-1$
	private static final String BARSIGNER_DB_FILENAME = "barsigner.db"; //$NON-NLS-1$
	/**
	 * Property keys that isKeyRegistered looks up in the db file; RIM_DEVELOPER_KEY_ID is also
	 * passed as the last signer argument in signWithRIMKey.
	 */
	private static final String RIM_DEVELOPER_KEY_ID = "RDK"; //$NON-NLS-1$
	private static final String RIM_DEBUG_TOKEN_KEY_ID = "PBDT"; //$NON-NLS-1$
	/**
	 * addProxyCommands adds no proxy options when the installed SDK version compares lower than
	 * this.
	 */
	private static final String BARSIGNER_PROXY_SUPPORT_SDK_VERSION = "0.9.5"; //$NON-NLS-1$
	private static final String DEBUGTOKEN_SUPPORT_SDK_VERSION = "1.0.1"; //$NON-NLS-1$
	/**
	 * Line prefixes matched at the start of each line of the verify output in loadDebugToken; the
	 * text after the label is parsed as a date.
	 */
	private static final String DEBUGTOKEN_VERIFY_OUTPUT_ISSUE_DATE = "Issue Date:"; //$NON-NLS-1$
	private static final String DEBUGTOKEN_VERIFY_OUTPUT_EXPIRY_DATE = "Expiry Date:"; //$NON-NLS-1$
	/**
	 * A line starting with this label opens the device block, and the indented lines after it are
	 * read as PINs.
	 */
	private static final String DEBUGTOKEN_VERIFY_OUTPUT_DEVICES = "Devices:"; //$NON-NLS-1$
	/**
	 * Four spaces of indentation mark a device line, but only while the device block is still
	 * open.
	 */
	private static final String DEBUGTOKEN_VERIFY_OUTPUT_DEVICE_PREFIX = "    "; //$NON-NLS-1$

	/**
	 * Directory holding the scripts; it is also the working directory for every child process, and
	 * its parent is treated as the SDK root.
	 */
	private String signingToolsPath;
	/**
	 * Stays null when no proxy service is registered, and then no proxy options are ever added.
	 */
	private IProxyService proxyService;
	/**
	 * Source of passwords: the int argument is an attempt number starting at 1, and a null result
	 * means no password is available.
	 */
	private final ISigningCredentialsProviderRegistry signingCredentialsRegistry = new ISigningCredentialsProviderRegistry.Impl();
	
	public BarSigner(String signingToolsPath) {
		this.signingToolsPath = signingToolsPath;
		
		// extract the proxy service from OSGi context
		BundleContext context = BlackBerryTabletCorePlugin.getDefault().getBundle().getBundleContext();
		// With no registered service the reference is null, and proxyService keeps its default of
		// null.
		ServiceReference reference = context.getServiceReference(IProxyService.class.getName());
		if(reference != null) {
			Object serviceObj = context.getService(reference);
			if(serviceObj instanceof IProxyService) {
				proxyService = (IProxyService) serviceObj;
			}
		}
	}
	
	/**
	 * Drops the last path segment, so a tools path of /opt/sdk/bin yields /opt/sdk.
	 */
	public IPath getSDKPath() {
		return Path.fromOSString(signingToolsPath).removeLastSegments(1);
	}
	
	/**
	 * Checks run in order (path set, directory present, key tool present, signer present), and the
	 * first failure is returned with the tools path appended to its message.
	 */
	public IStatus doSigningToolsExist() {
		if (signingToolsPath == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_ToolsPathIsNotSet); //$NON-NLS-1$
		}
		File f = new File(signingToolsPath);
		if (!f.exists()) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_ToolsPathDoesNotExist + signingToolsPath); //$NON-NLS-1$
		}
		f = new File(getKeyToolPath());
		if (!f.exists()) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_KeyToolDoesNotExist + signingToolsPath); //$NON-NLS-1$
		}
		f = new File(getBarSignerPath());
		if (!f.exists()) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_SignerToolDoesNotExist + signingToolsPath); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Loads the PKCS12 keystore, retrying with new passwords while loading fails because of a
	 * wrong password, then checks the certificate stored under the author alias against the
	 * current time. The returned status carries that certificate when it was read, or null
	 * otherwise.
	 */
	public CertificateStatus getDeveloperCertificateStatus(String keyStorePath) {
		X509Certificate cert = null;
		KeyStore ks = null;
		// The same alias is used by createDeveloperCertificate when generating the key pair and by
		// signWithDeveloperKey when signing.
		String alias = "author"; //$NON-NLS-1$
		String password = null;
		
		File file = new File(keyStorePath);
		if (!file.exists()) {
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertDoesNotExist, cert); //$NON-NLS-1$
		}
		
		try {
			// If the registry returns null on the first attempt, this keystore is never loaded, so
			// getCertificate throws and the generic catch reports a loading error.
			ks = KeyStore.getInstance("pkcs12"); //$NON-NLS-1$
			URL url = new File(keyStorePath).toURI().toURL();
			// The attempt number grows with each try, so a registry can prompt again or give up by
			// returning null. A fresh KeyStore instance is made for each try.
			for (int attempt = 1;; ++attempt) {
				password = signingCredentialsRegistry.getKeyStoreCredentials(keyStorePath, attempt);
				if (password == null) {
					break;
				}
				InputStream is = null;
				try {
					is = url.openStream();
					ks = KeyStore.getInstance("pkcs12"); //$NON-NLS-1$
					ks.load(is, password.toCharArray());
					is.close();
					break;
				} catch (Exception e) {
					// An IOException from close is not caught here and ends up in the outer
					// generic catch.
					if (is != null) {
						is.close();
					}
					// if it failed because of a bad password, ask again
					if (!(e.getCause() instanceof BadPaddingException)) {
						// Only a wrong password, which the key store reports through a
						// BadPaddingException cause, leads to another try; any other failure ends
						// the method at once.
						return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertLoadingError + e.getMessage(), cert); //$NON-NLS-1$
					}
				} 
			} 
			// An absent alias makes getCertificate return null; the checkValidity call then
			// throws, and the generic catch reports that as a loading error.
			cert = (X509Certificate) ks.getCertificate(alias);
			// Throws one of the two exceptions caught below when the current time falls outside
			// the certificate's validity period.
			cert.checkValidity();
		} catch (OperationCanceledException oe) {
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_UnableToReadCert, cert); //$NON-NLS-1$
		} catch (CertificateNotYetValidException ce) {
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertIsNotValidYet, cert); //$NON-NLS-1$
		} catch (CertificateExpiredException ce) {
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertIsExpired, cert); //$NON-NLS-1$
		} catch (Exception e) {
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertLoadingError + e.getMessage(), cert); //$NON-NLS-1$
		}
		// Success carries an empty message and the loaded certificate.
		return new CertificateStatus(IStatus.OK, "com.alrarix.tools.bbt.core", "", cert); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Generates a new key pair under the alias author in a fresh keystore. The password is stored
	 * only after the tool exits with code zero.
	 */
	public IStatus createDeveloperCertificate(String keyStorePath, String subject, String password, boolean persistCredentials, IProgressMonitor pm) {
		IStatus ret = doSigningToolsExist();
		if (!ret.isOK()) {
			return ret;
		}
		// delete if exist
		File keyStoreFile = new File(keyStorePath);
		// An existing keystore is removed first so the key tool writes a fresh one; the result of
		// delete is not checked.
		if (keyStoreFile.exists()) {
			keyStoreFile.delete();
		}
		
		QnxProcessBuilder builder = new QnxProcessBuilder();
		List<String> args = new ArrayList<String>();
		String signingToolPath = getKeyToolPath();
		args.add(signingToolPath);
		args.add("-genkeypair"); //$NON-NLS-1$
		args.add("-keystore"); //$NON-NLS-1$
		args.add(escapePath(keyStorePath));
		args.add("-storepass"); //$NON-NLS-1$
		args.add(password);
		args.add("-dname"); //$NON-NLS-1$
		// The subject is made into a distinguished name, so Example becomes cn=Example, while
		// cn=Example is left as it is.
		if (!subject.startsWith("cn=")) { //$NON-NLS-1$
			subject = "cn=" + subject; //$NON-NLS-1$
		}
		args.add(subject);
		args.add("-alias"); //$NON-NLS-1$
		args.add("author"); //$NON-NLS-1$
		try {
			int execCode = builder.execute(args, new File(signingToolsPath), null, pm);
			if (execCode != 0) {
				// The tool's captured output becomes the error message.
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", builder.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			// Returning early here skips saving the password, so a failed run stores no
			// credentials.
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", ex.getMessage()); //$NON-NLS-1$
		}
		// save credentials if needed
		PersistedSigningCredentialsProvider.saveKeyStoreCredentials(keyStorePath, password, persistCredentials);
		return Status.OK_STATUS;
	}

	/**
	 * Doubles each backslash on every OS except Mac OS X, so C:\keys\a.p12 is passed as
	 * C:\\keys\\a.p12.
	 */
	private String escapePath(String path) {
		String osName = System.getProperty("os.name");   //$NON-NLS-1$
		if (osName.startsWith("Mac OS X")) { //$NON-NLS-1$
			return path;
		}
		return path.replace("\\", "\\\\"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Replaces any existing signing key with a new one protected by cskPassword. The password is
	 * stored only when setup succeeds.
	 */
	public IStatus createRIMKey(String cskPassword, boolean persistCredentials, IProgressMonitor pm) {
		IStatus ret = doSigningToolsExist();
		if (!ret.isOK()) {
			return ret;
		}
		// delete if exist
		deleteRIMKey(pm);
		
		// The status of the deleteRIMKey call just made is discarded, so setup goes ahead even
		// when there was no key to delete.
		QnxProcessBuilder builder = new QnxProcessBuilder();
		List<String> args = new ArrayList<String>();
		args.add(getBarSignerPath());
		args.add("-csksetup"); //$NON-NLS-1$
		args.add("-cskpass"); //$NON-NLS-1$
		args.add(cskPassword);
		addProxyCommands(args);	
		try {
			int execCode = builder.execute(args, new File(signingToolsPath), null, pm);
			if (execCode != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", builder.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", ex.getMessage()); //$NON-NLS-1$
		}
		// save credentials if needed
		PersistedSigningCredentialsProvider.saveCSKCredentials(cskPassword, persistCredentials);
		return Status.OK_STATUS;
	}
	
	/**
	 * Unlike the other tool calls, this one does not check first that the tools exist; a missing
	 * script shows up as an exception or a non-zero exit.
	 */
	public IStatus deleteRIMKey(IProgressMonitor pm) {
		QnxProcessBuilder builder = new QnxProcessBuilder();
		List<String> args = new ArrayList<String>();
		String barsignerPath = getBarSignerPath();
		args.add(barsignerPath);
		args.add("-cskdelete"); //$NON-NLS-1$
		try {
			int execCode = builder.execute(args, new File(signingToolsPath), null, pm);
			if (execCode != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", builder.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", ex.getMessage()); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * With signingToolsPath /sdk/bin and BARSIGNER_SCRIPT this gives /sdk/bin/ followed by the
	 * script name. On win32 a .bat suffix is added.
	 */
	private String getToolPath(String toolName) {
		StringBuilder signingToolPath = new StringBuilder(signingToolsPath);
		signingToolPath.append(File.separator);
		signingToolPath.append(toolName);
		if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
			signingToolPath.append(".bat"); //$NON-NLS-1$
		}
		return signingToolPath.toString();
	}

	private String getBarSignerPath() {
		return getToolPath(BARSIGNER_SCRIPT);
	}
	
	private String getKeyToolPath() {
		return getToolPath(KEYTOOL_SCRIPT);
	}
	
	private String getDebugTokenRequestPath(){
		return getToolPath(DEBUGTOKENREQUEST_SCRIPT);
	}

	/**
	 * Registers the signing key using the CSJ file and its PIN. The CSK password comes from the
	 * registry's first attempt rather than from a parameter.
	 */
	public IStatus registerRIMKey(String csjFilePath, String signingPassword, IProgressMonitor pm) {
		IStatus ret = doSigningToolsExist();
		if (!ret.isOK()) {
			return ret;
		}
		String cskPassword = signingCredentialsRegistry.getCSKCredentials(1);
		if (cskPassword == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoCskPasswordIsProvided); //$NON-NLS-1$
		}
		QnxProcessBuilder builder = new QnxProcessBuilder();
		List<String> args = new ArrayList<String>();
		args.add(getBarSignerPath());
		args.add("-register"); //$NON-NLS-1$
		args.add("-csjpin"); //$NON-NLS-1$
		args.add(signingPassword);
		args.add("-cskpass"); //$NON-NLS-1$
		args.add(cskPassword);
		addProxyCommands(args);	
		// The CSJ file is the final positional argument, so proxy options must be added before it.
		args.add(escapePath(csjFilePath));
		try {
			int execCode = builder.execute(args, new File(signingToolsPath), null, pm);
			if (execCode != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", builder.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", ex.getMessage()); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	/**
	 * True only when the CSK file is found in the local storage directory; this can throw
	 * IllegalStateException from getLocalStorageDir.
	 */
	public boolean doesRIMKeyExist() {
		File cskFile = getBarsignerCSKFile();
		if (cskFile != null && cskFile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the file only when exactly one entry matches the name, and null otherwise.
	 */
	private final File getBarsignerCSKFile() {
		File dbFileDir = getLocalStorageDir();
		File cskFiles[] = dbFileDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return BARSIGNER_CSK_FILENAME.equals(name);
			}
		});
		return cskFiles.length == 1 ? cskFiles[0] : null;
	}

	/**
	 * Same lookup as getBarsignerCSKFile, applied to the db file name.
	 */
	private final File getBarsignerDBFile() {
		File dbFileDir = getLocalStorageDir();
		File dbFiles[] = dbFileDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return BARSIGNER_DB_FILENAME.equals(name);
			}
		});
		return dbFiles.length == 1 ? dbFiles[0] : null;
	}

	public boolean isRIMKeyRegistered() {
		return isKeyRegistered(RIM_DEVELOPER_KEY_ID);
	}
	
	/**
	 * Reads the db file as a Java properties file; a key type counts as registered when it has any
	 * value there. A missing db file means not registered.
	 */
	private boolean isKeyRegistered(String keyType) {
		File dbFile = getBarsignerDBFile();
		if (dbFile == null || !dbFile.exists()) {
			return false;
		}
		Properties props = new Properties(); 
		FileInputStream dbStream = null;
		try {
			dbStream = new FileInputStream(dbFile);
			props.load(dbStream);
		} catch (IOException ioe) {
			// fall through and check whatever was loaded
		} finally {
			try {
				if (dbStream != null) {
					dbStream.close();
				}
			} catch (IOException ioe) {}
		}
		
		// the key is registered if the db has an entry for it
		return props.get(keyType) != null;
	}
	
	/**
	 * Signs with the developer keystore alone, naming the alias author as the last argument after
	 * the file.
	 */
	public IStatus signWithDeveloperKey(String fileToSign, String keyStorePath, IProgressMonitor pm) {
		IStatus ret = doSigningToolsExist();
		if (!ret.isOK()) {
			return ret;
		}
		String keystorePass = signingCredentialsRegistry.getKeyStoreCredentials(keyStorePath, 1);
		if (keystorePass == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoKeysStorePassword); //$NON-NLS-1$
		}
		QnxProcessBuilder builder = new QnxProcessBuilder();
		List<String> args = new ArrayList<String>();
		args.add(getBarSignerPath());
		args.add("-keystore"); //$NON-NLS-1$
		args.add(escapePath(keyStorePath));
		args.add("-storepass"); //$NON-NLS-1$
		args.add(keystorePass);	
		addProxyCommands(args);	
		args.add(escapePath(fileToSign));
		// This alias has to match the one used by createDeveloperCertificate.
		args.add("author");
		try {
			int execCode = builder.execute(args, new File(signingToolsPath), null, pm);
			if (execCode != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", builder.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", ex.getMessage()); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Signs with both the developer keystore and the signing key. Both passwords must be available
	 * from the registry's first attempt before the tool is run.
	 */
	public IStatus signWithRIMKey(String fileToSign, String keyStorePath, IProgressMonitor pm) {
		IStatus ret = doSigningToolsExist();
		if (!ret.isOK()) {
			return ret;
		}
		String keystorePass = signingCredentialsRegistry.getKeyStoreCredentials(keyStorePath, 1);
		if (keystorePass == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoKeysStorePassword); //$NON-NLS-1$
		}
		String cskPassword = signingCredentialsRegistry.getCSKCredentials(1);
		if (cskPassword == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoCskPasswordIsProvided); //$NON-NLS-1$
		}
		QnxProcessBuilder builder = new QnxProcessBuilder();
		List<String> args = new ArrayList<String>();
		args.add(getBarSignerPath());
		args.add("-cskpass"); //$NON-NLS-1$
		args.add(cskPassword);
		args.add("-keystore"); //$NON-NLS-1$
		args.add(escapePath(keyStorePath));
		args.add("-storepass"); //$NON-NLS-1$
		args.add(keystorePass);	
		addProxyCommands(args);	
		args.add(escapePath(fileToSign));
		// RIM_DEVELOPER_KEY_ID follows the file as the key to sign with.
		args.add(RIM_DEVELOPER_KEY_ID);
		try {
			int execCode = builder.execute(args, new File(signingToolsPath), null, pm);
			if (execCode != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", builder.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", ex.getMessage()); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	/**
	 * Also used to find the CSK and db files, so an exception here reaches doesRIMKeyExist and
	 * isKeyRegistered.
	 */
	public File getLocalStorageDir() {
		String dbFileDirName = BlackBerryTabletHostConfiguration.INSTANCE.getLocalAppDir().toOSString();
		File dbFileDir = new File(dbFileDirName);
		if (!dbFileDir.exists()) {
			// mkdir creates only the last directory level and its result is ignored; the
			// isDirectory check below catches any failure.
			dbFileDir.mkdir();
		}
		if (!dbFileDir.isDirectory()) {
			throw new IllegalStateException(Messages.BarSigner_CannotCreateApplicationDataDirectory + dbFileDir); 
		}
		return dbFileDir;
	}
	
	/**
	 * Appends the options for the first enabled HTTP proxy that has a host, and stops after that
	 * one. User name and password are added only when that proxy requires authentication.
	 */
	private void addProxyCommands(List<String> args) {
		// if proxy support is not supported return out
		String sdkVer = BlackBerryTabletSDKManager.getManager().getSdkVer();
		// A negative comparison means the installed SDK is older than
		// BARSIGNER_PROXY_SUPPORT_SDK_VERSION.
		if (BlackberryTabletSDKUtils.compareVersions(sdkVer, BARSIGNER_PROXY_SUPPORT_SDK_VERSION) < 0) {
			return ;
		}
		// find the HTTP proxy property
		if (proxyService != null && proxyService.isProxiesEnabled()) {
			for (IProxyData data : proxyService.getProxyData()) {
				if (IProxyData.HTTP_PROXY_TYPE.equals(data.getType()) && data.getHost() != null) {
					args.add("-proxyhost"); //$NON-NLS-1$
					args.add(data.getHost());
					args.add("-proxyport"); //$NON-NLS-1$
					// The port is passed as decimal text.
					args.add(Integer.toString(data.getPort()));
					if (data.isRequiresAuthentication()) {
						args.add("-proxyusername"); //$NON-NLS-1$
						args.add(data.getUserId());
						args.add("-proxypassword"); //$NON-NLS-1$
						args.add(data.getPassword());
					}
					// found it
					return ;
				}
			}
		}
	} 

	/**
	 * Reads the same db file as isRIMKeyRegistered, but looks up the debug token key.
	 */
	public boolean isDebugTokenRegistered(){
		return isKeyRegistered(RIM_DEBUG_TOKEN_KEY_ID);
	}

	/**
	 * Verifies the token with the debug-token tool, reads issue date, expiry date and device PINs
	 * from the tool's output, and reads author, author id and system actions from the token's
	 * manifest. It throws if any required value is missing.
	 */
	public IDebugToken loadDebugToken(IPath tokenPath, String selectedSigningCertPath, IProgressMonitor monitor) throws FileNotFoundException, DebugTokenLoadException {
		
		// check preconditions
		IStatus status = doSigningToolsExist();
		if (!status.isOK()){
			throw new DebugTokenLoadException(tokenPath, status.getMessage());
		}
		if (!tokenPath.toFile().exists()){
			throw new FileNotFoundException(tokenPath.toOSString());
		}
		// Loading the certificate may ask the registry for the keystore password again through
		// getDeveloperCertificateStatus's retry loop.
		CertificateStatus certificateStatus= getDeveloperCertificateStatus(selectedSigningCertPath);
		if (!certificateStatus.isOK()){
			throw new DebugTokenLoadException(tokenPath, certificateStatus.getMessage());
		}
		String keystorePass = signingCredentialsRegistry.getKeyStoreCredentials(selectedSigningCertPath, 1);
		if (keystorePass == null) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_NoKeysStorePassword);
		}

		QnxProcessBuilder builder = new QnxProcessBuilder();
		List<String> commands = new ArrayList<String>();
		commands.add(getDebugTokenRequestPath());
		commands.add("-verify"); //$NON-NLS-1$
		commands.add("-keystore"); //$NON-NLS-1$
		commands.add(escapePath(selectedSigningCertPath));
		commands.add("-storePass"); //$NON-NLS-1$
		commands.add(keystorePass);
		addProxyCommands(commands);
		// The token path must come last, after the proxy options.
		commands.add(escapePath(tokenPath.toOSString()));

		try {
			int exitCode = builder.execute(commands, new File(signingToolsPath), null, monitor);
			if(exitCode != 0){
				throw new DebugTokenLoadException(tokenPath, builder.getOutput());
			}
		} catch (Exception e) {
			throw new DebugTokenLoadException(tokenPath, e.getMessage());
		}

		// parse output
		if (builder.getOutput() == null){
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDetermineDebugTokenContents);
		}

		// Splits on CRLF, LF or lone CR, so output from any platform gives the same lines.
		String[] lines = builder.getOutput().split("\r?\n|\r"); //$NON-NLS-1$

		Date expiry = null;
		Date issue = null;
		String author = null;
		String authorId = null;

		// Keeps the empty default only until the manifest entry is read below.
		List<String> actions = Collections.emptyList();

		List<DevicePIN> pins = new ArrayList<DevicePIN>();
		boolean inDeviceList = false;

		// Each line is tested against the labels in order. For example, the lines Devices:, then
		// four spaces and a PIN, then another four spaces and a PIN, add two PINs. A following
		// unindented line that matches no label closes the block.
		for (String line : lines){
			if (line.startsWith(DEBUGTOKEN_VERIFY_OUTPUT_EXPIRY_DATE)){
				try {
					String date = line.substring(DEBUGTOKEN_VERIFY_OUTPUT_EXPIRY_DATE.length());
					expiry = parseDate(date);
				} catch (ParseException e1) {
					throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToParseExpiry);
				}
			} else if (line.startsWith(DEBUGTOKEN_VERIFY_OUTPUT_ISSUE_DATE)) {
				try {
					String date = line.substring(DEBUGTOKEN_VERIFY_OUTPUT_ISSUE_DATE.length());
					issue = parseDate(date);
				} catch (ParseException e1) {
					throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToParseIssue);
				}
			} else if (line.startsWith(DEBUGTOKEN_VERIFY_OUTPUT_DEVICES)) {
				inDeviceList = true;
			} else if (line.startsWith(DEBUGTOKEN_VERIFY_OUTPUT_DEVICE_PREFIX) && inDeviceList) {
				try {
					// The text after the four-space prefix is trimmed before DevicePIN parses it.
					String pinRaw = line.substring(DEBUGTOKEN_VERIFY_OUTPUT_DEVICE_PREFIX.length()).trim();
					pins.add(DevicePIN.fromLongString(pinRaw));
				} catch (DevicePIN.DevicePINFormatException e) {
					throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToParsePINs + e.getLocalizedMessage());
				}
			} else {
				// Any unmatched line closes the device block, so later indented lines are not read
				// as PINs.
				inDeviceList = false;
			}
		}


		// get package author and system actions, need to parse the manifest for this info
		AirBarPackager packager = new AirBarPackager();
		// The token is read as a BAR package whose manifest carries the author fields; parsing
		// runs against the SDK root and uses the tools directory as its working directory.
		ExternalBarCommand.BarCommandResult manifestResult = packager.parseBarManifest(getSDKPath(), tokenPath.toOSString(), new File(signingToolsPath), monitor);
		
		if(!manifestResult.getStatus().isOK()) {
			throw new DebugTokenLoadException(tokenPath, manifestResult.getStatus().getMessage());
		} else {
			// Manifest entries are looked up by their header names.
			Map<String, String> manifestMap = ExternalBarPackager.parseManifestResult(manifestResult);
			
			author = manifestMap.get("Package-Author"); //$NON-NLS-1$
			authorId = manifestMap.get("Package-Author-Id"); //$NON-NLS-1$
			actions = BarManifest.splitMultiEntry(manifestMap.get("Debug-Token-System-Actions")); //$NON-NLS-1$
			
			// The values from the verify output are checked only after the manifest parse, so a
			// manifest failure is reported before any missing date or PIN.
			if (expiry == null){
				throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDetermineExpiry);
			}
			if (issue == null){
				throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDetermineIssue);
			}
			if (pins.isEmpty()){
				throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDeterminePins);
			}
			if (author == null){
				throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDetermineDebugTokenAuthor);
			}
			if (authorId == null){
				throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDetermineDebugTokenAuthorID);
			}
		}
		
		// Every field is non-null here and the PIN list is not empty.
		return new IDebugTokenManager.DebugToken(tokenPath, pins, issue, expiry, author, authorId, actions);
	}

	/**
	 * Asks the debug-token tool to create a token for the given PINs. It then returns the result
	 * of loadDebugToken, so the new file is verified and parsed just as an existing one would be.
	 */
	public IDebugToken createDebugToken(IPath tokenPath,
			String selectedSigningCertPath,
			Collection<DevicePIN> pins,  IProgressMonitor monitor) throws DebugTokenLoadException, FileNotFoundException {
		
		// check preconditions
		IStatus status = doSigningToolsExist();
		if (!status.isOK()){
			throw new DebugTokenLoadException(tokenPath, status.getMessage());
		}
		CertificateStatus certificateStatus= getDeveloperCertificateStatus(selectedSigningCertPath);
		if (!certificateStatus.isOK()){
			throw new DebugTokenLoadException(tokenPath, certificateStatus.getMessage());
		}
		
		// we need RIM key passwords
		String cskPassword = signingCredentialsRegistry.getCSKCredentials(1);
		// Creating a token needs the CSK password, which loading does not.
		if (cskPassword == null) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_NoCskPasswordIsProvided);
		}
		String keystorePass = signingCredentialsRegistry.getKeyStoreCredentials(selectedSigningCertPath, 1);
		if (keystorePass == null) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_NoKeysStorePassword);
		}

		// build command
		QnxProcessBuilder builder = new QnxProcessBuilder();
		List<String> commands = new ArrayList<String>();
		commands.add(getDebugTokenRequestPath());
		commands.add("-cskpass"); //$NON-NLS-1$
		commands.add(cskPassword);
		commands.add("-keystore"); //$NON-NLS-1$
		commands.add(escapePath(selectedSigningCertPath));
		commands.add("-storepass"); //$NON-NLS-1$
		commands.add(keystorePass);	
		// Each PIN becomes its own -deviceid option in prefixed hex form, in the collection's
		// iteration order.
		for (DevicePIN pin : pins) {
			commands.add("-deviceid"); //$NON-NLS-1$
			commands.add(pin.toPrefixedHexString());
		}
		addProxyCommands(commands);	
		// The output path goes last, after the proxy options.
		commands.add(escapePath(tokenPath.toOSString()));

		try {
			int execCode = builder.execute(commands, new File(signingToolsPath), null, monitor);
			if (execCode != 0) {
				throw new DebugTokenLoadException(tokenPath, builder.getOutput());
			}
		} catch (Exception ex) {
			// The DebugTokenLoadException thrown above for a non-zero exit is also caught here and
			// thrown again with its localized message.
			throw new DebugTokenLoadException(tokenPath, ex.getLocalizedMessage());
		}
		// Reloading uses the same keystore, so the password may be asked for again.
		return loadDebugToken(tokenPath, selectedSigningCertPath, monitor);
	}

	/**
	 * Parses with the default locale's LONG date and LONG time format after trimming the space
	 * that follows the label; text in any other format raises ParseException.
	 */
	private Date parseDate(String date) throws ParseException {
		return DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG).parse(date.trim());
	}

	/**
	 * Registers a debug token file with passwords passed in directly rather than taken from the
	 * registry. Nothing is saved on success.
	 */
	public IStatus registerDebugToken(String bdtPath, String csjPin, String cskPassword, IProgressMonitor pm) {
		
		IStatus ret = doSigningToolsExist();
		if (!ret.isOK()) {
			return ret;
		}
		
		QnxProcessBuilder builder = new QnxProcessBuilder();
		List<String> args = new ArrayList<String>();
		args.add(getDebugTokenRequestPath());
		args.add("-register"); //$NON-NLS-1$
		args.add("-cskpass"); //$NON-NLS-1$
		args.add(cskPassword);
		args.add("-csjpin"); //$NON-NLS-1$
		args.add(csjPin);
		addProxyCommands(args);	
		args.add(escapePath(bdtPath));
		try {
			int execCode = builder.execute(args, new File(signingToolsPath), null, pm);
			if (execCode != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", builder.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", ex.getMessage()); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
}
