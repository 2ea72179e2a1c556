/*
 * Drives the signing library's command-line tools to create and check developer certificates, set
 * up and register the CSK key, sign bar files, request and parse debug tokens, and back up or
 * restore the signing files. Each tool-driving method builds an argument list that starts with the
 * Java tool path for a library class from the plugin jar and adds flags, then optional -url and
 * proxy flags, usually with the file operated on last. It runs that list through a
 * QnxProcessBuilder and turns a nonzero exit into an error status or exception carrying the tool
 * output. Passwords come from the signing credentials registry by attempt number, and a null
 * answer ends any retry loop. State is shared through files in the host's local app directory and
 * the DEVELOPER_CERTIFICATE_PATH preference, which the constructor, createDeveloperCertificate and
 * restore write and which validation and backup read.
 */
package com.alrarix.tools.bbt.core.signing;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool;
import com.alrarix.tools.bbt.core.packaging.BarManifest;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.internal.core.QnxProcessBuilder;
import com.alrarix.tools.bbt.internal.core.nls.Messages;
import com.alrarix.tools.bbt.internal.core.sdk.AbstractSDKTool;
import com.alrarix.tools.bbt.internal.core.signing.PersistedSigningCredentialsProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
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

import net.rim.device.codesigning.barsigner.BarSigner;
import net.rim.device.codesigning.debugtoken.DebugTokenRequest;
import net.rim.device.codesigning.keytool.KeyTool;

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
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("restriction")
public class BarSignerTool extends AbstractSDKTool
{

	// Command filenames
	private static final String KEYTOOL_SCRIPT = "blackberry-keytool"; //$NON-NLS-N$
	private static final String BARSIGNER_SCRIPT = "blackberry-signer"; //$NON-NLS-N$
	private static final String DEBUGTOKENREQUEST_SCRIPT = "blackberry-debugtokenrequest"; //$NON-NLS-N$

	/**
	 * These file names are looked up in the host's local app directory, and backup and restore use
	 * the same names as zip entry names, so the two must agree.
	 */
	public static final String BARSIGNER_CSK_FILENAME = "barsigner.csk"; //$NON-NLS-N$
	public static final String BARSIGNER_DB_FILENAME = "barsigner.db"; //$NON-NLS-N$
	public static final String DEFAULT_DEV_CERT_FILE_NAME = "author.p12"; //$NON-NLS-N$
	public static final String BBID_TOKEN_FILENAME = "bbidtoken.csk"; //$NON-NLS-N$

	/**
	 * Upper bound on the attempt counter in getDeveloperCertificateStatus. The counter is raised
	 * before it is compared with this limit, so at most four registry-supplied passwords are tried
	 * (attempts 1 to 4).
	 */
	private static final int MAX_KEYSTORE_ATTEMPTS = 5; 

	/**
	 * Set only if the OSGi service registry offers a proxy service at construction time. Otherwise
	 * it stays null, and addProxyCommands then adds no proxy flags.
	 */
	private IProxyService proxyService;
	/**
	 * Supplies keystore and CSK passwords on demand, keyed by attempt number. Callers treat a null
	 * answer as the end of prompting.
	 */
	private ISigningCredentialsProviderRegistry signingCredentialsRegistry;
	/**
	 * Names of JVM system properties read by addURL; when a property is set, its value is passed
	 * to the tool with -url.
	 */
	private static final String RDK_URL_PROPERTY = "signing.rdk.url"; //$NON-NLS-N$
	private static final String PBDT_URL_PROPERTY = "signing.pbdt.url"; //$NON-NLS-N$

	/**
	 * Property keys looked up in barsigner.db to decide whether the CSK key or debug token is
	 * registered. signWithRIMKey also passes RDK as the signing alias.
	 */
	private static final String RIM_DEVELOPER_KEY_ID = "RDK"; //$NON-NLS-N$
	private static final String RIM_DEBUG_TOKEN_KEY_ID = "PBDT"; //$NON-NLS-N$

	/**
	 * Property names read from a CSJ file, or from barsigner.csk in getRegisteredCompanyName, to
	 * match registrations and extract the company name.
	 */
	private static final String CLIENT_ID = "ClientID"; //$NON-NLS-N$
	private static final String SIGNER_ID = "SignerID"; //$NON-NLS-N$
	private static final String COMPANY_KEY = "Company"; //$NON-NLS-N$


	private static final String BARSIGNER_PROXY_SUPPORT_SDK_VERSION = "0.9.5"; //$NON-NLS-N$
	
	/**
	 * Exit code that the retry loops treat as a rejected CSK password, alongside a check of the
	 * output text.
	 */
	private static final int BARSIGNER_AUTHENTICATION_FAILED_EXIT_CODE = 2;

	/**
	 * Registers the three platform-specific launcher names with the base tool and looks up the
	 * optional proxy service. If DEVELOPER_CERTIFICATE_PATH is empty and author.p12 exists at the
	 * default path, it seeds the preference with that path and flushes it; a flush failure is only
	 * logged.
	 */
	public BarSignerTool(IBlackBerryTabletSDKDescriptor sdk, BlackBerryTabletHostConfiguration hostConfig, ISigningCredentialsProviderRegistry signingCredentialsRegistry) {
		super(sdk, 
                hostConfig,
                Arrays.asList(                                      
                        hostConfig.getPlatformSpecificExecutablePath(KEYTOOL_SCRIPT),
                        hostConfig.getPlatformSpecificExecutablePath(BARSIGNER_SCRIPT),
                        hostConfig.getPlatformSpecificExecutablePath(DEBUGTOKENREQUEST_SCRIPT)));
		
		// Get the proxy service, if available
		BundleContext bundleContext = BlackBerryTabletCorePlugin.getDefault().getBundle().getBundleContext();
		// The proxy lookup is optional: a missing reference, or a service of another type, leaves
		// proxyService null.
		ServiceReference serviceReference = bundleContext.getServiceReference(IProxyService.class.getName());
		if (serviceReference != null) {
			Object service = bundleContext.getService(serviceReference);
			if (service instanceof IProxyService) {
				proxyService = (IProxyService) service;
			}
		}
        
        // Use the default dev cert location if no dev cert path is set
        String devCertPath = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", ""); //$NON-NLS-N$
        // Only an empty preference is replaced; a configured path is kept even if its file is
        // missing.
        if ("".equals(devCertPath)) { //$NON-NLS-N$
            IPath defaultDevCertPath = getDeveloperCertificateDefaultPath();
            if(defaultDevCertPath.toFile().exists()) {               
                BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().put("DEVELOPER_CERTIFICATE_PATH", defaultDevCertPath.toOSString());
                try {
                    BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().flush();
                } catch(BackingStoreException e) {
                    BlackBerryTabletCorePlugin.error(e);
                }
            }            
        }           
        this.signingCredentialsRegistry = signingCredentialsRegistry;
	}

