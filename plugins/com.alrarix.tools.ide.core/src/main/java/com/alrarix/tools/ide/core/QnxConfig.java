package com.alrarix.tools.ide.core;

import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.utils.EnvironmentReader;
import com.alrarix.tools.utils.DOMUtil;
import com.alrarix.tools.utils.MethodBinding;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QnxConfig {
	protected static final String SYSTEMDEF_TAG = "qnxSystemDefinition"; //$NON-NLS-1$
	protected static final String PACKAGEDEF_TAG = "qnxPackageInstall"; //$NON-NLS-1$

	protected static final String INSTALLATION_TAG = "installation"; //$NON-NLS-1$
	protected static final String PACKAGE_TAG = "package"; //$NON-NLS-1$
	protected static final String BASE_TAG = "base"; //$NON-NLS-1$
	protected static final String NAME_TAG = "name"; //$NON-NLS-1$
	protected static final String HOST_TAG = "host"; //$NON-NLS-1$
	protected static final String TARGET_TAG = "target"; //$NON-NLS-1$
	protected static final String VERSION_TAG = "version"; //$NON-NLS-1$
	protected static final String INSTALLLOC_TAG = "installLocation"; //$NON-NLS-1$
	protected static final String METADATADIR_TAG = "metaDataDir"; //$NON-NLS-1$
	protected static final String UNINSTALLDIR_TAG = "uninstallDir"; //$NON-NLS-1$
	protected static final String ANNOTATION_TAG = "annotation"; //$NON-NLS-1$
	protected static final String APP_INFO_TAG = "appInfo"; //$NON-NLS-1$
	protected static final String APP_INFO_SOURCE = "source"; //$NON-NLS-1$
	protected static final String UNKNOWN_VERSION = "<Unknown>"; //$NON-NLS-1$
	protected static final String TARGET_OS_TAG="targetOS"; //$NON-NLS-1$
	protected static final String TYPE_ATTR="type"; //$NON-NLS-1$
	protected static final String OS_NEUTRINO="nto"; //$NON-NLS-1$
	protected static final String OS_LINUX="linux"; //$NON-NLS-1$

	/**
	 * This display name selects installs from the QNX_HOST environment variable instead of a
	 * configured install.
	 */
	public static final String USE_ENV_VARS="Use Environment Variables"; //$NON-NLS-1$

	/**
	 * Data class that stores info about the BSLs and SDKs installed on the disk.
	 * All fields are private and accessible only via getters; sub-classes or
	 * internal code cannot modify them directly.
	 */
	public static final class InstallData implements Comparable<InstallData> {
		/**
		 * Matches a trailing run of dot-separated numbers whose last part may be alphanumeric,
		 * e.g. "7.0" or "6.6.0_beta".
		 */
		private static final Pattern VERSION_NUMBER_PATTERN = Pattern.compile("(?:[0-9]+\\.)*[0-9a-zA-Z_]+$"); //$NON-NLS-1$

		private final String name;
		private final String baseDir;
		private final String hostDir;
		private final String targetDir;
		private final String linuxTargetDir;
		private final String version;
		private final Map<String,AppInfo> appInfos;

		public InstallData(String name, String baseDir, String hostDir, String targetDir, String linuxTargetDir, String version) {
			this(name, baseDir, hostDir, targetDir, linuxTargetDir, version, null);
		}

		/**
		 * Creates install data with the given app infos.
		 * 
		 * @param name
		 * @param baseDir
		 * @param hostDir
		 * @param targetDir
		 * @param linuxTargetDir
		 * @param version
		 * @param appInfos
		 */
		public InstallData(String name, String baseDir, String hostDir, String targetDir, String linuxTargetDir, String version, Map<String, ? extends AppInfo> appInfos) {
			this.name = name;
			this.baseDir = fixSeparators(baseDir);
			this.hostDir = fixSeparators(hostDir);
			this.targetDir = fixSeparators(targetDir);
			this.linuxTargetDir = fixSeparators(linuxTargetDir);
			this.version = version;
			// The map is copied, so later changes to the caller's map do not show here.
			// getAppInfos never returns null. Guava's copy rejects null keys and values.
			this.appInfos = appInfos == null ? Collections.<String, AppInfo>emptyMap() : ImmutableMap.copyOf(appInfos);
		}

		/**
		 * Only the four directories are converted; name and version are kept as given, and null
		 * passes through.
		 */
		private String fixSeparators(String filename) {
			if (Platform.getOS().equals("win32") && filename != null) { //$NON-NLS-1$
				// Now if we're on win32, we replace '\' in paths with '/' to make things easier.
				return filename.replace('\\', '/');
			}
			return filename;
		}

		/**
		 * @return the name of the SDK or BSL
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * @return the directory in which this SDK or BSL is installed, usually the parent of {@link #getHostDir()} and {@link #getTargetDir()}
		 */
		public String getBaseDir() {
			return this.baseDir;
		}

		/**
		 * @return {@link #hostDir} or if it is <code>null</code>, the value of the QNX_HOST environment variable
		 *         or of the first install that has one
		 */
		public String getHostDir() {
			return this.hostDir != null ? this.hostDir :
				getEnvOrFirstNonNull("QNX_HOST", "hostDir");
		}

		/**
		 * @return {@link #targetDir} or if it is <code>null</code>, the value of the QNX_TARGET environment variable
		 *         or of the first install that has one
		 */
		public String getTargetDir() {
			return this.targetDir != null ? this.targetDir :
				getEnvOrFirstNonNull("QNX_TARGET", "targetDir");
		}

		/**
		 * @return {@link #linuxTargetDir} or if it is <code>null</code>, the value of the LINUX_TARGET environment variable
		 *         or of the first install that has one
		 */
		public String getLinuxTargetDir() {
			return this.linuxTargetDir != null ? this.linuxTargetDir :
				getEnvOrFirstNonNull("LINUX_TARGET", "linuxTargetDir");
		}

		/**
		 * @return the version from the configuration file or, failing that, the one
		 *         read from QNX_TARGET/etc/qversion
		 */
		public String getVersion() {
			return this.version;
		}

		public Map<String,AppInfo> getAppInfos() {
			return appInfos;
		}

		/**
		 * Tries to get the value of the given field from the env var if
		 * <code>envVarName</code> is not <code>null</code> and otherwise
		 * uses the first element of {@link QnxConfig#getInstalls()} which has a non-null field
		 * with the same name (as far as Java reflection is concerned) as
		 * <code>fieldName</code>.
		 *
		 * @param envVarName
		 * @param fieldName
		 * @return
		 * @technical
		 */
		private static String getEnvOrFirstNonNull(String envVarName, String fieldName) {
			// The environment variable always wins over any configured install; a null envVarName
			// skips it.
			String result = envVarName == null ? null : EnvironmentReader.get(envVarName);
			if (result == null) {
				Field field;
				try {
					// The field is looked up by its name as a string, so renaming hostDir,
					// targetDir or linuxTargetDir without updating the getters turns every
					// fallback call into an Error instead of a compile failure.
					field = InstallData.class.getDeclaredField(fieldName);
					field.setAccessible(true);
				} catch (Exception e) {
					throw new Error("Missing field " + fieldName + ". InstallData class is corrupt."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Reads the raw field through reflection rather than calling the getter, so a null
				// field on another install cannot start the same fallback again. The installs come
				// from the plugin's shared configuration, not from the object that owns this
				// instance.
				result = StringUtil.safeBlank(Iterables2.any(Iterables.transform(
						QNXIdePlugin.getQnxConfig().getInstalls(), Functions2.<InstallData, String>forField(field)),
						Predicates.notNull()));
			}
			return result;
		}

		/**
		 * Returns a string representing this BSL.
		 */
		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer(getName());
			buffer.append(" - {"); //$NON-NLS-1$
			buffer.append(getBaseDir());
			buffer.append(","); //$NON-NLS-1$
			buffer.append(getHostDir());
			buffer.append(","); //$NON-NLS-1$
			buffer.append(getTargetDir());
			buffer.append(","); //$NON-NLS-1$
			buffer.append(getVersion());
			buffer.append("}"); //$NON-NLS-1$
			return buffer.toString();
		}

		/**
		 * Two {@link InstallData}s represent the same BSL/SDK iff their {@link #getName() names} match.
		 * 
		 * @see com.google.common.base.Objects#hashCode(Object...)
		 */
		@Override
		public int hashCode() {
			return Objects.hashCode(this.name);
		}

		/**
		 * Two {@link InstallData}s represent the same BSL/SDK iff their {@link #getName() names} match.
		 * 
		 * @see com.google.common.base.Objects#equal(Object, Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof InstallData))
				return false;
			InstallData other = (InstallData) obj;
			return Objects.equal(this.name, other.name);
		}

		/**
		 * Orders by name with any trailing version stripped, then by version with the newest
		 * first. For example, "SDP 6.6.0" sorts before "SDP 6.5.0". This ordering can report 0 for
		 * two installs whose names differ, while equals compares full names.
		 */
		@Override
		public int compareTo(InstallData o) {
			String myName = trimVersion(this.name);
			String oName = trimVersion(o.name);
			int result = myName.compareTo(oName);
			// The arguments are swapped on purpose, which is what puts the higher version first.
			if (result == 0) {
				// the newer version comes first
				result = compareVersions(o.version, this.version);
			}
			return result;
		}

		/**
		 * The match runs on the untrimmed text, so a name with trailing spaces keeps its version.
		 * The pattern also matches any trailing word: "QNX SDP" trims to "QNX", and a one-word
		 * name trims to "".
		 */
		private static String trimVersion(String text) {
			String result = text.trim();
			Matcher m = VERSION_NUMBER_PATTERN.matcher(text);
			if (m.find())
				result = text.substring(0, m.start()).trim();
			return result;
		}

		private Document buildDocument() throws CoreException, ParserConfigurationException {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder(). //
			newDocument();
			Element rootElement = document.createElement(SYSTEMDEF_TAG);
			document.appendChild(rootElement);
			Element installElement = document.createElement(INSTALLATION_TAG);
			rootElement.appendChild(installElement);

			// When a Linux target is set, it is written under a targetOS element; base, host,
			// name, target, version and annotations are written in every case.
			if (this.linuxTargetDir!=null && ! this.linuxTargetDir.isEmpty()) //$NON-NLS-1$
				{
					Element targetOS = document.createElement(TARGET_OS_TAG);
					targetOS.setAttribute(TYPE_ATTR, OS_LINUX);
					installElement.appendChild(targetOS);
					Element target = document.createElement(TARGET_TAG);
					target.setTextContent(this.linuxTargetDir);
					targetOS.appendChild(target);
				}
				{
					if (this.baseDir != null && !this.baseDir.isEmpty()) { //$NON-NLS-1$
						Element baseElement = document.createElement(BASE_TAG);
						baseElement.setTextContent(this.baseDir);
						installElement.appendChild(baseElement);
					}
					if (this.hostDir != null && !this.hostDir.isEmpty()) { //$NON-NLS-1$
						Element hostElement = document.createElement(HOST_TAG);
						hostElement.setTextContent(this.hostDir);
						installElement.appendChild(hostElement);
					}
					if (this.name != null && !this.name.isEmpty()) { //$NON-NLS-1$
						Element nameElement = document.createElement(NAME_TAG);
						nameElement.setTextContent(this.name);
						installElement.appendChild(nameElement);
					}
					if (this.targetDir != null && !this.targetDir.isEmpty()) { //$NON-NLS-1$
						Element targetElement = document.createElement(TARGET_TAG);
						targetElement.setTextContent(this.targetDir);
						installElement.appendChild(targetElement);
					}
					if (this.version != null && !this.version.isEmpty()) { //$NON-NLS-1$
						Element versionElement = document.createElement(VERSION_TAG);
						versionElement.setTextContent(this.version);
						installElement.appendChild(versionElement);
					}
					if (this.appInfos != null && !this.appInfos.isEmpty()) { //$NON-NLS-1$
						Element annotationElement = document.createElement(ANNOTATION_TAG);
						installElement.appendChild(annotationElement);
						for (Map.Entry<String, AppInfo> entry : this.appInfos.entrySet()) {
							Element appInfoElement = document.createElement(APP_INFO_TAG);
							// Written as the "source" attribute, which loadAnnotation reads back
							// as the map key.
							appInfoElement.setAttribute(APP_INFO_SOURCE, entry.getKey());
							annotationElement.appendChild(appInfoElement);
							for (Map.Entry<String, String> keyValuePairs : entry.getValue().getInfo().entrySet() ) {
								// Each info key becomes an element name, so keys must be valid XML
								// names or the DOM throws. Keys read by loadAnnotation are always
								// element or attribute names, so they satisfy this.
								Element keyElement = document.createElement(keyValuePairs.getKey());
								keyElement.setTextContent(keyValuePairs.getValue());
								appInfoElement.appendChild(keyElement);
							}
						}
					}
				}

			return document;
		}

		/**
		 * Saves this BSL/SDK's information to disk in the given file.
		 * 
		 * @throws CoreException
		 */
		public void save(File file) throws CoreException {
			// The target file is overwritten. Both failure kinds are logged before being rethrown,
			// so callers need not log them again.
			try {
				Source source = new DOMSource(buildDocument());
				Result result = new StreamResult(file);

				// Write the DOM document to the file
				Transformer transformer = TransformerFactory.newInstance().newTransformer();          	
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// This output property key is the one used by the JDK's built-in Xalan-based
				// transformer. Without it, INDENT alone may add line breaks but no indentation.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
				transformer.transform(source, result);
			} catch (final TransformerException ex) {
				IStatus status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.core", "Unable to serialize install data", ex);
				QNXIdePlugin.log(status);
				throw new CoreException(status);
			} catch (final ParserConfigurationException ex) {
				IStatus status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.core", "Unable to serialize install data", ex);
				QNXIdePlugin.log(status);
				throw new CoreException(status);
			}
		}
	}

	/**
	 * Insertion-ordered, and duplicates are dropped by kind, missing SDK and project, so reporting
	 * the same problem twice keeps only one entry.
	 */
	private final Set<InstallProblem> installProblems = Sets.newLinkedHashSet();

	// Application info read from an annotation, identified by its source
	public static final class AppInfo {
		private final String source;
		private final Map<String, String> info;

		public AppInfo(String source, Map<String, String> info) {
			this.source = source;
			// Guava's copy rejects a null map and null keys or values.
			this.info = ImmutableMap.copyOf(info);
		}

		public String getSource() {
			return source;
		}

		public Map<String, String> getInfo() {
			return info;
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			result.append("AppInfo(").append(source);
			result.append(": ").append(info);
			result.append(")");
			return result.toString();
		}

		/**
		 * Two {@link AppInfo}s are equal iff their {@link #getSource() sources} match.
		 * 
		 * @see com.google.common.base.Objects#hashCode(Object...)
		 */
		@Override
		public int hashCode() {
			return Objects.hashCode(this.source);
		}

		/**
		 * Two {@link AppInfo}s are equal iff their {@link #getSource() sources} match.
		 * 
		 * @see com.google.common.base.Objects#equal(Object, Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof AppInfo))
				return false;
			AppInfo other = (AppInfo) obj;
			return Objects.equal(this.source, other.source);
		}
	}

	public static class PackageData {

		/** Name of the package */
		private final String name;
		/** base directory of package */
		private final String baseDir;
		/** package version */
		private final String version;
		/** install location */
		private final String installLoc;
		/** metadata directory */
		private final String metaDir;
		/** uninstall directory */
		private final String uninstallDir;

		public PackageData(
				final String name,
				final String baseDir,
				final String version,
				final String installLoc,
				final String metaDir,
				final String uninstallDir) {
			this.name = name;
			this.baseDir = baseDir;
			this.version = version;
			this.installLoc = installLoc;
			this.metaDir = metaDir;
			this.uninstallDir = uninstallDir;
		}

		public String getName() {
			return name;
		}

		public String getBaseDir() {
			return baseDir;
		}

		public String getVersion() {
			return version;
		}

		public String getInstallLoc() {
			return installLoc;
		}

		public String getMetaDir() {
			return metaDir;
		}

		public String getUninstallDir() {
			return uninstallDir;
		}

		/**
		 * Returns a string representing this config.
		 */
		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer(getName());
			buffer.append(" - {"); //$NON-NLS-1$
			buffer.append(getBaseDir());
			buffer.append(","); //$NON-NLS-1$
			buffer.append(getVersion());
			buffer.append(","); //$NON-NLS-1$
			buffer.append(getInstallLoc());
			buffer.append(","); //$NON-NLS-1$
			buffer.append(getMetaDir());
			buffer.append(","); //$NON-NLS-1$
			buffer.append(getUninstallDir());
			buffer.append("}"); //$NON-NLS-1$
			return buffer.toString();
		}

		/**
		 * Two {@link PackageData}s represent the same package iff their {@link #getName() names} match.
		 * 
		 * @see com.google.common.base.Objects#hashCode(Object...)
		 */
		@Override
		public int hashCode() {
			return Objects.hashCode(this.name);
		}

		/**
		 * Two {@link PackageData}s represent the same package iff their {@link #getName() names} match.
		 * 
		 * @see com.google.common.base.Objects#equal(Object, Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof PackageData))
				return false;
			PackageData other = (PackageData) obj;
			return Objects.equal(this.name, other.name);
		}
	}

	private List<InstallData> installs;
	private List<PackageData> packages;

	public QnxConfig() throws IOException {
		// The return value is ignored; if there are no config directories, installs and packages
		// stay null.
		this.reload();
	}

	/**
	 * Initializes this {@link QnxConfig} based on the XML files in the given
	 * directory.
	 */
	public QnxConfig(final String configDir) throws IOException {
		// Reads configDir itself, without the "/qconfig" suffix and without sorting. An
		// IOException here propagates to the caller.
		ImmutableSet.Builder<InstallData> ii = ImmutableSet.builder();
		ImmutableSet.Builder<PackageData> pp = ImmutableSet.builder();
		init(configDir, ii, pp);
		installs = ImmutableList.copyOf(ii.build());
		packages = ImmutableList.copyOf(pp.build());
	}

	/**
	 * Reloads data about installed SDKs, packages, etc, returning <code>this</code>
	 * for easy chaining.
	 * 
	 * @return <code>this</code>, or <code>null</code> if there are no
	 *         configuration directories
	 * @throws IOException
	 */
	public final QnxConfig reload() throws IOException {
		final List<String> configDirs = QNXIdePlugin.getQNXConfigDirs();
		// The lists keep their previous values here, which means they are still null when called
		// from the no-argument constructor.
		if (configDirs.isEmpty())
			return null;

		ImmutableSet.Builder<InstallData> iBuilder = ImmutableSet.builder();
		ImmutableSet.Builder<PackageData> pBuilder = ImmutableSet.builder();

		String errorMessage = "";
		for (final Iterator<String> iter = configDirs.iterator(); iter.hasNext();) {
			try {
				// Each directory is sorted on its own before being appended, so directory order
				// from getQNXConfigDirs comes first and the natural order applies only within one
				// directory. The set builder keeps the first install of a given name, so an
				// earlier directory wins over a later one.
				ImmutableSet.Builder<InstallData> groupLocal = ImmutableSet.builder();
				init(iter.next() + "/qconfig", groupLocal, pBuilder);
				iBuilder.addAll(Ordering.<InstallData>natural().sortedCopy(groupLocal.build()));
			} catch (final IOException e) {
				errorMessage += e.getMessage() + "\n"; //$NON-NLS-1$
			}
		}

		this.installs = ImmutableList.copyOf(iBuilder.build());
		this.packages = ImmutableList.copyOf(pBuilder.build());
		return this;
	}

	/**
	 * Compares dot-separated parts numerically from the left. "6.6.0" vs "6.5" gives 6-6=0, then
	 * 6-5=1, so the result is positive. When all shared parts tie, the version with more parts is
	 * greater: "6.6" < "6.6.1". Both arguments must be non-null.
	 */
	private static int compareVersions(String aVersion, String bVersion) {
		int result = 0;
		StringTokenizer a = new StringTokenizer(aVersion, "."); //$NON-NLS-1$
		StringTokenizer b = new StringTokenizer(bVersion, "."); //$NON-NLS-1$
		while (result == 0 && a.hasMoreTokens() && b.hasMoreTokens()) {
			try {
				// A pair that is not numeric, such as "<Unknown>" or "0a", counts as equal. Both
				// tokens are already consumed, so the loop moves on to the next pair.
				String aToken = a.nextToken();
				String bToken = b.nextToken();
				result = Integer.parseInt(aToken) - Integer.parseInt(bToken);
			} catch (NumberFormatException e) {}
		}
		if (result == 0) {
			result =
					a.hasMoreTokens() ? 1 :
						b.hasMoreTokens() ? -1 : 0;
		}
		return result;
	}

	/**
	 * Returns the version read from QNX_TARGET/etc/qversion.
	 * 
	 * @return version string
	 */
	protected static String getVersionNumber(final String targetDir) {
		// A null targetDir is concatenated to "null/etc/qversion" rather than throwing.
		File file = new File(targetDir + "/etc/qversion"); //$NON-NLS-1$

		if(file.exists()) {

			try {
				InputStream s = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(s));
				String ver = reader.readLine();
				// Only the first line counts; an empty first line gives "<Unknown>".
				if (ver != null && ver.length() > 0) {
					reader.close();
					return ver;
				}

				reader.close();
			} catch (final FileNotFoundException e) {
				return UNKNOWN_VERSION;
			} catch (final IOException e) {
				return UNKNOWN_VERSION;
			}
		}

		return UNKNOWN_VERSION;
	}

	/**
	 * Parses an InstallData or PackageData instance from the file.
	 *
	 * @param file a configuration xml file with host, target directories info
	 * @return InstallData or PackageData instance, or null
	 */
	public static Object parseFile(final File file) {
		// The file name, minus ".xml", is the default name; a <name> element overrides it. For
		// example, "sdp.xml" gives "sdp".
		String name = file.getName();
		if (name.endsWith(".xml")) { //$NON-NLS-1$
			// Strip ".xml" since that's not part of the package/SDK/BSL name
			name = name.substring(0, name.length() - 4);
		}
		String hostDir = null;
		String baseDir = null;
		String targetDir = null;

		// package info
		String meta = ""; //$NON-NLS-1$
		String uninstall = ""; //$NON-NLS-1$
		String installLoc = ""; //$NON-NLS-1$
		String linuxTarget = null;

		String version = UNKNOWN_VERSION;
		Map<String, AppInfo> annotation = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Configuration files need no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(file);
			if (document == null) {
				return null;
			}

			Element top = document.getDocumentElement();
			if (top == null) {
				return null;
			}

			if(top.getTagName().equals(SYSTEMDEF_TAG)) {
				// parse the host, target, base directories
				Element installation = DOMUtil.getFirstChildElement(top, INSTALLATION_TAG);

				// Only the first <installation> element is read. The same tag repeated later
				// overrides earlier values, whether it appears directly or under a targetOS of
				// type "nto".
				if(installation!=null && StringUtil.isBlank(installation.getAttribute(TYPE_ATTR)))
					{
						// ignore entries with explicit type
						NodeList dlist = installation.getChildNodes();
						for (int i = 0; i < dlist.getLength(); i++) {
							Node tagNode = dlist.item(i);
							if (tagNode.getNodeType() == Node.ELEMENT_NODE) {
								Element element = (Element) tagNode;
								String nodeName = element.getTagName();
								if(nodeName!=null) {
									if(nodeName.equals(TARGET_OS_TAG)) {
										String os = DOMUtil.getAttrValue(element,TYPE_ATTR);

										if(OS_LINUX.equals(os)) 
											linuxTarget = DOMUtil.getChildText(element, TARGET_TAG);
										else if(OS_NEUTRINO.equals(os)) {
											NodeList nested = element.getChildNodes();
											for (int j = 0; j < nested.getLength(); j++) {
												Node nestedNode = nested.item(j);
												if (nestedNode.getNodeType() == Node.ELEMENT_NODE) {
													String nestedName = nestedNode.getNodeName();
													String nodeText = DOMUtil.getChildText(nestedNode);
													if(nestedName.equals(BASE_TAG)) 
														baseDir = nodeText;
													else if(nestedName.equals(TARGET_TAG)) 
														targetDir = nodeText;
													else if(nestedName.equals(HOST_TAG)) 
														hostDir = nodeText;
													else if(nestedName.equals(NAME_TAG)) 
														name = nodeText;
													else if (nestedName.equals(ANNOTATION_TAG)) 
														annotation = loadAnnotation((Element) nestedNode);
													else if (nestedName.equals(VERSION_TAG))
														version = nodeText;
												}
											}
										}
									} else {
										String nodeText = DOMUtil.getChildText(element);
										if(nodeName.equals(BASE_TAG)) 
											baseDir = nodeText;
										else if(nodeName.equals(TARGET_TAG)) 
											targetDir = nodeText;
										else if(nodeName.equals(HOST_TAG)) 
											hostDir = nodeText;
										else if(nodeName.equals(NAME_TAG)) 
											name = nodeText;	
										else if (nodeName.equals(ANNOTATION_TAG)) 
											annotation = loadAnnotation(element);
										else if (nodeName.equals(VERSION_TAG))
											version = nodeText;
									}
								}
							}
						}

						// The file's <version> wins; qversion is read only when it is absent.
						if (UNKNOWN_VERSION.equals(version))
							version = getVersionNumber(targetDir);

						// An install is kept only if its target directory exists on this machine,
						// so a config for a removed SDK silently disappears.
						if(targetDir == null || !new File(targetDir).exists()) {
							return null;
						}

						return new InstallData(name, baseDir, hostDir, targetDir, linuxTarget, version, annotation);
					}
				else return null;
			} else if(top.getTagName().equals(PACKAGEDEF_TAG)) {
				// Only the first <package> element in the document is read, wherever it is nested.
				NodeList dlist = top.getElementsByTagName(PACKAGE_TAG);
				if(dlist.getLength()>0) {
					dlist = dlist.item(0).getChildNodes();
					for (int i = 0; i < dlist.getLength(); i++) {
						Node tagNode = dlist.item(i);
						if (tagNode.getNodeType() == Node.ELEMENT_NODE) {
							String nodeName = tagNode.getNodeName();
							String nodeText = DOMUtil.getChildText(tagNode);
							if(nodeName != null) {
								if(nodeName.equals(NAME_TAG)) 
									name = nodeText;
								else if(nodeName.equals(BASE_TAG)) 
									baseDir = nodeText;
								else if(nodeName.equals(VERSION_TAG))
									version = nodeText;
								else if(nodeName.equals(INSTALLLOC_TAG))
									installLoc = nodeText;
								else if(nodeName.equals(METADATADIR_TAG))
									meta = nodeText;
								else if(nodeName.equals(UNINSTALLDIR_TAG))
									uninstall = nodeText;
							}
						}
					}
				}
				// A package is always returned for this root tag, even when it has no <package>
				// element. Its baseDir is then null, its version is "<Unknown>", and the three
				// location fields are "".
				return new PackageData(name, baseDir, version, installLoc, meta, uninstall);
			}
		} catch (final IOException e) {
			return null;
		} catch (final SAXException e) {
			return null;
		} catch (final ParserConfigurationException e) {
			return null;
		}
		// Any other root tag, and any parse or I/O error, yields null, so the file is silently
		// ignored.
		return null;
	}

	private static Map<String, AppInfo> loadAnnotation(Element annotation) {
		Map<String, AppInfo> result = Maps.newHashMap();
		for(Node next :  DOMUtil.getChildrenElements(annotation,APP_INFO_TAG)){
			if(next instanceof Element){
				Element appInfo = (Element)next;
				String source = ""; //$NON-NLS-1$
				Map<String, String> data = Maps.newHashMap();
				NamedNodeMap attrs = appInfo.getAttributes();
				int count = attrs.getLength();
				for (int i = 0; i < count; ++i) {
					Node child = attrs.item(i);
					switch (child.getNodeType()) {
					case Node.ATTRIBUTE_NODE:
						// The "source" attribute is the key; every other attribute becomes an info
						// entry with a trimmed value.
						if (child.getNodeName().equals(APP_INFO_SOURCE)) 
							source = child.getNodeValue().trim();
						else
							data.put(child.getNodeName(), child.getNodeValue().trim());
						break;
					default:
						break;
					}
				}

				// Child elements are read after attributes, so a <source> element or a repeated
				// key replaces the attribute value. Among repeated children, the last one wins.
				NodeList children = appInfo.getChildNodes();
				count = children.getLength();
				for (int i = 0; i < count; ++i) {
					Node child = children.item(i);
					switch (child.getNodeType()) {
					case Node.ELEMENT_NODE:
						if (child.getNodeName().equals(APP_INFO_SOURCE)) 
							source = child.getTextContent().trim();
						else
							data.put(child.getNodeName(), child.getTextContent().trim());
						break;
					default:
						break;
					}
				}

				// An appInfo without a source is stored under "". A later appInfo with the same
				// source replaces the earlier one.
				result.put(source, new AppInfo(source, data));
			}
		}

		return result;
	}

	/**
	 * Reads the XML files in the given config dir and adds the parsed installs
	 * and packages to the given builders.
	 * 
	 * @param iBuilder
	 *            to contain the installs
	 * @param pBuilder
	 *            to contain the packages
	 * @throws IOException
	 *             if the directory is missing or holds no XML files
	 */
	protected void init(final String configDir, final ImmutableSet.Builder<InstallData> iBuilder,
			final ImmutableSet.Builder<PackageData> pBuilder) throws IOException {
		final File dir = new File(configDir);
		if (!dir.isDirectory()) {
			throw new IOException(configDir + " is not a directory."); //$NON-NLS-1$
		}
		final File[] entries = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The match is case-sensitive, so "x.XML" is not read.
				if (name.endsWith(".xml")) { //$NON-NLS-1$
					return true;
				}
				return false;
			}
		});
		if (entries == null || entries.length == 0) {
			throw new IOException("Unable to obtain QNX configuration information from " + configDir); //$NON-NLS-1$
		}
		// File.listFiles gives no fixed order, so when two files in one directory declare the same
		// name, which one is kept depends on the listing.
		for (int i = 0; i < entries.length; ++i) {
			final Object data = parseFile(new File(entries[i].getAbsolutePath()));
			if (data != null) {
				if (data instanceof InstallData) {
					iBuilder.add((InstallData) data);
				} else if (data instanceof PackageData) {
					pBuilder.add((PackageData) data);
				}
			}
		}
	}

	public InstallData initFromEnvVars() throws IOException {
		Properties envVars = EnvironmentReader.getEnvironment();
		String hostDir = null;
		String targetDir = null;
		String baseDir = null;
		String linuxTargetDir = null;
		String version = null;
		
		if (this.installs == null || installs.isEmpty())
			return null;

		String envHost = envVars.getProperty("QNX_HOST", null); //$NON-NLS-1$
		if(envHost != null) {
			// Sanitize QNX_HOST
			StringBuilder tmpHostDir = new StringBuilder(envHost.replaceAll("\\\\+", "/").replaceAll("/+", "/").trim()); //$NON-NLS-1$ //$NON-NLS-2$
			// a result of /qnx660/host should be /qnx660/host
			// a result of /qnx660/host/ should be /qnx660/host
			// a result of /qnx660\host/ should be /qnx660/host
			// a result of \qnx660\host/ should be /qnx660/host
			int size = tmpHostDir.length();
			// Strips every trailing slash, so "/" alone becomes "". A leading "\\\\server" also
			// collapses to "/server", since all runs of separators become a single "/".
			while(size > 0 && tmpHostDir.charAt(size-1)=='/') {
				tmpHostDir.deleteCharAt(size-1);
				size = tmpHostDir.length();
			}
			// See if it matches any of the existing install()s
			for(InstallData next : installs) {
				// This is an exact string match. It works on win32 because stored hostDirs had
				// their backslashes replaced too; elsewhere a stored path with a trailing slash
				// never matches.
				if(tmpHostDir.toString().equals(next.hostDir)) {
					// A match has been found. Take the configuration values from the first matching entry.
					targetDir = next.targetDir;
					baseDir = next.baseDir;
					version = next.version;
					hostDir = next.hostDir; // we want the sanitized one with reqards to '\" and '/'
					linuxTargetDir = next.linuxTargetDir;
					// LINUX_TARGET fills in only when the matching install has no Linux target; if
					// it is unset, the value becomes "".
					if(linuxTargetDir == null || linuxTargetDir.length() == 0)
						linuxTargetDir = envVars.getProperty("LINUX_TARGET", ""); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				}
			}
		}
		// No matching entry found
		if (hostDir==null || hostDir.equals(""))  //$NON-NLS-1$
			return null;
		return new InstallData(USE_ENV_VARS,
				baseDir, hostDir, targetDir, linuxTargetDir, version);
	}

	public List<InstallData> getInstalls() {
		return this.installs;
	}

	public List<PackageData> getPackages() {
		return this.packages;
	}

	public InstallData getInstallData(String name) throws NoSuchElementException {
		
		// For this name the result can be null, when no install matches QNX_HOST, rather than a
		// NoSuchElementException. The name must not be null.
		if(name.equals(USE_ENV_VARS))	{
			try {
				return initFromEnvVars();
			} catch (IOException e) {
				throw new NoSuchElementException(name + "'s install data not found.");
			}
		}

		// Throws a NullPointerException instead when installs was never loaded.
		for (InstallData next : this.installs)
			if (name.equals(next.name))
				return next;

		throw new NoSuchElementException(name + "'s install data not found.");
	}

	/**
	 *
	 * @param name
	 * @return returns null, if no matches are found
	 */
	public PackageData getPackageData(String name) {
		for (PackageData next : this.packages)
			if (name.equals(next.name))
				return next;

		return null;
	}

	public int getInstallProblemsCount() {
		return installProblems.size();
	}

	/**
	 * Returns an unmodifiable view of the current install problems.
	 * 
	 * @return
	 */
	public Iterable<InstallProblem> getInstallProblems() {
		return Collections.unmodifiableCollection(this.installProblems);
	}

	/**
	 * Returns an unmodifiable filtered view of the current install problems
	 * that belong to the given project.
	 * 
	 * @param project
	 * @return
	 */
	public Iterable<InstallProblem> getInstallProblems(IProject project) {
		// getProject is bound by its name as a string. A null project selects the problems
		// reported without a project, such as the global default SDK.
		return Iterables.filter(getInstallProblems(), Predicates.<InstallProblem, IProject>compose(
				Predicates.<IProject>equalTo(project),
				MethodBinding.bind(InstallProblem.class, IProject.class, "getProject")));
	}

	public void report(InstallProblem problem) {
		this.installProblems.add(problem);
	}

	public void clearInstallProblems() {
		this.installProblems.clear();
	}

	public void clearInstallProblems(IProject project) {
		// The filtered view reads the same set that is being changed, so it is copied first;
		// removing while iterating the live view would fail with a
		// ConcurrentModificationException.
		this.installProblems.removeAll(ImmutableList.copyOf(getInstallProblems(project)));
	}

	/**
	 * Describes an error in the BSL/SDK configuration settings.
	 */
	public static final class InstallProblem {
		public static final int KIND_NONE = IStatus.OK;
		public static final int KIND_INSTALL_MISSING = 1;

		private final int kind;
		private final String missingSDK;
		private final IProject project;

		private InstallProblem(int kind, IProject project, String missing) {
			this.kind = kind;
			this.missingSDK = missing;
			this.project = project;
		}

		public IStatus toStatus() {
			IStatus result;
			if (this.kind == KIND_NONE) {
				result = Status.OK_STATUS;
			} else {
				String message;
				if (this.project != null)
					message = NLS.bind("The project \"{0}\" cannot find SDK \"{1}\".", this.project.getName(), this.missingSDK);
				else
					message = NLS.bind("The global default SDK \"{0}\" cannot be found.", this.missingSDK);
				// The kind doubles as the status code, so KIND_INSTALL_MISSING reaches the status
				// as code 1 with WARNING severity.
				result = new Status(IStatus.WARNING, "com.alrarix.tools.ide.core", this.kind, message, null);
			}
			return result;
		}

		public static InstallProblem ok() {
			return ok(null);
		}

		public static InstallProblem ok(IProject project) {
			// "" rather than null, because equals calls getMissingSDK().equals.
			return new InstallProblem(KIND_NONE, project, "");
		}

		public static InstallProblem missing(String missing) {
			return missing(null, missing);
		}

		public static InstallProblem missing(IProject project, String missing) {
			return new InstallProblem(KIND_INSTALL_MISSING, project, missing);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(this.kind, getMissingSDK(), getProject());
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = obj instanceof InstallProblem;
			if (result) {
				InstallProblem other = (InstallProblem) obj;
				result = other.kind == this.kind
						&& other.getMissingSDK().equals(getMissingSDK())
						&& Objects.equal(other.getProject(), getProject());
			}
			return result;
		}

		public String getMissingSDK() {
			return this.missingSDK;
		}

		public IProject getProject() {
			return this.project;
		}
	}
}
