/*
 * Supplies CDT scanner discovery with include paths and macro definitions for a project. For a
 * foreign toolchain that is not QCC, it points the inherited specs run at that toolchain's own
 * compiler and lets the superclass run it. In every other case it builds the entries itself: it
 * reads the platform from the selected profile's run arguments, takes stock QCC include paths from
 * the compiler info provider for Neutrino targets, then runs make with a generated reflection
 * makefile and filters its output for INCVPATH and #define lines. Those path entries are then
 * flattened into the string lists the collector expects.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.discovery;

import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.IQNXProjectContext;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.PlatformSpec;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.QNXProjectLayout;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.target.IVariant;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.LineFilteringOutputStream;
import com.alrarix.tools.utils.LineFilteringOutputStream.IFilter;
import com.alrarix.tools.utils.LineFilteringOutputStream.RegexpGroups;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.TemplateInputStream;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.PathFunctions;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IIncludeEntry;
import org.eclipse.cdt.core.model.IMacroEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollectorCleaner;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathContainer;
import org.eclipse.cdt.make.internal.core.scannerconfig2.GCCSpecsRunSIProvider;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * GCC specs scanner info provider that handles foreign toolchains and, for QCC
 * or unknown toolchains, discovers include paths and macros through a make reflection run.
 */
public class GenericGCCSpecsRunSIProvider extends GCCSpecsRunSIProvider {
	/**
	 * Becomes true once super.initialize() has succeeded, so later calls return true without
	 * repeating the toolchain setup.
	 */
	private boolean hackedGCC = false;
	/**
	 * Stays null unless the project's toolchain is foreign and has metadata; invokeProvider uses
	 * null or QCC to choose the make-reflection path.
	 */
	private IForeignToolchain foreignTC;

	@Override
	protected boolean initialize() {
		boolean result = hackedGCC;
		// Short-circuit order matters: super.initialize() runs only while hackedGCC is false, and
		// a failure leaves the flag false so the next call retries.
		if (!result && super.initialize()) {
			hackedGCC = true;
			result = true;
			// for a foreign toolchain, point the compile command and arguments at its own compiler
			IToolChain toolchain = ToolchainUtil.getToolchain(resource.getProject());
			if (toolchain != null) {
				if (ToolchainUtil.isForeignToolchain(toolchain))
					foreignTC = ToolchainUtil.getMetadata(toolchain);
				if (foreignTC != null) {
					// The selected profile id decides the language, so a profile ending in "CPP"
					// gets the C++ compiler and specs.cpp, and any other gets the C compiler and
					// specs.c.
					boolean isCPP = buildInfo.getSelectedProfileId().endsWith("CPP");
					String compiler = isCPP ? foreignTC.getCPPCompiler() : foreignTC.getCCompiler();
					String prefix = foreignTC.getToolPrefix();
					if (prefix != null)
						compiler = prefix + compiler;
					IPath binDir = foreignTC.getBinDirectory();
					if (binDir != null)
						fCompileCommand = binDir.append(compiler);
					else
						fCompileCommand = new Path(compiler);
					
					IPath specsFile = MakeCorePlugin.getWorkingDirectory().append(isCPP ? "specs.cpp" : "specs.c");
					// QCC needs the preprocessor flags wrapped in -Wp, so its driver forwards
					// them; a plain GCC driver takes -P, -v and -dD directly.
					if (foreignTC.isQCC())
						fCompileArguments = new String[] { "-E", "-Wp,-P", "-Wp,-v", "-Wp,-dD", specsFile.toString() };
					else
						fCompileArguments = new String[] { "-E", "-P", "-v", "-dD", specsFile.toString() };
				}
			}
		}
		return result;
	}
	

	private static String getProviderID(IScannerConfigBuilderInfo2 buildInfo) {
		List<String> providerIDs = buildInfo.getProviderIdList();
		return providerIDs.isEmpty() ? "" : providerIDs.get(0);
	}

