/*
 * Persists a MakeInfo's build settings as project persistent properties under the
 * "com.alrarix.tools.ide.qde.core" qualifier, and optionally as an XML block in the CDT project
 * description. load() runs read(): it takes fallbacks from a preference store, then, depending on
 * the stored use_shared_storage flag, fills fInfo from the XML block or from the individual
 * properties. save() runs write() only when fInfo is dirty: it refreshes activeCofigurations from
 * fInfo, rewrites or removes the XML block, then writes the individual properties as well.
 * activeCofigurations is state shared by read, write and the query methods, and fInfo must be set
 * before load or save do anything.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MakeInfoPropertyStore implements IMakeInfoStore
{
	/**
	 * Id of the project-data element in the CDT descriptor that holds the shared XML block, one
	 * child element per option.
	 */
	public static final String QNX_PROJECT_PROPERTIES = QdeCorePlugin.getUniqueIdentifier() + ".QNXProjectProperties"; //$NON-NLS-1$

	/**
	 * Attribute on each XML child that carries the option's value as text.
	 */
	private static final String VALUE = "value"; //$NON-NLS-1$

	protected IProject project;
	protected MakeInfo fInfo;
	private static final String MKINFO_CONFIGURATION = "configuration"; //$NON-NLS-1$
	/**
	 * Starts empty, so isConfigActive answers false and getActiveCofigurations returns an empty
	 * array until read or write has filled it.
	 */
	List<BuildConfig> activeCofigurations = new ArrayList<BuildConfig>();

	/**
	 * A clean MakeInfo is never rewritten, so calling save repeatedly costs nothing until
	 * something marks fInfo dirty.
	 */
	public void save()
	{
		if (fInfo != null && fInfo.isDirty())
		{
			write();
		}
	}

	public void load()
	{
		if (fInfo != null)
		{
			read();
		}
	}

	public void dispose()
	{
		save();
	}

	/**
	 * Leaves fInfo null, so load and save do nothing until setMakeInfo is called.
	 */
	public MakeInfoPropertyStore(IProject project)
	{
		this.project = project;
	}

	public MakeInfoPropertyStore(IProject project, MakeInfo fInfo)
	{
		this.project = project;
		this.fInfo = fInfo;
	}

	public void setMakeInfo(MakeInfo fInfo)
	{
		this.fInfo = fInfo;
	}

	protected void read()
	{
		// Read before the project properties; its active configurations are copied in later only
		// when the project yields none.
		MakeInfoPreferenceStore prefStore = new MakeInfoPreferenceStore(fInfo);
		prefStore.read();

		// An absent or empty flag counts as shared storage on; if the XML block has data, read
		// stops there, otherwise the individual properties below are used.
		String val = getString("com.alrarix.tools.ide.qde.core.mkinfo.use_shared_storage"); //$NON-NLS-1$
		/*
		 * By default the value is empty, load the data from the storage
		 * if present and usage of the store is enabled
		 */
		if (val == null || val.length() == 0) {
			fInfo.setFeatureState("useSharedPermanentStorage", true); //$NON-NLS-1$
			/*
			 * Load data from storage (if storage is enabled)
			 */
			if (loadFromShareableStorage())
				return;
		} else {
			// Boolean.valueOf gives true only for "true" in any case, so any other text selects
			// the individual properties; when true, read returns even if the XML block was
			// missing.
			boolean bUseSharedPermanentStorage = Boolean.valueOf(val).booleanValue();
			fInfo.setFeatureState("useSharedPermanentStorage", bUseSharedPermanentStorage); //$NON-NLS-1$
			/*
			 * If the storage is enabled, load the data from it.
			 */
			if (bUseSharedPermanentStorage) {
				loadFromShareableStorage();
				return;
			}
		}

		/*
		 * Load legacy attributes
		 */
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.makefile"); //$NON-NLS-1$
		// A null result means the property is absent; an empty string is still applied as the
		// makefile.
		if (val != null)
		{
			fInfo.setMakefile(val);
		}
		
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.command"); //$NON-NLS-1$
		if (val != null)
		{
			fInfo.setMakeCommand(val);
		}

		// Each feature flag is set only when the property has text, so absent flags keep whatever
		// state fInfo already had.
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.code_coverage"); //$NON-NLS-1$
		if (val != null && val.length() != 0)
		{
			fInfo.setFeatureState("codeCoverage", Boolean.valueOf(val)); //$NON-NLS-1$
		}
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.profiling"); //$NON-NLS-1$
		if (val != null && val.length() != 0)
		{
			fInfo.setFeatureState("profiling", Boolean.valueOf(val)); //$NON-NLS-1$
		}
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.mudflapth"); //$NON-NLS-1$
		if (val != null && val.length() != 0)
		{
			fInfo.setFeatureState("mudflapth", Boolean.valueOf(val)); //$NON-NLS-1$
		}
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.instrumentedFunctionProfiling"); //$NON-NLS-1$
		if (val != null && val.length() != 0)
		{
			fInfo.setFeatureState("instrumentedFunctionProfiling", Boolean.valueOf(val)); //$NON-NLS-1$
		}
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.parallel_build"); //$NON-NLS-1$
		if (val != null && val.length() != 0)
		{
			fInfo.setFeatureState("parallelBuild", Boolean.valueOf(val)); //$NON-NLS-1$
		}
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.parallel_build_number"); //$NON-NLS-1$
		// Integer.parseInt(null) also throws NumberFormatException, so both a missing and a
		// non-numeric value give 1.
		try
		{
			fInfo.setParallelBuildNumber(Integer.parseInt(val));
		}
		catch (NumberFormatException e)
		{
			fInfo.setParallelBuildNumber(1);
		}

		// Same rule as the build number: missing or non-numeric text sets the type to 1.
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.type"); //$NON-NLS-1$
		try
		{
			fInfo.setType(Integer.parseInt(val));
		}
		catch (NumberFormatException e)
		{
			fInfo.setType(1);
		}
		
		// Both variants are on unless stored otherwise; these flags only matter for the older
		// active_platforms format below.
		boolean bDebugOn = true;
		boolean bReleaseOn = true;
		
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.do_debug"); //$NON-NLS-1$
		if (val != null && val.length() != 0)
		{
			bDebugOn = Boolean.valueOf(val);
		}
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.do_release"); //$NON-NLS-1$
		if (val != null && val.length() != 0)
		{
			bReleaseOn = Boolean.valueOf(val);
		}
		
		String vals[];
		
		// The newer key wins; each ';'-separated entry is a full configuration string, passed
		// through the legacy platform-id mapping before parsing.
		vals = readStringArray("com.alrarix.tools.ide.qde.core.mkinfo.active_configurations"); //$NON-NLS-1$
		if (vals != null) {
			activeCofigurations = new ArrayList<BuildConfig>();
			for (int i = 0; i < vals.length; i++) {
				activeCofigurations.add(new BuildConfig(CompilerInfoProvider.handleLegacyPlatformIDs(vals[i])));
			}
		} else {
			activeCofigurations = new ArrayList<BuildConfig>();
			// The older key lists platforms only; each platform expands to a "g" entry when debug
			// is on and an "r" entry when release is on, so "a;b" with both on yields four
			// configurations.
			vals = readStringArray("com.alrarix.tools.ide.qde.core.mkinfo.active_platforms"); //$NON-NLS-1$
			if (vals != null) {
				for (int i = 0; i < vals.length; i++) {
					vals[i] = CompilerInfoProvider.handleLegacyPlatformIDs(vals[i]);
					if (bDebugOn)
						activeCofigurations.add(new BuildConfig("*", vals[i], "g", "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
					if (bReleaseOn)
						activeCofigurations.add(new BuildConfig("*", vals[i], "r", "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
				}
			}
		}
		// Also reached when a key exists but holds no entries, because readStringArray then
		// returns an empty array rather than null.
		if (activeCofigurations.size() == 0)
			activeCofigurations.addAll(Arrays.asList(prefStore.getActiveCofigurations()));

		// A missing def_config parses from an empty string; activeReplacement then substitutes the
		// first active configuration unless the parsed one is in the list.
		BuildConfig defaultConfig = new BuildConfig(CompilerInfoProvider.handleLegacyPlatformIDs(getString("com.alrarix.tools.ide.qde.core.mkinfo.def_config", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		fInfo.setDefaultConfig(activeReplacement(defaultConfig));

		// Unlike the default configuration, the indexing value is parsed without the legacy
		// platform-id mapping.
		BuildConfig indexingConfig = new BuildConfig(getString("com.alrarix.tools.ide.qde.core.mkinfo.idx_config", ""));  //$NON-NLS-1$ //$NON-NLS-2$
		fInfo.setIndexingConfig(activeReplacement(indexingConfig));

		// Loaded values are not changes, so clearing dirty keeps the next save from writing them
		// straight back.
		fInfo.setPrivateDirty(false);
	}

	/**
	 * Membership uses List.contains, that is BuildConfig.equals; a config not in the list becomes
	 * the first active entry, or a new BuildConfig() when the list is empty.
	 */
	protected BuildConfig activeReplacement(BuildConfig config) {
		BuildConfig result = config;
		/*
		 * Use the first supported configuration as a default value
		 */
		if (!activeCofigurations.contains(config))
			result = activeCofigurations.isEmpty() ? new BuildConfig() : activeCofigurations.get(0);
		return result;
	}

	protected void write()
	{
		// Always written as "true" or "false", so the next read takes the explicit branch instead
		// of the empty-flag default.
		boolean bUseSharedPermanentStorage = fInfo.getFeatureState("useSharedPermanentStorage"); //$NON-NLS-1$
		putValue("com.alrarix.tools.ide.qde.core.mkinfo.use_shared_storage", new Boolean(bUseSharedPermanentStorage).toString()); //$NON-NLS-1$
		try {
			// If getActiveBuildConfigs throws, the clear below is skipped and the old list is
			// kept; a null result leaves the list empty.
			BuildConfig[] configs = fInfo.getActiveBuildConfigs();
			activeCofigurations.clear();
			if (configs != null) {
				activeCofigurations = new ArrayList<BuildConfig>(Arrays.asList(configs));
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// When shared storage is off the XML block is removed, so a later read never sees an
		// outdated copy.
		if (bUseSharedPermanentStorage)
			saveToShareableStorage();
		else
			cleanShareableStorage();

		/*
		 * Save legacy attributes
		 */
		String val;
		
		// The individual properties are written in both modes, so they stay current for the case
		// where shared storage is later turned off.
		val = fInfo.getMakefile();		
		if (val != null)
		{
			putValue("com.alrarix.tools.ide.qde.core.mkinfo.makefile", val); //$NON-NLS-1$
		}
		
		val = fInfo.getMakeCommand();		
		if (val != null)
		{
			putValue("com.alrarix.tools.ide.qde.core.mkinfo.command", val); //$NON-NLS-1$
		}
		putValue("com.alrarix.tools.ide.qde.core.mkinfo.code_coverage", new Boolean(fInfo.getFeatureState("codeCoverage")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		putValue("com.alrarix.tools.ide.qde.core.mkinfo.profiling", new Boolean(fInfo.getFeatureState("profiling")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		putValue("com.alrarix.tools.ide.qde.core.mkinfo.instrumentedFunctionProfiling", new Boolean(fInfo.getFeatureState("instrumentedFunctionProfiling")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		putValue("com.alrarix.tools.ide.qde.core.mkinfo.mudflapth", new Boolean(fInfo.getFeatureState("mudflapth")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		putValue("com.alrarix.tools.ide.qde.core.mkinfo.parallel_build", new Boolean(fInfo.getFeatureState("parallelBuild")).toString()); //$NON-NLS-1$ //$NON-NLS-2$

		int binaryType = fInfo.getType();
		// A type of 0 is not written, so any previously stored type stays in place; the build
		// number below follows the same rule.
		if (binaryType != 0)
		{
			putValue("com.alrarix.tools.ide.qde.core.mkinfo.type", Integer.toString(binaryType)); //$NON-NLS-1$
		}
		
		int parallelBuildNumber = fInfo.getParallelBuildNumber();
		if (parallelBuildNumber != 0)
		{
			putValue("com.alrarix.tools.ide.qde.core.mkinfo.parallel_build_number", Integer.toString(parallelBuildNumber)); //$NON-NLS-1$
		}
		
		// Each configuration is stored through its toString form, which read parses back with the
		// BuildConfig string constructor.
		int j = 0;
		String[] activeConfigsArray = new String[activeCofigurations.size()];
		Iterator<BuildConfig> i = activeCofigurations.iterator();
		while (i.hasNext()) {
			activeConfigsArray[j] = i.next().toString();
			j++;
		}
		writeStringArray("com.alrarix.tools.ide.qde.core.mkinfo.active_configurations",activeConfigsArray); //$NON-NLS-1$
		
		// A null default configuration leaves the old def_config property untouched, whereas a
		// null indexing configuration deletes idx_config.
		if (fInfo.getDefaultConfig() != null)
			putValue("com.alrarix.tools.ide.qde.core.mkinfo.def_config", fInfo.getDefaultConfig().toString()); //$NON-NLS-1$
		if (fInfo.getIndexingConfig() != null)
			putValue("com.alrarix.tools.ide.qde.core.mkinfo.idx_config", fInfo.getIndexingConfig().toString()); //$NON-NLS-1$
		else
			removeValue("com.alrarix.tools.ide.qde.core.mkinfo.idx_config"); //$NON-NLS-1$

		// Marks fInfo clean after both stores are written, so save does nothing until the next
		// change.
		fInfo.setPrivateDirty(false);
	}
	
	/**
	 * Returns null only when the property is absent; StringTokenizer drops empty tokens and each
	 * token is trimmed, so " a ;;b" gives ["a", "b"] and an empty value gives an empty array.
	 */
	protected String[] readStringArray(String name)
	{
		String val = getString(name);
		String[] str = null;
		if (val != null)
		{
			StringTokenizer tok = new StringTokenizer(val,";"); //$NON-NLS-1$
			List<String> list = new ArrayList<String>();
			while (tok.hasMoreTokens())
			{
				list.add(tok.nextToken().trim());
			}
			str = list.toArray(new String[list.size()]);
		}
		return str;
	}
	
	/**
	 * Joins with " ;" between entries, so ["a", "b", "c"] becomes "a ;b ;c", which readStringArray
	 * trims back; a null or empty array stores an empty string.
	 */
	protected void writeStringArray(String name, String[] arr)
	{
		StringBuffer buf = new StringBuffer();
		
		if (arr != null)
		{
			int i;
			for (i = 0; i < arr.length - 1; i++)
			{
				buf.append(arr[i] + " "); //$NON-NLS-1$
					
				buf.append(';');
			}
			if (arr.length > 0)
			{
				buf.append(arr[i]);
			}
		}

		putValue(name,buf.toString());
	}

	/**
	 * A CoreException is swallowed and reported as null, the same result as an absent property.
	 */
	public String getString(String name)
	{
		QualifiedName qName = new QualifiedName("com.alrarix.tools.ide.qde.core", name); //$NON-NLS-1$
		try
		{
			return project.getPersistentProperty(qName);
		}
		catch (CoreException e)
		{
		}
		return null;
	}
	
	/**
	 * The default applies only to null; a stored empty string is returned as is.
	 */
	protected String getString(String name, String defaultValue)
	{
		String result = getString(name);
		if (result == null)
			result = defaultValue;
		return result;
	}

	/**
	 * Reads straight from the project properties, not from fInfo, so unsaved changes in fInfo are
	 * not reflected; the result is true only when the mapped property holds "true" in any case.
	 */
	public boolean getFeature(String featureName)
	{
		String sKey = ""; //$NON-NLS-1$
		String val;
		boolean bVal = false;

		if (featureName.equals("codeCoverage")) //$NON-NLS-1$
		{
			sKey = "com.alrarix.tools.ide.qde.core.mkinfo.code_coverage"; //$NON-NLS-1$
		}
		else if (featureName.equals("profiling")) //$NON-NLS-1$
		{
			sKey = "com.alrarix.tools.ide.qde.core.mkinfo.profiling"; //$NON-NLS-1$
		}
		else if (featureName.equals("mudflapth")) //$NON-NLS-1$
		{
			sKey = "com.alrarix.tools.ide.qde.core.mkinfo.mudflapth"; //$NON-NLS-1$
		}
		else if (featureName.equals("instrumentedFunctionProfiling")) //$NON-NLS-1$
		{
			sKey = "com.alrarix.tools.ide.qde.core.mkinfo.instrumentedFunctionProfiling"; //$NON-NLS-1$
		}
		else if (featureName.equals("modifyLibRes")) //$NON-NLS-1$
		{
			// This key is never written by write or saveToShareableStorage in this class.
			sKey = "com.alrarix.tools.ide.qde.core.mkinfo.mod_lib_refs"; //$NON-NLS-1$
		}
		else if (featureName.equals("parallelBuild")) //$NON-NLS-1$
		{
			sKey = "com.alrarix.tools.ide.qde.core.mkinfo.parallel_build"; //$NON-NLS-1$
		}

		val = getString(sKey);
		if (val != null && val.length() != 0)
		{
			bVal = Boolean.parseBoolean(val);
		}

		return bVal;
	}

	/**
	 * Write failures are swallowed, so a property can silently keep its old value.
	 */
	public void putValue(String name,String value)
	{
		QualifiedName qName = new QualifiedName("com.alrarix.tools.ide.qde.core", name); //$NON-NLS-1$
		try
		{
			project.setPersistentProperty(qName,value);
		}
		catch (CoreException e)
		{
		}
	}
	
	/**
	 * Passing null to setPersistentProperty deletes the property rather than storing an empty
	 * value.
	 */
	private void removeValue(String name) {
		QualifiedName qName = new QualifiedName("com.alrarix.tools.ide.qde.core", name); //$NON-NLS-1$
		try
		{
			project.setPersistentProperty(qName, null);
		}
		catch (CoreException e)
		{
		}
	}


	/**
	 * Passing false fetches the descriptor without creating one, so a project without it simply
	 * reports no shared data.
	 */
	private boolean loadFromShareableStorage() {
		try {
			ICDescriptor descriptor = CCorePlugin.getDefault().getCProjectDescription(project, false);
			if (descriptor == null)
				return false;
			Element element = descriptor.getProjectData(QNX_PROJECT_PROPERTIES);
			if (element != null && element.hasChildNodes()) {
				Node child = element.getFirstChild();
				while (child != null) {
					if (child instanceof Element) {
						// Element names carry only the last key segment; prefixing "." and testing
						// endsWith matches e.g. "command" to the full mkinfo.command key without
						// matching a longer name that merely ends the same way.
						String optionName = "." + child.getNodeName(); //$NON-NLS-1$
						String value = ((Element) child).getAttribute(VALUE);

						if ("com.alrarix.tools.ide.qde.core.mkinfo.makefile".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setMakefile(value);
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.command".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setMakeCommand(value);
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.code_coverage".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setFeatureState("codeCoverage", Boolean.valueOf(value)); //$NON-NLS-1$
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.profiling".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setFeatureState("profiling", Boolean.valueOf(value)); //$NON-NLS-1$
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.mudflapth".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setFeatureState("mudflapth", Boolean.valueOf(value)); //$NON-NLS-1$
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.instrumentedFunctionProfiling".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setFeatureState("instrumentedFunctionProfiling", Boolean.valueOf(value)); //$NON-NLS-1$
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.parallel_build".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setFeatureState("parallelBuild", Boolean.valueOf(value)); //$NON-NLS-1$
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.parallel_build_number".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setParallelBuildNumber(Integer.parseInt(value));
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.type".endsWith(optionName)) //$NON-NLS-1$
							try {
								// Unlike type, the parallel build number parse above is not
								// caught, so a non-numeric value throws NumberFormatException out
								// of read.
								fInfo.setType(Integer.parseInt(value));
							} catch (NumberFormatException e){
							}
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.def_config".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setDefaultConfig(new BuildConfig(CompilerInfoProvider.handleLegacyPlatformIDs(value)));
						else if ("com.alrarix.tools.ide.qde.core.mkinfo.idx_config".endsWith(optionName)) //$NON-NLS-1$
							fInfo.setIndexingConfig(new BuildConfig(value));

						// Older platform lists become configurations with variant "*", unlike the
						// legacy property path, which expands them into "g" and "r" entries.
						if ("com.alrarix.tools.ide.qde.core.mkinfo.active_platforms".endsWith(optionName)) { //$NON-NLS-1$
							activeCofigurations.clear();
							Node platformChild = child.getFirstChild();
							while (platformChild != null) {
								if (platformChild instanceof Element) {
									activeCofigurations.add(new BuildConfig("*", CompilerInfoProvider.handleLegacyPlatformIDs(((Element)platformChild).getAttribute(VALUE)), "*", "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
								}
								platformChild = platformChild.getNextSibling();
							}
						}
						// Each child's "default" and "indexing" attributes mark which entry
						// becomes the default and indexing configuration; fInfo gets copies, not
						// the list entries.
						if ("com.alrarix.tools.ide.qde.core.mkinfo.active_configurations".endsWith(optionName)) { //$NON-NLS-1$
							activeCofigurations.clear();
							Node configChild = child.getFirstChild();
							while (configChild != null) {
								if (configChild instanceof Element) {
									Element elementConfigChild = ((Element)configChild);
									BuildConfig cfg = new BuildConfig(CompilerInfoProvider.handleLegacyPlatformIDs(elementConfigChild.getAttribute(VALUE)));
									activeCofigurations.add(cfg);
									if ("true".equals(elementConfigChild.getAttribute("default"))) //$NON-NLS-1$ //$NON-NLS-2$
										fInfo.setDefaultConfig(new BuildConfig(cfg));
									if ("true".equals(elementConfigChild.getAttribute("indexing"))) //$NON-NLS-1$ //$NON-NLS-2$
										fInfo.setIndexingConfig(new BuildConfig(cfg));
								}
								configChild = configChild.getNextSibling();
							}
						}
					}
					// Non-element nodes such as whitespace text are skipped by the instanceof
					// checks and only advanced past here.
					child = child.getNextSibling();
				}
				/*
				 * Set the first supported configuration as a default value
				 */
				if (!activeCofigurations.contains(fInfo.getDefaultConfig()))
					fInfo.setDefaultConfig(activeReplacement(fInfo.getDefaultConfig()));

				/*
				 * Set the first supported configuration as a default value
				 */
				if (!activeCofigurations.contains(fInfo.getIndexingConfig()))
					fInfo.setIndexingConfig(activeReplacement(fInfo.getIndexingConfig()));

				// True once the block had children, even if none matched a known option; the
				// default and indexing configurations have already been replaced with active ones
				// when not in the list.
				return true;
			}
			// A missing or empty block returns false, which lets read fall back to the individual
			// properties when the flag was empty.
			return false;
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void saveToShareableStorage() {
		try {
			// Passing true creates the descriptor if the project has none, so the block can always
			// be written.
			ICDescriptor descriptor = CCorePlugin.getDefault().getCProjectDescription(project, true);

			/*
			 * Clean storage
			 */
			cleanShareableStorage();

			// updateElementInShareableStorage only appends; clearing first means each save writes
			// one child per option rather than adding duplicates to earlier ones.
			Element rootElement = descriptor.getProjectData(QNX_PROJECT_PROPERTIES);
			Document doc = rootElement.getOwnerDocument();

			updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.makefile", //$NON-NLS-1$
					fInfo.getMakefile());
			updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.command", //$NON-NLS-1$
					fInfo.getMakeCommand());
			updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.code_coverage", //$NON-NLS-1$
					new Boolean(fInfo.getFeatureState("codeCoverage")).toString()); //$NON-NLS-1$
			updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.profiling", //$NON-NLS-1$
					new Boolean(fInfo.getFeatureState("profiling")).toString()); //$NON-NLS-1$
			updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.mudflapth", //$NON-NLS-1$
					new Boolean(fInfo.getFeatureState("mudflapth")).toString()); //$NON-NLS-1$
			updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.instrumentedFunctionProfiling", //$NON-NLS-1$
					new Boolean(fInfo.getFeatureState("instrumentedFunctionProfiling")).toString()); //$NON-NLS-1$
			// Written unconditionally here, including 0, whereas write skips a type of 0 for the
			// individual property.
			updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.type", Integer.toString(fInfo.getType())); //$NON-NLS-1$
			updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.parallel_build", //$NON-NLS-1$
					new Boolean(fInfo.getFeatureState("parallelBuild")).toString()); //$NON-NLS-1$
			updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.parallel_build_number", //$NON-NLS-1$
					Integer.toString(fInfo.getParallelBuildNumber()));
			
			// A container with no value attribute; each active configuration becomes a
			// "configuration" child beneath it.
			Element platforms = updateElementInShareableStorage(doc, rootElement, "com.alrarix.tools.ide.qde.core.mkinfo.active_configurations", null); //$NON-NLS-1$

			// Matching is by toString text; a default or indexing configuration not in the list
			// gets no marker, and the loader then falls back through activeReplacement.
			String defaultConfig = (fInfo.getDefaultConfig() == null) ? null : fInfo.getDefaultConfig().toString();
			String indexingConfig = (fInfo.getIndexingConfig() == null) ? null : fInfo.getIndexingConfig().toString();
			Iterator<BuildConfig> i = activeCofigurations.iterator();
			while (i.hasNext()) {
				String activeConfig = i.next().toString();
				Element newElement = updateElementInShareableStorage(doc, platforms, MKINFO_CONFIGURATION, activeConfig);
				if (activeConfig.equals(defaultConfig))
					newElement.setAttribute("default", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				if (activeConfig.equals(indexingConfig))
					newElement.setAttribute("indexing", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Nothing reaches the project description on disk until this call; a CoreException
			// earlier is logged and the save is dropped.
			descriptor.saveProjectData();
		} catch (CoreException e) {
			QdeCorePlugin.log(e);
		}
	}

	/**
	 * Detaches the whole block from its parent and saves, so loadFromShareableStorage afterwards
	 * finds no data.
	 */
	private void cleanShareableStorage() {
		try {
			ICDescriptor descriptor = CCorePlugin.getDefault().getCProjectDescription(project, true);

			/*
			 * Clean storage
			 */
			Element rootElement = descriptor.getProjectData(QNX_PROJECT_PROPERTIES);
			rootElement.getParentNode().removeChild(rootElement);

			descriptor.saveProjectData();
		} catch (CoreException e) {
			QdeCorePlugin.log(e);
		}
	}
	
	/**
	 * Keeps only the text after the last '.', so
	 * "com.alrarix.tools.ide.qde.core.mkinfo.parallel_build_number" becomes element
	 * "parallel_build_number"; names with no dot, such as "configuration", are used unchanged.
	 */
	private Element updateElementInShareableStorage(Document doc, Element rootElement, String elementID, String elementValue) {
		int nPos = elementID.lastIndexOf('.');
		if (nPos >= 0) {
			elementID = elementID.substring(nPos + 1);
		}
		Element newElement = doc.createElement(elementID);
		if (newElement != null) {
			if (elementValue != null) {
				newElement.setAttribute(VALUE, elementValue);
			}
			// Always appends a new child; an existing element with the same name is not replaced.
			rootElement.appendChild(newElement);
		}
		return newElement;
	}

	/**
	 * Compares with isEquivalent rather than equals, so its answer can differ from the
	 * List.contains test used by activeReplacement.
	 */
	public boolean isConfigActive(BuildConfig cfg) {
		Iterator i = activeCofigurations.iterator();
		while (i.hasNext()) {
			BuildConfig next = (BuildConfig)i.next();
			if (cfg.isEquivalent(next))
				return true;
		}
		return false;
	}
	/**
	 * The fourth part is "*" for every query made through this overload.
	 */
	public boolean isConfigActive(String os, String platform, String variant) {
		return isConfigActive(new BuildConfig(os, platform, variant, "*")); //$NON-NLS-1$
	}

	/**
	 * Returns a new array, so callers cannot change the stored list through it.
	 */
	public BuildConfig[] getActiveCofigurations() {
		return activeCofigurations.toArray(new BuildConfig[activeCofigurations.size()]);
	}
}
