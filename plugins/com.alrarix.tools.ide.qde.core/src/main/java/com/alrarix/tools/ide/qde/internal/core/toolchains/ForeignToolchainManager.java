package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.core.toolchains.discovery.IToolchainDiscoveryProvider;
import com.alrarix.tools.ide.qde.internal.core.toolchains.discovery.LocalGCCDiscoveryProvider;
import com.alrarix.tools.ide.qde.internal.core.toolchains.discovery.QCCDiscoveryProvider;
import com.alrarix.tools.ide.qde.internal.core.toolchains.discovery.SDPDiscoveryProvider;
import com.alrarix.tools.ide.qde.internal.core.toolchains.discovery.TimeSysDiscoveryProvider;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;

/**
 * Singleton that manages the lifecycle of foreign toolchain definitions.
 * This includes the following functions:
 * 
 * <ul><li>Lifecycle of toolchain definitions</li>
 * <li>Serialization of toolchains to/from an export file and the metadata area</li>
 * <li>Discovery of available toolchains from "known" toolchain distributions (e.g.
 *     QCC, SDP, local GCC, etc.)</li>
 * <li>Management of the default system toolchains</li>
 * </ul>
 * 
 */
public class ForeignToolchainManager implements IForeignToolchain.Registry {
	/*
	 * Constants for the (de)serialized externalized toolchain properties.
	 */
	private static final String VERSION = "version"; //$NON-NLS-1$
	private static final String TOOL_PREFIX = "toolPrefix"; //$NON-NLS-1$
	private static final String DRIVER_SUFFIX = "driverSuffix"; //$NON-NLS-1$
	private static final String BIN_DIR = "binDir"; //$NON-NLS-1$
	private static final String TARGET_CPU = "targetCPU"; //$NON-NLS-1$
	private static final String TARGET_OS = "targetOS"; //$NON-NLS-1$
	private static final String KIND = "kind"; //$NON-NLS-1$
	private static final String TOOLCHAIN_VERSION = "tcVersion"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String AUTO_CONFIGURED = "autoConfigured"; //$NON-NLS-1$
	private static final String AUTO_DISCOVERY_URI = "autoDiscoveryURI"; //$NON-NLS-1$
	private static final String TOOLCHAINS = "toolchains"; //$NON-NLS-1$
	private static final String FILE_EXTENSION = "tc"; //$NON-NLS-1$
	
	/*
	 * Functions extracting the kind and target platform of a toolchain definition.
	 */
	private static final Function<IForeignToolchain,ToolchainKind> KIND_FUNCTION =
		Functions2.forMethod(
			IForeignToolchain.class, "getKind", null, //$NON-NLS-1$
			IForeignToolchain.class, ToolchainKind.class, Functions2.VARIABLE);
	private static final Function<IForeignToolchain,TargetOS> OS_FUNCTION =
		Functions2.forMethod(
			IForeignToolchain.class, "getTargetOS", null, //$NON-NLS-1$
			IForeignToolchain.class, TargetOS.class, Functions2.VARIABLE);
	private static final Function<IForeignToolchain,TargetCPU> CPU_FUNCTION =
		Functions2.forMethod(
			IForeignToolchain.class, "getTargetCPU", null, //$NON-NLS-1$
			IForeignToolchain.class, TargetCPU.class, Functions2.VARIABLE);
	
	/*
	 * Predicate to test that a toolchain is supported.
	 */
	private final Predicate<IForeignToolchain> supportedFilter = ForeignToolchainPredicates.isSupported();
	
	/*
	 * Cached toolchain definitions.
	 */
	private final List<IInternalForeignToolchain> toolchains =
		Lists.newArrayList();
	
	// lazily initialized
	private boolean toolchainsLoaded;
	
	/*
	 * Storage of per-target platform default toolchain definitions.
	 */
	private final PlatformDefaultStrategy<IForeignToolchain>
		defaults = PlatformDefaultStrategy
			.<IForeignToolchain>getPreferenceInstance(toolchains);
	
	/*
	 * Storage area for toolchain definitions.
	 */
	private IPath metadataArea;
	
	/*
	 * Registered query handlers.
	 */
	private final List<IForeignToolchain.Registry.QueryHandler>
		queryHandlers = Lists.newArrayList();
	
	/*
	 * Toolchain discovery service providers
	 */
	private final List<IToolchainDiscoveryProvider> discoveryProviders;
	
	// managed by copy-on-write
	private final CopyOnWriteArrayList<IForeignToolchainListener>
		listeners = new CopyOnWriteArrayList<IForeignToolchainListener>();
	