	@Override
	public boolean invokeProvider(IProgressMonitor monitor, IResource resource, InfoContext context, String providerId, IScannerConfigBuilderInfo2 buildInfo, IScannerInfoCollector collector, Properties env) {
		// These fields must be set before initialize(), because it reads resource and buildInfo.
		this.resource = resource;
		this.providerId = providerId;
		this.buildInfo = buildInfo;
		this.collector = collector;
		boolean result;
		if (!initialize())
			result = false;
		else {
			// Existing discovered entries for the resource are cleared first, so results from an
			// earlier run do not linger next to the new ones.
			if (collector instanceof IScannerInfoCollectorCleaner)
				((IScannerInfoCollectorCleaner) collector).deleteAll(resource);
			if ((foreignTC == null) || (foreignTC.isQCC())) {
				result = delegate(resource, collector);
				// After the make-reflection run, the project's discovered path container is reset
				// so the new entries take effect.
				DiscoveredPathContainer.reset(resource.getProject(), null);
			}
			else
				result = super.invokeProvider(monitor, resource, context, providerId, buildInfo, collector, env);
		}
		return result;
	}


	private boolean delegate(IResource resource, IScannerInfoCollector collector) {
		// Always asks for the project's real language (forceC false) and reports success even when
		// discovery found nothing or logged an error.
		List<IPathEntry> entries = discoverPathEntries(resource.getProject(), false);
		collector.contributeToScannerConfig(resource, map(entries));
		return true;
	}
	
	/**
	 * Flattens path entries into the two lists the collector takes: include paths as OS strings
	 * and macros as NAME=value. Kind 16 entries are read as include entries and kind 64 as macro
	 * entries; all other kinds are ignored.
	 */
	private Map<ScannerInfoTypes, List<String>> map(List<IPathEntry> pathEntries) {
		Map<ScannerInfoTypes, List<String>> result = Maps.newHashMap();
		List<String> includes = Lists.newArrayList();
		List<String> macros = Lists.newArrayList();
		result.put(ScannerInfoTypes.INCLUDE_PATHS, includes);
		result.put(ScannerInfoTypes.SYMBOL_DEFINITIONS, macros);
		for (IPathEntry next : pathEntries) {
			switch (next.getEntryKind()) {
			case 16:
				includes.add(((IIncludeEntry) next).getFullIncludePath().toOSString());
				break;
			case 64:
				IMacroEntry macro = (IMacroEntry) next;
				String name = macro.getMacroName();
				String value = macro.getMacroValue();
				// This is only a capacity estimate; a null value is appended as "null", so name
				// "FOO" with a null value gives capacity 3+4+1=8 and the string "FOO=null".
				StringBuilder buf = new StringBuilder(length(name)
						+ length(value) + 1);
				buf.append(name).append("=").append(value);
				macros.add(buf.toString());
				break;
			default:
				break;
			}
		}
		return result;
	}

	private static int length(String s) {
		// Returns 4 for null to match the four characters StringBuilder appends for a null string.
		return (s == null) ? 4 : s.length();
	}

	/**
	 * Returns an empty list when no valid platform can be parsed from the profile's run arguments.
	 * A CoreException is logged, not thrown, so the caller may receive the stock includes gathered
	 * before the make run failed.
	 */
	static List<IPathEntry> discoverPathEntries(
			IProject project, boolean forceC) {
		List<IPathEntry> result = Lists.newArrayList();
		PlatformSpec platform = getPlatform(CCorePlugin.getDefault()
				.getProjectDescription(project));
		if (platform.isValid()) {
			IConfiguration config = MBSMetadataUtil
					.getActiveConfiguration(project);
			try {
				collectIncludesAndSuch(project, config, platform, forceC,
						result);
			} catch (CoreException e) {
				Activator.log(e.getStatus());
			}
		}
		return result;
	}
	
