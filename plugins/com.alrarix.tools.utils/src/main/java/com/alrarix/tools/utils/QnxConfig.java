package com.alrarix.tools.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * QnxConfig provides access to the QNX environment configuration files.
 */
public class QnxConfig {

	/** Root of the system definition XML file. */
	protected static final String SYSTEMDEF_TAG = "qnxSystemDefinition";
	
	/** Root of the package installation XML file. */
	protected static final String PACKAGEDEF_TAG = "qnxPackageInstall";
	
	/** The installation information section of the system definition file. */
	protected static final String INSTALLATION_TAG = "installation";
	
	/** The package definition information section of the system definition file. */
	protected static final String PACKAGE_TAG = "package";
	
	/** The InstallData base directory section of the system definition file. */
	protected static final String BASE_TAG = "base";
	
	/** The InstallData name section of the system definition file. */
	protected static final String NAME_TAG = "name";
	
	/** The InstallData host directory section of the system definition file. */
	protected static final String HOST_TAG = "host";
	
	/** The InstallData target directory section of the system definition file. */
	protected static final String TARGET_TAG = "target";
	
	/** The PackageData version section of the system definition file. */
	protected static final String VERSION_TAG = "version";
	
	/** The PackageData install location section of the system definition file. */
	protected static final String INSTALLLOC_TAG = "installLocation";
	
	/** The PackageData metadata directory section of the system definition file. */
	protected static final String METADATADIR_TAG = "metaDataDir";
	
	/** The PackageData uninstall directory section of the system definition file. */
	protected static final String UNINSTALLDIR_TAG = "uninstallDir";
	
	/** String to display when a version number can't be found. */
	protected static final String UNKNOWN_VERSION = "<Unknown>";
	
	/** The InstallData targetOS section of the system definition file. */
	protected static final String TARGET_OS_TAG = "targetOS";
	
	/** The target OS type of the system definition file. */
	protected static final String TYPE_ATTR = "type";
	
	/** The string used to represent a QNX Neutrino target. */
	protected static final String OS_NEUTRINO = "nto";
	
	/** The string used to represent a Linux target. */
	protected static final String OS_LINUX = "linux";
	
	/** String representing usage of environment variables values. */
	public static final String USE_ENV_VARS = "Use Environment Variables";
	
	/**
	 * InstallData represents the information contained in one system definition
	 * XML file.
	 */
	public class InstallData {
		public final String name; /** The name of the installation. */
		public final String baseDir; /** The base directory of the installation. */
		public final String hostDir; /** The host directory of the installation. */
		public final String targetDir; /** The target directory of the installation for QNX. */
		public final String linuxTargetDir; /** The target directory of the installation for Linux, if avaliable */
		public final String version; /** The version of the installation. */

		/**
		 * Creates a new InstallData based on the given values.
		 * 
		 * @param name the name of the installation.
		 * @param baseDir the base directory of the installation.
		 * @param hostDir the host directory of the installation.
		 * @param targetDir the target directory of the installation.
		 * @param version the version of the installation.
		 */
		public InstallData(String name, String baseDir, String hostDir,
				String targetDir, String linuxTargetDir, String version) {
			this.name = name;
			this.baseDir = baseDir;
			this.hostDir = hostDir;
			this.targetDir = targetDir;
			this.linuxTargetDir = linuxTargetDir;
			this.version = version;
		}

		/**
		 * Returns a string representation of this object.
		 * 
		 * @return the string representation of this InstallData object.
		 */
		public String toString() {
			StringBuffer temp = new StringBuffer(name);
			temp.append(" - {");
			temp.append(baseDir);
			temp.append(",");
			temp.append(this.hostDir);
			temp.append(",");
			temp.append(targetDir);
			temp.append(",");
			temp.append(version);
			temp.append("}");
			
			return temp.toString();
		}
	}
	
	/**
	 * PackageData represents the information contained in one package
	 * definition XML file.
	 */
	public class PackageData {
		public final String name; /** The name of the package. */
		public final String baseDir; /** The base directory of the package. */
		public final String version; /** The version of the package. */
		public final String installLoc; /** The installation location of the package. */
		public final String metaDir; /** The meta data directory of the package. */
		public final String uninstallDir; /** The uninstallation directory of the package. */

		/**
		 * Creates a new PacakgeData object containing the given information.
		 * 
		 * @param name the name of the package.
		 * @param baseDir the base directory of the package.
		 * @param version the version of the package.
		 * @param installLoc the installation location of the package.
		 * @param metaDir the meta data directory of the package.
		 * @param uninstallDir the uninstallation directory of the package.
		 */
		public PackageData(String name, String baseDir, String version,
				String installLoc, String metaDir, String uninstallDir) {
			this.name = name;
			this.baseDir = baseDir;
			this.version = version;
			this.installLoc = installLoc;
			this.metaDir = metaDir;
			this.uninstallDir = uninstallDir;
		}

