/*
 * Runs make as an Eclipse CDT project builder. build() turns the builder arguments into an
 * IMakeBuilderInfo and decides from the build kind whether to run. For auto builds it also checks
 * the resource delta, then it hands off to invokeMake. invokeMake resolves the project's IMakeInfo
 * and applies any requested variant selection. It then picks the working directory, clears problem
 * markers, writes a temporary makefile with compiler overrides, exports and an include of the
 * project Makefile, and runs make once per spec from getMakeSpecs, collecting error-parser results
 * into a MultiStatus. clean() runs the same path with CLEAN_BUILD in a background job, and
 * currentProject is reset to null after every invokeMake.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.CommandLineUtil;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;
import com.alrarix.tools.ide.qde.core.internal.MakeInfoAdapterFactory;
import com.alrarix.tools.ide.qde.core.internal.Messages;
import com.alrarix.tools.ide.qde.core.internal.UpdateQDEProject;
import com.alrarix.tools.ide.qde.core.internal.errorparsers.QnxErrorParserManager;
import com.alrarix.tools.ide.qde.internal.model.MakeQNXCommonFile;
import com.alrarix.tools.utils.MakeStringTokenizer;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Passes itself as the IMarkerGenerator to the error parser manager, so problems found in make
 * output are reported through this builder.
 */
public class QDEMakeBuilder extends ACBuilder implements IMarkerGenerator {

	/**
	 * Key into the build args map: if it holds a MultiStatus, build() adds the results to it so
	 * the caller can read the outcome; otherwise a fresh status is filled and then dropped.
	 */
	public final static String BUILD_RETURN_CODE = "build_return_code";
	/**
	 * Args key for variant selection: "*" activates every variant, while "+", null or an empty
	 * string leave the active state unchanged. Any other value is a whitespace-separated list of
	 * the only configurations to activate.
	 */
	public final static String BUILD_VARIANT = "build_variant";
	/**
	 * Args key for a whitespace-separated list of source files; when present, the run compiles
	 * just those files (see invokeMake).
	 */
	public final static String SOURCES_TO_COMPILE = "sources_to_compile";
	/**
	 * Args key for a String[] of "parserId,before" or "parserId,after" entries that are merged
	 * around the configured error parsers.
	 */
	public final static String EXTRA_ERROR_PARSERS = "extra_error_parsers";