	ForeignToolchainManager() {
		// initialize the query handlers
		addQueryHandler(new PlatformQueryHandler());
		
		// initialize the discovery providers
		QnxConfig.InstallData sdp = QNXIdePlugin.getCurrentInstall(null);
		
		this.discoveryProviders = Arrays.asList(
				new IToolchainDiscoveryProvider[]{
					new LocalGCCDiscoveryProvider(),
					new QCCDiscoveryProvider(sdp),
					new SDPDiscoveryProvider(sdp),
					new TimeSysDiscoveryProvider()});
	}
	
	/**
	 * Obtains the singleton instance.
	 * 
	 * @return my singleton instance
	 */
	public static ForeignToolchainManager getInstance() {
		return (ForeignToolchainManager) IForeignToolchain.Registry.INSTANCE;
	}
	
	/**
	 * Obtains all of the foreign toolchains available on the system.
	 * 
	 * @return all available toolchains
	 * @see #getDefaultForTargetPlatform(TargetOS, TargetCPU)
	 */
	public Collection<IForeignToolchain> getToolchains() {
		return ImmutableList.<IForeignToolchain>copyOf(internalGetToolchains());
	}
	
	private Iterable<IInternalForeignToolchain> internalGetToolchains() {
		synchronized (toolchains) {
			loadToolchains();
			// return only those that are supported
			return ImmutableList.copyOf(Iterables.filter(toolchains, supportedFilter));
		}
	}
	
	public Collection<IForeignToolchain> getToolchains(ToolchainKind kind) {
		return ImmutableList.<IForeignToolchain>copyOf(
				Iterables.filter(internalGetToolchains(), ForeignToolchainPredicates.isA(kind)));
	}
	
	/**
	 * Obtains the supported toolchain definition having the specified ID.
	 * 
	 * @param id the ID of a foreign toolchain
	 * @return the toolchain having this ID, or <code>null</code> if not found
	 */
	public IForeignToolchain getToolchain(String id) {
		IForeignToolchain result = null;
		
		synchronized (toolchains) {
			loadToolchains();
			result = Iterables2.any(toolchains,
					Predicates.and(ForeignToolchainPredicates.isIdentifiedBy(id),
							supportedFilter));
		}
		
		return result;
	}
	
	/**
	 * Retrieves the default toolchain for the specified platform.
	 * 
	 * @param targetOS the target OS
	 * @param targetCPU the target CPU
	 * 
	 * @return my platform-specific default, if defined
	 */
	public IForeignToolchain getDefaultForTargetPlatform(TargetOS targetOS,
			TargetCPU targetCPU) {
		return defaults.getDefault(targetOS, targetCPU);
	}
	
	/**
	 * Creates a predicate to test toolchains against a partial specification
	 * of a kind and/or target platform.  A <code>null</code> OS or CPU will not
	 * be tested; a <code>null</code> kind matches GCC toolchains.
	 * 
	 * @param kind the toolchain kind to match, or <code>null</code> for GCC
	 * @param os the target OS to match, or <code>null</code> to match any
	 * @param cpu the target CPU to match, or <code>null</code> to match any
	 * 
	 * @return the predicate to test toolchain definitions against the criteria
	 */
	public static Predicate<IForeignToolchain> predicate(
			ToolchainKind kind, TargetOS os, TargetCPU cpu) {
		
		// substitute defaults for unspecified criteria
		ToolchainKind _kind = (kind == null)? ToolchainKind.GCC : kind;
		TargetOS _os = (os == null)? TargetOS.NULL : os;
		TargetCPU _cpu = (cpu == null)? TargetCPU.NULL : cpu;
		
		List<Predicate<IForeignToolchain>> toAnd = Lists.newArrayListWithCapacity(3);
		
		if (!_kind.isNull()) {
			toAnd.add(Predicates.compose(Predicates.equalTo(_kind), KIND_FUNCTION));
		}
		if (!_os.isNull()) {
			toAnd.add(Predicates.compose(Predicates.equalTo(_os), OS_FUNCTION));
		}
		if (!_cpu.isNull()) {
			toAnd.add(Predicates.compose(Predicates.equalTo(_cpu), CPU_FUNCTION));
		}
		
		return toAnd.isEmpty()
				? Predicates.<IForeignToolchain>alwaysTrue()
				: Predicates.and(toAnd);
	}
	
	/**
	 * Obtains a default ordering for toolchains.
	 */
	public static Ordering<IForeignToolchain> naturalOrdering() {
		return Ordering.<IForeignToolchain>explicit((List<IForeignToolchain>) getInstance().getToolchains());
	}
	