		/**
		 * Returns a string representation of this object.
		 * 
		 * @return the string representation of this PackageData object.
		 */
		public String toString() {
			StringBuffer temp = new StringBuffer(name);
			temp.append(" - {");
			temp.append(baseDir);
			temp.append(",");
			temp.append(version);
			temp.append(",");
			temp.append(installLoc);
			temp.append(",");
			temp.append(metaDir);
			temp.append(",");
			temp.append(uninstallDir);
			temp.append("}");

			return temp.toString();
		}
	}
	
	
	/**
	 * Set only by init, so after either constructor succeeds both arrays are non-null, though
	 * either may be empty.
	 */
	InstallData[] installs;
	PackageData[] packages;
	
	/**
	 * Creates a new QnxConfig object. (Attempts to locate
	 * the configuration directory through $QNX_CONFIGURATION).
	 * 
	 * @throws IOException The configuration directory could not be read.
	 */
	public QnxConfig() throws IOException {
		// The no-argument form expects this variable to name the parent of the qconfig directory;
		// the String form takes the qconfig directory itself and adds nothing.
		String config = EnvironmentReader.getEnvVar("QNX_CONFIGURATION");
		
		if (config == null)
			throw new IOException("Unable to obtain $QNX_CONFIGURATION.");
		
		// A value such as /home/u/.qnx becomes /home/u/.qnx/qconfig.
		config = config.concat("/qconfig");
		
		init(config);
	}
	
	/**
	 * Creates a new QnxConfig object based on the information found in 
	 * a given configuration directory.
	 * 
	 * @param configDir the directory where the configuration information is stored.
	 * @throws IOException The configuration directory could not be read.
	 */
	public QnxConfig(String configDir) throws IOException {
		init(configDir);
	}
	