	public static int BUILD_FAILURE_ERROR_CODE = -300;
	/**
	 * Resolved once in the static initializer; if that lookup throws, the exception is only logged
	 * and the field stays null.
	 */
	private static ICompilerInfoProvider compInfoProvider;
	/**
	 * Overrides getProject() for invokeMake and getMakeSpecs; invokeMake sets it back to null at
	 * its end, so a later call falls back to the builder's own project.
	 */
	private IProject currentProject = null;
	static {
		// Runs once when the class loads, so the compiler provider and the IResource adapter
		// factory are shared by all builder instances.
		try {
			compInfoProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null));
		} catch (CompInfoException ex) {
			QdeCorePlugin.log(ex);
		}

		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(new MakeInfoAdapterFactory(), IResource.class);
	}
	
	public void setCurrentProject(IProject p) {
		this.currentProject = p;
	}

	/**
	 * Lazily falls back to the project this builder is attached to when no project was set
	 * explicitly.
	 */
	public IProject getCurrentProject() {
		if(currentProject == null) {
			currentProject = getProject();
		}
		return currentProject;
	}
	
	/**
	 * Static, so one flag is shared by every builder instance; here it is only read and written
	 * through isFullBuildOn and setFullBuildOn.
	 */
	private static boolean doFullBuildOperation = false;
	
	/**
	 * Used for auto builds to decide whether the delta touches a resource belonging to this
	 * builder's project.
	 */
	public class MyResourceDeltaVisitor implements IResourceDeltaVisitor {
		boolean bContinue;

		/**
		 * Stops descending (returns false) at the first resource of this project, otherwise keeps
		 * walking children. For the delta from getDelta(getProject()), the root resource is the
		 * project itself, so the first visit already sets the flag.
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource resource = delta.getResource();
			if (resource != null && resource.getProject() == getProject()) {
				bContinue = true;
				return false;
			}
			return true;
		}

		public boolean shouldBuild() {
			return bContinue;
		}
	}

	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {

		boolean bPerformBuild = true;
		IMakeBuilderInfo info;
		// An empty args map is treated as old-style project settings, which UpdateQDEProject
		// converts; otherwise the info is built from the args under the builder id.
		if (args.size() == 0) {
			info = UpdateQDEProject.convertOldProject(getProject(), new NullProgressMonitor());
		} else {
			info = MakeCorePlugin.createBuildInfo(args, "com.alrarix.tools.ide.qde.core.cbuilder");
		}

		// An empty array asks the platform for no deltas of other projects on the next build.
		if (!shouldBuild(kind, info))
			return new IProject[0];

		if (IncrementalProjectBuilder.AUTO_BUILD == kind) {
			// Build only if resources of this project were changed
			MyResourceDeltaVisitor vis = new MyResourceDeltaVisitor();
			IResourceDelta delta = getDelta(getProject());
			// With no delta available, bPerformBuild stays true and the auto build runs.
			if (delta != null) {
				delta.accept(vis);
				bPerformBuild = vis.shouldBuild();
			}
		}

		if (bPerformBuild) {
			// Reuses a caller-supplied MultiStatus so results flow back to whoever scheduled the
			// build.
			MultiStatus status = (args.get(BUILD_RETURN_CODE) instanceof MultiStatus) ? (MultiStatus) args.get(BUILD_RETURN_CODE) : new MultiStatus("com.alrarix.tools.ide.qde.core", 0, "", null);
			invokeMake(kind, info, args, status, monitor);

		}
		// Cancellation during make surfaces here as OperationCanceledException rather than as a
		// normal return.
		checkCancel(monitor);
		// The returned projects are the ones whose deltas this builder receives on its next
		// invocation.
		return getProject().getReferencedProjects();
	}

	public void checkCancel(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	protected boolean shouldBuild(int kind, IMakeBuilderInfo info) {
		switch (kind) {
		case IncrementalProjectBuilder.AUTO_BUILD:
			return info.isAutoBuildEnable();
		case IncrementalProjectBuilder.INCREMENTAL_BUILD:
		case IncrementalProjectBuilder.FULL_BUILD:
			// Incremental and full builds both run if either flag is enabled; the
			// non-short-circuit | calls both getters. Unknown kinds fall through to true.
			return info.isFullBuildEnabled() | info.isIncrementalBuildEnabled();
		case IncrementalProjectBuilder.CLEAN_BUILD:
			return info.isCleanBuildEnabled();
		}

		return true;
	}

	/**
	 * Returns true when the last target of some spec was clean, the monitor was canceled, or a
	 * compile-selected run happened; build() ignores this value. Failures never propagate:
	 * CoreExceptions are merged into status and other exceptions are logged and added as ERROR.
	 */
	protected boolean invokeMake(int kind, IMakeBuilderInfo builderInfo, Map args, MultiStatus status, IProgressMonitor monitor) {

		IProject currProject = getCurrentProject();
		boolean isClean = false;
		boolean isCompileSelected = false;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// A total of -1 marks the work amount as unknown.
		monitor.beginTask(Messages.getString("QDEMakeBuilder.msgBuild") + currProject.getName(), -1);

		IMakeInfo info = currProject.getAdapter(IMakeInfo.class);
		File extraMakeFile = null;
		File internalMakeFile = null;
		String internalMakeFileName = null;

		try {
			IConsole console = CCorePlugin.getDefault().getConsole();
			console.start(getCurrentProject());

			ConsoleOutputStream cos = console.getOutputStream();

			if (info == null) {
				info = Platform.getAdapterManager().getAdapter(null, IMakeInfo.class);
			}
			if (info == null) {
				// abort writes to the console and throws a CoreException, which the catch below
				// merges into status.
				QDEMakeBuilder.abort(cos, Messages.getString("QDEMakeBuilder.errMsgMkInfo"));
			}

			// May save the make info when it reports that an upgrade was needed.
			checkUpgrade(info);

			String variantKeys = (String) args.get(BUILD_VARIANT);
			if ("*".equals(variantKeys)) {
				info.setVariantActiveState("*", new BuildConfig(), true);
			} else
				if (!"+".equals(variantKeys) && variantKeys != null && variantKeys.length() > 0) {
					int nOfActiveVariants = 0;
					info.setVariantActiveState("*", new BuildConfig(), false);
					StringTokenizer st = new StringTokenizer(variantKeys);
					while (st.hasMoreElements()) {
						String sCfg = st.nextToken();
						BuildConfig cfg = new BuildConfig(sCfg);
						if (info.configExists(cfg) == null) {
							Status specStatus = new Status(IStatus.WARNING, "com.alrarix.tools.ide.qde.core", BuildConfig.toFineString(cfg) + ": variant does not exist");
							status.add(specStatus);
							continue;
						}
						nOfActiveVariants++;
						info.setVariantActiveState("*", new BuildConfig(cfg), true);
					}
					if (nOfActiveVariants == 0) {
						abort(cos, "No active variants");
					}
				}

			IPath workingDirectory = null;
			// The container in which the build is actually performed
			IContainer buildContainer = currProject;
			if (!builderInfo.getBuildLocation().isEmpty()) {
				// The build location is looked up from the project's parent, the workspace root,
				// so it is a workspace path; a missing or non-container result keeps the project
				// as build container.
				IResource res = currProject.getParent().findMember(builderInfo.getBuildLocation());
				if (res instanceof IContainer && res.exists()) {
					buildContainer = (IContainer) res;
					workingDirectory = res.getLocation();
				}
			}
			if (workingDirectory == null) {
				workingDirectory = currProject.getLocation();
			}
			if (!isWritable(buildContainer))
				abort(cos, NLS.bind(Messages.getString("QDEMakeBuilder.errMsgReadOnly"), buildContainer.getFullPath().makeRelative()));

			monitor.subTask(Messages.getString("QDEMakeBuilder.msgBuilderStart") + currProject.getName());

			IPath makepath = builderInfo.getBuildCommand();
			String builderArgs = builderInfo.getBuildArguments();

			// The message is written to the console here and abort gets a null stream, so the text
			// is not printed twice.
			if (makepath.isEmpty()) {
				StringBuffer buf = new StringBuffer(Messages.getString("Message"));
				buf.append(currProject.getName());
				buf.append(" ***");
				cos.write(buf.toString().getBytes());
				cos.flush();
				abort(null, buf.toString());
			}
			// A bare command name such as "make" is turned into a full binary path.
			if (makepath.segmentCount() == 1) {
				makepath = new Path(QNXIdePlugin.getBinaryFullpath(null, makepath.toString()));
			}

			// Remove markers from project and all referenced projects
			removeAllMarkers(currProject);
			removeAllMarkersForImports(info);

			// An empty collection also results when reading the build configurations fails, since
			// getMakeSpecs logs and returns an empty set.
			Collection makeSpecs = getMakeSpecs(info, workingDirectory);
			if (makeSpecs.isEmpty()) {
				StringBuffer buf = new StringBuffer(currProject.getName());
				buf.append(Messages.getString("QDEMakeBuilder.errMesgNoVariants"));
				abort(cos, buf.toString());
			}

			// The temporary makefile is passed to make via --file and deleted in the outer finally
			// block.
			extraMakeFile = File.createTempFile("QMakefile" + System.currentTimeMillis(), null);
			OutputStream fout = new FileOutputStream(extraMakeFile);
			DataOutputStream out = new DataOutputStream(fout);

			StringBuffer sbExtraMakeFile = new StringBuffer();

			BuildConfig[] activeConfigs = info.getActiveBuildConfigs();

			// Each active configuration adds DEFCOMPILER_TYPE and GCC_VERSION lines suffixed by
			// its macro key, but only when its selected compiler was unavailable and a best fit
			// replaced it.
			for (int i = 0; i < activeConfigs.length; i++) {
				String compVersion = info.getCompilerVersion(activeConfigs[i]);
				String compID = info.getCompilerID(activeConfigs[i]);
				String[] compilerType = new String[] { compID, compVersion };
				// Override the compiler only if the selected one had to be replaced
				if (validateSelectedCompilerType(compilerType, activeConfigs[i].getPlatform())) {
					String sConfig = activeConfigs[i].getMacroKey();
					sbExtraMakeFile.append("DEFCOMPILER_TYPE" + sConfig + '=' + compilerType[0] + '\n');
					sbExtraMakeFile.append("GCC_VERSION" + sConfig + '=' + compilerType[1] + '\n');
				}
			}
			try {
				// The internal block is written before any other line in the
				// make file
				internalMakeFile = MakeQNXCommonFile.prepareInternalBlock(getProject());
				if (internalMakeFile == null)
					abort(cos, "Could not create temporary file");
				// Backslashes become forward slashes so the path works inside a makefile on
				// Windows.
				internalMakeFileName = internalMakeFile.getAbsolutePath().replace('\\', '/');
				sbExtraMakeFile.append("override QNX_INTERNAL=" + internalMakeFileName + "\n");

				String[] dependentProjects = MakeInfo.expandProjectsDependencies(info);
				for (int i = 0; i < dependentProjects.length; i++) {
					sbExtraMakeFile.append("export ");
					sbExtraMakeFile.append(dependentProjects[i]);
					sbExtraMakeFile.append('\n');
				}
				sbExtraMakeFile.append("unexport NAME\n");
				// The leading dash makes make skip a missing Makefile silently; this include comes
				// last, after the overrides and exports above.
				sbExtraMakeFile.append("-include Makefile \n");

			} catch (CoreException e) {
				cos.write(("Error: " + e.getMessage() + '\n').getBytes());
				throw e;
			} finally {
				// Runs even when a CoreException is rethrown, so the lines collected so far are
				// still written out before the stream is closed.
				if (out != null) {
					out.writeBytes(sbExtraMakeFile.toString());
					out.close();
					if (QdeCorePlugin.DEBUG_MAKE_BUILDER) {
						System.out.println("Extra make file:");
						System.out.println(sbExtraMakeFile.toString());
					}
				} else if (fout != null) {
					fout.close();
				}
			}
			// One make run per spec; the loop stops before the next spec once the monitor is
			// canceled.
			for (Iterator iter = makeSpecs.iterator(); iter.hasNext() && !monitor.isCanceled();) {
				QDEMakeSpec makeSpec = (QDEMakeSpec) iter.next();

				List argList = new ArrayList();

				// With the default build command, no user arguments are used and only -k is added
				// when the builder is not set to stop on error; otherwise the user's argument
				// string is split into separate arguments.
				if (builderInfo.isDefaultBuildCmd()) {
					// The default is no options and if no stop
					// put with keep going (-k)
					if (!builderInfo.isStopOnError())
						argList.add("-k");
				} else if (!(builderArgs == null || builderArgs.equals(""))) {
					String[] userArgs = CommandLineUtil.argumentsToArray(builderArgs);
					for (int j = 0; j < userArgs.length; j++) {
						argList.add(userArgs[j]);
					}
				}

				// If the feature is selected add JLEVEL=<n>.
				if (info.getFeatureState("parallelBuild")) {
					argList.add("JLEVEL=" + info.getParallelBuildNumber());
				}

				// A trivial spec adds no restriction lists, so make builds every variant it finds.
				if (!makeSpec.isTrivial()) {
					String list = null;

					if ((list = makeSpec.getOSList()) != null) {
						argList.add("OSLIST=" + list);
					}
					if ((list = makeSpec.getCPUList()) != null) {
						argList.add("CPULIST=" + list);
					}
					if ((list = makeSpec.getExcludeVariantList()) != null) {
						argList.add("EXCLUDE_VARIANTLIST=" + list);
					}
					if ((list = makeSpec.getVariantList()) != null) {
						argList.add("VARIANTLIST=" + list);
					}
				}

				// Process "Compile Selected Files" request, if any
				String filesToCompile = (String) args.get(SOURCES_TO_COMPILE);
				if (filesToCompile != null && filesToCompile.length() > 0) {
					argList.add("SRCS=" + filesToCompile);
					isCompileSelected = true;
				}

				// Only C++ projects get EXTRA_SUFFIXES, computed from the extensions of source
				// files actually present.
				if (currProject.hasNature("org.eclipse.cdt.core.ccnature")) {
					String extraSuffixes = getExtraSuffixes(info);

					// Only add this argument if necessary.
					if (extraSuffixes != null && extraSuffixes.length() != 0)
						argList.add("EXTRA_SUFFIXES=" + extraSuffixes);
				}

				String[] targets = getTargets(kind, builderInfo);

				for (int j = 0; j < targets.length; j++) {
					argList.add(targets[j]);
				}

				// Remember whether the last target is clean
				if (targets.length != 0 && targets[(targets.length - 1)].equals(CLEAN_TARGET)) {
					isClean = true;
				}
				// A full build without explicit targets cleans and then builds all
				if (kind == IncrementalProjectBuilder.FULL_BUILD && targets.length == 0) {
					argList.add(CLEAN_TARGET);
					if (filesToCompile == null || filesToCompile.length() == 0)
						argList.add(ALL_TARGET);
				}

				// Beginning of "Compile Selected Files"
				if (filesToCompile != null && filesToCompile.length() > 0) {
					argList.remove(ALL_TARGET);
					StringBuffer sCLEAN = new StringBuffer("CLEAN=");
					StringTokenizer stok = new StringTokenizer(filesToCompile);
					while (stok.hasMoreTokens()) {
						String sToken = stok.nextToken();
						int dotPos = sToken.lastIndexOf('.');
						if (dotPos > 0) {
							String sName = sToken.substring(0, dotPos + 1) + "o";
							argList.add(sName);
							sCLEAN.append(sName);
							sCLEAN.append(' ');
						}
					}
					argList.add(sCLEAN.toString());
				}
				// Coverage, profiling and mudflapth each set this flag, so LDOPTS+=-p is added at
				// most once however many of them are on.
				boolean need_p_link = false;
				if (info.getFeatureState("codeCoverage")) {
					argList.add("CCOPTS+=-ftest-coverage -fprofile-arcs");
					argList.add("LDOPTS+=-ftest-coverage -fprofile-arcs");
					need_p_link = true;
				}
				if (info.getFeatureState("profiling")) {
					argList.add("CCOPTS+=-p");
					need_p_link = true;
				}
                if (info.getFeatureState("mudflapth")) {
                    argList.add("CCOPTS+=-fmudflapth");
                    argList.add("LDOPTS+=-fmudflapth");
                    need_p_link = true;
                }
                
				// Instrumented function profiling does not set need_p_link, so it adds no -p link
				// option.
				if(info.getFeatureState("instrumentedFunctionProfiling")) {
				    argList.add("CCOPTS+=-Wc,-finstrument-functions -DQPROFILING");
				    argList.add("LIBSOPT+=profilingS");
				
				}
                
				if (need_p_link) {
					argList.add("LDOPTS+=-p");
				}
				// Added after the targets and variable assignments, so make reads the temporary
				// makefile, which in turn includes the project Makefile.
				String tmpMakeFileName = extraMakeFile.getAbsolutePath();
				tmpMakeFileName = tmpMakeFileName.replace('\\', '/');
				argList.add("--file=" + tmpMakeFileName);
				String[] userArgs = (String[]) argList.toArray(new String[argList.size()]);
				// Report progress
				StringBuffer msgText = new StringBuffer(Messages.getString("QDEMakeBuilder.msgInvoke") + makepath.toString());
				// The progress text shows builderArgs even when the default command ignored them.
				if (builderArgs != null) {
					msgText.append(' ');
					msgText.append(builderArgs);
				}
				msgText.append(" (project ");
				msgText.append(currProject.getName());
				msgText.append(')');
				monitor.subTask(msgText.toString());

				CommandLauncher launcher = new CommandLauncher();
				launcher.showCommand(true);

				Properties props = launcher.getEnvironment();

				if (Platform.getOS().equalsIgnoreCase(Platform.OS_WIN32)) {
					// Remove the Path variable; the case of the name matters here
					props.remove("Path");
				}

				// Put environment variables set for the project
				props.putAll(QNXIdePlugin.getSpawnEnvironmentMap(currProject));
				props.put("CWD", workingDirectory.toOSString());
				props.put("PWD", workingDirectory.toOSString());
				String[] env = null;

				String makeFiles = "";
				List envList = new ArrayList();
				// Process environment variables
				for (Enumeration names = props.propertyNames(); names != null && names.hasMoreElements();) {
					String key = (String) names.nextElement();
					if ("MAKEFILES".equals(key)) {
						makeFiles = props.getProperty(key);
					} else {
						envList.add(key + "=" + props.getProperty(key));
					}
				}
				envList.add("MAKE=" + makepath.toString());
				if (makeFiles.length() > 0) {
					envList.add("MAKEFILES=" + makeFiles);
				}
				env = (String[]) envList.toArray(new String[envList.size()]);
				// Extra error parsers
				String[] errorParsers = builderInfo.getErrorParsers();
				String[] extraErrorParsers = (String[]) args.get(EXTRA_ERROR_PARSERS);
				// With configured parsers {e1, e2} and extras {"p1,before", "p2,after"}, the
				// merged order is p1, e1, e2, p2.
				if (extraErrorParsers != null) {
					String allParsers[] = new String[errorParsers.length + extraErrorParsers.length];
					int nBefore = 0;
					for (int j = 0; j < extraErrorParsers.length; j++) {
						String[] items = extraErrorParsers[j].split(",");
						if (items.length == 2 && "before".equals(items[1])) {
							allParsers[nBefore++] = items[0];
						}
					}
					System.arraycopy(errorParsers, 0, allParsers, nBefore, errorParsers.length);
					nBefore += errorParsers.length;
					for (int j = 0; j < extraErrorParsers.length; j++) {
						String[] items = extraErrorParsers[j].split(",");
						if (items.length == 2 && "after".equals(items[1])) {
							allParsers[nBefore++] = items[0];
						}
					}
					errorParsers = allParsers;
				}

				QnxErrorParserManager epm = new QnxErrorParserManager(currProject, this, errorParsers);
				epm.setOutputStream(cos);

				String errMsg = null;

				// Both stdout and stderr of make are read into the same error-parser stream, so
				// their lines are parsed together.
				launcher.execute(makepath, userArgs, env, workingDirectory);
				OutputStream stdout = epm.getOutputStream();
				OutputStream stderr = epm.getOutputStream();
				int rc = launcher.waitAndRead(stdout, stderr, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));

				monitor.subTask(Messages.getString("QDEMakeBuilder.mon_refersh"));
				monitor.subTask(Messages.getString("QDEMakeBuilder.mon_parsing"));

				// A non-zero exit code only adds the launcher's message to the console; the status
				// is still derived from the parsed severity below.
				if (rc != 0) {
					errMsg = launcher.getErrorMessage();
					StringBuffer buf = new StringBuffer();
					buf.append(System.getProperty("line.separator", "\n")); //$NON-NLS-1$ //$NON-NLS-2$
					buf.append("("); //$NON-NLS-1$
					buf.append(errMsg);
					buf.append(")"); //$NON-NLS-1$
					cos.write(buf.toString().getBytes());
					cos.flush();
				}
				stdout.close();
				stderr.close();
				epm.reportProblems();
				IStatus buildStatus = null;

				// A severity not listed here adds nothing to the status.
				switch (epm.getSeverityLevel()) {
				case IMarkerGenerator.SEVERITY_INFO:
					buildStatus = new Status(IStatus.INFO, "com.alrarix.tools.ide.qde.core", "No errors");
					break;
				case IMarkerGenerator.SEVERITY_WARNING:
					buildStatus = new Status(IStatus.WARNING, "com.alrarix.tools.ide.qde.core", "There are warnings");
					break;
				case IMarkerGenerator.SEVERITY_ERROR_RESOURCE:
				case IMarkerGenerator.SEVERITY_ERROR_BUILD:
					buildStatus = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", "There are errors");
					break;
				}
				if (buildStatus != null) {
					status.add(buildStatus);
				}
			}
			cos.close();
		} catch (CoreException e) {
			status.merge(e.getStatus());
		} catch (Exception e) {
			QdeCorePlugin.log(e);

			status.add(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", "Unspecified error", e));
		} finally {
			// The internal makefile is deleted only when its name ends in ".tmp", so a file not
			// created as a temporary file is kept.
			if (extraMakeFile != null) {
				extraMakeFile.delete();
			}
			if (internalMakeFile != null && internalMakeFileName.endsWith(".tmp")) {
				internalMakeFile.delete();
			}
			try {
				// Refreshes the whole project tree so the files make produced or removed show up
				// in the workspace.
				currProject.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				status.merge(e.getStatus());
			}
			monitor.done();
		}
		setCurrentProject(null);
		if (isClean || monitor.isCanceled() || isCompileSelected) {
			return true;
		}
		return false;
	}
	public final static String CLEAN_TARGET = "clean";

	public final static String ALL_TARGET = "all";

	/**
	 * Full builds use the incremental target string; the chosen string is then split into separate
	 * make targets.
	 */
	protected String[] getTargets(int kind, IMakeBuilderInfo info) {
		String targets = "";

		switch (kind) {
		case IncrementalProjectBuilder.AUTO_BUILD:
			targets = info.getAutoBuildTarget();
			break;
		case IncrementalProjectBuilder.INCREMENTAL_BUILD:
			targets = info.getIncrementalBuildTarget();
			break;
		case IncrementalProjectBuilder.FULL_BUILD:
			targets = info.getIncrementalBuildTarget();
			break;
		case IncrementalProjectBuilder.CLEAN_BUILD:
			targets = info.getCleanBuildTarget();
		}

		return CommandLineUtil.argumentsToArray(targets);
	}

	private void removeAllMarkers(IProject currProject) throws CoreException {
		IWorkspace workspace = currProject.getWorkspace();
		// Deletes CDT problem markers on the project and all its members at any depth.
		IMarker[] markers = currProject.findMarkers("org.eclipse.cdt.core.problem", true, IResource.DEPTH_INFINITE);
		if (markers != null)
			workspace.deleteMarkers(markers);
	}

	/**
	 * Only markers on .h and .hpp files are removed, for projects that share only headers with the
	 * current project.
	 */
	private void removeAllMarkersFromIncludes(IProject currProject) throws CoreException {

		if (!currProject.exists())
			return;
		String resourceExt;
		IWorkspace workspace = currProject.getWorkspace();

		IMarker[] markers = currProject.findMarkers("org.eclipse.cdt.core.problem", true, IResource.DEPTH_INFINITE);
		if (markers != null) {
			List markersOfInterest = new ArrayList();
			for (int i = 0; i < markers.length; i++) {
				resourceExt = markers[i].getResource().getFileExtension();
				if (resourceExt != null && (resourceExt.equals("h") || resourceExt.equals("hpp"))) {
					markersOfInterest.add(markers[i]);
				}
			}

			workspace.deleteMarkers((IMarker[]) markersOfInterest.toArray(new IMarker[markersOfInterest.size()]));

		}

	}

	public static boolean isFullBuildOn() {
		return doFullBuildOperation;
	}

	public static void setFullBuildOn(boolean setOn) {
		doFullBuildOperation = setOn;
	}

	/**
	 * Projects named in EXTRA_SRCVPATH lose all their problem markers. Projects named in
	 * EXTRA_INCVPATH lose only header markers, and only when they are open.
	 */
	private void removeAllMarkersForImports(IMakeInfo info) throws CoreException {
		// Process EXTRA_SRCVPATH

		Map src_macros = info.getMacroAssignments("EXTRA_SRCVPATH");

		List src_import_projects = getReferencedProjects(src_macros);

		Iterator i = src_import_projects.iterator();

		while (i.hasNext()) {
			IProject otherProject = (IProject) i.next();
			if (otherProject.exists())
				removeAllMarkers(otherProject);
		}

		// Now process EXTRA_INCVPATH

		Map inc_macros = info.getMacroAssignments("EXTRA_INCVPATH");

		List inc_import_projects = getReferencedProjects(inc_macros);

		Iterator i1 = inc_import_projects.iterator();

		while (i1.hasNext()) {
			IProject referencedProject = (IProject) i1.next();

			if (referencedProject.exists() && referencedProject.isOpen())
				removeAllMarkersFromIncludes(referencedProject);
		}

	}

	/**
	 * For the token "$(PROJECT_ROOT_lib)/src", the name between the prefix and the next ')' is
	 * "lib"; without a ')' the rest of the token is used. Absolute paths map to the project of the
	 * first workspace file at that location, and the list may hold the same project more than
	 * once.
	 */
	private List getReferencedProjects(Map macro_assignments) {
		String prjPrefix = "$(PROJECT_ROOT_";
		List projects = new ArrayList();
		for (Iterator i = macro_assignments.keySet().iterator(); i.hasNext();) {
			String macroName = (String) i.next();
			String values[] = (String[]) macro_assignments.get(macroName);
			for (int j = 0; j < values.length; j++) {
				MakeStringTokenizer mst = new MakeStringTokenizer(values[j]);
				for (; mst.hasMoreTokens();) {
					String token = mst.nextToken();
					IProject prj = null;
					if (token.startsWith(prjPrefix)) {
						int nLastPos = token.indexOf(')', prjPrefix.length());
						if (nLastPos < 0) {
							nLastPos = token.length();
						}
						String prjName = token.substring(prjPrefix.length(), nLastPos);
						prj = QdeCorePlugin.getWorkspace().getRoot().getProject(prjName);
					} else {

						IPath path = new Path(token);
						if (path.isAbsolute()) {
							IFile[] files = QdeCorePlugin.getWorkspace().getRoot().findFilesForLocation(path);
							if (files.length > 0) {
								prj = files[0].getProject();
							}
						}
					}
					if (prj != null) {
						projects.add(prj);
					}
				}
			}
		}
		return projects;
	}

	/**
	 * Marks each unsupported configuration inactive by disabling the first equivalent entry. If
	 * nothing is active, every configuration is activated; if the working directory lies below the
	 * project, configurations are narrowed to those matching the filter decoded from its segments.
	 */
	private Collection getMakeSpecs(IMakeInfo mkInfo, IPath workingDirectory) {

		BuildConfig[] configs;
		try {
			configs = mkInfo.getBuildConfigs();

			BuildConfig[] notSupported = mkInfo.getNotSupportedConfigs();
			for (BuildConfig nsCfg : notSupported) {
				for (BuildConfig cfg : configs) {
					if (cfg.isEquivalent(nsCfg)) {
						cfg.setActive(false);
						break;
					}
				}

			}
		} catch (CoreException e) {
			QdeCorePlugin.log(e);
			return Collections.emptySet();
		}
		boolean forceActivate = true;
		for (int i = 0; i < configs.length; i++) {
			if (configs[i].isActive()) {
				forceActivate = false;
			}

		}
		if (forceActivate) {
			configs = configs.clone();
			for (int i = 0; i < configs.length; i++) {
				configs[i].setActive(true);
			}
		}
		BuildConfig filter = null;
		IProject project = getCurrentProject();
		IPath projectLocation = project.getLocation();
		// Makes the working directory relative to the project, so building at the project root
		// leaves zero segments and no filter.
		workingDirectory = workingDirectory.removeFirstSegments(projectLocation.segmentCount());
		int segCount = workingDirectory.segmentCount();
		if (segCount != 0) {
			filter = new BuildConfig();
			// Each segment is tried as an OS name, then as a CPU; other segments are decoded as
			// endian or variant only once the filter's CPU is no longer "*".
			for (int i = 0; i < segCount; i++) {
				String segment = workingDirectory.segment(i);
				if (MakeInfo.isOS(segment)) {
					filter.setOs(segment);
				} else if (MakeInfo.isCPU(segment)) {
					filter.setPlatform(segment);
				} else if (!filter.getCPU().equals("*")) {
					String endian = MakeInfo.getEndian(filter.getCPU(), segment);
					String[] cpuVariant = MakeInfo.getCPUVariant(filter.getCPU(), segment);
					String variant = MakeInfo.getVariant(filter.getCPU(), segment);
					if (endian.length() > 0) {
						filter.setPlatform(BuildConfig.getPlatform(filter.getCPU(), endian, cpuVariant));
					}
					if (variant.length() > 0) {
						filter.setVariant(variant);
					}
				}
			}
			List<BuildConfig> configsToBuild = new ArrayList<BuildConfig>( configs.length );
			for( BuildConfig next: configs  ) {
				if( next.isEquivalent( filter ) ) {
					configsToBuild.add( next );
				}
			}
			configs = configsToBuild.toArray( new BuildConfig[configsToBuild.size()] );
		} else {
			Arrays.asList( configs );
		}

		QDEMakeSpec spec = new QDEMakeSpec(Arrays.asList(configs));
		// A multi-pass spec is split into several specs, each of which becomes its own make
		// invocation.
		return spec.isMultiPass() ? spec.partition() : Collections.singleton(spec);

	}

	/**
	 * Scans the project directory and its source paths, at top level only, for files CDT accepts
	 * as source units. It collects distinct extensions other than c and cc, so main.c, a.cpp and
	 * b.cpp give "cpp ". A path that cannot be listed contributes nothing.
	 */
	private static String getExtraSuffixes(IMakeInfo info) {
		List validExtensions = new ArrayList();
		List sourceDirectories = new ArrayList();
		sourceDirectories.add(info.getProject().getLocation().toString());
		sourceDirectories.addAll(Arrays.asList(info.getSrcPaths(new BuildConfig())));

		StringBuffer extraSuffixes = new StringBuffer();

		for (final Iterator i = sourceDirectories.iterator(); i.hasNext();) {
			String sDir = (String) i.next();
			sDir = MakeInfo.substReferencesToOtherProjects(sDir, info.getProject());

			File dir = new File(sDir);

			String[] files = dir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return CoreModel.isValidSourceUnitName(info.getProject(), name);
				}
			});

			if (files != null) {
				for (int j = 0; j < files.length; j++) {
					int nLastDotPos = files[j].lastIndexOf('.');

					if (nLastDotPos > 0) {
						String ext = files[j].substring(nLastDotPos + 1);

						if (!ext.equals("c") && !ext.equals("cc") && !validExtensions.contains(ext)) {
							validExtensions.add(ext);
							extraSuffixes.append(ext).append(' ');
						}
					}
				}
			}
		}

		return extraSuffixes.toString();
	}

	/**
	 * Returns at once after scheduling; the clean runs in a job locked on the project. The empty
	 * args map means no variant selection and no selected sources.
	 */
	protected void clean(IProgressMonitor monitor) throws CoreException {
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(getProject(), QNXProjectNature.getBuilderID());
		final Map args = new HashMap();

		if (shouldBuild(IncrementalProjectBuilder.CLEAN_BUILD, info)) {
			Job backgroundJob = new Job(Messages.getString("QDEMakeBuilder.builderName")) {
				protected IStatus run(IProgressMonitor jobMonitor) {
					MultiStatus status = new MultiStatus("com.alrarix.tools.ide.qde.core", IStatus.OK, "", null);
					invokeMake(IncrementalProjectBuilder.CLEAN_BUILD, info, args, status, jobMonitor);

					return status;
				}
			};
			backgroundJob.setRule(getProject());
			backgroundJob.schedule();
		}
	}

	private static void abort(ConsoleOutputStream cos, String message) throws CoreException {
		abort(cos, message, null);
	}

	/**
	 * The console message is best effort: an IOException while writing it is ignored, and the
	 * CoreException is thrown either way.
	 */
	private static void abort(ConsoleOutputStream cos, String message, Throwable e) throws CoreException {
		if (cos != null)
			try {
				cos.write(NLS.bind(Messages.getString("QDEMakeBuilder.msgBuildFailed"), message).getBytes());
				cos.write(System.getProperty("line.separator").getBytes());
				cos.flush();
			} catch (IOException ex) {
				// Ignore
			}
		throw new CoreException(new Status(IStatus.ERROR, QdeCorePlugin.getUniqueIdentifier(), message, e));
	}

	/**
	 * When varName already exists, its entry is replaced or extended with separator and value in
	 * place. For ["PATH=/a"], adding PATH "/b" with replace false and separator ":" gives
	 * "PATH=/a:/b"; otherwise a new entry is appended.
	 */
	private void addEnvVar(List envVars, String varName, String varValue, boolean replace, String separator) {
		int index = 0;
		for (Iterator i = envVars.iterator(); i.hasNext();) {
			String item = (String) i.next();
			int nEqualSignPos = item.indexOf('=');
			if (nEqualSignPos > 0) {
				String name = item.substring(0, nEqualSignPos).trim();
				if (name.equals(varName)) {
					if (!replace) {
						item += separator;
						item += varValue;
					} else {
						item = varName + '=' + varValue;
					}
					envVars.set(index, item);
					return;
				}
			}
			index++;
		}
		envVars.add(varName + '=' + varValue);
	}

	private void checkUpgrade(final IMakeInfo info) {
		final boolean[] needUpgrade = new boolean[1];

		// Outside a job the check runs inline; inside a job it runs on a new thread that the
		// caller joins, so the call still blocks until the check finishes. The one-element array
		// lets the thread pass its result back, and an interrupted join is ignored.
		if (Job.getJobManager().currentJob() == null) {
			try {
				if (info.checkUpgrade()) {
					needUpgrade[0] = true;
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		} else {
			Thread upgradeThread = new Thread() {
				public void run() {
					try {
						if (info.checkUpgrade()) {
							needUpgrade[0] = true;
						}
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			};
			upgradeThread.start();
			try {
				upgradeThread.join();
			} catch (InterruptedException e) {
			}
		}

		if (needUpgrade[0]) {
			try {
				info.save();
			} catch (CoreException e) {
				QdeCorePlugin.log(e);
			}
		}

	}

	/**
	 * A temporary file is created in the directory, and any failure there reports false; the file
	 * is deleted right away, with deleteOnExit as a fallback.
	 */
	private static boolean isWritable(IContainer container) {
		File dir = container.getLocation().toFile();

		boolean result = dir.canWrite();

		// On Windows, confirm writability by creating a temporary file
		if (result && "win32".equals(Platform.getOS())) {
			File tmp = null;
			try {
				tmp = File.createTempFile(".qnx", null, dir);
				tmp.deleteOnExit();
			} catch (Exception ex) {
				result = false;
			} finally {
				if (tmp != null) {
					try {
						tmp.delete();
					} catch (Exception ex) {
						QdeCorePlugin.log(ex);
					}
				}
			}
		}

		return result;
	}

	/*
	 * Returns true only when the selected compiler is not available and was
	 * replaced in the parameters by a best fit compiler.
	 */
	private boolean validateSelectedCompilerType(String[] parameters, String platform) {
		// Compares "id/version" against the first entry of each compiler type available for the
		// platform. For example {"gcc", "4.2"} is checked as "gcc/4.2"; on a miss, the first best
		// fit for the platform's CPU, endian and CPU variant is written back into parameters.
		String typeToCheck = parameters[0] + "/" + parameters[1];
		String[][] availableCompilers = compInfoProvider.getAvailableCompilerTypes(new String[] { platform });

		for (String[] type : availableCompilers) {
			if (type[0].equals(typeToCheck)) {
				return false;
			}
		}
		ICompilerInfo[] compInfos = compInfoProvider.getBestFitCompilers("*", BuildConfig.getCPU(platform), BuildConfig.getEndian(platform), BuildConfig.getCPUVariant(platform), parameters[0], parameters[1], "*");
		if (compInfos.length > 0) {
			parameters[0] = compInfos[0].getId();
			parameters[1] = compInfos[0].getVersion();
			return true;
		}
		return false;
	}
}