	/**
	 * Obtains working copies of all defined foreign toolchains.
	 * 
	 * @return all toolchain definitions
	 */
	public Collection<IForeignToolchainWorkingCopy> getToolchainWorkingCopies() {
		Collection<IForeignToolchain> toolchains = getToolchains();
		Collection<IForeignToolchainWorkingCopy>
			result = new ArrayList<IForeignToolchainWorkingCopy>(toolchains.size());
		for (IForeignToolchain next : toolchains) {
			result.add(next.createWorkingCopy());
		}
		
		return Collections.unmodifiableCollection(result);
	}
	
	/**
	 * Creates a new toolchain definition for the specified <code>kind</code>
	 * of toolchain.  The <code>compilerDriver</code>, as the embodiment of the
	 * toolchain's functional raison d'être, specifies where to find the new
	 * toolchain definition.
	 * 
	 * @param kind the toolchain's kind
	 * @param compilerDriver path to the <code>kind</code> of toolchain's compiler driver
	 * 
	 * @return the new toolchain definition
	 * 
	 * @throws CoreException if the <code>kind</code> cannot fill in the definition
	 *     from the <code>compilerDriver</code>
	 */
	public IForeignToolchainWorkingCopy createToolchain(ToolchainKind kind,
			IPath compilerDriver) throws CoreException {
		
		IInternalForeignToolchainWorkingCopy result = new ForeignToolchainWorkingCopy();
		
		result.setKind(kind);
		kind.fill(result, compilerDriver);
		
		return result;
	}
	
	/**
	 * Adds a toolchain definition and saves it to the metadata area.
	 * 
	 * @param workingCopy the toolchain definition to save
	 * @throws CoreException if the metadata cannot be saved
	 */
	void add(IInternalForeignToolchain workingCopy) throws CoreException {
		synchronized (toolchains) {
			toolchains.add(workingCopy);
			save(workingCopy);
		}
	}
	
	/**
	 * Removes a toolchain definition and deletes its metadata.
	 * 
	 * @param toRemove the toolchain definition to be removed
	 * @throws CoreException if there is a failure to delete the toolchain metadata
	 */
	void remove(IForeignToolchain toRemove) throws CoreException {
		synchronized (toolchains) {
			toolchains.remove(toRemove);
			delete(toRemove);
		}
	}
	
	private IPath getMetadataArea() {
		if (metadataArea == null) {
			metadataArea = QdeCorePlugin.getDefault().getStateLocation().append("toolchains"); //$NON-NLS-1$
			metadataArea.toFile().mkdirs();
		}
		
		return metadataArea;
	}
	
	private void loadToolchains() {
		if (!toolchainsLoaded) {
			toolchainsLoaded = true;
			
			File metadataArea = getMetadataArea().toFile();
			
			for (File next : metadataArea.listFiles()) {
				if (next.isFile()) {
					try {
						toolchains.add(load(next));
					} catch (CoreException e) {
						QdeCorePlugin.log(e.getStatus());
					}
				}
			}
			
			discoverToolchains();
		}
	}
	
	private void discoverToolchains() {
		Iterable<IToolchainDiscoveryProvider>
			providers = getDiscoveryProviders();
		IToolchainDiscoveryProvider.Factory
			factory = getToolchainFactory(true);
		Predicate<IForeignToolchain> discoveryFilter =
			Predicates.and(Predicates.<IForeignToolchain>notNull(), supportedFilter);
		
		for (IToolchainDiscoveryProvider next : providers) {
			Iterable<? extends IForeignToolchainWorkingCopy> discovered;
			
			try {
				discovered = Iterables.filter(next.getDiscoveredToolchains(factory), discoveryFilter);
			} catch (Exception e) {
				QdeCorePlugin.log(e, "Uncaught exception in toolchain discovery provider."); //$NON-NLS-1$
				discovered = Collections.emptyList();
			}
			
			for (IForeignToolchainWorkingCopy toolchain : discovered) {
				IStatus status = toolchain.getAutoConfigurationStatus();
				
				if (status.getSeverity() >= IStatus.ERROR) {
					QdeCorePlugin.log(status);
					continue;
				}
				
				Identifier id = Identifier.identifierFor(toolchain);
				
				if (getToolchain(id.toString()) == null) {
					if (status.getSeverity() >= IStatus.WARNING) {
						QdeCorePlugin.log(status);
					}
					
					try {
						toolchain.save();
						
						// also, if there is no default for its platform,
						//    make it the default for that platform
						if (defaults.initializeDefault(toolchain.getToolchain())) {
							defaults.flush();
						}
					} catch (CoreException e) {
						QdeCorePlugin.log(e, "Failed to save discovered toolchain."); //$NON-NLS-1$
					}
				}
			}
		}
	}
	