	/**
	 * Walks project description, active configuration, managed configuration, scanner-config info
	 * and selected provider's run arguments; a null at any step, or arguments that do not parse to
	 * a valid platform, give PlatformSpec.NULL.
	 */
	private static PlatformSpec getPlatform(ICProjectDescription projDesc) {
		PlatformSpec result = PlatformSpec.NULL;
		if (projDesc != null) {
			ICConfigurationDescription configDesc = projDesc.getActiveConfiguration();
			if (configDesc != null) {
				IConfiguration config = ManagedBuildManager.getConfigurationForDescription(configDesc);
				if (config != null) {
					ICfgScannerConfigBuilderInfo2Set cfgSet = CfgScannerConfigProfileManager.getCfgScannerConfigBuildInfo(config);
					CfgInfoContext ctx = new CfgInfoContext(config);
					IScannerConfigBuilderInfo2 info = cfgSet.getInfo(ctx);
					if (info != null) {
						String provider = ScannerConfigDiscoveryUtil.getProviderIDForSelectedProfile(info);
						PlatformSpec platform = ScannerConfigDiscoveryUtil.parseQDEReflectRunArgs(info.getProviderRunArguments(provider));
						if (platform.isValid())
							result = platform;
					}
				}
			}
		}
		return result;
	}

	private static void collectIncludesAndSuch(
			IProject project, IConfiguration config, PlatformSpec platform, boolean forceC, 
			Collection<? super IPathEntry> entries) throws CoreException {
		// Holds the stock compiler includes already added at the project root, so the make output
		// does not add them a second time.
		Set<IPath> stock = Sets.newHashSet();
		if (platform.os() == TargetOS.NEUTRINO) {
			for (IPath include : Iterables.transform(getCompilerIncludesQCC(project, config, platform, forceC), PathFunctions.fromString())) {
				stock.add(include);
				entries.add(CoreModel.newIncludeEntry(Path.ROOT, Path.EMPTY, include));
			}
		}
		// INCVPATH lines carry four ::-separated groups: OS, CPU, variant and a
		// whitespace-separated list of include paths.
		IFilter includes = new RegexpGroups("INCVPATH::([^:]+)::([^:]+)::([^:]+)::(.+)");
		IFilter macros = new RegexpGroups("#define\\s+(\\S+)\\s*(.*)");
		// Both filters see every line of make's stdout and stderr and collect their matches for
		// the loops below.
		runMakeReflection(project, platform, forceC, includes, macros);
		for (String[] next : (RegexpGroups) includes) {
			IPath os = new Path(next[0]);
			IPath cpu = new Path(next[1]);
			IPath variant = new Path(next[2]);
			// Entries are scoped to folder os/cpu when the project has a folder named after the
			// OS, and otherwise to cpu. For example, "INCVPATH::osA::cpuB::o::/x /y" with folder
			// osA present gives two include entries scoped to osA/cpuB.
			IPath rcPath = project.exists(os) ? os.append(cpu) : cpu;
			for (IPath include : Iterables.transform(Arrays.asList(next[3].split("\\s+")), PathFunctions.fromString())) {
				// remove() makes each stock path suppress only its first repeat; a later line
				// naming the same path adds it with its own scope.
				if (!stock.remove(include))
					entries.add(CoreModel.newIncludeEntry(rcPath, Path.EMPTY, include));
			}
		}
		// "#define FOO 1" gives name FOO and value "1"; "#define BAR" gives an empty value,
		// because (.*) may match nothing.
		for (String[] next : (RegexpGroups) macros)
			entries.add(CoreModel.newMacroEntry(Path.ROOT, next[0], next[1]));
	}

	/**
	 * True at class load, so the reflection makefile is rewritten from the bundle template once
	 * per session and afterwards only if the file has gone missing.
	 */
	private static boolean overwriteReflectionMakefile = true;

