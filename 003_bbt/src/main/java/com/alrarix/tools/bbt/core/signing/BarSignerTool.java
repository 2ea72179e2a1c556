package com.alrarix.tools.bbt.core.signing;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.QnxProcessBuilder;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool;
import com.alrarix.tools.bbt.core.packaging.BarManifest;
import com.alrarix.tools.bbt.core.sdk.AbstractSDKTool;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.utils.BlackberryTabletSDKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Provides support for creating and registering signing keys for developers
 * and signing packages
 */
public class BarSignerTool extends AbstractSDKTool {	
	private static final String KEYTOOL_SCRIPT = "blackberry-keytool"; //$NON-NLS-1$
	private static final String BARSIGNER_SCRIPT = "blackberry-signer"; //$NON-NLS-1$
	private static final String DEBUGTOKENREQUEST_SCRIPT = "blackberry-debugtokenrequest"; //$NON-NLS-1$
		
	public static final String BARSIGNER_CSK_FILENAME = "barsigner.csk"; //$NON-NLS-1$
	public static final String BARSIGNER_DB_FILENAME = "barsigner.db"; //$NON-NLS-1$
	public static final String DEFAULT_DEV_CERT_FILE_NAME = "author.p12"; //$NON-NLS-1$
	
	/**
	 * Property keys in barsigner.db. A key counts as registered when it has a value, and as
	 * registered to a given CSJ when that value starts with the CSJ's ClientID.
	 */
	private static final String RIM_DEVELOPER_KEY_ID = "RDK"; //$NON-NLS-1$
	private static final String RIM_DEBUG_TOKEN_KEY_ID = "PBDT"; //$NON-NLS-1$
	
	/**
	 * Property keys read from a CSJ file.
	 */
	private static final String CLIENT_ID = "ClientID"; //$NON-NLS-1$
	private static final String SIGNER_ID = "SignerID"; //$NON-NLS-1$
	private static final String COMPANY_KEY = "Company"; //$NON-NLS-1$
	
    /**
     * Tool version from which the proxy arguments are supported
     */
    private static final String BARSIGNER_PROXY_SUPPORT_SDK_VERSION = "0.9.5";
	
	/**
	 * {@link IProxyService} instance.  May be <code>null</code>.
	 */
    private IProxyService proxyService;
    
    /**
     * Exit code from barsigner indicating authentication failed
     */
    private static final int BARSIGNER_AUTHENTICATION_FAILED_EXIT_CODE = 2;
	
    /**
     * Registered implementation of signing credentials provider
     */
	private ISigningCredentialsProviderRegistry signingCredentialsRegistry;
	
	/**
	 * Creates an instance of {@link BarSignerTool} for the given {@link IBlackBerryTabletSDKDescriptor} and host configuration
	 * @param sdk SDK for this barsigner tool to use 
	 * @param hostConfig host configuration this barsigner tool is running on top of
	 */	
	public BarSignerTool(IBlackBerryTabletSDKDescriptor sdk, BlackBerryTabletHostConfiguration hostConfig, ISigningCredentialsProviderRegistry signingCredentialsRegistry) {
		// The base tool receives the platform-specific paths of all three scripts.
		super(sdk, hostConfig, Arrays.<IPath>asList(
				hostConfig.getPlatformSpecificExecutablePath(KEYTOOL_SCRIPT),
				hostConfig.getPlatformSpecificExecutablePath(BARSIGNER_SCRIPT),
				hostConfig.getPlatformSpecificExecutablePath(DEBUGTOKENREQUEST_SCRIPT)));
		
		// Look up the proxy service, if available
		BundleContext bundleContext = BlackBerryTabletCorePlugin.getDefault().getBundle().getBundleContext();
		// The proxy service is optional. When it is absent or not an IProxyService, proxyService
		// stays null and addProxyCommands adds no proxy options.
		ServiceReference reference = bundleContext.getServiceReference(IProxyService.class.getName());
		if (reference != null) {
			Object obj = bundleContext.getService(reference);
			if (obj instanceof IProxyService) {
				this.proxyService = (IProxyService)obj;
			}
		}
		
		// Set the default dev cert path if not set
		String storedPath = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// The preference is filled in only when nothing is stored; a stored path is left alone
		// even if its file is gone. The default is stored only if author.p12 is already present in
		// the local app directory.
		if ("".equals(storedPath)) { //$NON-NLS-1$
			// check if default cert file exists
			IPath defaultPath = getDeveloperCertificateDefaultPath();
			if (defaultPath.toFile().exists()) {
				BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().put("DEVELOPER_CERTIFICATE_PATH", defaultPath.toOSString()); //$NON-NLS-1$
				try {
					BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().flush();
				} catch (BackingStoreException e) {
					// Not the end of the world, but we should log the error
					BlackBerryTabletCorePlugin.error(e);
				}
			}
		}
		
		this.signingCredentialsRegistry = signingCredentialsRegistry;
	}	
	