	IToolchainDiscoveryProvider.Factory getToolchainFactory(final boolean isAutoDiscovery) {
		return new IToolchainDiscoveryProvider.Factory() {
			public IInternalForeignToolchainWorkingCopy createToolchain(
					ToolchainKind kind, IPath compilerDriver, URI discoveryURI) {
				IInternalForeignToolchainWorkingCopy result = null;
				
				// only create a new definition if none has this discovery URI
				if (findByOrigin(discoveryURI, isAutoDiscovery) == null) {
					try {
						result = (IInternalForeignToolchainWorkingCopy)
							ForeignToolchainManager.this.createToolchain(kind, compilerDriver);
						result.setAutoDiscovered(isAutoDiscovery);
						result.setAutoDiscoveryURI(discoveryURI);
					} catch (CoreException e) {
						// create the working copy anyways so that subsequent logic can deal
						//    with presenting the error status
						result = new ForeignToolchainWorkingCopy();
						result.setAutoConfigurationStatus(e.getStatus());
					}
				}
				
				return result;
			}
			
		};
	}
	
	private IInternalForeignToolchain findByOrigin(URI discoveryURI, boolean isAutoDiscovery) {
		IInternalForeignToolchain result = null;
		
		for (IInternalForeignToolchain next : toolchains) {
			if (Objects.equal(next.getAutoDiscoveryURI(), discoveryURI)) {
				result = next;
				
				if (isAutoDiscovery) {
					// prevent re-discovery of the same auto-discovered toolchain
					next.setAutoDiscovered(true);
				}
				
				// make it a default if none is set
				if (defaults.initializeDefault(result)) {
					defaults.flush();
				}
				
				break;
			}
		}
		
		return result;
	}
	
	private Iterable<IToolchainDiscoveryProvider> getDiscoveryProviders() {
		return discoveryProviders;
	}
	
	private IInternalForeignToolchain load(File storageFile)
			throws CoreException {
		Properties properties = new Properties();
		FileInputStream input = null;
		
		try {
			input = new FileInputStream(storageFile);
			properties.load(input);
		} catch (IOException e) {
			throw new CoreException(QdeCorePlugin
					.status(IStatus.ERROR, "Could not load toolchain definition.", e)); //$NON-NLS-1$;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {/* ignore */}
			}
		}
		