	private static void runMakeReflection(IProject project, PlatformSpec platform, boolean forceC, IFilter ... filter) throws CoreException {
		IPath path = getReflectionMakefile();
		IPath specs = getSpecsFile(project, forceC);
		
		CommandLauncher launcher = new CommandLauncher();
		List<String> args = Lists.newArrayList();
		// MAKEFILES makes make read the reflection makefile in addition to the project's own,
		// which is what supplies the qde-reflect target.
		args.add("MAKEFILES=" + path.toOSString());
		args.add("SPECS_FILE=" + specs.toOSString());
		IConfiguration config = MBSMetadataUtil.getActiveConfiguration(project);
		Iterable<TargetOS> oses;
		Iterable<TargetCPU> cpus;
		Iterable<String> variants;
		if (platform.isValid()) {
			oses = Collections.singleton(platform.os());
			cpus = Collections.singleton(platform.cpu());
			// A valid platform restricts the run to one OS and one CPU, with variants "<endian
			// key>/g" joined by a slash below.
			variants = Arrays.asList(platform.cpuVariant().endian().variantKey(), "g");
			StringBuilder compilerSpec = new StringBuilder();
			compilerSpec.append("COMPILER_SPEC=-V"); //$NON-NLS-1$
			compilerSpec.append(ToolchainKind.GCC.key()).append("_"); //$NON-NLS-1$
			// Hyphens are stripped from the CPU variant key before it is appended after the GCC
			// key, "_" and the OS key.
			compilerSpec.append(platform.os().key()).append(platform.cpuVariant().key().replaceAll("-", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			args.add(compilerSpec.toString());
		}
		else {
			QNXProjectLayout layout = new QNXProjectLayout().withConfiguration(
					IQNXProjectContext.Factory.INSTANCE.create(config));
			oses = layout.getOSes();
			cpus = layout.getCPUs();
			// Without a valid platform, every OS and CPU from the configuration's project layout
			// is reflected, with only the "g" variant.
			variants = Collections.singleton("g");
		}
		args.add("OSLIST=" + Joiner.on(" ").join(Iterables.transform(oses, IEnumerator.KEY_FUNCTION)));
		args.add("CPULIST=" + Joiner.on(" ").join(Iterables.transform(cpus, IEnumerator.KEY_FUNCTION)));
		args.add("VARIANTLIST=" + Joiner.on("/").join(variants));
		args.add("qde-reflect");
		String qnxHost = ToolchainUtil.getQNXHost(config.getToolChain());
		// With no host directory, make is found through the environment; otherwise the host's
		// usr/bin/make is used.
		IPath makeCmd = qnxHost == null ? new Path("make") : new Path(qnxHost).append("usr/bin/make");
		String[] env = getMakeEnvironment(project);
		Process make = launcher.execute(makeCmd, Iterables.toArray(args, String.class), env, project.getLocation(), null);
		if (make == null)
			throw new CoreException(Activator.status(IStatus.ERROR, launcher.getErrorMessage(), null));
		try {
			// Closing make's stdin means it cannot block waiting for input; a failure to close is
			// ignored.
			make.getOutputStream().close();
		}
		catch (IOException e) {
		}
		LineFilteringOutputStream output = new LineFilteringOutputStream(filter);
		LineFilteringOutputStream error = new LineFilteringOutputStream(filter);
		// A nonzero exit status is reported as an error, though the filters may already have
		// captured partial output.
		if (launcher.waitAndRead(output, error) != 0)
			throw new CoreException(Activator.status(IStatus.ERROR, launcher.getErrorMessage(), null));
	}

	
	/**
	 * Synchronized along with the static flag, so concurrent discovery runs do not write the file
	 * at the same time.
	 */
	private synchronized static IPath getReflectionMakefile() throws CoreException {
		IPath result = Activator.getDefault().getStateLocation().append("qdereflect.mk");
		if (overwriteReflectionMakefile || !result.toFile().exists()) {
			overwriteReflectionMakefile = false;
			URL template = Activator.getDefault().getBundle().getEntry(
					"/templates/internal/qdereflect.mk");
			FileWriter output = null;
			Reader input = null;
			try {
				output = new FileWriter(result.toFile());
				input = new InputStreamReader(new TemplateInputStream(template, Functions.<String>identity()));
				CharBuffer buf = CharBuffer.allocate(2048);
				// Copies the template in chunks of up to 2048 chars: flip exposes what was read,
				// write sends it, clear readies the buffer for the next read, until read returns
				// -1.
				while (input.read(buf) >= 0) {
					buf.flip();
					output.write(buf.array(), buf.arrayOffset(), buf.arrayOffset() + buf.limit());
					buf.clear();
				}
			}
			catch (IOException e) {
				// Any read or write failure becomes a CoreException; the finally block still
				// closes both streams, ignoring close errors.
				throw new CoreException(Activator.status(IStatus.ERROR, "Could not create scanner configuration discovery makefile.", e));
			}
			finally {
				if (output != null)
					try {
						output.close();
					} catch (IOException e) {
					}
				if (input != null)
					try {
						input.close();
					} catch (IOException e) {
					}
			}
		}
		return result;
	}

	private synchronized static IPath getSpecsFile(IProject project, boolean forceC) throws CoreException {
		// Projects with the C++ nature get specs.cc unless forceC is set; all others get specs.c.
		String name = (!forceC && project.hasNature("org.eclipse.cdt.core.ccnature")) ? "specs.cc" : "specs.c";
		IPath result = Activator.getDefault().getStateLocation().append(name);
		try {
			// createNewFile makes an empty file only if none exists and leaves an existing file
			// untouched, so the path is always usable afterwards.
			result.toFile().createNewFile();
		} catch (IOException e) {
			throw new CoreException(Activator.status(IStatus.ERROR, "Could not create scanner configuration discovery specs file.", e));
		}
		return result;
	}
	private static String[] getMakeEnvironment(IProject project) throws CoreException {
		// Starts from the project's spawn environment, then applies the active configuration's
		// build variables in order, each according to its operation.
		List<String> result = Lists.newArrayList(QNXIdePlugin.getSpawnEnvironment(project));
		IConfiguration config = MBSMetadataUtil.getActiveConfiguration(project);
		if (config != null) {
			IBuildEnvironmentVariable[] buildEnv = config.getEnvironmentVariableSupplier().getVariables(config, ManagedBuildManager.getEnvironmentVariableProvider());
			Iterables2.apply(Arrays.asList(buildEnv), getBuildEnvBlock(config, result));
		}
		return Iterables.toArray(result, String.class);
	}
	
	/**
	 * Resolves the variable's value to makefile format in configuration context. It returns null
	 * for a blank result or a BuildMacroException, which makes append and prepend skip the
	 * variable and replace remove it.
	 */
	private static String format(IBuildEnvironmentVariable variable, IConfiguration config) {
		String result = null;
		try {
			String resolved = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(
					variable.getValue(), "", "", IBuildMacroProvider.CONTEXT_CONFIGURATION, config);
			if (!StringUtil.isBlank(resolved))
				result = variable.getName() + "=" + resolved;
		} catch (BuildMacroException e) {
		}
		return result;
	}
	
	private static Block<IBuildEnvironmentVariable> getBuildEnvBlock(final IConfiguration config, final List<String> env) {
		return new Block<IBuildEnvironmentVariable>() {

			public void apply(IBuildEnvironmentVariable input) {
				switch (input.getOperation()) {
				// Append adds a whole NAME=value entry at the end; it does not join the value to
				// an existing entry of the same name.
				case IBuildEnvironmentVariable.ENVVAR_APPEND:										
					String toAppend = format(input, config);
					if (toAppend != null)
						env.add(toAppend);
					break;
				case IBuildEnvironmentVariable.ENVVAR_PREPEND:
					String toPrepend = format(input, config);
					// Prepend puts the entry at index 0, ahead of any existing entry with the same
					// name.
					if (toPrepend != null)
						env.add(0, toPrepend);
					break;
				case IBuildEnvironmentVariable.ENVVAR_REMOVE:
					int indexToRemove = indexOfVariable(env, input.getName());
					if (indexToRemove >= 0)
						env.remove(indexToRemove);
					break;
				case IBuildEnvironmentVariable.ENVVAR_REPLACE:
					int indexToSub = indexOfVariable(env, input.getName());
					String toSub = format(input, config);
					// Replace swaps the first matching entry in place, or adds one if none exists;
					// a blank resolved value removes the first match instead.
					if (toSub != null) {
						if (indexToSub >= 0)
							env.set(indexToSub, toSub);
						else
							env.add(toSub);
					} else
						if (indexToSub >= 0)
							env.remove(indexToSub);
					break;
				default:
					break;
				}
			}

			// Returns the index of the first entry starting with "NAME=", or -1; the match is
			// case-sensitive and only the first occurrence is found.
			private int indexOfVariable(List<String> env, String varName) {
				int result = -1;
				String prefix = varName + "=";
				int i = 0;
				for (String next : env) {
					if (next.startsWith(prefix)) {
						result = i;
						break;
					}
					i++;
				}
				return result;
			}
		};
	}


	private static Iterable<String> getCompilerIncludesQCC(IProject project, IConfiguration config, PlatformSpec platform, boolean forceC) {
		Set<String> result = Sets.newLinkedHashSet();
		// Stays null for C projects or when forceC is set; C++ projects start at "" and take the
		// runtime option's enum command when the compiler tool and option exist.
		String cppLib = null;
		if (!forceC && CoreModel.hasCCNature(project)) {
			cppLib = "";
			IToolChain tc = config.getToolChain();
			ITool compiler = ToolchainUtil.getTool(tc, ".cpp.compiler");
			if (compiler != null) {
				IOption option = ToolchainUtil.getOption(compiler, ".cpp.linker.option.runtime");
				if (option != null)
					try {
						cppLib = option.getEnumCommand(option.getSelectedEnum());
					} catch (BuildException e) {
					}
			}
		}
		try {
			ICompilerInfoProvider compilerInfoProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project));
			String endian;
			switch (platform.cpu()) {
			case X86:
				// x86 compilers are looked up without an endian
				endian = "";
				break;
			default:
				endian = platform.cpuVariant().endian().key();
				break;
			}
			// The variant list sent to the provider excludes the endian itself, which is passed
			// separately.
			Predicate<IVariant> notEndian = Predicates.not(Predicates.equalTo(platform.cpuVariant().endian()));
			String[] cpuVariant = Iterables.toArray(Iterables.transform(Iterables.filter(platform.cpuVariant().variants(), notEndian), IVariant.VARIANT_KEY_FUNCTION), String.class);
			// Queries by OS key, CPU key, endian, remaining variant keys, GCC kind, a "*" wildcard
			// and the C++ library.
			ICompilerInfo[] compilers = compilerInfoProvider.getCompilers(platform.os().key(), platform.cpu().key(), endian, cpuVariant, ToolchainKind.GCC.key(), "*", cppLib);
			Map<?, ?> environment = QNXIdePlugin.getSpawnEnvironmentMap(project);
			// The linked set keeps the first-seen order and drops paths repeated across compilers.
			for (ICompilerInfo compiler : compilers)
				for (String include : compiler.getIncludes())
					result.add(substituteEnvironmentVariables(include, environment));
		}
		catch (CompInfoException e) {
			// Lookup failure is only a warning; whatever includes were gathered before it are
			// still returned.
			Activator.log(Activator.status(IStatus.WARNING, "Could not get stock compiler include paths.", e));
		}
		return result;
	}
	
	/**
	 * Replaces each $(NAME) with its environment value, dropping one trailing slash or backslash.
	 * For example, "$(ROOT)/usr/include" with ROOT="/opt/r/" becomes "/opt/r/usr/include".
	 */
	private static String substituteEnvironmentVariables(String string, Map<?, ?> environment) {
		Pattern pattern = Pattern.compile("\\$\\(([^)]+)\\)");
		Matcher m = pattern.matcher(string);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String variableName = m.group(1);
			String subst = (String) environment.get(variableName);
			if (subst == null)
				subst = variableName;
			else if (subst.endsWith("\\") || subst.endsWith("/"))
				subst = subst.substring(0, subst.length() - 1);
			// quoteReplacement is needed because values such as Windows paths contain backslashes
			// or dollar signs that appendReplacement would otherwise treat as escapes or group
			// references.
			m.appendReplacement(result, Matcher.quoteReplacement(subst));
		}
		m.appendTail(result);
		return result.toString();
	}

	
}