	/**
	 * Same as the two-argument form with a null password, so the password comes from the
	 * credentials registry with retries.
	 */
	public CertificateStatus getDeveloperCertificateStatus(String path) {	
		return getDeveloperCertificateStatus(path, null);
	}

	/**
	 * Loads the pkcs12 keystore at path, reads the certificate under alias author and checks its
	 * validity against the current time. Every failure is returned as an ERROR CertificateStatus
	 * rather than thrown. The expired and not-yet-valid statuses carry the loaded certificate;
	 * earlier failures carry null.
	 */
	public CertificateStatus getDeveloperCertificateStatus(String path, String password) {
		X509Certificate cert = null;
		// no file... no cert.
		File file = new File(path);
		// A missing file fails at once, before any password is requested.
		if (!file.exists()) {
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertDoesNotExist, cert);
		}

		try {
			String alias = "author"; //$NON-NLS-N$
			KeyStore store = KeyStore.getInstance("pkcs12"); //$NON-NLS-N$
			URL url = new File(path).toURI().toURL();
			String credentials = password;

			// Limit the number of attempts
			int attempt = 1;
			// With a caller-supplied password the body runs once. With a null password it keeps
			// asking the registry with rising attempt numbers until a load succeeds, the registry
			// returns null, or the attempt limit is reached.
			do
			{
				if (password == null)
				{
					credentials = signingCredentialsRegistry.getKeyStoreCredentials(path, attempt);
				}

				// A null credential skips loading and ends the loop. The store is then unloaded,
				// so getCertificate throws a KeyStoreException, which lands in the generic
				// loading-error catch.
				if (credentials != null) {
					InputStream is = null;
					try {
						is = url.openStream();

						store = KeyStore.getInstance("pkcs12"); //$NON-NLS-N$
						store.load(is, credentials.toCharArray());
						is.close();

						// Exit the loop
						break;

					} catch (Exception e) {
						if (is != null) {
							is.close();
						}

						// A BadPaddingException cause is treated as a wrong password. Any other
						// cause is a load error, returned at once with the exception message
						// appended.
						if (!(e.getCause() instanceof BadPaddingException))
							return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertLoadingError + e.getMessage(), cert);
						else if (password == null) {
							// Example: attempt 1 fails, the counter becomes 2 and the load is
							// retried. After attempt 4 fails the counter becomes 5, which is not
							// below MAX_KEYSTORE_ATTEMPTS, so the invalid-password status is
							// returned. A wrong caller-supplied password goes straight to that
							// status.
							attempt++;
							if (attempt < MAX_KEYSTORE_ATTEMPTS) {
								// continue jumps to the while test, which holds because password
								// is null and credentials was non-null, so the registry is asked
								// again.
								continue;
							}
						}
						return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_unableToReadCert_invalidPassword, cert);
					}
				}
			} while (password == null && credentials != null);
			// Alias author matches the alias createDeveloperCertificate passes to keytool.
			cert = (X509Certificate) store.getCertificate(alias);
			cert.checkValidity();
		} catch (OperationCanceledException e) {
			// A cancellation escaping the credentials registry is reported as an unreadable
			// certificate instead of being propagated.
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_UnableToReadCert, cert);
		} catch (CertificateNotYetValidException e) {
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertIsNotValidYet, cert);
		} catch (CertificateExpiredException e) {
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertIsExpired, cert);
		} catch (Exception e) {
			return new CertificateStatus(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_CertLoadingError + e.getMessage(), cert);
		}
		return new CertificateStatus(IStatus.OK, "com.alrarix.tools.bbt.core", "", cert); //$NON-NLS-N$
	}

	/**
	 * True only when barsigner.csk is found in the local app directory. The file's presence says
	 * nothing about registration.
	 */
	public boolean doesRIMKeyExist() {
		File file = getBarsignerCSKFile();
		if (file == null || !file.exists()) return false;
		return true;
	}

	/**
	 * An existing BBID token file counts as a registered debug token; otherwise barsigner.db must
	 * hold a PBDT entry.
	 */
	public boolean isDebugTokenRegistered() {
		if (isBBIDRegistered() || isKeyRegistered(RIM_DEBUG_TOKEN_KEY_ID)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Like the no-argument form, but the PBDT entry must also match the given CSJ file.
	 */
	public boolean isDebugTokenRegistered(String csjPath)
	{
		if (isBBIDRegistered() || isKeyRegistered(RIM_DEBUG_TOKEN_KEY_ID, csjPath)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True if a BBID token file exists or barsigner.db has an RDK entry.
	 */
	public boolean isRIMKeyRegistered() {
		if (isBBIDRegistered() || isKeyRegistered(RIM_DEVELOPER_KEY_ID)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike isRIMKeyRegistered(), this does not accept a BBID token: only an RDK entry that
	 * matches the CSJ file counts.
	 */
	public boolean isRIMKeyRegistered(String csjPath)
	{
		return isKeyRegistered(RIM_DEVELOPER_KEY_ID, csjPath);
	}
	
	/**
	 * Judged only by whether the token file exists at the default path. handleExpiredBBID deletes
	 * that file when a tool reports the token invalid, which makes this false.
	 */
	public boolean isBBIDRegistered() {
		return getDefaultBBIDTokenPath().toFile().exists();
	}

	/**
	 * Collects every problem that blocks signing: an invalid SDK, a missing or unusable developer
	 * certificate, and, when no BBID token exists, a missing or unregistered CSK key. One problem
	 * is returned as is. Several become a MultiStatus headed by the first problem's message; for
	 * example, SDK and certificate errors give two children under the SDK message.
	 */
	public IStatus validateBarSigning() {
		ArrayList<IStatus> errors = new ArrayList<IStatus>(3);
		IStatus status = getSDK().getValidator().validate();
		if (!status.isOK()) {			
			errors.add(BlackBerryTabletCorePlugin.createStatus(status.getMessage()));
		}
		String keyPath = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", null);
		if (keyPath != null && keyPath.length() != 0) {
			// No password is passed, so this may prompt for the keystore password through the
			// registry.
			status = getDeveloperCertificateStatus(keyPath);
			if (!status.isOK()) {				
				errors.add(BlackBerryTabletCorePlugin.createStatus(status.getMessage()));
			}
		} else {
			errors.add(BlackBerryTabletCorePlugin.createStatus(Messages.NoDevCertExistsForSigning));				
		}

		// When a BBID token file exists, the CSK key checks are skipped.
		if (!isBBIDRegistered()) {
			if (!doesRIMKeyExist()) {
				errors.add(BlackBerryTabletCorePlugin.createStatus(Messages.NoRimKeyExistsForSigning));
			} else if (!isRIMKeyRegistered()) {
				errors.add(BlackBerryTabletCorePlugin.createStatus(Messages.TheRimKeysIsNotRegistered));				
			}
		}
			
		if (errors.size() == 1) {
			return errors.get(0); 
		} else if (errors.size() > 1) {
			return new MultiStatus("com.alrarix.tools.bbt.core", IStatus.ERROR, errors.toArray(new IStatus[errors.size()]), errors.get(0).getMessage(), null);				
		} else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * Runs the keytool class with -genkeypair to build a keystore at path holding a key pair under
	 * alias author. It then saves the password through PersistedSigningCredentialsProvider and
	 * stores path as DEVELOPER_CERTIFICATE_PATH. A null or empty password fails before anything on
	 * disk changes. After that check, any existing file at path is deleted before keytool runs.
	 */
	public IStatus createDeveloperCertificate(String path, String developerName, String password, boolean saveToDisk, IProgressMonitor monitor) {

		if (password == null || password.isEmpty()) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", "You must specify a password for the developer certificate."); //$NON-NLS-N$
		}

		File f = new File(path); 
		if (f.exists()) {
			f.delete();
		}
		
		QnxProcessBuilder process = getQNXProcessBuilder();

		List<String> commands = new ArrayList<String>();
		commands.addAll(constructToolpathFromPluginJAR(KeyTool.class.getName()));
		commands.add("-genkeypair"); //$NON-NLS-N$
		commands.add("-keystore"); //$NON-NLS-N$

		commands.add(escapePath(path));
		commands.add("-storepass"); //$NON-NLS-N$
		commands.add(password);

		// Turn the developer name into a d-name string if necessary
		if (!developerName.startsWith("cn=")) { //$NON-NLS-N$
			developerName = "cn=" + developerName; //$NON-NLS-N$

		}
		
		// Handle non US-ASCII names with a -dnamefile parameter to keytool
		File tempDNameFile = null;
		// A name with any character outside US-ASCII is written as UTF-8 to a temp file passed
		// with -dnamefile. Plain ASCII names go inline with -dname.
		CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder(); //$NON-NLS-N$
		if( !asciiEncoder.canEncode( developerName ) ) {
			Writer out = null;
			try {
    			tempDNameFile = File.createTempFile( "blackberry_ide_", ".tmp" ); //$NON-NLS-N$ //$NON-NLS-N$
    			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempDNameFile), "UTF-8")); //$NON-NLS-N$
    			out.write( developerName );
    			out.flush();
    			commands.add( "-dnamefile" ); //$NON-NLS-N$
    			commands.add( tempDNameFile.getAbsolutePath() );
			}
			catch( IOException e ) {
				return new Status( IStatus.ERROR, "com.alrarix.tools.bbt.core", "Error creating temporary -dnamefile" ); //$NON-NLS-N$
			}
			finally {
				if( out != null ) {
					try {out.close();} catch( IOException ignore ) {}
				}
			}
		}
		else {
			commands.add("-dname"); //$NON-NLS-N$
			commands.add(developerName);
		}
		commands.add("-alias"); //$NON-NLS-N$
		commands.add("author"); //$NON-NLS-N$

		try {
			// The process runs in the plugin jar's lib directory, and on a nonzero exit the tool
			// output becomes the error message. The finally block deletes the temp dname file
			// whether keytool succeeded or failed.
			int code = process.execute(commands, getPluginJarLibDirectory(), null, monitor);
			if (code != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", process.getOutput());
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage());
		} finally {
			if( tempDNameFile != null ) tempDNameFile.delete();
		}

		// Runs only after keytool exits with 0; saveToDisk is passed through unchanged.
		PersistedSigningCredentialsProvider.saveKeyStoreCredentials(path, password, saveToDisk);

		// save the newly created certificate to the bb preferences.
		IEclipsePreferences preferenceStore = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
		// Flushed at once so the new path persists. A flush failure is reported as an error even
		// though the certificate file now exists.
		preferenceStore.put("DEVELOPER_CERTIFICATE_PATH", path);
		try {
			// persist the preference immediately
			preferenceStore.flush();
		} catch (BackingStoreException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSignerTool_unableToSaveDevCertPreferences);
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Create a RIM key for signing.
	 * @deprecated RIM keys are deprecated.
	 */
	@Deprecated
	public IStatus createRIMKey(String password, boolean savePasswordToDisk, IProgressMonitor monitor) {
	    // Make sure we are starting with a clean slate.
		deleteRIMKey(monitor);

		// The result of the preceding deleteRIMKey call is not checked, so a failed delete, for
		// example when no key exists yet, does not stop setup.
		QnxProcessBuilder process = getQNXProcessBuilder();

		List<String> commands = new ArrayList<String>();
		commands.addAll(constructToolpathFromPluginJAR(BarSigner.class.getName()));
		// -csksetup creates the CSK key protected by the -cskpass password; the RDK url and proxy
		// flags follow.
		commands.add("-csksetup"); //$NON-NLS-N$
		commands.add("-cskpass"); //$NON-NLS-N$
		commands.add(password);

		// Add rdk url, if set.
		addRdkUrl(commands);

		// Add proxy support, if enabled
		addProxyCommands(BARSIGNER_SCRIPT, commands);

		try {
			int code = process.execute(commands, getPluginJarLibDirectory(), null, monitor);
			if (code != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", process.getOutput());
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage());
		}

		// The CSK password is saved only after the tool exits with 0.
		PersistedSigningCredentialsProvider.saveCSKCredentials(password, savePasswordToDisk);

		return Status.OK_STATUS;
	}

    /**
     * Delete the current RIM key.
     * 
     * @param monitor
     *            the progress monitor to use for the delete
     * @deprecated RIM keys are deprecated.
     */
    @Deprecated
	public IStatus deleteRIMKey(IProgressMonitor monitor) {
		// Runs the signer with -cskdelete and the optional RDK url. No proxy flags are added and
		// no saved password is cleared.
		QnxProcessBuilder process = getQNXProcessBuilder();

		List<String> commands = new ArrayList<String>();
		commands.addAll(constructToolpathFromPluginJAR(BarSigner.class.getName()));
		commands.add("-cskdelete"); //$NON-NLS-N$
		addRdkUrl(commands);
		try {
			int code = process.execute(commands, getPluginJarLibDirectory(), null, monitor);
			if (code != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", process.getOutput());
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage());
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Register the RIM signing key using the given CSJ file.
	 * @deprecated RIM registrations are deprecated.
	 */
	@Deprecated
	public IStatus registerRIMKey(String csjPath, String pin, boolean generateDevCert, IProgressMonitor monitor) {
		// Registration takes 50 units, plus 50 more when a certificate is generated. Each step
		// gets half of a 100-unit total, or registration gets the whole 50-unit total when
		// generateDevCert is false.
		SubMonitor sub = SubMonitor.convert(monitor, generateDevCert ? 100 : 50);

		// Only attempt 1 is requested. A wrong CSK password is not retried here and shows up as
		// the tool's error output.
		String password = signingCredentialsRegistry.getCSKCredentials(1);
		if (password == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoCskPasswordIsProvided);
		}

		QnxProcessBuilder process = getQNXProcessBuilder();
		List<String> commands = new ArrayList<String>();
		commands.addAll(constructToolpathFromPluginJAR(BarSigner.class.getName()));
		commands.add("-register"); //$NON-NLS-N$
		commands.add("-csjpin"); //$NON-NLS-N$
		commands.add(pin);
		commands.add("-cskpass"); //$NON-NLS-N$
		commands.add(password);

		// Add rdk url, if set.
		addRdkUrl(commands);

		// Add proxy support, if enabled
		addProxyCommands(BARSIGNER_SCRIPT, commands);

		// Add the csj path after all other commands
		commands.add(escapePath(csjPath));	

		try {
			int code = process.execute(commands, getPluginJarLibDirectory(), null, sub.newChild(50));
			if (code != 0) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", process.getOutput());
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage());
		}

		// The certificate is built from the same CSJ file's Company property. Its failure becomes
		// this method's result even though registration succeeded.
		if (generateDevCert) {
			return generateDeveloperCertificate(csjPath, sub.newChild(50));
		} else {
			// Uses up the remaining ticks so the monitor reports completion.
			sub.setWorkRemaining(0);
			return Status.OK_STATUS;
		}
	}

	/**
	 * Generate the default developer certificate based on the specified
	 * signature file.
	 * 
	 * @param csjPath
	 *            the path to the signature file to use
	 * @param monitor
	 *            the progress monitor to use for the operation
	 */
	public IStatus generateDeveloperCertificate(String csjPath, IProgressMonitor monitor) {

		// The CSK password is reused as the new keystore password, and createDeveloperCertificate
		// saves it to disk.
		String password = signingCredentialsRegistry.getCSKCredentials(1);
		if (password == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoCskPasswordIsProvided);
		}

		// First check if there's a file with the default developer certificate
		// name at the default path.
		// If so, abort here to avoid destructively overriding a developer
		// certificate.
		IPath developerCertificateDefaultPath = getDeveloperCertificateDefaultPath();
		if (developerCertificateDefaultPath.toFile().exists()) {
		    return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_defaultDevCertAlreadyExists, developerCertificateDefaultPath.toOSString()));
		}
		
		// Pull the company name out of the CSJ file.
		String companyName = getCompanyName(Path.fromOSString(csjPath));
		// A CSJ file that is missing, unreadable or has no Company property yields null and stops
		// here.
		if ( companyName == null ) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSignerTool_unableToDetermineCompanyNameFromRegistration);
		}
		
		// Generate developer certificate in default location
		String path = developerCertificateDefaultPath.toOSString();
		return createDeveloperCertificate(path, companyName, password, true, monitor);
	}

	/**
	 * Return the CSK file (or null if one does not exist) for BarSigner
	 */
	public final File getBarsignerCSKFile() {
		// Scans the directory with an exact-name filter instead of building the path, so a missing
		// directory or a missing file gives null rather than a File that does not exist.
		File storageDir = getHostConfig().getLocalAppDir().toFile();
		if (storageDir != null && storageDir.exists()) {
			File[] contents = storageDir.listFiles(new FilenameFilter() {

				public boolean accept(File dir, String name) {
					return BARSIGNER_CSK_FILENAME.equals(name);
				}
			});

			// Zero matches returns null.
			return (contents.length == 1 ? contents[0] : null);
		}
		return null;
	}

	/**
	 * Same lookup as getBarsignerCSKFile, for barsigner.db, which holds the registration entries
	 * read by getKeyValue.
	 */
	public final File getBarsignerDBFile() {
		File storageDir = getHostConfig().getLocalAppDir().toFile();
		if (storageDir != null && storageDir.exists()) {
			File[] contents = storageDir.listFiles(new FilenameFilter() {

				public boolean accept(File dir, String name) {
					return BARSIGNER_DB_FILENAME.equals(name);
				}
			});

			return (contents.length == 1 ? contents[0] : null);
		}
		return null;
	}

	private boolean isKeyRegistered(String keyType) {
		if (getKeyValue(keyType) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Reads barsigner.db as a Java properties file and returns the value under keyType. Returns
	 * null when the file or the entry is missing.
	 */
	private String getKeyValue(String keyType) {
		File file = getBarsignerDBFile();
		if (file != null && file.exists()) {
			Properties prop = loadPropertiesFile(file);
			return prop.getProperty(keyType);
		}
		return null;
	}

	/**
	 * An unreadable file yields an empty Properties, so lookups on it return null instead of
	 * failing.
	 */
	private Properties loadPropertiesFile(File file) {
		Properties prop = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			prop.load(fis);
		} catch (IOException e) {
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException ioe) {
			}
		}
		return prop;
	}

	/**
	 * Matches a registration against a CSJ file: the CSJ's SignerID must equal keyType, and the
	 * value stored in barsigner.db must start with the CSJ's ClientID. Example: the db entry
	 * RDK=12345XYZ with CSJ SignerID=RDK and ClientID=12345 gives true. ClientID=999, or
	 * SignerID=PBDT, gives false.
	 */
	private boolean isKeyRegistered(String keyType, String csjPath) {
		String key = getKeyValue(keyType);
		if (key != null) {
			Properties csjProperties = loadPropertiesFile(new File(csjPath));
			if (keyType.equals(csjProperties.getProperty(SIGNER_ID))) {
				String id = csjProperties.getProperty(CLIENT_ID);				
				if (id != null && key.startsWith(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sign the given bar file with the given keystore.
	 * 
	 * @param barPath
	 *            path to the bar file to sign
	 * @param keyStorePath
	 *            path to the keystore to use
	 * @param monitor
	 *            progress monitor that can be used
	 * @return operation status
	 */	
	public IStatus signWithDeveloperKey(String barPath, String keyStorePath, IProgressMonitor monitor) {
		// Only one keystore password attempt is made; a wrong password shows up as the tool's
		// nonzero exit and output.
		String password = signingCredentialsRegistry.getKeyStoreCredentials(keyStorePath, 1);
		if (password == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoCskPasswordIsProvided);
		}

		QnxProcessBuilder process = getQNXProcessBuilder();
		List<String> commands = new ArrayList<String>();
		commands.addAll(constructToolpathFromPluginJAR(BarSigner.class.getName()));
		commands.add("-keystore"); //$NON-NLS-N$
		commands.add(escapePath(keyStorePath));
		commands.add("-storepass"); //$NON-NLS-N$
		commands.add(password);

		// Add proxy support, if enabled
		addProxyCommands(BARSIGNER_SCRIPT, commands);

		// The bar path and then the alias author come after all option flags. author is the alias
		// createDeveloperCertificate generates.
		commands.add(escapePath(barPath));
		commands.add("author"); //$NON-NLS-N$
		try {
			int code = process.execute(commands, getPluginJarLibDirectory(), null, monitor);
			if (code != 0) {
			    // If the tool output reports an invalid or expired BBID token, the local token
			    // file is deleted before the error is returned.
			    handleExpiredBBID(process.getOutput());
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", process.getOutput());
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage());
		}
		return Status.OK_STATUS;
	}

	/**
	 * Sign the given bar file with the RIM signing key.
	 * 
	 * @param barPath
	 *            path to the bar file to sign
	 * @param keyStorePath
	 *            path to the keystore to use
	 * @param monitor
	 *            progress monitor that can be used
	 * @return operation status
	 */	
	public IStatus signWithRIMKey(String barPath, String keyStorePath, IProgressMonitor monitor) {
		
		// Signing needs both the keystore password, asked for once, and the CSK password, asked
		// for per attempt.
		String keyStorePassword = signingCredentialsRegistry.getKeyStoreCredentials(keyStorePath, 1);
		
		if (keyStorePassword == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoKeysStorePassword);
		}
		
		QnxProcessBuilder process = getQNXProcessBuilder();
		
		try {
			int attempt = 1;
			String cskPassword;
			// Each pass asks the registry for the CSK password for the current attempt number. The
			// loop ends only by returning, or when the registry gives null, which leads to the
			// no-CSK-password error after the loop.
			while ((cskPassword = signingCredentialsRegistry.getCSKCredentials(attempt)) != null) {
	
				List<String> commands = new ArrayList<String>();
				commands.addAll(constructToolpathFromPluginJAR(BarSigner.class.getName()));
				commands.add("-cskpass"); //$NON-NLS-N$
				commands.add(cskPassword);
				commands.add("-keystore"); //$NON-NLS-N$
				commands.add(escapePath(keyStorePath));
				commands.add("-storepass"); //$NON-NLS-N$
				commands.add(keyStorePassword);			

				// Add rdk url, if set.
				addRdkUrl(commands);
	
				// Add proxy support, if enabled
				addProxyCommands(BARSIGNER_SCRIPT, commands);
				
				commands.add(escapePath(barPath));
				commands.add(RIM_DEVELOPER_KEY_ID);
				int code = process.execute(commands, getPluginJarLibDirectory(), null, monitor);
				String message = process.getOutput();
				// A rejected CSK password, signalled by exit code 2 or by the output text, clears
				// the saved CSK password and retries with the next attempt number.
				if (code == BARSIGNER_AUTHENTICATION_FAILED_EXIT_CODE || message.contains("CSK password is not valid")) { //$NON-NLS-1$
					PersistedSigningCredentialsProvider.saveCSKCredentials(null, false);
					++attempt;
					continue;
				}
				// Any other nonzero exit ends the method without a retry.
				if (code != 0) {
                    handleExpiredBBID(message);
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", process.getOutput());
				}
				
				// success, return now!
				return Status.OK_STATUS;
			}
				
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage());
		}
		
		return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSigner_NoCskPasswordIsProvided);
	}

	/**
	 * Reads a debug token bar's manifest with the SDK's bar packager and builds a DebugToken from
	 * its expiry and issue dates, device PINs, author, author id and system actions. Parse
	 * failures and missing fields are thrown as DebugTokenLoadException carrying the token path.
	 */
	public IDebugToken loadDebugToken(IPath tokenPath, IProgressMonitor monitor) throws DebugTokenLoadException {

		Date expiry = null, issue = null;
		String author = null, authorId = null;
		List<String> systemActions = Collections.emptyList();
		List<DevicePIN> pins = new ArrayList<DevicePIN>();

		AbstractBarPackagerTool packager = getSDK().getBarPackager();
		SDKToolResult result = packager.parseBarManifest(tokenPath.toOSString(), getSDK().getToolsPath().toFile(), monitor);	
		if (!result.getStatus().isOK()) {
			throw new DebugTokenLoadException(tokenPath, result.getStatus().getMessage());
		}

		// The entries below are looked up by exact manifest key name; a missing key yields null.
		Map<String, String> manifestEntries = AbstractBarPackagerTool.parseManifestResult(result);

		try {
			expiry = BarManifest.parseManifestDate(manifestEntries.get("Debug-Token-Expiry-Date"));
		} catch (ParseException e) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToParseExpiry);	
		}

		try {
			issue = BarManifest.parseManifestDate(manifestEntries.get("Package-Issue-Date"));
		} catch (ParseException e) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToParseIssue);	
		}

		try {
			// A multi-valued entry is split and each value is parsed as a long-form PIN; one bad
			// value fails the whole load.
			List<String> rawPins = BarManifest.splitMultiEntry(manifestEntries.get("Debug-Token-Device-Id"));
			for (String pin : rawPins) {
				pins.add(DevicePIN.fromLongString(pin));
			}		
		} catch (DevicePIN.DevicePINFormatException e) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToParsePINs + e.getLocalizedMessage());	
		}

		author = manifestEntries.get("Package-Author");
		authorId = manifestEntries.get("Package-Author-Id");

		systemActions = BarManifest.splitMultiEntry(manifestEntries.get("Debug-Token-System-Actions"));

		// Missing fields are checked after all parsing, so a parse error is reported before a
		// missing field. The order is expiry, issue, PINs, author, author id, and an empty PIN
		// list is rejected.
		if (expiry == null) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDetermineExpiry);
		} else if (issue == null) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDetermineIssue);
		} else if (pins.isEmpty()) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDeterminePins);
		} else if (author==null) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDetermineDebugTokenAuthor);
		} else if (authorId == null) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_unableToDetermineDebugTokenAuthorID);
		} else if ("000000000000000000000000000".equals(authorId)) { //$NON-NLS-1$
			throw new DebugTokenLoadException(tokenPath, NLS.bind(Messages.BarSigner_invalidDebugTokenCert, tokenPath.toString()));
		}
		return new IDebugTokenManager.DebugToken(tokenPath, pins, issue, expiry, author, authorId, systemActions);
	}

	/**
	 * Create a debug token in the file tokenPath for the given devicePINs with the given password.
	 */
	public IDebugToken createDebugToken(IPath tokenPath, String keystorePath, Collection<DevicePIN> pins, IProgressMonitor monitor) throws DebugTokenLoadException {

		// check the certificate status before continuing...
		CertificateStatus devCertStatus = getDeveloperCertificateStatus(keystorePath);
		// The certificate check may prompt for the keystore password via the registry. An invalid
		// or expired certificate aborts before any CSK prompt.
		if (!devCertStatus.isOK()) {
			throw new DebugTokenLoadException(tokenPath, devCertStatus.getMessage());
		}

		// Get the password for the developer certificate.
		String keyStorePassword = 
			signingCredentialsRegistry.getKeyStoreCredentials(keystorePath, 1);
		if (keyStorePassword == null) {
			throw new DebugTokenLoadException(tokenPath, Messages.BarSigner_NoKeysStorePassword);
		}

		// Request the CSK password until it is accepted or no password is provided.
		QnxProcessBuilder process = getQNXProcessBuilder();
		int attempt = 1;
		String cskPassword;
		// Retries only on CSK authentication failure, asking for the password for each attempt
		// number. If the registry gives null, the method returns null instead of throwing, so
		// callers must handle a null token.
		while ((cskPassword = signingCredentialsRegistry.getCSKCredentials(attempt)) != null) {

			List<String> commands = new ArrayList<String>();
			commands.addAll(constructToolpathFromPluginJAR(DebugTokenRequest.class.getName()));
			// Add the cskPassword required authentication to get a debug token
			commands.add("-cskpass"); //$NON-NLS-N$
			commands.add(cskPassword);

			commands.add("-keystore"); //$NON-NLS-N$
			commands.add(escapePath(keystorePath));
			commands.add("-storepass"); //$NON-NLS-N$
			commands.add(keyStorePassword);

			// Adds one -deviceid pair per PIN in the collection's iteration order; an empty
			// collection adds none.
			for (DevicePIN pin : pins) {
				commands.add("-deviceid"); //$NON-NLS-N$
				commands.add(pin.toPrefixedHexString());
			}

			// Add pbdt url if configured
			addPbdtUrl(commands);

			// Add proxy support, if enabled
			addProxyCommands(BARSIGNER_SCRIPT, commands);

			// The output token path comes last, after the proxy flags.
			commands.add(escapePath(tokenPath.toOSString()));

			try {
				int code = process.execute(commands, getPluginJarLibDirectory(), null, monitor);
				String message = process.getOutput();
				if (code == BARSIGNER_AUTHENTICATION_FAILED_EXIT_CODE || message.contains("CSK password is not valid")) { //$NON-NLS-1$
					PersistedSigningCredentialsProvider.saveCSKCredentials(null, false);
					++attempt;
					// If a file was just created at the tokenPath, remove it for consistency
					File dbtf = tokenPath.toFile();
					// A file modified within the last second is treated as written by the failed
					// run and removed. For example, a file modified 400 ms ago is deleted, while
					// one modified 5 s ago is kept.
					if(dbtf.exists() && (new Date().getTime() - dbtf.lastModified()) <= 1000L) { // 1sec
						dbtf.delete();
					}					
					continue;
				}
				if (code != 0) {
				    handleExpiredBBID(process.getOutput());
					// Other failures first delete the BBID token file if the output reports it
					// invalid, then throw with the tool output.
					throw new DebugTokenLoadException(tokenPath, process.getOutput());
				}
			} catch (Exception e) {
				throw new DebugTokenLoadException(tokenPath, e.getLocalizedMessage());
			}

			// On success the new file is parsed, so a token that fails the manifest checks still
			// surfaces as DebugTokenLoadException.
			return loadDebugToken(tokenPath, monitor);
		}

		return null;
	}

	/**
	 * Registers the given debug token.
	 * @deprecated Debug Token registrations are deprecated.
	 */
	@Deprecated
	public IStatus registerDebugToken(String debugTokenCSJPath, String pin, String cskPassword, IProgressMonitor monitor) {
		// Takes the CSK password directly from the caller and makes a single attempt, with no
		// retry and no clearing of saved credentials.
		QnxProcessBuilder process = getQNXProcessBuilder();
		List<String> commands = new ArrayList<String>();
		commands.addAll(constructToolpathFromPluginJAR(DebugTokenRequest.class.getName()));
		commands.add("-register"); //$NON-NLS-N$
		commands.add("-cskpass"); //$NON-NLS-N$
		commands.add(cskPassword);
		commands.add("-csjpin"); //$NON-NLS-N$
		commands.add(pin);

		// Add pbdt url if configured
		addPbdtUrl(commands);
		
		// Add proxy support, if enabled
		addProxyCommands(BARSIGNER_SCRIPT, commands);

		// Add the csj path after all other commands
		commands.add(escapePath(debugTokenCSJPath));		

		try {
			int code = process.execute(commands, getPluginJarLibDirectory(), null, monitor);
			if (code != 0) {
			    handleExpiredBBID(process.getOutput());
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", process.getOutput());
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage());
		}
		return Status.OK_STATUS;
	}

	/** Escapes backslashes in paths, except on Mac OS X.
     */
    private String escapePath(String currentPath) {
        // Doubles every backslash unless the host OS name starts with Mac OS X. For example,
        // C:\keys\a.p12 becomes C:\\keys\\a.p12; forward slashes are never altered.
        final String os = System.getProperty("os.name"); //$NON-NLS-N$
        if(os.startsWith("Mac OS X")) return currentPath;
        return currentPath.replace("\\", "\\\\"); //$NON-NLS-N$
    }

    
    /**
     * Adds nothing when no proxy service was found or proxies are disabled. Otherwise the first
     * HTTP entry with a host adds -proxyhost and -proxyport, plus -proxyusername and
     * -proxypassword when it requires authentication; later entries are ignored.
     */
    private void addProxyCommands(String toolname, List<String> commands) {

		if (proxyService == null || !proxyService.isProxiesEnabled()) {
			return;
		}

		// Use the first HTTP proxy that has a host
		IProxyData[] proxyData = proxyService.getProxyData();
		for (IProxyData proxy : proxyData) {
			if ("HTTP".equals(proxy.getType()) && proxy.getHost() != null) { //$NON-NLS-N$
				commands.add("-proxyhost"); //$NON-NLS-N$
				commands.add(proxy.getHost());
				commands.add("-proxyport"); //$NON-NLS-N$
				commands.add(Integer.toString(proxy.getPort()));
				if (proxy.isRequiresAuthentication()) {
					commands.add("-proxyusername"); //$NON-NLS-N$
					commands.add(proxy.getUserId());
					commands.add("-proxypassword"); //$NON-NLS-N$
					commands.add(proxy.getPassword());
				}
				break;
			}
		}
	}

	/**
	 * Copies the bar signing keys from the zip file to their local directory.
	 */
	public IStatus restore(IPath zip, boolean force, IProgressMonitor monitor) {
		// Copies signing files from a backup zip into the local app directory. author.p12 is
		// always queued, bbidtoken.csk is queued if the zip has it, and barsigner.csk with
		// barsigner.db are queued only when both are present. Without force, a queued file already
		// on disk aborts the restore before anything is written. A zip with no BBID token and no
		// CSK pair is rejected.
		File zipFile = zip.toFile();

		// Make sure that the zip file exists
		if (!zipFile.exists()) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core",	NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), new FileNotFoundException(zipFile.getAbsolutePath()));
		}
		ZipFile zipContents = null;
		try {
			zipContents = new ZipFile(zipFile);

			File barsignerCSK = new File(getHostConfig().getLocalAppDir().append(BARSIGNER_CSK_FILENAME).toOSString());
			File barsignerDB = new File(getHostConfig().getLocalAppDir().append(BARSIGNER_DB_FILENAME).toOSString());
			File developerCertificate = new File(getHostConfig().getLocalAppDir().append(DEFAULT_DEV_CERT_FILE_NAME).toOSString());
			File bbidToken = getDefaultBBIDTokenPath().toFile();

			List<File> files = new ArrayList<File>();

			// An existing author.p12 blocks the restore without force, even when the zip has no
			// certificate entry.
			if (developerCertificate.exists() && !force) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_fileAlreadyExists, DEFAULT_DEV_CERT_FILE_NAME));
			} else {
				files.add(developerCertificate);
			}

			boolean foundSigningKey = false;
			if (zipContents.getEntry(bbidToken.getName()) != null) {
				if (bbidToken.exists() && !force) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_fileAlreadyExists, BBID_TOKEN_FILENAME));
				} else {
					files.add(bbidToken);
					foundSigningKey = true;
				}
			}

			// A CSK entry without its db entry, or the reverse, is not restored: both entries must
			// exist.
			if (zipContents.getEntry(barsignerCSK.getName()) != null && zipContents.getEntry(barsignerDB.getName()) != null) {
				if (barsignerCSK.exists() && !force) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_fileAlreadyExists, BARSIGNER_CSK_FILENAME));
				} else if (barsignerDB.exists() && !force) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_fileAlreadyExists, BARSIGNER_DB_FILENAME));
				} else {
					files.add(barsignerCSK);
					files.add(barsignerDB);
					foundSigningKey = true;
				}
			}

			if (!foundSigningKey) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", "Zip file does not contain signing keys."); //$NON-NLS-N$
			}

			boolean importedDevCert = true;

			// One progress unit per queued file, including a certificate that turns out to be
			// absent.
			monitor.beginTask(Messages.BarSignerTool_restoringProgressDescription, files.size());
			for (File file : files) {
				monitor.subTask(NLS.bind(Messages.BarSignerTool_restoringFileDescription, file.getAbsolutePath()));
				InputStream in = null;
				FileOutputStream out = null;
				try {
					ZipEntry entry = zipContents.getEntry(file.getName());
					if (entry == null) {
						// Only the certificate may be absent, because the other queued files were
						// checked above to have entries.
						if (file == developerCertificate) {
							// A missing developer certificate is ignored.
							importedDevCert = false;
							continue;
						} else {
							return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_missingFileInRestoreZIP, file.getName()));
						}
					}

					// Existing files are overwritten in place, and copying stops when read returns
					// -1 at the end of the entry.
					out = new FileOutputStream(file);
					in = zipContents.getInputStream(entry);
					int bytesRead;
					byte[] buffer = new byte[4096];
					bytesRead = in.read(buffer);
					while (bytesRead > 0) {
						out.write(buffer, 0, bytesRead);
						bytesRead = in.read(buffer);
					}
					out.close();
					in.close();
				} catch (IOException ex) {
					BlackBerryTabletCorePlugin.error(ex);
					if (in != null) {
						try {
							in.close();
						} catch (IOException cex) {
							BlackBerryTabletCorePlugin.error(cex);
							try {
								out.close();
							} catch (IOException oex) {
								BlackBerryTabletCorePlugin.error(oex);
								return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), oex);
							}
							return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), cex);
						}
					}
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException oex) {
						BlackBerryTabletCorePlugin.error(oex);
						return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), oex);
					}
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()), ex);
				}

				// The certificate is first in the list, so the flag is settled on the first pass;
				// the preference is written only when the certificate entry was copied.
				if (importedDevCert) {
					// Only change the dev cert path if we actually imported one
					BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().put("DEVELOPER_CERTIFICATE_PATH", developerCertificate.getAbsolutePath());
				}
				monitor.worked(1);
			}
		} catch (ZipException e) {
			// A corrupt file or one that is not a zip reports the same load error, without the
			// cause attached.
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()));
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToLoadSigningKeyRestore, zip.toOSString()));
		} finally {
			// The zip is closed on every path, including the early returns inside the try.
			if (zipContents != null) {
				try {
					zipContents.close();
				} catch (IOException e) {
					BlackBerryTabletCorePlugin.error(e);
				}
			}
		}
		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Uses override=false, so an existing destination file makes the backup fail.
	 */
	public IStatus backup(IPath destination, IProgressMonitor monitor) {
		return backup(destination, false, monitor);
	}
	
	/**
	 * Copies the bar signing keys to the zip file provided.
	 * 
	 * @param destination Destination where the signing keys will be copied.
	 * @param monitor Progress monitor.
	 * @param override Override whether or not to override the previous zip file.
	 * @return operation status
	 */
	public IStatus backup(IPath destination, boolean override, IProgressMonitor monitor) {
		// Writes into a zip the BBID token if registered, barsigner.csk and barsigner.db when
		// present, and the certificate named by DEVELOPER_CERTIFICATE_PATH. The certificate is
		// stored under the entry name author.p12 whatever its real name, which is the name restore
		// looks for.
		File zipFile = destination.toFile();
		if (!override && zipFile.exists()) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_fileAlreadyExists, destination.toOSString()), new FileNotFoundException(zipFile.getAbsolutePath()));
		}

		List<File> files = new ArrayList<File>();

		if (isBBIDRegistered()) {
			File bbidToken = getDefaultBBIDTokenPath().toFile();
			// isBBIDRegistered checks this same file, so this fails only if the file disappears
			// between the two checks.
			if (!bbidToken.exists()) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarSignerTool_unableToLocateBBIDToken);
			}
			files.add(bbidToken);
		}

		File barsignerCSK = getBarsignerCSKFile();
		if (barsignerCSK != null && barsignerCSK.exists()) {
			files.add(barsignerCSK);
		}
		File barsignerDB = getBarsignerDBFile();
		if (barsignerDB != null && barsignerDB.exists()) {
			files.add(barsignerDB);
		}

		// An empty preference gives new File(""), which does not exist, so the loop skips it like
		// a missing certificate.
		File developerCertificate = new File(BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", "")); //$NON-NLS-N$
		files.add(developerCertificate);

		try {
			// Unlike restore, backup writes the zip even when it contains no signing key.
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			monitor.beginTask(Messages.BarSignerTool_backupProgressDescription, files.size());
			for (File file : files) {
				monitor.subTask(NLS.bind(Messages.BarSignerTool_backupFileDescription, file.getAbsolutePath()));
				if (file == developerCertificate && !developerCertificate.exists()) {
					continue;
				}
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
					out.putNextEntry(new ZipEntry(file == developerCertificate ? DEFAULT_DEV_CERT_FILE_NAME : file.getName()));
					int bytesRead;
					byte[] buffer = new byte[4096];
					bytesRead = in.read(buffer);
					while (bytesRead > 0) {
						out.write(buffer, 0, bytesRead);
						bytesRead = in.read(buffer);
					}
					out.closeEntry();
					in.close();
				} catch (IOException ex) {
					if (in != null) {
						try {
							in.close();
						} catch (IOException cex) {
							try {
								out.close();
							} catch (IOException oex) {
								return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, destination.toOSString()), oex);
							}
							return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, destination.toOSString()), cex);
						}
					}
					try {
						out.close();
					} catch (IOException oex) {
						return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, destination.toOSString()), oex);
					}
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, destination.toOSString()), ex);
				}
				monitor.worked(1);
			}
			out.close();
		} catch (ZipException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, destination.toOSString()));
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BarSignerTool_unableToBackup, destination.toOSString()));
		}
		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Returns the default path where we expect to find the default developer certificate.
	 */
	public IPath getDeveloperCertificateDefaultPath() {
		// The local app directory joined with author.p12; the constructor and
		// generateDeveloperCertificate use this as the default location.
		return getHostConfig().getLocalAppDir().addTrailingSeparator().append(DEFAULT_DEV_CERT_FILE_NAME);	    
	}

	/**
	 * Retrieve the name of the company registered with RIM, if any.
	 * @deprecated RIM keys are deprecated.
	 * @return the registered company name, or null if no company has registered.
	 */
	@Deprecated
	public String getRegisteredCompanyName() {
		// Reads the Company property from barsigner.csk itself. isRIMKeyRegistered is also true
		// with only a BBID token, in which case a missing CSK file yields null.
		if (isRIMKeyRegistered()) {
			File barsignerCSKFile = getBarsignerCSKFile();
			if( barsignerCSKFile != null ) {
				return getCompanyName(Path.fromOSString(barsignerCSKFile.getAbsolutePath()));
			}
		}
		return null;
	}

	/** 
	 * Extracts the Company Name from the CSJ file located at the specified path.
	 * @param path
	 * @return the company name if found, otherwise null
	 */
	public String getCompanyName(IPath path) {
		// Loads the file as Java properties; a missing file, an unreadable file or an absent
		// Company key all give null.
		File file = new File(path.toOSString());
		if( file.exists() ) {
			Properties prop = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				prop.load(fis);
			} catch (IOException e) {
			} finally {
				try {
					if( fis != null ) fis.close();
				} catch (IOException ioe) {}
			}
			return (String)prop.get(COMPANY_KEY);
		}
		return null;
	}	

	/**
	 * Sets the contents of the BlackBerry ID Token file.
	 * @param cskData String representing the file contents.
	 */
	public IStatus setBlackBerryIDToken(String cskData) {
		// Overwrites the token file at the default path with cskData, which makes isBBIDRegistered
		// true. Only a failure to open the file is returned as an error.
		IPath tokenPath = getDefaultBBIDTokenPath();
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(tokenPath.toFile());
			writer.print(cskData);
		} catch (FileNotFoundException fne) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", IStatus.ERROR, fne.getMessage(), fne);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Returns the default path where we expect to find the BlackBerry ID token.
	 */
	public IPath getDefaultBBIDTokenPath() {
		return getHostConfig().getLocalAppDir().addTrailingSeparator().append(BBID_TOKEN_FILENAME);
	}

    private void addRdkUrl(List<String> commands)
    {
        addURL(RDK_URL_PROPERTY, commands);
    }
    
    private void addPbdtUrl(List<String> commands)
    {
        addURL(PBDT_URL_PROPERTY, commands);
    }
    
    private void addURL(String key, List<String> commands)
    {
        // Reads a JVM system property; when it is unset, no -url flag is added.
        String url = System.getProperty(key, null);
        if (url != null)
        {
            commands.add("-url");
            commands.add(url);
        }
    }
    
    /**
     * Deletes the default BBID token when the tool output contains one of three messages. The next
     * isBBIDRegistered call then returns false, and validation falls back to the CSK key checks.
     * Any other output leaves the file alone.
     */
    private void handleExpiredBBID(String errorMessage) {
        
        // Handle an expired BBID Token by deleting the expired file.        
      if (errorMessage.contains("BBID Token has expired") || errorMessage.contains("BBID Token is not valid") || errorMessage.contains("BBIDToken file cannot be found or is not valid")) { //$NON-NLS-N$
            File bbidToken = getDefaultBBIDTokenPath().toFile();            
            bbidToken.delete();
        } 
    }

	public String getVersion() {
		// Asks the base class for the version of the signing library identified by its BarSigner
		// class, with no progress reporting.
		return super.getVersion(BarSigner.class, new NullProgressMonitor());
	}
}