		return load(properties);
	}
	
	private IInternalForeignToolchain load(Properties properties) {
		return load(new ToolchainProperties(properties));
	}
	
	private IInternalForeignToolchain load(IToolchainProperties properties) {
		String id = properties.getProperty(ID);
		String name = properties.getProperty(NAME);
		ToolchainKind kind = ToolchainKind.forKey(properties.getProperty(KIND));
		TargetOS os = TargetOS.forKey(properties.getProperty(TARGET_OS));
		TargetCPU cpu = TargetCPU.forKey(properties.getProperty(TARGET_CPU));
		IPath binDir = new Path(properties.getProperty(BIN_DIR));
		String prefix = properties.getProperty(TOOL_PREFIX);
		String suffix = properties.getProperty(DRIVER_SUFFIX);
		boolean autoConfigured = Boolean.valueOf(properties.getProperty(AUTO_CONFIGURED));
		
		URI autoDiscoveryURI = null;
		String _autoDiscoveryURI = properties.getProperty(AUTO_DISCOVERY_URI);
		if (!StringUtil.isBlank(_autoDiscoveryURI)) {
			try {
				autoDiscoveryURI = new URI(_autoDiscoveryURI);
			} catch (URISyntaxException e) {
				QdeCorePlugin.log(e, "Malformed auto-discovery URI in toolchain " + id); //$NON-NLS-1$
			}
		}
		
		String versionString = properties.getProperty(TOOLCHAIN_VERSION);
		Version version = (versionString == null) ? Version.ZERO : new Version(versionString);
		
		Map<String, Object> additionalProperties = Maps.newHashMap();
		kind.loadProperties(additionalProperties, new ToolchainProperties(properties, kind));
		
		return new ForeignToolchain(id, name, kind, version,
				os, cpu, binDir, prefix, suffix, autoConfigured, autoDiscoveryURI,
				additionalProperties);
	}
	
	private void save(IInternalForeignToolchain toolchain) throws CoreException {
		IPath storagePath = getMetadataArea()
			.append(toolchain.getID().replace('.', '_'))
			.addFileExtension(FILE_EXTENSION);
		Properties properties = new Properties();
		save(toolchain, properties);
		FileOutputStream output = null;
		
		try {
			output = new FileOutputStream(storagePath.toFile());
			properties.store(output, "Automatically generated by the QNX Momentics IDE.  Do not edit."); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CoreException(QdeCorePlugin
					.status(IStatus.ERROR, "Could not save toolchain definition.", e)); //$NON-NLS-1$;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {/* ignore */}
			}
		}
	}
	
	private void save(IInternalForeignToolchain toolchain, Properties properties) {
		save(toolchain, new ToolchainProperties(properties), false);
	}
	
	private void save(IInternalForeignToolchain toolchain, IToolchainProperties properties,
			boolean isExport) {
		
		properties.setProperty(VERSION, "1.0"); //$NON-NLS-1$
		properties.setProperty(ID, toolchain.getID());
		properties.setProperty(NAME, toolchain.getName());
		properties.setProperty(KIND, toolchain.getKind().key());
		properties.setProperty(TOOLCHAIN_VERSION, toolchain.getVersion().toString());
		properties.setProperty(TARGET_OS, toolchain.getTargetOS().key());
		properties.setProperty(TARGET_CPU, toolchain.getTargetCPU().key());
		properties.setProperty(BIN_DIR, toolchain.getBinDirectory().toString());
		properties.setProperty(TOOL_PREFIX, toolchain.getToolPrefix());
		properties.setProperty(DRIVER_SUFFIX, toolchain.getDriverSuffix());
		properties.setProperty(AUTO_CONFIGURED, Boolean.toString(toolchain.isAutoConfigured()));
		
		if (!isExport && (toolchain.getAutoDiscoveryURI() != null)) {
			properties.setProperty(AUTO_DISCOVERY_URI, toolchain.getAutoDiscoveryURI().toString());
		}
		
		Map<String,Object> additionalProperties = toolchain.getAdditionalProperties();
		toolchain.getKind().saveProperties(additionalProperties, new ToolchainProperties(properties, toolchain.getKind()));
	}
	
	private void delete(IForeignToolchain toolchain) throws CoreException {
		IPath storagePath = getMetadataArea()
			.append(toolchain.getID().replace('.', '_'))
			.addFileExtension(FILE_EXTENSION);
		File storageFile = storagePath.toFile();
		
		if (storageFile.exists() && !storageFile.delete()) {
			throw new CoreException(QdeCorePlugin
					.status(IStatus.ERROR, "Could not delete toolchain definition file.", null)); //$NON-NLS-1$;
		}
	}
	
	/**
	 * Imports toolchain definitions from an import file previously exported from
	 * another Eclipse instance.
	 * 
	 * @param toolchains the collection into which to import toolchain definitions
	 * @param exportFile the path to the export file
	 * 
	 * @throws CoreException on failure to read toolchain definitions from the export file
	 * 
	 * @see #exportFrom(Iterable, IPath)
	 */
	public void importInto(Collection<IForeignToolchainWorkingCopy> toolchains, IPath exportFile)
			throws CoreException {
		
		Map<String, IForeignToolchainWorkingCopy> byID = new HashMap<String, IForeignToolchainWorkingCopy>();
		
		for (IForeignToolchainWorkingCopy next : toolchains) {
			byID.put(next.getID(), next);
		}
		
		Properties properties = new Properties();
		FileInputStream input = null;
		
		try {
			input = new FileInputStream(exportFile.toFile());
			properties.load(input);
		} catch (IOException e) {
			throw new CoreException(QdeCorePlugin
					.status(IStatus.ERROR, "Error reading toolchains export file.", e)); //$NON-NLS-1$;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {/* ignore */}
			}
		}
		
		String[] ids = properties.getProperty(TOOLCHAINS).split("\\s*,\\s*"); //$NON-NLS-1$
		
		for (String next : ids) {
			if (StringUtil.isBlank(next)) {
				continue;
			}
			IForeignToolchain toolchain = load(new ToolchainProperties(properties, next));
			
			if (supportedFilter.apply(toolchain)) {
				IForeignToolchainWorkingCopy existing = byID.get(next);
				
				if (existing == null) {
					toolchains.add(toolchain.createWorkingCopy());
				} else {
					existing.copy(toolchain);
				}
			}
		}
	}
	
	/**
	 * Exports toolchain definitions to an export file.
	 * 
	 * @param toolchains the toolchains to export
	 * @param exportFile the export file path
	 * 
	 * @throws CoreException on failure to write the toolchain definitions to the export file
	 * 
	 * @see #importInto(Collection, IPath)
	 */
	public void exportFrom(Iterable<? extends IForeignToolchain> toolchains, IPath exportFile)
			throws CoreException {
		
		toolchains = Iterables.filter(toolchains, supportedFilter);
		Properties properties = new Properties();
		StringBuilder ids = new StringBuilder();
		
		for (IForeignToolchain next : toolchains) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(next.getID());
		}
		
		properties.setProperty(TOOLCHAINS, ids.toString());
		
		for (IForeignToolchain next : toolchains) {
			save((IInternalForeignToolchain) next, new ToolchainProperties(properties, next.getID()), true);
		}
		
		FileOutputStream output = null;
		
		try {
			output = new FileOutputStream(exportFile.toFile());
			properties.store(output, "Automatically generated by the Momentics IDE.  Do not edit."); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CoreException(QdeCorePlugin
					.status(IStatus.ERROR, "Error reading toolchains export file.", e)); //$NON-NLS-1$;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {/* ignore */}
			}
		}
	}
	
	public void addQueryHandler(QueryHandler handler) {
		if (!queryHandlers.contains(handler)) {
			queryHandlers.add(handler);
		}
	}
	
	public void removeQueryHandler(QueryHandler handler) {
		queryHandlers.remove(handler);
	}
	
	private QueryHandler getHandler(QueryParameter query) {
		QueryHandler result = null;
		int max = 0;
		
		for (QueryHandler next : queryHandlers) {
			int score = next.canHandle(query);
			
			if (score > max) {
				max = score;
				result = next;
			}
		}
		
		return result;
	}
	
	public IForeignToolchain findFirst(QueryParameter query) {
		final QueryHandler handler = getHandler(query);
		class TieBreaker implements Function<Iterable<? extends IForeignToolchain>,
				IForeignToolchain> {
			private QueryHandler handler;
			private QueryParameter query;
			
			TieBreaker(QueryHandler handler, QueryParameter query) {
				this.handler = handler;
				this.query = query;
			}
			
			public IForeignToolchain apply(Iterable<? extends IForeignToolchain> from) {
				return this.handler.getPrecedence(query).min(from);
			}
		}
		final TieBreaker
			tiebreaker = new TieBreaker(handler, query);
		
		return (handler == null) ? null :
			Iterables2.any(query.getScope(), handler.getPredicate(query), tiebreaker);
	}
	
	public Iterable<? extends IForeignToolchain> findAll(QueryParameter query) {
		QueryHandler handler = getHandler(query);
		
		return (handler == null) ? Collections.<IForeignToolchain>emptyList() :
			handler.getPrecedence(query).sortedCopy(
					Iterables.filter(query.getScope(), handler.getPredicate(query)));
	}
	
	public QueryParameter query(Iterable<? extends IForeignToolchain> toolchains,
			IBinary binary, IPath path) {
		QueryParameterImpl result = new QueryParameterImpl(toolchains);
		
		if (binary != null) {
			result.put(IBinary.class, binary);
		}
		if (path != null) {
			result.put(IPath.class, path);
		}
		
		return result;
	}
	
	public QueryParameter query(
			IBinary binary, IPath path) {
		return query(getToolchains(), binary, path);
	}
	
	public QueryParameter query(Iterable<? extends IForeignToolchain> toolchains,
			ToolchainKind kind, TargetOS targetOS, TargetCPU targetCPU) {
		QueryParameterImpl result = new QueryParameterImpl(toolchains);
		
		if ((kind != null) && !kind.isNull()) {
			result.put(ToolchainKind.class, kind);
		}
		if ((targetOS != null) && !targetOS.isNull()) {
			result.put(TargetOS.class, targetOS);
		}
		if ((targetCPU != null) && !targetCPU.isNull()) {
			result.put(TargetCPU.class, targetCPU);
		}
		
		return result;
	}
	
	public QueryParameter query(
			ToolchainKind kind, TargetOS targetOS, TargetCPU targetCPU) {
		return query(getToolchains(), kind, targetOS, targetCPU);
	}
	
	public IForeignToolchain findFirst(
			ToolchainKind kind, TargetOS targetOS, TargetCPU targetCPU) {
		return findFirst(query(kind, targetOS, targetCPU));
	}
	
	public IForeignToolchain findFirst(
			IBinary binary, IPath path) {
		return findFirst(query(binary, path));
	}
	
	public final class Transaction {
		private final List<Delta> deltas = Lists.newArrayList();
		private final List<Delta> defaults = Lists.newArrayList();
		
		Transaction() {super();}
		
		public void save(IForeignToolchainWorkingCopy toolchain) {
			if (toolchain.getToolchain() == null) {
				deltas.add(new Delta(IForeignToolchainDelta.Kind.ADDED, toolchain));
			} else {
				deltas.add(new Delta(IForeignToolchainDelta.Kind.CHANGED, toolchain));
			}
		}
		
		public void delete(IForeignToolchainWorkingCopy toolchain) {
			deltas.add(new Delta(IForeignToolchainDelta.Kind.REMOVED, toolchain));
		}
		
		public void setDefaultForTargetPlatform(IForeignToolchainWorkingCopy toolchain) {
			defaults.add(new Delta(IForeignToolchainDelta.Kind.DEFAULT, toolchain));
		}
		
		public Collection<IForeignToolchainDelta> getDeltas(IForeignToolchainDelta.Kind kind,
				IForeignToolchainDelta.Kind... more) {
			EnumSet<IForeignToolchainDelta.Kind> kinds = EnumSet.of(kind, more);
			ImmutableList.Builder<IForeignToolchainDelta>
				result = ImmutableList.builder();
			
			for (IForeignToolchainDelta next : deltas) {
				if (kinds.contains(next.getKind())) {
					result.add(next);
				}
			}
			
			return result.build();
		}
		
		public void commit() throws CoreException {
			List<IStatus> failures = Lists.newArrayList();
			Iterator<Delta> iter = Iterables.concat(deltas, defaults).iterator();
			
			while (iter.hasNext()) {
				try {
					if (!iter.next().commit()) {
						iter.remove();
					}
				} catch (CoreException e) {
					iter.remove();
					failures.add(e.getStatus());
				}
			}
			
			if (!defaults.isEmpty()) {
				ForeignToolchainManager.this.defaults.flush();
			}
			
			if (!deltas.isEmpty() || !defaults.isEmpty()) {
				// notify listeners of my change events
				notifyListeners(Iterables.concat(deltas, defaults));
			}
			
			if (!failures.isEmpty()) {
				// thrown after notification of listeners so that they need not be Exception-aware
				throw new CoreException(new MultiStatus(
						"com.alrarix.tools.ide.qde.core", 0, //$NON-NLS-1$
						Iterables.toArray(failures, IStatus.class),
						"Errors occured in applying external toolchain definitions.", //$NON-NLS-1$
						null));
			}
		}
	}
	
	private final class Delta implements IForeignToolchainDelta {
		private final Kind kind;
		private IForeignToolchainWorkingCopy workingCopy;
		private IForeignToolchain oldToolchain;
		private IForeignToolchain newToolchain;
		
		Delta(Kind kind, IForeignToolchainWorkingCopy toolchain) {
			this.kind = kind;
			this.workingCopy = toolchain;
			
			switch (kind) {
			case CHANGED:
			case REMOVED:
				this.oldToolchain = toolchain.getToolchain();
				break;
			default:
				break;
			}
		}
		
		public Kind getKind() {
			return kind;
		}

		public IForeignToolchain getNewToolchain() {
			return newToolchain;
		}

		public IForeignToolchain getOldToolchain() {
			return oldToolchain;
		}

		public IForeignToolchain.Registry getToolchainRegistry() {
			return ForeignToolchainManager.this;
		}
		
		boolean commit() throws CoreException {
			boolean result = true;
			
			if (workingCopy != null) {
				switch (getKind()) {
				case ADDED:
				case CHANGED:
					workingCopy.save();
					newToolchain = workingCopy.getToolchain();
					break;
				case REMOVED:
					workingCopy.delete();
					break;
				case DEFAULT:
					if (!workingCopy.exists()) {
						result = false;
						break;
					}
					IForeignToolchain saved = workingCopy.getToolchain();
					result = defaults.setDefault(saved);
					break;
				default:
					break;
				}
				
				workingCopy = null;
			}
			
			return result;
		}
	}
	
	void notifyListeners(
			Iterable<? extends IForeignToolchainDelta> deltas) {
		ForeignToolchainChangeEvent event = new ForeignToolchainChangeEvent(this, deltas);
		
		for (IForeignToolchainListener next : listeners) {
			try {
				next.toolchainsChanged(event);
			} catch (Exception e) {
				QdeCorePlugin.log(e, "Uncaught exception in external toolchain change listener notification."); //$NON-NLS-1$
			}
		}
	}
	
	public void addToolchainListener(IForeignToolchainListener listener) {
		listeners.addIfAbsent(listener);
	}
	
	public void removeToolchainListener(IForeignToolchainListener listener) {
		listeners.remove(listener);
	}
	
	public Transaction createTransaction() {
		return new Transaction();
	}
	
	public static QnxConfig.InstallData getSDPInstall(IPath toolchainBinDir) {
		QnxConfig.InstallData result = null;
		
		if (toolchainBinDir != null) {
			for (QnxConfig.InstallData next : QNXIdePlugin.getQnxConfig().getInstalls()) {
				if (!StringUtil.isBlank(next.getHostDir())) {
					IPath qnxHost = new Path(next.getHostDir());
					
					if (qnxHost.isPrefixOf(toolchainBinDir)) {
						result = next;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	public boolean canAdd(IForeignToolchainWorkingCopy toolchain) {
		boolean result = true;
		
		for (IToolchainDiscoveryProvider next : getDiscoveryProviders()) {
			URI discoveryURI = next.getDiscoveryURI(toolchain);
			
			if (discoveryURI != null) {
				if (findByOrigin(discoveryURI, false) != null) {
					result = false;
				} else {
					IInternalForeignToolchainWorkingCopy internal =
						(IInternalForeignToolchainWorkingCopy) toolchain;
					
					if (internal.getAutoDiscoveryURI() == null) {
						internal.setAutoDiscoveryURI(discoveryURI);
					}
				}
				break;
			}
		}
		
		return result;
	}
	
	private static class QueryParameterImpl implements QueryParameter {
		private final Map<Class<?>, Object> parameters = Maps.newHashMap();
		private final Iterable<IForeignToolchain> toolchains;
		
		QueryParameterImpl(Iterable<? extends IForeignToolchain> toolchains) {
			this.toolchains = Iterables2.unmodifiableIterable(toolchains);
		}
		
		<T> void put(Class<? super T> parameterType, T parameter) {
			parameters.put(parameterType, parameter);
		}
		
		public Map<Class<?>, ?> getCriteria() {
			return Collections.unmodifiableMap(parameters);
		}
		
		@SuppressWarnings("unchecked")
		public <T> T getCriterion(Class<? super T> type) {
			T result = (T) parameters.get(type);
			
			if ((result == null) && type.isEnum() &&
					IEnumerator.class.isAssignableFrom(type)) {
				result = (T) IEnumerator.Util.nullValue((Class) type);
			}
			
			return result;
		}
		
		public Iterable<IForeignToolchain> getScope() {
			return toolchains;
		}
	}
	
	private static class PlatformQueryHandler implements QueryHandler {
		public int canHandle(QueryParameter query) {
			int result = 0;
			Map<Class<?>,?> params = query.getCriteria();
			
			if (params.isEmpty()) {
				result = Integer.MAX_VALUE;
			} else {
				if (params.containsKey(ToolchainKind.class)) {
					result++;
				}
				if (params.containsKey(TargetOS.class)) {
					result++;
				}
				if (params.containsKey(TargetCPU.class)) {
					result++;
				}
			}
			
			return result;
		}
		
		public Predicate<? super IForeignToolchain> getPredicate(
				QueryParameter query) {
			return ForeignToolchainManager.predicate(
					query.getCriterion(ToolchainKind.class),
					query.getCriterion(TargetOS.class),
					query.getCriterion(TargetCPU.class));
		}
		
		public Ordering<? super IForeignToolchain> getPrecedence(
				QueryParameter query) {
			return naturalOrdering();
		}
	}
	
	/**
	 * Indirection for marshalling of toolchains properties with an implied prefix and
	 * vice versa.
	 */
	interface IToolchainProperties {
		
		String getProperty(String key);
		
		void setProperty(String key, String value);
	}
	
	private static class ToolchainProperties implements IToolchainProperties {
		private final Properties properties;
		private final String prefix;
		
		ToolchainProperties(IToolchainProperties properties, ToolchainKind kind) {
			this(getProperties(properties), extendPrefix(properties, kind.key()));
		}
		
		ToolchainProperties(Properties properties) {
			this(properties, null);
		}
		
		ToolchainProperties(Properties properties, String prefix) {
			this.properties = properties;
			this.prefix = ((prefix == null) || (prefix.length() == 0))? "" : //$NON-NLS-1$
				(prefix.endsWith("/")? prefix : prefix + "/"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/**
		 * Load the property using my prefix.
		 * 
		 * @param key the property key
		 * 
		 * @return the property
		 */
		public String getProperty(String key) {
			return properties.getProperty(prefix + key);
		}

		/**
		 * Store the property using my prefix, or remove it if the value is <code>null</code>.
		 * 
		 * @param key the property key
		 * @param value the property value
		 */
		public void setProperty(String key, String value) {
			if (value == null) {
				properties.remove(prefix + key);
			} else {
				properties.setProperty(prefix + key, value);
			}
		}
		
		private static Properties getProperties(IToolchainProperties properties) {
			return ((ToolchainProperties) properties).properties;
		}
		
		private static String extendPrefix(IToolchainProperties properties, String prefix) {
			ToolchainProperties tp = (ToolchainProperties) properties;
			return "".equals(tp.prefix) //$NON-NLS-1$
					? prefix
					: tp.prefix + prefix;
		}
	}
}