	/**
	 * Returns the version number for the installation as reported by
	 * the qversion file. If a version number can't be found, 
	 * <code>UNKNOWN_VERSION</code> will be returned.
	 * 
	 * @param targetDir The installation's target directory.
	 * @return The version number for this installation.
	 */
	protected String getVersionNumber(String targetDir) {
		// With an empty targetDir, as when the XML gave no target element, this resolves to
		// /etc/qversion on the host.
		File versionFile = new File(targetDir + "/etc/qversion");
		if (versionFile.exists()) {
			try {
				InputStream versionStream = new FileInputStream(versionFile);
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(versionStream));
					// Only the first line counts; an empty first line or an empty file also yields
					// UNKNOWN_VERSION, so callers see one value for every failure.
					String version = reader.readLine();
					
					if (version != null && version.length() > 0)
						return version;
					
					return UNKNOWN_VERSION;
				} finally {
					versionStream.close();
				}
			} catch (FileNotFoundException e) {
				return UNKNOWN_VERSION;
			} catch (IOException e) {
				return UNKNOWN_VERSION;
			}
		}
		
		return UNKNOWN_VERSION;
	}
	
	/**
	 * Extracts relevant information from a system definition or package
	 * definition XML file.
	 * 
	 * @param filename the definition XML file.
	 * @return the InstallData or PackageData extracted from the file.
	 * 		A null value is returned if no relevant information
	 * 		can be extracted.
	 */
	protected Object parseFile(String filename) {
		// The file name with its extension, such as sdp.xml, is the fallback name when no name
		// element is present.
		String name = (new File(filename)).getName();
		String host = "";
		String base = "";
		String target = "";
		String metaDir = "";
		String uninstallDir = "";
		String installLoc = "";
		String linuxTargetDir = "";
		// Package files without a version element keep this value; install versions are always
		// replaced from the qversion file.
		String version = UNKNOWN_VERSION;
		
		// The following code uses DOM to parse the XML file.
		try {
			// A factory that rejects any of the three features below throws
			// ParserConfigurationException, which makes this method return null for every file.
			DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
			// Keep external entities and DTDs from being resolved while parsing.
			fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = fact.newDocumentBuilder();
			Document config = builder.parse(new File(filename));
			
			if (config == null)
				return null;
			
			Element e = config.getDocumentElement();
			
			if (e == null)
				return null;
			
			// The root element alone decides the result type; any other root yields null and init
			// skips the file.
			if (e.getTagName().equals(SYSTEMDEF_TAG)) {
				// getElementsByTagName matches descendants at any depth in document order; only
				// the first match is read, and only its direct children.
				NodeList children = e.getElementsByTagName(INSTALLATION_TAG);
				
				if (children.getLength() > 0) {
					children = children.item(0).getChildNodes();
					
					for (int i = 0; i < children.getLength(); i++) {
						Node tempNode = children.item(i);
						if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
							// Process the contents of an Element
							Element tempEle = (Element)tempNode;
							String tag = tempEle.getTagName();
							String value;
							
							if (tag != null) {
								// Elements are applied in document order and later ones overwrite
								// earlier ones, so a top-level base after an nto targetOS element
								// wins over the nested one, and the other way round.
								if (tag.equals(TARGET_OS_TAG)) {
									String osType = DOMUtil.getAttrValue(tempEle, TYPE_ATTR);
									
									// Constant first, so a missing type attribute compares false;
									// targetOS elements of any other type are ignored.
									if (OS_LINUX.equals(osType)) {	
										linuxTargetDir = DOMUtil.getChildText(tempEle, TARGET_TAG);
									} else if (OS_NEUTRINO.equals(osType)) {
										NodeList osSubElements = tempEle.getChildNodes();
										for (int j = 0; j < osSubElements.getLength(); j++) {
											tempNode = osSubElements.item(j);
											
											if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
												// For an element node getNodeName equals its tag
												// name, so tags match as in the top-level branch.
												tag = tempNode.getNodeName();
												value = DOMUtil.getChildText(tempNode);
												
												if (tag.equals(BASE_TAG))
													base = value;
												else if (tag.equals(TARGET_TAG))
													target = value;
												else if (tag.equals(HOST_TAG))
													host = value;
												else if (tag.equals(NAME_TAG))
													name = value;
											}
										}
									}
								} else {
									value = DOMUtil.getChildText(tempEle);
									
									if (tag.equals(BASE_TAG))
										base = value;
									else if (tag.equals(TARGET_TAG))
										target = value;
									else if (tag.equals(HOST_TAG))
										host = value;
									else if (tag.equals(NAME_TAG))
										name = value;
								}
							}
								
						}
					}
				}
				
				// For installs the version never comes from the XML; it is read from the target
				// directory, so it reflects what is on disk when the config is built.
				version = getVersionNumber(target);
				
				return new InstallData(name, base, host, target, linuxTargetDir, version);
			} else if (e.getTagName().equals(PACKAGEDEF_TAG)) {
				// As above, only the first package element and its direct children are read;
				// unknown child tags are ignored.
				NodeList children = e.getElementsByTagName(PACKAGE_TAG);
				
				if (children.getLength() > 0) {
					children = children.item(0).getChildNodes();
					
					for (int i = 0; i < children.getLength(); i++) {
						Node tempNode = children.item(i);
						if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
							// Process the contents of an Element
							String tag = tempNode.getNodeName();
							String value = DOMUtil.getChildText(tempNode);
							
							if (tag != null) {								
								if (tag.equals(NAME_TAG))
									name = value;
								else if (tag.equals(BASE_TAG))
									base = value;
								else if (tag.equals(VERSION_TAG))
									version = value;
								else if (tag.equals(INSTALLLOC_TAG))
									installLoc = value;
								else if (tag.equals(METADATADIR_TAG))
									metaDir = value;
								else if (tag.equals(UNINSTALLDIR_TAG))
									uninstallDir = value;
							}
						}
					}				
				}
				
				return new PackageData(name, base, version, installLoc, metaDir, uninstallDir);
			} else
				return null;
		} catch (IOException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (ParserConfigurationException e) {
			return null;
		}
	}

	/**
	 * Initializes the QnxConfig file.
	 * 
	 * @param configDir The directory containing all configuration files.
	 * @throws IOException Configuration files could not be read.
	 */
	protected void init(String configDir) throws IOException {
		File dir = new File(configDir);
		
		if (!dir.isDirectory()) {
			throw new IOException(configDir + " is not a directory.");
		}
		
		// The suffix test is case-sensitive, so a.XML is skipped, and subdirectories are not
		// searched.
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(".xml"))
					return true;
				
				return false;
			}
		});
		
		// listFiles returns null when the directory cannot be read. A directory whose XML files
		// all fail to parse does not throw here; it leaves both arrays empty.
		if (files != null && files.length != 0) {
			List<InstallData> id = new ArrayList<InstallData>();
			List<PackageData> pd = new ArrayList<PackageData>();
			Object o;
			
			// listFiles gives no ordering guarantee, so the order of installs and packages, and
			// which of two same-named entries the lookups find first, can vary between systems.
			for (int i = 0; i < files.length; i++) {
				o = parseFile(files[i].getAbsolutePath());
				if (o != null) {
					if (o instanceof InstallData)
						id.add((InstallData)o);
					else if (o instanceof PackageData)
						pd.add((PackageData)o);
				}
			}
			
			installs = id.toArray(new InstallData[id.size()]);
			packages = pd.toArray(new PackageData[pd.size()]);
		} else {
			throw new IOException("Unable to obtain QNX configuration information from " + configDir);
		}
	}
	
	/**
	 * Initializes InstallData from the current environment variable settings.
	 * 
	 * @return The InstallData extracted from the current environment
	 * 		variable settings.
	 * @throws IOException The environment variables could not be parsed.
	 */
	public InstallData initFromEnvVars() throws IOException {
		Properties ev = EnvironmentReader.initEnvVars();
		String hostDir = "";
		String target = "";
		String base = "";
		String linuxTarget = "";
		String version = "";
		
		// With no installs the result is null whatever the environment holds. QNX_HOST is
		// normalized before comparing, so C:\qnx\\host\ followed by a space becomes C:/qnx/host:
		// backslash runs become one slash, slash runs collapse, whitespace is trimmed and trailing
		// slashes dropped.
		if (installs != null && installs.length > 0) {
			// Make sure the path is in the correct form.
			StringBuffer temp = new StringBuffer(
					ev.getProperty("QNX_HOST", "").
						replaceAll("\\\\+", "/").
						replaceAll("/+", "/").
						trim());
			
			// Remove trailing slashes.
			while (temp.length() > 0 && temp.charAt(temp.length() - 1) == '/')
				temp.deleteCharAt(temp.length() - 1);
	
			for (int i = 0; i < installs.length; i++) {
				// Exact, case-sensitive comparison with hostDir as written in the XML, which is
				// not normalized, so a stored value with backslashes or a trailing slash never
				// matches.
				if (temp.toString().equals(installs[i].hostDir)) {
					// Found a match
					target = installs[i].targetDir;
					base = installs[i].baseDir;
					version = installs[i].version;
					hostDir = installs[i].hostDir;
					linuxTarget = installs[i].linuxTargetDir;

					// LINUX_TARGET is consulted only for a matched install that has no Linux
					// target of its own.
					if (linuxTarget == null || linuxTarget.length() == 0)
						linuxTarget = ev.getProperty("LINUX_TARGET", "");

					// The first match wins when several installs share a host directory.
					break;
				}
			}
		}
		
		// Null, not an exception, when QNX_HOST is unset or matches no install.
		if (hostDir.equals(""))
			return null;
		
		// This name equals USE_ENV_VARS, so passing it back to getInstallData rereads the
		// environment instead of searching installs.
		return new InstallData("Use Environment Variables", base, hostDir, target, linuxTarget, version);
	}
	
	/**
	 * Returns the list of InstallData detected in the configuration directory.
	 * 
	 * @return the list of InstallData detected in the configuration directory.
	 */
	public InstallData[] getInstalls() {
		return installs;
	}
	
	/**
	 * Returns the PackageData described in the configuration directory.
	 * 
	 * @return the PackageData described in the configuration directory.
	 */
	public PackageData[] getPackages() {
		return packages;
	}
	
	/**
	 * Returns InstallData for a given name.
	 * 
	 * @param name The name of the target installation.
	 * @return The InstallData matching the given name.
	 * @throws NoSuchElementException There is no installation with the
	 * 		given name.
	 */
	public InstallData getInstallData(String name) throws NoSuchElementException {
		// This name is reserved: an install whose name equals it is never reached by the loop
		// below. This branch returns null rather than throwing when no install matches QNX_HOST.
		if (name.equals(USE_ENV_VARS)) {
			try {
				return initFromEnvVars();
			} catch (IOException e) {
				throw new NoSuchElementException(name + "'s install data not found.");
			}
		}
		
		for(int i = 0; i < installs.length; i++) {
			if (name.equals(installs[i].name))
				return installs[i];
		}
		
		throw new NoSuchElementException(name + "'s install data not found.");
	}
	
	/**
	 * Returns PackageData for a given name.
	 * 
	 * @param name The name of the target package.
	 * @return The PackageData matching the given name.
	 */
	public PackageData getPackageData(String name) {
		// Unlike getInstallData, a missing package yields null; the first of several same-named
		// packages is returned.
		for (int i = 0; i < packages.length; i++) {
			if (name.equals(packages[i].name))
				return packages[i];
		}
		
		return null;
	}
}