	@SuppressWarnings("null")
	public CertificateStatus getDeveloperCertificateStatus(String fileLocation) {
		X509Certificate cert = null;
		
		File dcf = new File(fileLocation);		
		if (!dcf.exists()) {
			// A missing file is reported as an error with no certificate attached.
			return new CertificateStatus(Status.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertDoesNotExist, cert); //$NON-NLS-1$
		}
		
		try {
			// The alias matches the one createDeveloperCertificate passes to the keytool.
			String alias = "author"; //$NON-NLS-1$
			// Just loading it will be enough for the certificate validation
			KeyStore ks = KeyStore.getInstance("pkcs12"); //$NON-NLS-1$
			URL u = new File(fileLocation).toURI().toURL();
			
			// Attempt numbers start at 1 and are passed to the registry so it can tell a retry
			// from the first request. The loop stops when the registry returns null or after
			// attempt 4, so at most four passwords are tried.
			int nAttempt = 1;
			String pwd = null;
			do {
				pwd = this.signingCredentialsRegistry.getKeyStoreCredentials(fileLocation, nAttempt);
				
				if (pwd != null) {
					InputStream is = null;
					try {
						is = u.openStream();
						// A fresh keystore is created for each attempt, so a failed load leaves no
						// state behind for the next one.
						ks = KeyStore.getInstance("pkcs12"); //$NON-NLS-1$
						ks.load(is, pwd.toCharArray());
						is.close();
						// Success!
						break;
					} catch (Exception e) {
						if (is != null) {
							is.close();
						}
						// A wrong PKCS#12 password shows up as an exception whose cause is
						// BadPaddingException. Only that cause earns a retry; any other load
						// failure ends the check at once.
						if (e.getCause() instanceof BadPaddingException) {
							// Wrong password, try again
							nAttempt++;
						} else {
							return new CertificateStatus(Status.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertLoadingError + e.getMessage(), cert); //$NON-NLS-1$
						}
					}																					
				}
			} while (pwd != null && nAttempt < 5);						
									
			// Check the validity of the certificate
			cert = (X509Certificate) ks.getCertificate(alias);
		    // checkValidity compares against the current time. Its two exceptions map to the
		    // separate not-yet-valid and expired messages below; in both cases the read
		    // certificate is attached to the status.
		    cert.checkValidity();
		    
		} catch (OperationCanceledException e) {
			return new CertificateStatus(Status.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_UnableToReadCert, cert); //$NON-NLS-1$
		} catch (CertificateNotYetValidException cnyve) {
			return new CertificateStatus(Status.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertIsNotValidYet, cert); //$NON-NLS-1$
		} catch(CertificateExpiredException cee) {
			return new CertificateStatus(Status.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertIsExpired, cert); //$NON-NLS-1$
		} catch (Exception e) {	
			return new CertificateStatus(Status.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertLoadingError + e.getMessage(), cert); //$NON-NLS-1$
		}

		// On success the status carries the loaded certificate and an empty message.
		return new CertificateStatus(Status.OK, "com.alrarix.tools.bbt.core", "", cert); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * True only when barsigner.csk is present in the local app directory. It says nothing about
	 * registration; see isRIMKeyRegistered.
	 */
	public boolean doesRIMKeyExist() {
		File rimDir = getBarsignerCSKFile();		
				
		if (rimDir != null) {
			if (rimDir.exists()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks if the debug token key has been registered locally
	 * @return <code>true</code> if the debug token key exists in barsigner.db
	 */
	public boolean isDebugTokenRegistered() {
		return isKeyRegistered(RIM_DEBUG_TOKEN_KEY_ID);
	}
	
	/**
	 * Checks if a particular debug token key has been registered with the given CSJ file
	 * @param barsignerCSJ path to the CSJ file used in the registration
	 * @return <code>true</code> if the key is registered with the given CSJ file
	 */
	public boolean isDebugTokenRegistered(String barsignerCSJ) {
		return isKeyRegistered(RIM_DEBUG_TOKEN_KEY_ID, barsignerCSJ);
	}

	/**
	 * Checks if the RIM Root key has been registered locally
	 * @return <code>true</code> if the RIM Root key exists
	 */
	public boolean isRIMKeyRegistered() {
		return isKeyRegistered(RIM_DEVELOPER_KEY_ID);
	}
	
	/**
	 * Checks if a particular RIM root key has been registered with the given CSJ file
	 * @param barsignerCSJ path to the CSJ file used in the registration
	 * @return <code>true</code> if the key is registered with the given CSJ file
	 */
	public boolean isRIMKeyRegistered(String barsignerCSJ) {
		return isKeyRegistered(RIM_DEVELOPER_KEY_ID, barsignerCSJ);
	}
	
	/**
	 * Determines whether the basic prerequisites for barsigning are in place
	 * @return an instance of {@link IStatus} indicating the result of this check.
	 * The severity of the status indicates whether packages can be signed or not.  
	 * In the event multiple problems exist, an instance of {@link MultiStatus} is
	 * returned which can be queried further to see what precisely is wrong.  
	 */
	public IStatus validateBarSigning() {
		// Collects every failed check instead of stopping at the first. One failure is returned as
		// is; several are wrapped in a MultiStatus that carries the first failure's message; none
		// gives OK_STATUS.
		ArrayList<IStatus> fails = new ArrayList<IStatus>(3);
		
		// Validate basics
		IStatus result = getSDK().getValidator().validate();
		if (!result.isOK()) {
			fails.add(BlackBerryTabletCorePlugin.createStatus(result.getMessage()));
		}
		
		// Validate developer certificate
		String devCertPath = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", null); //$NON-NLS-1$
		if (devCertPath == null || devCertPath.length() == 0) {			
			fails.add(BlackBerryTabletCorePlugin.createStatus(Messages.NoDevCertExistsForSigning));
		} else {
			result = getDeveloperCertificateStatus(devCertPath);
			if (!result.isOK()) {
				fails.add(BlackBerryTabletCorePlugin.createStatus(result.getMessage()));
			}
		}

		// Validate rim keys
		if (!this.doesRIMKeyExist()) {
			fails.add(BlackBerryTabletCorePlugin.createStatus(Messages.NoRimKeyExistsForSigning));
		} else if (!isRIMKeyRegistered()) {			
			fails.add(BlackBerryTabletCorePlugin.createStatus(Messages.TheRimKeysIsNotRegistered));
		}
		
		if (fails.size() == 1) {
			return fails.get(0);
		} else if (fails.size() > 1) {
			return new MultiStatus("com.alrarix.tools.bbt.core", Status.ERROR, fails.toArray(new IStatus[fails.size()]), fails.get(0).getMessage(), null); //$NON-NLS-1$
		}		
		return Status.OK_STATUS;
	}

	/**
	 * Creates a developer certificate for signing
	 * @param filePath path to where the certificate is created
	 * @param profile developer profile to use
	 * @param password password to use
	 * @param restore If set to <code>true</code>, the keystore password is
	 *   saved to disk
	 * @param progressMonitor {@link IProgressMonitor} instance to use for
	 *   cancellation support
	 * @return An instance of {@link IStatus} indicating the status of the
	 *   certificate creation with a value of {@link IStatus#OK} indicating the 
	 *   certificate was created successfully
	 */
	public IStatus createDeveloperCertificate(String filePath, String profile, String password, boolean restore, IProgressMonitor progressMonitor) {
		// Destroy the current file if it exists
		File vfile = new File(filePath);
		// Any existing keystore at the target path is removed before keytool generates a new key
		// pair into it.
		if (vfile.exists()) {
			vfile.delete();
		}

		QnxProcessBuilder proc = new QnxProcessBuilder();								
		List<String> args = new ArrayList<String>();
		args.add(constructToolFullPath(KEYTOOL_SCRIPT).toOSString());
		args.add("-genkeypair"); //$NON-NLS-1$
		args.add("-keystore"); //$NON-NLS-1$
		args.add(escapePath(filePath));
		args.add("-storepass"); //$NON-NLS-1$
		args.add(password);
		args.add("-dname"); //$NON-NLS-1$
		// -dname takes an X.500 name, so a plain profile name becomes a common name: "Acme" turns
		// into "cn=Acme". The prefix check is case-sensitive, so "CN=Acme" is prefixed too.
		if (!profile.startsWith("cn=")) { //$NON-NLS-1$
			profile = "cn=" + profile; //$NON-NLS-1$
		}
		args.add(profile);
		// The alias must stay "author". getDeveloperCertificateStatus reads that alias, and
		// signWithDeveloperKey passes it to the signer.
		args.add("-alias"); //$NON-NLS-1$
		args.add("author"); //$NON-NLS-1$
		
		// Run mode
		try {			
			// Run and collect result
			int rc = proc.execute(args, getSDK().getToolsPath().toFile(), null, progressMonitor);
			// On a non-zero exit the tool's captured output becomes the error message.
			if (rc != 0){ 
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", proc.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage()); //$NON-NLS-1$
		}
		
		// Remember the keystore password
		PersistedSigningCredentialsProvider.saveKeyStoreCredentials(filePath, password, restore);
		
		// Remember for future sessions
		IEclipsePreferences prefNode = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
		// The new keystore becomes the current developer certificate for later sessions.
		prefNode.put("DEVELOPER_CERTIFICATE_PATH", filePath); //$NON-NLS-1$
		try {
			prefNode.flush();
		} catch (BackingStoreException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSignerTool_unableToSaveDevCertPreferences); //$NON-NLS-1$
		}
		
		return Status.OK_STATUS;
	}

	/**
	 * Creates a RIM signing authority key using the given password
	 * @param password RIM signing key password
	 * @param restore If set to <code>true</code>, the RIM signing key
	 *   password is saved to disk
	 * @param progressMonitor {@link IProgressMonitor} instance to use for
	 *   cancellation support
	 * @return An instance of {@link IStatus} indicating the status of the RIM
	 *   signing key creation with a value of {@link IStatus#OK} indicating the 
	 *   signing key was created successfully 
	 */
	public IStatus createRIMKey(String password, boolean restore, IProgressMonitor progressMonitor) {
		
		// Delete old file if it exists
		deleteRIMKey(progressMonitor);

		QnxProcessBuilder proc = new QnxProcessBuilder();								
		List<String> args = new ArrayList<String>();
		args.add(constructToolFullPath(BARSIGNER_SCRIPT).toOSString());
		args.add("-csksetup"); //$NON-NLS-1$
		args.add("-cskpass"); //$NON-NLS-1$
		args.add(password);
		
		// Proxy options are appended only when the tool version supports them.
		addProxyCommands(args);		
				
		// Run mode
		try {			
			// Run and collect result
			int rc = proc.execute(args, getSDK().getToolsPath().toFile(), null, progressMonitor);
			if (rc != 0){ 
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", proc.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage()); //$NON-NLS-1$
		}
		
		// Remember the CSK password
		PersistedSigningCredentialsProvider.saveCSKCredentials(password, restore);
		
		return Status.OK_STATUS;
	}

	/**
	 * Deletes the RIM code signing key
	 * @param progressMonitor {@link IProgressMonitor} instance to use for
	 *   cancellation support
	 * @return An instance of {@link IStatus} indicating the status of the RIM
	 *   signing key deletion with a value of {@link IStatus#OK} indicating the 
	 *   signing key was deleted successfully
	 */
	public IStatus deleteRIMKey(IProgressMonitor progressMonitor) {		
		// Assemble the appropriate command line
		QnxProcessBuilder proc = new QnxProcessBuilder();								
		List<String> args = new ArrayList<String>();
		args.add(constructToolFullPath(BARSIGNER_SCRIPT).toOSString());
		args.add("-cskdelete"); //$NON-NLS-1$
		
		// Run mode
		try {			
			// Run and collect result
			int rc = proc.execute(args, getSDK().getToolsPath().toFile(), null, progressMonitor);
			if (rc != 0){ 
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", proc.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage()); //$NON-NLS-1$
		}
		
		return Status.OK_STATUS;
	}	
	
	/**
	 * Registers the RIM signing key identified by the given CSJ with the Developer Signing Server
	 * @param csjLocation The path to the CSJ file to register the signing key with
	 * @param csjPin PIN associated with the CSJ file
	 * @param generateDevCertificate If set to <code>true</code>, this function will create a
	 *   developer certificate to match the registered RIM signing key company
	 * @param progressMonitor {@link IProgressMonitor} instance to use for
	 *   cancellation support
	 * @return An instance of {@link IStatus} indicating the status of the RIM
	 *   signing key registration with a value of {@link IStatus#OK} indicating 
	 *   the signing key was registered successfully 
	 */
	public IStatus registerRIMKey(String csjLocation, String csjPin, boolean generateDevCertificate, IProgressMonitor progressMonitor) {
		// Attempt to get the CSK password
		String cskPassword = signingCredentialsRegistry.getCSKCredentials(1);
				
		// Abort if no password is given
		if (cskPassword == null) {
			// abort
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoCskPasswordIsProvided); //$NON-NLS-1$
		}
	
		// Assemble the appropriate command line
		QnxProcessBuilder proc = new QnxProcessBuilder();								
		List<String> args = new ArrayList<String>();
		args.add(constructToolFullPath(BARSIGNER_SCRIPT).toOSString());
		args.add("-register"); //$NON-NLS-1$
		args.add("-csjpin"); //$NON-NLS-1$
		args.add(csjPin);
		args.add("-cskpass"); //$NON-NLS-1$
		args.add(cskPassword);
		
		addProxyCommands(args);
		
		// The CSJ path goes after any proxy options, so it stays the final positional argument.
		args.add(escapePath(csjLocation));
		
		// Run mode
		try {			
			// Run and collect result
			int rc = proc.execute(args, getSDK().getToolsPath().toFile(), null, progressMonitor);
			if (rc != 0){ 
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", proc.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage()); //$NON-NLS-1$
		}
		
		// Ask if we should create a developer certificate
		if (generateDevCertificate) {
			// Check if the default one already exists
			IPath defaultDevCertPath = getDeveloperCertificateDefaultPath();
			// The key registration above has already succeeded at this point. Refusing to
			// overwrite an existing default certificate does not undo it.
			if (defaultDevCertPath.toFile().exists()) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_defaultDevCertAlreadyExists, defaultDevCertPath.toOSString())); //$NON-NLS-1$
			}
			
			// Extract the company name from the registration
			String companyName = getCompanyName(Path.fromOSString(csjLocation));
			
			if (companyName == null) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSignerTool_unableToDetermineCompanyNameFromRegistration); //$NON-NLS-1$
			}
			
			// Attempt to create the certificate						
			return createDeveloperCertificate(defaultDevCertPath.toOSString(), companyName, cskPassword, true, progressMonitor);
		}
	
		return Status.OK_STATUS;
	}
	
	/**
	 * Returns the barsigner.csk file 
	 * @return barsigner.csk file or <code>null</code> if not found
	 */
	public final File getBarsignerCSKFile() {
		// The filter matches the exact file name, so the array holds at most one entry. The file
		// is returned only when it is present.
		File tabletDir = getHostConfig().getLocalAppDir().toFile();		
		File[] files = tabletDir.listFiles(new FilenameFilter() {			
			public boolean accept(File dir, String name) {
				return BARSIGNER_CSK_FILENAME.equals(name);
			}
		});
				
		return files != null && files.length == 1 ? files[0] : null; 
	}

	/**
	 * Returns the barsigner.db file 
	 * @return barsigner.db or <code>null</code> if not found
	 */
	public final File getBarsignerDBFile() {
		File tabletDir = getHostConfig().getLocalAppDir().toFile();		
		File[] files = tabletDir.listFiles(new FilenameFilter() {			
			public boolean accept(File dir, String name) {
				return BARSIGNER_DB_FILENAME.equals(name);
			}
		});
				
		return files != null && files.length == 1 ? files[0] : null; 
	}	
	
	/**
	 * Checks if the specified key type exists in barsigner.db
	 * @param keyTypeID either {@link #RIM_DEVELOPER_KEY_ID} or {@link #RIM_DEBUG_TOKEN_KEY_ID}
	 * @return <code>true</code> if the key is registered
	 */
	private boolean isKeyRegistered(String keyTypeID) {				
		// A key counts as registered whenever it has a value, even an empty one.
		return getKeyValue(keyTypeID) != null;				
	}
	
	/**
	 * Reads the specified key out of the barsigner.db file
	 * @param keyTypeID either {@link #RIM_DEVELOPER_KEY_ID} or {@link #RIM_DEBUG_TOKEN_KEY_ID}
	 * @return keyTypeID value or <code>null</code> if the key cannot be read for any reason
	 */
	private String getKeyValue(String keyTypeID) {				
		// A missing db file gives null. So does an unreadable one, since loadPropertiesFile then
		// returns no properties.
		File dbFile = getBarsignerDBFile();
		if (dbFile != null && dbFile.exists()) {
			Properties props = loadPropertiesFile(dbFile);
			return props.getProperty(keyTypeID);
		}
		
		return null;
	}
	
	/**
	 * Load the properties from the given {@link File} instance 
	 * @param propertiesFile file to read
	 * @return loaded {@link Properties} instance
	 */
	private Properties loadPropertiesFile(File propertiesFile) {
		// Read errors are ignored. A missing or unreadable file gives an empty or partially loaded
		// Properties, never an exception.
		Properties props = new Properties();
		
		// Read the properties, ignoring read errors
		FileInputStream propsStream = null;
		try {
			propsStream = new FileInputStream(propertiesFile);
			props.load(propsStream);								
		} catch (IOException e1) {
		} finally {
			try {
				if (propsStream != null) {
					propsStream.close();
				}
			} catch (IOException e) {
			}
		}
		
		return props;
	}
	
	/**
	 * Checks if the specified key type exists in barsigner.db and checks if it
	 * was registered with the given CSJ 
	 * @param keyTypeID either {@link #RIM_DEVELOPER_KEY_ID} or {@link #RIM_DEBUG_TOKEN_KEY_ID}
	 * @param csjLocation CSJ to match key with
	 * @return <code>true</code> if the key is registered with the CSJ file
	 */
	private boolean isKeyRegistered(String keyTypeID, String csjLocation) {		
		// Read the value from barsigner.db
		String value = getKeyValue(keyTypeID);		
		
		if (value != null) {
			// Load the CSJ file
			Properties csjProps = loadPropertiesFile(new File(csjLocation));
			// The CSJ must name the same signer (RDK or PBDT) as the key being checked, and the
			// stored value must start with the CSJ's ClientID. For example, a db value "1234abcd"
			// matches a CSJ whose ClientID is "1234".
			if (keyTypeID.equals(csjProps.getProperty(SIGNER_ID))) {
				String csjClientID = csjProps.getProperty(CLIENT_ID);						
				if (csjClientID != null) {
					return value.startsWith(csjClientID);
				}						
			}
		}
		
		return false;		
	}	
	
	/**
	 * Signs the given BAR file with the given developer certificate
	 * @param bar BAR file to sign
	 * @param certificate developer certificate keystore to use
	 * @param progressMonitor {@link IProgressMonitor} instance to use for
	 *   cancellation support
	 * @return An instance of {@link IStatus} indicating the status of the
	 *   signing operation with a value of {@link IStatus#OK} indicating the BAR 
	 *   file was signed successfully
	 */	
	public IStatus signWithDeveloperKey(String bar, String certificate, IProgressMonitor progressMonitor) {
		// Attempt to get the password
		String developerKeyStorePassword = signingCredentialsRegistry.getKeyStoreCredentials(certificate, 1);
		
		// Abort if no password is given
		if (developerKeyStorePassword == null) {
			// abort
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoCskPasswordIsProvided); //$NON-NLS-1$
		}
		
		QnxProcessBuilder proc = new QnxProcessBuilder();								
		List<String> args = new ArrayList<String>();
		args.add(constructToolFullPath(BARSIGNER_SCRIPT).toOSString());
		args.add("-keystore"); //$NON-NLS-1$
		args.add(escapePath(certificate));
		args.add("-storepass"); //$NON-NLS-1$
		args.add(developerKeyStorePassword);						
		
		addProxyCommands(args);
		
		// The BAR path and the alias are the last two arguments, after any proxy options.
		args.add(escapePath(bar));
		args.add("author"); //$NON-NLS-1$
		
		// Run mode
		try {			
			// Run and collect result
			int rc = proc.execute(args, getSDK().getToolsPath().toFile(), null, progressMonitor);
			if (rc != 0){ 
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", proc.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage()); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Signs the given BAR file with the given RIM signing authority key
	 * @param bar BAR file to sign
	 * @param developerCert developer certificate keystore to use
	 * @param progressMonitor {@link IProgressMonitor} instance to use for
	 *   cancellation support
	 * @return An instance of {@link IStatus} indicating the status of the
	 *   signing operation with a value of {@link IStatus#OK} indicating the BAR 
	 *   file was signed successfully
	 */
	public IStatus signWithRIMKey(String bar, String developerCert, IProgressMonitor progressMonitor) {
		// Attempt to get the developer keystore password
		String developerKeyStorePassword = signingCredentialsRegistry.getKeyStoreCredentials(developerCert, 1);
		
		// Abort if no password is given
		if (developerKeyStorePassword == null) {
			// abort
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoKeysStorePassword); //$NON-NLS-1$
		}
											
		// Assemble the appropriate command line
		QnxProcessBuilder proc = new QnxProcessBuilder();															
		
		// Run mode
		try {
			// Allows us to try multiple passwords if needed		
			int loginAttempt = 1;		
			int rc;
			// Each pass asks the registry for the CSK password with the next attempt number,
			// starting at 1. Exit code 2 clears the saved CSK password and loops again, any other
			// non-zero code fails, and 0 ends the loop. There is no attempt limit: the loop ends
			// only when the registry returns null, the tool stops reporting an authentication
			// failure, or an exception is thrown.
			do{
				// Attempt to get the password
				String cskPassFromWrapper = signingCredentialsRegistry.getCSKCredentials(loginAttempt);
					
				// Abort if no password is given
				if (cskPassFromWrapper == null) {
					// abort
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoCskPasswordIsProvided); //$NON-NLS-1$
				}
				
				// The argument list is rebuilt on each pass because the CSK password changes. The
				// developer keystore password is fetched only once, before the loop.
				List<String> args = new ArrayList<String>();
				args.add(constructToolFullPath(BARSIGNER_SCRIPT).toOSString());
				args.add("-cskpass"); //$NON-NLS-1$
				args.add(cskPassFromWrapper);
				args.add("-keystore"); //$NON-NLS-1$
				args.add(escapePath(developerCert));
				args.add("-storepass"); //$NON-NLS-1$
				args.add(developerKeyStorePassword);						
									
				addProxyCommands(args);
									
				args.add(escapePath(bar));
				// RDK selects the RIM developer key, in the same position where
				// signWithDeveloperKey passes "author".
				args.add(RIM_DEVELOPER_KEY_ID);
			
				// Run and collect result
				rc = proc.execute(args, getSDK().getToolsPath().toFile(), null, progressMonitor);
				if (rc == BARSIGNER_AUTHENTICATION_FAILED_EXIT_CODE) {
					// If the password doesn't match, remove the stored password
					PersistedSigningCredentialsProvider.saveCSKCredentials(null, false);					
					loginAttempt++;
				} else if (rc != 0){ 
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", proc.getOutput()); //$NON-NLS-1$
				}			
			} while (rc == BARSIGNER_AUTHENTICATION_FAILED_EXIT_CODE);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage()); //$NON-NLS-1$
		}
										
		return Status.OK_STATUS;
	}
	
	/**
	 * Loads debug token information from the specified debug token. 
	 * @param debugToken {@link IPath} to the debug token
	 * @param progressMonitor used for cancellation 
	 * @return {@link IDebugToken} instance containing the parsed information
	 * @throws DebugTokenLoadException thrown if a problem occurs reading the debug token
	 */
	public IDebugToken loadDebugToken(IPath debugToken, IProgressMonitor progressMonitor) throws DebugTokenLoadException {
		Date expiry = null, issued = null;
		String author = null, authorId = null;
		List<String> systemActions = Collections.emptyList();
		List<DevicePIN> pins = new ArrayList<DevicePIN>();
		
		// Get a BAR packager
		AbstractBarPackagerTool bar = getSDK().getBarPackager();
		// The debug token is a BAR file, so its manifest is read with the SDK's BAR packager.
		SDKToolResult result = bar.parseBarManifest(debugToken.toOSString(), getSDK().getToolsPath().toFile(), progressMonitor);
		if (!result.getStatus().isOK()) {
			// Abort
			throw new DebugTokenLoadException(debugToken, result.getStatus().getMessage());
		}
		
		Map<String, String> results = AbstractBarPackagerTool.parseManifestResult(result);
		try {
			// A malformed date fails here with its own message. An absent header that yields null
			// is caught by the required-field checks below.
			expiry = BarManifest.parseManifestDate(results.get("Debug-Token-Expiry-Date")); //$NON-NLS-1$
		} catch (ParseException e) {
			throw new DebugTokenLoadException(debugToken, Messages.BarSigner_unableToParseExpiry);
		}
		
		try {
			issued = BarManifest.parseManifestDate(results.get("Package-Issue-Date")); //$NON-NLS-1$
		} catch (ParseException e) {
			throw new DebugTokenLoadException(debugToken, Messages.BarSigner_unableToParseIssue);
		}
		
		try {
			// Debug-Token-Device-Id can list several PINs, and one malformed PIN rejects the whole
			// token.
			List<String> pinStrings = BarManifest.splitMultiEntry(results.get("Debug-Token-Device-Id")); //$NON-NLS-1$
			for (String pinString : pinStrings) {
				pins.add(DevicePIN.fromLongString(pinString));					
			}
		} catch (DevicePIN.DevicePINFormatException e) {
			throw new DebugTokenLoadException(debugToken, Messages.BarSigner_unableToParsePINs + e.getLocalizedMessage());
		}
		
		// Author and author ID are taken as is; only their absence is an error.
		author = results.get("Package-Author"); //$NON-NLS-1$
		authorId = results.get("Package-Author-Id"); //$NON-NLS-1$
		systemActions = BarManifest.splitMultiEntry(results.get("Debug-Token-System-Actions")); //$NON-NLS-1$
		
		// 	Make sure the required fields are present
		if (expiry == null) {
			throw new DebugTokenLoadException(debugToken, Messages.BarSigner_unableToDetermineExpiry);						
		} else if (issued == null) {
			throw new DebugTokenLoadException(debugToken, Messages.BarSigner_unableToDetermineIssue);
		} else if (pins.isEmpty()) {
			throw new DebugTokenLoadException(debugToken, Messages.BarSigner_unableToDeterminePins);
		} else if (author == null) {
			throw new DebugTokenLoadException(debugToken, Messages.BarSigner_unableToDetermineDebugTokenAuthor);
		} else if (authorId == null) {
			throw new DebugTokenLoadException(debugToken, Messages.BarSigner_unableToDetermineDebugTokenAuthorID);
		}				
		
		return new IDebugTokenManager.DebugToken(debugToken, pins, issued, expiry, author, authorId, systemActions);
	}
	
	/**
	 * Creates a debug token.
	 * @param outputToken {@link IPath} location where the debug token will be
	 *   generated	 
	 * @param certificate developer certificate keystore path
	 * @param pins {@link Collection} of {@link DevicePIN} instances
	 * @param progressMonitor used for cancellation
	 * @return {@link IDebugToken} instance of generated debug token or 
	 *   <code>null</code> if no signing key password is given
	 * @throws DebugTokenLoadException generated if the certificate is invalid,
	 *   the debug token cannot be created or the freshly created debug
	 *   token cannot be loaded 
	 */
	public IDebugToken createDebugToken(IPath outputToken, String certificate, Collection<DevicePIN> pins, IProgressMonitor progressMonitor) throws DebugTokenLoadException {
		// Validate the certificate
		CertificateStatus status =  getDeveloperCertificateStatus(certificate);  
		if (status.isOK()) {
			// Attempt to get the password from the wrapper
			String password = signingCredentialsRegistry.getKeyStoreCredentials(certificate, 1);
			
			// Abort if no password is given
			if (password == null) {
				// abort
				throw new DebugTokenLoadException(outputToken, Messages.BarSigner_NoKeysStorePassword);				
			}			
						
			// Retries work as in signWithRIMKey. Exit code 2 clears the stored CSK password and
			// asks the registry again with the next attempt number, with no upper limit. A null
			// CSK password returns null instead of a token.
			QnxProcessBuilder proc = new QnxProcessBuilder();								
						
			// Allows us to try multiple passwords if needed		
			int loginAttempt = 1;		
			
			// Run mode
			while (true) {
				// Attempt to get the password from the wrapper
				String cskPassword = signingCredentialsRegistry.getCSKCredentials(loginAttempt);
				
				// Abort if no password is given
				if (cskPassword == null) {
					// abort
					return null;
				}
				
				List<String> args = new ArrayList<String>();
				args.add(constructToolFullPath(DEBUGTOKENREQUEST_SCRIPT).toOSString());
				args.add("-cskpass"); //$NON-NLS-1$
				args.add(cskPassword);
				args.add("-keystore"); //$NON-NLS-1$
				args.add(escapePath(certificate));
				args.add("-storepass"); //$NON-NLS-1$
				args.add(password);
				// Each PIN becomes its own -deviceid option; an empty collection adds none.
				for (DevicePIN pin : pins) {
					args.add("-deviceid"); //$NON-NLS-1$
					args.add(pin.toPrefixedHexString());
				}
				addProxyCommands(args);
				// The output path is the last argument, after any proxy options.
				args.add(escapePath(outputToken.toOSString()));
				// The DebugTokenLoadException thrown below for a non-zero exit is caught by the
				// catch that follows and rethrown with its localized message as the text.
				try {
					int rc = proc.execute(args, getSDK().getToolsPath().toFile(), null, progressMonitor);
					if (rc == BARSIGNER_AUTHENTICATION_FAILED_EXIT_CODE) {
						loginAttempt++;
						// If the password doesn't match, remove the stored
						// password
						PersistedSigningCredentialsProvider.saveCSKCredentials(null, false);
						// Loop around to try again
						continue;
					} else if (rc != 0) {
						throw new DebugTokenLoadException(outputToken, proc.getOutput());
					}
				} catch (Exception e) {
					throw new DebugTokenLoadException(outputToken, e.getLocalizedMessage());
				}				
				
				// Run succeeded, break out of retry loop
				break;
			}
			
			// If it completed without exception, then load the debug token
			return loadDebugToken(outputToken, progressMonitor);
		}
		
		// Reached only when the certificate check failed.
		throw new DebugTokenLoadException(outputToken, status.getMessage());
	}
	
	
	/**
	 * Registers the given debug token CSJ with the server
	 * @param csj debug token CSJ
	 * @param csjPin debug token CSJ PIN
	 * @param cskPassword password for the barsigner.db file
	 * @param progressMonitor used for cancellation
	 * @return registration {@link IStatus}
	 */
	public IStatus registerDebugToken(String csj, String csjPin, String cskPassword, IProgressMonitor progressMonitor) {
		// Assemble the appropriate command line
		QnxProcessBuilder proc = new QnxProcessBuilder();								
		// The CSK password is passed in directly, not fetched from the registry, so no retry takes
		// place.
		List<String> args = new ArrayList<String>();
		args.add(constructToolFullPath(DEBUGTOKENREQUEST_SCRIPT).toOSString());
		args.add("-register"); //$NON-NLS-1$
		args.add("-cskpass"); //$NON-NLS-1$
		args.add(cskPassword);
		args.add("-csjpin"); //$NON-NLS-1$
		args.add(csjPin);
		
		addProxyCommands(args);
		
		args.add(escapePath(csj));
		
		// Run mode
		try {			
			// Run and collect result
			int rc = proc.execute(args, getSDK().getToolsPath().toFile(), null, progressMonitor);
			if (rc != 0){ 
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", proc.getOutput()); //$NON-NLS-1$
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage()); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Escapes backslashes in the given path on hosts other than Mac OS X
	 * @param path input path
	 * @return escaped path
	 */
	private String escapePath(String path) {
        // Check if this is Mac OS
        String oSName = System.getProperty("os.name");

        // Backslashes are doubled: C:\keys\a.p12 becomes C:\\keys\\a.p12. On Mac OS X paths are
        // left untouched. Every other host gets the replacement, which changes nothing for a path
        // without backslashes.
        if (!oSName.startsWith("Mac OS X"))
        {
        	// Slashes need to be escaped on windows
            path = path.replace("\\", "\\\\");
        }

        return path;
	}
	
	/**
	 * Adds any necessary proxy commands to barsigner.  This will automatically
	 * check for proxy and tool version support.
	 * @param args argument list
	 */
	private void addProxyCommands(List<String> args) {
        // Check if the tool version supports the proxy arguments
		if (BlackberryTabletSDKUtils.compareVersions(getVersion(args.get(0), new NullProgressMonitor()), BARSIGNER_PROXY_SUPPORT_SDK_VERSION) >= 0) {				
			// Version supports the proxy commands
			if (proxyService != null && proxyService.isProxiesEnabled()) {
				// args must already start with the tool path, because the version check above
				// queries args.get(0) before any proxy option is added. Only the first HTTP proxy
				// with a host is used and other types are ignored. User name and password are
				// added only when that proxy requires authentication.
				for (IProxyData proxy : proxyService.getProxyData()) {
					if ("HTTP".equals(proxy.getType()) && proxy.getHost() != null) { //$NON-NLS-1$
						args.add("-proxyhost"); //$NON-NLS-1$
						args.add(proxy.getHost());
						
						args.add("-proxyport"); //$NON-NLS-1$
						args.add(Integer.toString(proxy.getPort()));
						
						if (proxy.isRequiresAuthentication()) {
							args.add("-proxyusername"); //$NON-NLS-1$
							args.add(proxy.getUserId());
							
							args.add("-proxypassword"); //$NON-NLS-1$
							args.add(proxy.getPassword());
						}
						break;
					}
				}
			}				
		}		
	}
	
	
	/**
	 * Restores the signing keys from the given ZIP file.  All extracted keys 
	 * are stored in the local application directory.
	 * @param zip ZIP file to extract keys from
	 * @param overwriteExisting if <code>true</code>, existing files are
	 *   overwritten; otherwise the restore fails if any of them exists 
	 * @param progressMonitor user for cancellation
	 * @return {@link IStatus} with the result of the restore
	 */
	public IStatus restore(IPath zip, boolean overwriteExisting, IProgressMonitor progressMonitor) {
		// Validate the ZIP file
		File file = zip.toFile();
		if (!file.exists()) {
			// abort
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), new FileNotFoundException(file.getAbsolutePath())); //$NON-NLS-1$
		}
		
		// Destination files
		File destinationCSK = new File(getHostConfig().getLocalAppDir().append(BARSIGNER_CSK_FILENAME).toOSString());
		// All three destination files are checked before anything is extracted. When overwriting
		// is not allowed and any one exists, the local app directory is left unchanged.
		if (destinationCSK.exists() && !overwriteExisting) {
			// abort
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_fileAlreadyExists, BARSIGNER_CSK_FILENAME)); //$NON-NLS-1$
		}
		File destinationDB = new File(getHostConfig().getLocalAppDir().append(BARSIGNER_DB_FILENAME).toOSString());
		if (destinationDB.exists() && !overwriteExisting) {
			// abort
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_fileAlreadyExists, BARSIGNER_DB_FILENAME)); //$NON-NLS-1$
		}
		File destinationDevCert = new File(getHostConfig().getLocalAppDir().append(DEFAULT_DEV_CERT_FILE_NAME).toOSString());
		if (destinationDevCert.exists() && !overwriteExisting) {
			// abort
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_fileAlreadyExists, DEFAULT_DEV_CERT_FILE_NAME)); //$NON-NLS-1$
		}
		
		// Starts true and is cleared only when the ZIP lacks author.p12. barsigner.csk and
		// barsigner.db are required; the developer certificate is optional.
		boolean extractedDevCert = true;		
		ZipFile zipFile = null;
		try {
			// Open ZIP file
			zipFile = new ZipFile(file);
			
			// Entries are looked up by the destination file names. The ZIP must therefore hold
			// them at top level under exactly those names, as backup writes them.
			File[] requiredFileNames = { destinationCSK, destinationDB, destinationDevCert };						
			progressMonitor.beginTask(Messages.BarSignerTool_restoringProgressDescription, requiredFileNames.length);
			for (File requiredFileName : requiredFileNames) {
				progressMonitor.subTask(NLS.bind(Messages.BarSignerTool_restoringFileDescription, requiredFileName.getAbsolutePath()));
				
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					ZipEntry entry = zipFile.getEntry(requiredFileName.getName());
					if (entry == null) {
						// Identity comparison works because requiredFileNames holds the very same
						// File objects.
						if (requiredFileName == destinationDevCert) {
							// If the developer profile doesn't exist, then just silently keep
							// track of the fact it failed.
							extractedDevCert = false;
							continue;
						} else {						
							// File was missing from the ZIP file
							return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_missingFileInRestoreZIP, requiredFileName)); //$NON-NLS-1$
						}
					}
						
					// Extract the file to the required location
					fos = new FileOutputStream(requiredFileName);
					is = zipFile.getInputStream(entry);
					
					// Copies in 4 KB chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[4096];
					
					int read = is.read(buffer);
					while (read > 0) {
						fos.write(buffer, 0, read);
						read = is.read(buffer);
					}
					fos.close();
					is.close();
				} catch (IOException ioe) { 					
					// Unable to extract signing key
					BlackBerryTabletCorePlugin.error(ioe);
					
					// Close any opened streams
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							BlackBerryTabletCorePlugin.error(e);
							
							// abort
							try {
								fos.close();
							} catch (IOException cioe) {							
								BlackBerryTabletCorePlugin.error(cioe);
								return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), cioe); //$NON-NLS-1$
							}
							
							return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), e); //$NON-NLS-1$
						}
					}										
					
					// abort
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException cioe) {							
						BlackBerryTabletCorePlugin.error(cioe);
						return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), cioe); //$NON-NLS-1$
					}						
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), ioe); //$NON-NLS-1$
				}
				
				progressMonitor.worked(1);
			}
		} catch (ZipException e1) { 
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString())); //$NON-NLS-1$
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString())); //$NON-NLS-1$
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					BlackBerryTabletCorePlugin.error(e);
				}
			}
		}
		
		// Configure the dev certificate, if it exists
		if (extractedDevCert) {
			// The restored certificate becomes the current developer certificate.
			IEclipsePreferences prefNode = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
			prefNode.put("DEVELOPER_CERTIFICATE_PATH", destinationDevCert.getAbsolutePath()); //$NON-NLS-1$
		}
		
		progressMonitor.done();		
		return Status.OK_STATUS;
	}
	
	
	/**
	 * Saves the current barsigner.db, barsigner.csk and developer certificate 
	 * information to a ZIP file (if it exists).
	 * @param zip the ZIP file to save the keys to
	 * @param progressMonitor user for cancellation
	 * @return {@link IStatus} with the result of the backup
	 */
	public IStatus backup(IPath zip, IProgressMonitor progressMonitor) {
		// Validate the output ZIP location
		File file = zip.toFile();
		// The backup never overwrites: an existing ZIP is an error.
		if (file.exists()) {
			// abort
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_fileAlreadyExists, zip.toOSString()), new FileNotFoundException(file.getAbsolutePath())); //$NON-NLS-1$
		}
		
		// Validate that the important files exists
		File barsignerCSKFile =  getBarsignerCSKFile(); 
		// barsigner.csk and barsigner.db are required; the developer certificate is optional.
		if (barsignerCSKFile == null || !barsignerCSKFile.exists()) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSignerTool_unableToLocateBarsignerCSK); //$NON-NLS-1$
		}
		File barsignerDBFile =  getBarsignerDBFile(); 
		if (barsignerDBFile == null || !barsignerDBFile.exists()) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSignerTool_unableToLocateBarsignerDB); //$NON-NLS-1$
		}
		// Check for the dev cert
		File devCertFile = new File(BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", "")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// An empty preference gives a File for the empty path. That file does not exist and is
		// skipped in the loop below.
		try {
			// Create the new ZIP file
			ZipOutputStream zipFile = new ZipOutputStream(new FileOutputStream(file));
			
			// Add the required files
			File[] requiredFileNames = { barsignerCSKFile, barsignerDBFile, devCertFile };						
			progressMonitor.beginTask(Messages.BarSignerTool_backupProgressDescription, requiredFileNames.length);
			for (File requiredFile : requiredFileNames) {
				progressMonitor.subTask(NLS.bind(Messages.BarSignerTool_backupFileDescription, requiredFile.getAbsolutePath()));
				
				// Skip the dev cert if it doesn't exist
				if (requiredFile == devCertFile && !devCertFile.exists()) {
					continue;
				}
				
				FileInputStream fis = null;
				try {
					// Add the file to the zip
					fis = new FileInputStream(requiredFile);
					// The developer certificate is always stored as author.p12, whatever its local
					// name. Restore looks it up under that name and writes it to the default
					// location.
					zipFile.putNextEntry(new ZipEntry(requiredFile == devCertFile ? DEFAULT_DEV_CERT_FILE_NAME : requiredFile.getName()));
					
					byte[] buffer = new byte[4096];
					int read = fis.read(buffer);
					while (read > 0) {
						zipFile.write(buffer, 0, read);
						read = fis.read(buffer);
					}					
					
					zipFile.closeEntry();
					fis.close();
				} catch (IOException ioe) {					
					// Close any opened streams
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException cioe) {							
							
							// abort
							try {
								zipFile.close();
							} catch (IOException e) {							
								return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, zip.toOSString()), e); //$NON-NLS-1$
							}
							
							return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, zip.toOSString()), cioe); //$NON-NLS-1$
						}
					}					
					
					// abort
					try {
						zipFile.close();
					} catch (IOException cioe) {							
						return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, zip.toOSString()), cioe); //$NON-NLS-1$
					}						
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, zip.toOSString()), ioe); //$NON-NLS-1$
				}
				
				progressMonitor.worked(1);
			}			
			
			// Close the ZIP file
			zipFile.close();
		} catch (ZipException e1) { 
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, zip.toOSString())); //$NON-NLS-1$
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, zip.toOSString())); //$NON-NLS-1$
		}
		
		progressMonitor.done();
		return Status.OK_STATUS;
	}
	
	/**
	 * Returns the default developer certificate path
	 * @return {@link IPath} to the default developer certificate.  This may not
	 *   exist.
	 */
	public IPath getDeveloperCertificateDefaultPath() {
		return getHostConfig().getLocalAppDir().addTrailingSeparator().append(DEFAULT_DEV_CERT_FILE_NAME);
	}
	
	/**
	 * Returns the name of the company the RIM signing key is registered to
	 * @return name of the company read from the barsigner.csk file, or
	 *   <code>null</code> if the RIM signing key is not registered
	 */
	public String getRegisteredCompanyName() {		
		// Reads the Company property from barsigner.csk, parsed as a properties file, but only
		// once the key is registered in barsigner.db.
		if (isRIMKeyRegistered()) {
			File cskFile = getBarsignerCSKFile();
			
			return cskFile != null ? getCompanyName(Path.fromOSString(cskFile.getAbsolutePath())) : null; 
		}
		
		return null;
	}	
	
	/**
	 * Returns the company name from the given CSJ file
	 * @param csjFile CSJ file to parse
	 * @return company name or <code>null</code> if not found 
	 */
	public String getCompanyName(IPath csjFile) {
		// Read CSJ file
		File file = new File(csjFile.toOSString());
		// A missing file gives null. Read errors are ignored, so an unreadable file gives null
		// unless Company was loaded before the error.
		if (file.exists()) {
			// Read the CSJ file
			Properties csjProperties = new Properties();
			FileInputStream csjFileStream = null;
			try {
				csjFileStream = new FileInputStream(file);
				csjProperties.load(csjFileStream);								
			} catch (IOException e1) {
			} finally {
				try {
					if (csjFileStream != null) {						
						csjFileStream.close();
					}
				} catch (IOException e) {
				}
			}
			
			// Extract the company name from the CSJ file
			return (String)csjProperties.get(COMPANY_KEY);			
		}
		
		return null;
	}
}
