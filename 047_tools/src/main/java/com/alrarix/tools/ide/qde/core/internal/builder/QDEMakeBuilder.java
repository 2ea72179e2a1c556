/*
 * Runs make as the Eclipse project builder and turns its output into problem markers. build
 * decides from the build kind, the builder settings and, for auto builds, the resource delta
 * whether to run, then calls invokeMake. invokeMake activates the requested variants and may
 * refresh source dependencies. It clears old markers, reduces the project's build configurations
 * to a short list of CPU/endian/variant path strings through a BuildTreeNode tree, and writes a
 * temporary makefile. It then launches the build command once per path, with the output going
 * through CDT error parsers to the console. The fatal-error flag and current project are instance
 * state shared between invokeMake and build; when invokeMake returns true, makeProjectBuildable
 * touches common.mk so the next build is not skipped.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.IQdeBuildInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.IQdeCoreConstants;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;
import com.alrarix.tools.ide.qde.core.internal.MakeInfoAdapterFactory;
import com.alrarix.tools.ide.qde.core.internal.Messages;
import com.alrarix.tools.ide.qde.core.internal.UpdateQDEProject;
import com.alrarix.tools.ide.qde.internal.model.MakeStringTokenizer;
import com.alrarix.tools.utils.elements.TreeNode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.filetype.ICFileTypeResolver;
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
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/*******************************************************************************
 *  The QDEMakeBuilder class.
 *
 *  Overrides the default behavior for build related methods.
 *
 *******************************************************************************/
public class QDEMakeBuilder extends ACBuilder implements IMarkerGenerator {
    /**
     * Key under which build stores a Status in the args map when make could not be run or reported
     * a fatal problem; nothing is thrown in that case.
     */
    public final static String BUILD_RETURN_CODE = "build_return_code"; //$NON-NLS-1$
    /**
     * Key of an args entry with whitespace-separated variant keys, or "*" to activate every
     * variant; invokeMake reads it before computing build configurations.
     */
    public final static String BUILD_VARIANT = "build_variant"; //$NON-NLS-1$
    /**
     * Status code used for both kinds of failure Status that build stores under BUILD_RETURN_CODE.
     */
    public static int BUILD_FAILURE_ERROR_CODE = -300;
    /**
     * Key of an args entry with space-separated source file names; when present, make gets SRCS=,
     * matching object targets and CLEAN= instead of the "all" target.
     */
    public final static String SOURCES_TO_COMPILE = "sources_to_compile"; //$NON-NLS-1$
    /**
     * Project the running invokeMake works on; null means fall back to getProject(), and
     * invokeMake sets it back to null once it finishes.
     */
    private IProject currentProject = null;
    /**
     * File type resolver shared by all instances; getExtraSuffixes fills it on first use and its
     * file filter reads it.
     */
    private static ICFileTypeResolver resolver;
    /**
     * Class-wide flag touched only through isFullBuildOn and setFullBuildOn; nothing else in this
     * class reads it.
     */
    private static boolean doFullBuildOperation = false;
    /**
     * Reset at the start of each invokeMake; set when an exception escapes the make loop or an
     * error parser reports problems, and read by build afterwards.
     */
    private boolean isFatalError;
    public final static String CLEAN_TARGET = "clean"; //$NON-NLS-1$
    public final static String ALL_TARGET = "all"; //$NON-NLS-1$

    /**
     * Lets a caller point the next invokeMake at another project; the value lasts only until that
     * run ends.
     */
    public void setCurrentProject(IProject p) {
        currentProject = p;
    }

    /**
     * Lazily falls back to the builder's own project, so a null set by invokeMake is harmless.
     */
    public IProject getCurrentProject() {
        if (currentProject == null) {
            currentProject = getProject();
        }
        return currentProject;
    }
    
    /**
     * Delta visitor that records whether any visited resource belongs to this builder's project;
     * build uses it only for auto builds.
     */
    public class MyResourceDeltaVisitor implements IResourceDeltaVisitor
    {
        /**
         * Starts false and only ever changes to true, so one matching resource decides the result.
         */
        boolean bContinue;
        
        /**
         * Returning false on a match stops descending below that resource because the answer is
         * already known; other resources keep the walk going.
         */
        public boolean visit(IResourceDelta delta) throws CoreException
        {

            IResource resource = delta.getResource();
            // Compares project handles by reference; a resource with no project, such as the
            // workspace root, never matches.
            if( resource != null && resource.getProject() == getProject() )
            {
                bContinue = true;
                return false;
            }
            return true;
        }
        
        /**
         * Meaningful only after delta.accept has walked the tree.
         */
        public boolean shouldBuild()
        {
            return bContinue;
        }
    }
    
    /**
     * Returns the referenced projects so Eclipse supplies their deltas next time, an empty array
     * when this build kind is disabled, and null when invokeMake throws. The builder info comes
     * either from converting an old project or from the args map.
     */
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException 
    {
        boolean bPerformBuild = true;
        IMakeBuilderInfo info;
        // An empty args map is treated as an old-format project that must be converted before its
        // builder info can be read.
        if( args.size() == 0 )
        {
            // project conversion
            info = UpdateQDEProject.convertOldProject(getProject(), new NullProgressMonitor() );
        }
        else
        {
            // Builder info is rebuilt from the args map on every call, so settings changed between
            // builds take effect immediately.
            info = MakeCorePlugin.createBuildInfo(args, "com.alrarix.tools.ide.qde.core.cbuilder"); //$NON-NLS-1$
        }            

        // A disabled build kind does no work; for anything but an auto build, common.mk is still
        // touched so that a later build is not skipped for lack of a delta.
        if (!shouldBuild(kind, info)) {
            if (kind != IncrementalProjectBuilder.AUTO_BUILD) {
                makeProjectBuildable(getProject());// we call this to enable
                // subsequent builds
            }
            return new IProject[] {};
        }

        // check to see if the delta builds the project's resources
        // if not, do not compile the project
        if( kind == IncrementalProjectBuilder.AUTO_BUILD )
        {   
            // no reaon to do this if it's as user requested build...
            MyResourceDeltaVisitor vis = new MyResourceDeltaVisitor();
            // getDelta can return null, for example when there is no earlier build state;
            // bPerformBuild then stays true and make runs.
            IResourceDelta delta = getDelta(getProject());
            if( delta != null )
            {
                delta.accept(vis);
                bPerformBuild = vis.shouldBuild();
            }
        }
         
        if( bPerformBuild == true )
        {
            try {
                // A true result means the build left the project needing another pass, such as
                // after a clean, a failure or a selected-sources compile.
                boolean reset = invokeMake(kind, info, args, monitor);
                if (reset) {
                    makeProjectBuildable(getProject());// we call this to
                    // enable subsequent builds
                }
            } catch (Exception e) {
                // invokeMake catches its own exceptions, so this handler mainly sees failures from
                // makeProjectBuildable. The error is passed back through args rather than
                // rethrown, and null is returned.
                args.put(BUILD_RETURN_CODE, new Status(IStatus.INFO,
                        "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
                        BUILD_FAILURE_ERROR_CODE, e.getMessage(), e));
                return null;
            }
        }
        // Cancellation is checked only after make has run, so a cancelled build still ends with
        // OperationCanceledException.
        checkCancel(monitor);
        // A fatal error reported by invokeMake is passed back as an INFO Status under
        // BUILD_RETURN_CODE; the build itself does not fail.
        if (isFatalError == true) {
            args.put(BUILD_RETURN_CODE, new Status(IStatus.INFO,
                    "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
                    BUILD_FAILURE_ERROR_CODE, Messages
                            .getString("QDEMakeBuilder.errMsgGeneral"), //$NON-NLS-1$
                    null));
        }
        return getProject().getReferencedProjects();
    }
    /**
     * Turns a cancel request into OperationCanceledException; a null monitor never cancels.
     */
    public void checkCancel(IProgressMonitor monitor) {
        if (monitor != null && monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }
    /**
     * @param kind
     * @param info
     * @return whether to build
     */
    protected boolean shouldBuild(int kind, IMakeBuilderInfo info) {
        // Maps each build kind to its enable switch in the builder info; for example a FULL_BUILD
        // is skipped when isFullBuildEnabled() is false.
        switch (kind) {
        case IncrementalProjectBuilder.FULL_BUILD:
            return info.isFullBuildEnabled();
        case IncrementalProjectBuilder.AUTO_BUILD:
            return info.isAutoBuildEnable();
        case IncrementalProjectBuilder.INCREMENTAL_BUILD:
            return info.isIncrementalBuildEnabled();
        case IncrementalProjectBuilder.CLEAN_BUILD:
            return info.isCleanBuildEnabled();
        }
        // Any kind not listed above builds by default.
        return true; // if it's an unknown build type, build by default
    }
    /**
     * @param kind
     * @param builderInfo
     * @param args
     * @param monitor
     */
    final boolean invokeMake(int kind, IMakeBuilderInfo builderInfo, Map args, IProgressMonitor monitor) {
        // The flag is an instance field that persists between builds, so it must be cleared before
        // this run can set it.
        isFatalError = false;
        IProject currProject = getCurrentProject();
        boolean isClean = false;
        boolean isCompileSelected = false;
        // A null monitor is replaced so that the rest of the method and updateDependencies can
        // call it unchecked.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        // A total of -1 equals IProgressMonitor.UNKNOWN, so the progress is shown as
        // indeterminate.
        monitor.beginTask(Messages
                .getString("QDEMakeBuilder.msgBuild") + currProject.getName() //$NON-NLS-1$
                , -1);
        // The make info is found through the adapter manager; the static block at the end
        // registers MakeInfoAdapterFactory for IResource so this lookup can succeed.
        IMakeInfo info = (IMakeInfo) currProject.getAdapter(IMakeInfo.class);
        File extraMakeFile = null;
        try {
            // Second attempt with a null adaptable, for a factory that can answer without a
            // resource.
            if (info == null) {
                // If no adapter found, try a platform adapter call here.
                info = (IMakeInfo) Platform.getAdapterManager().getAdapter(
                        null, IMakeInfo.class);
            }
            // With no make info nothing can be built; the CoreException is caught below, logged,
            // and sets isFatalError.
            if (info == null) {
                throw new CoreException(
                        new Status(
                                IStatus.ERROR,
                                "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
                                -1,
                                Messages
                                        .getString("QDEMakeBuilder.errMsgMkInfo"), null)); //$NON-NLS-1$
            }
            // Filter out unwanted build configurations.
            String variantKeys = (String) args.get(BUILD_VARIANT);
            // "*" activates every variant. A non-empty list first deactivates all and then
            // activates one BuildConfig per token, so "a b" leaves exactly those two active. A
            // null or empty entry leaves the stored states unchanged.
            if ("*".equals(variantKeys)) { //$NON-NLS-1$
                info.setVariantActiveState("*", new BuildConfig(), true); //$NON-NLS-1$
            } else if (variantKeys != null && variantKeys.length() > 0) {
                // first set all to inactive
                info.setVariantActiveState("*", new BuildConfig(), false); //$NON-NLS-1$
                // second set selected to active
                StringTokenizer st = new StringTokenizer(variantKeys);
                while (st.hasMoreElements()) {
                    info.setVariantActiveState("*", new BuildConfig(st.nextToken()) //$NON-NLS-1$
                            , true);
                }
            }
            monitor.subTask(Messages.getString("QDEMakeBuilder.msgUpdateDeps") //$NON-NLS-1$
                    + currProject.getName());
            IPath workingDirectory = null;
            // The build location is looked up from the project's parent, which is the workspace
            // root. Only an existing container is used; anything else falls back to the project
            // location.
            if (!builderInfo.getBuildLocation().isEmpty()) {
                IResource res = currProject.getParent().findMember(
                        builderInfo.getBuildLocation());
                if (res instanceof IContainer && res.exists()) {
                    workingDirectory = res.getLocation();
                }
            }
            if (workingDirectory == null) {
                workingDirectory = currProject.getLocation();
            }
            // Dependency scanning runs only when the feature is on and none of this kind's targets
            // is "clean"; scanning before a clean would be wasted work.
            if( info.getFeatureState("dependencyChecking") //$NON-NLS-1$
                    && needDependecyChecking(kind, builderInfo)
                    ) {
                updateDependencies(info, workingDirectory, monitor);
            }
            monitor
                    .subTask(Messages.getString("QDEMakeBuilder.msgBuilderStart") + currProject.getName()); //$NON-NLS-1$
            // The build command and its arguments come from the builder info; the arguments are
            // used only when a non-default command is configured.
            IPath makepath = builderInfo.getBuildCommand();
            String builderArgs = builderInfo.getBuildArguments();
            IConsole console = CCorePlugin.getDefault().getConsole();
            // One console stream serves every make run in the loop below and is closed after the
            // loop.
            console.start(getCurrentProject());
            ConsoleOutputStream cos = console.getOutputStream();
            // An empty build command is reported to the console and then raised as a
            // CoreException, which the outer catch logs and turns into a fatal error.
            if (makepath.isEmpty()) {
                StringBuffer buf = new StringBuffer((Messages.getString("Message"))); //$NON-NLS-1$
                buf.append(currProject.getName());
                buf.append(" ***"); //$NON-NLS-1$

                cos.write(buf.toString().getBytes());
                cos.flush();

                throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
                        1, buf.toString(), null));
            }

            // Old problem markers are removed before make runs, so only markers from this run's
            // error parsers remain. Projects imported through EXTRA_SRCVPATH lose all markers;
            // those imported through EXTRA_INCVPATH lose only header markers.
            removeAllMarkers(currProject);
            removeAllMarkersForImports(info);
            // Each entry is one make invocation; an entry of "" means all configurations are
            // active and needs no variant restriction.
            List buildConfigurations = getBuildConfigurations(info, workingDirectory);
            if( buildConfigurations.size() == 0 )
            {
                // complain
                StringBuffer buf = new StringBuffer("***"); //$NON-NLS-1$
                buf.append(currProject.getName());
                buf.append(Messages.getString("QDEMakeBuilder.errMesgNoVariants")); //$NON-NLS-1$

                cos.write(buf.toString().getBytes());
                cos.flush();

                throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
                        1, buf.toString(), null));
            }

            // The temporary makefile is created in the project directory and deleted in the
            // finally block. It holds the expanded project dependency lines followed by "-include
            // Makefile", so make still reads the project's own Makefile.
            extraMakeFile = File.createTempFile("QMakefile", null, new File(currProject.getLocation().toString())); //$NON-NLS-1$
            OutputStream fout = new FileOutputStream(extraMakeFile);
            DataOutputStream out = new DataOutputStream(fout);

            try {
                // If dependency expansion throws CoreException, the file gets only the include
                // line and the build goes on without dependency rules.
                String[] dependentProjects = MakeInfo.expandProjectsDependencies(info);
                for(int j = 0; j < dependentProjects.length; j++) {
                    out.writeBytes(dependentProjects[j]);
                    out.writeBytes("\n"); //$NON-NLS-1$
                }
                out.writeBytes("-include Makefile \n");  //$NON-NLS-1$
            } catch(CoreException e) {
                out.writeBytes("-include Makefile \n");  //$NON-NLS-1$
            } finally {
                // Close the output stream
                out.close();
            }

            // Iterate over all build configurations.
            Iterator i = buildConfigurations.iterator();
            // Cancellation is checked only between configurations; a running make is not
            // interrupted here.
            while( i.hasNext() && ! monitor.isCanceled() )
            {
                // The argument list is rebuilt for each configuration so options from one run
                // never leak into the next.
                ArrayList argList = new ArrayList();
                // With the default build command only -k is added, when stop-on-error is off. With
                // a custom command the user arguments are split by makeArray, so quoted arguments
                // stay whole.
                if( builderInfo.isDefaultBuildCmd() )
                {
                    if (!builderInfo.isStopOnError()) {
                        argList.add("-k");  //$NON-NLS-1$
                    }
                }
                else if( builderArgs != null && ! builderArgs.equals("") ) //$NON-NLS-1$
                {
                    String[] userArgs = makeArray(builderArgs);
                    for( int j = 0; j < userArgs.length; j++ )
                    {
                        argList.add(userArgs[j]);
                    }
                }
                // Adds CPULIST and the variant include or exclude lists for this configuration
                // path.
                addVariantControlCommands((String)i.next(), argList, info);
                String filesToCompile = (String) args.get(SOURCES_TO_COMPILE);
                if( filesToCompile != null && filesToCompile.length() > 0  )
                {
                    argList.add(new StringBuffer("SRCS=").append(filesToCompile).toString()); //$NON-NLS-1$
                    isCompileSelected = true;
                }
                
                // EXTRA_SUFFIXES is added only for projects with the CDT C++ nature.
                if( currProject.hasNature("org.eclipse.cdt.core.ccnature") == true )    //$NON-NLS-1$
                {
                    String extraSuffixes = getExtraSuffixes(info);
                    if( extraSuffixes != null && extraSuffixes.length() != 0 )
                    {
                        argList.add(new StringBuffer("EXTRA_SUFFIXES=").append(extraSuffixes).toString()); //$NON-NLS-1$
                    }
                }
                
                // The configured targets for this build kind are appended after the make
                // variables; isClean is set only when the last target is "clean".
                String[] targets = getTargets(kind, builderInfo);
                for( int j=0; j < targets.length; j++ )
                {
                    argList.add(targets[j]);
                }
                if( targets.length != 0 && targets[targets.length - 1].equals(CLEAN_TARGET) )
                {
                    isClean = true;
                }
                // if we're doing a full build automatically clean out the 
                // old objects first
                if( kind == IncrementalProjectBuilder.FULL_BUILD && targets.length == 0 )
                {
                    argList.add(CLEAN_TARGET);
                    if( filesToCompile == null || filesToCompile.length() == 0)
                    {
                        argList.add(ALL_TARGET);
                    }
                }
                
                // For selected sources, "all" is dropped and each file's object name becomes both
                // a target and part of CLEAN. For example "foo.c sub/bar.cc" adds targets foo.o
                // and sub/bar.o plus "CLEAN=foo.o sub/bar.o " with a trailing space. Names with no
                // dot, or whose only dot is the first character, are skipped.
                if( filesToCompile == null || filesToCompile.length() == 0 )
                {
                    // do nothing
                }
                else
                {
                    // List.remove(Object) drops only the first "all", whether it came from the
                    // full-build default or from the configured targets.
                    argList.remove(ALL_TARGET);
                    StringBuffer sCLEAN= new StringBuffer("CLEAN="); //$NON-NLS-1$
                    StringTokenizer stok = new StringTokenizer(filesToCompile);
                    while( stok.hasMoreTokens() == true )
                    {
                        String sToken = stok.nextToken();
                        int dotPos = sToken.lastIndexOf('.');
                        if( dotPos > 0 )
                        {
                            String sName = new StringBuffer(sToken.substring(0, dotPos+1)).append("o").toString(); //$NON-NLS-1$
                            argList.add(sName);
                            sCLEAN.append(sName);
                            sCLEAN.append(' ');
                        }
                    }
                    argList.add(sCLEAN.toString());
                }

                // Code coverage and profiling each add compile options; if either is on, the -p
                // link option is added once.
                boolean need_p_link = false;
                if(info.getFeatureState("codeCoverage")) { //$NON-NLS-1$
                    argList.add("CCOPTS+=-Wc,-ftest-coverage");  //$NON-NLS-1$
                    argList.add("CCOPTS+=-Wc,-fprofile-arcs");  //$NON-NLS-1$
                    need_p_link = true;
                }

                if(info.getFeatureState("profiling")) { //$NON-NLS-1$
                    argList.add("CCOPTS+=-p");  //$NON-NLS-1$
                    need_p_link = true;
                }

                if(need_p_link) {
                    argList.add("LDOPTS+=-p");  //$NON-NLS-1$
                }

                // Backslashes are turned into forward slashes for make, and --file makes make
                // start from the temporary makefile, which then includes the project Makefile.
                String tmpMakeFileName = extraMakeFile.getAbsolutePath();
                tmpMakeFileName = tmpMakeFileName.replace('\\', '/');
                argList.add(new StringBuffer("--file=").append(tmpMakeFileName).toString()); //$NON-NLS-1$
                String[] userArgs = (String[]) argList.toArray(new String[argList.size()]);

                String msgText = Messages.getString("QDEMakeBuilder.msgInvoke") + makepath.toString(); //$NON-NLS-1$
                // builderArgs is added to the progress text whenever it is non-null, even if the
                // default command did not use it.
                if( builderArgs != null )
                {
                    msgText = msgText + ' ' + builderArgs;
                }
                monitor.subTask(msgText);

                CommandLauncher launcher = new CommandLauncher();
                launcher.showCommand(true);

                // pass the working directory to make through CWD and PWD
                Properties props = launcher.getEnvironment();
                props.putAll(QNXIdePlugin.getSpawnEnvironmentMap(currProject));
                props.put("CWD", workingDirectory.toOSString()); //$NON-NLS-1$
                props.put("PWD", workingDirectory.toOSString()); //$NON-NLS-1$
                String[] env = (String[]) null;
                ArrayList envList = new ArrayList();
                Enumeration names = props.propertyNames();
                // The environment is flattened into KEY=value strings; if there are no property
                // names, env stays null.
                if (names != null) {
                    while (names.hasMoreElements()) {
                        String key = (String) names.nextElement();
                        envList.add(new StringBuffer(key).append(
                                "=").append(props.getProperty(key)) //$NON-NLS-1$
                                .toString());
                    }
                    env = (String[]) envList.toArray(new String[envList.size()]);
                }

                String[] errorParsers = builderInfo.getErrorParsers();
                // The error parsers read make's output, write it through to the console, and raise
                // markers through this builder as the IMarkerGenerator.
                ErrorParserManager epm = new ErrorParserManager(currProject, this, errorParsers);
                epm.setOutputStream(cos);

                String errMsg = null;
                launcher.execute(makepath, userArgs, env, workingDirectory);

                // stdout and stderr share the same parser stream, so errors are recognised on
                // either channel.
                OutputStream stdout = epm.getOutputStream();
                OutputStream stderr = epm.getOutputStream();
                // waitAndRead blocks until make exits; a non-zero exit code adds the launcher's
                // error message in parentheses to the console.
                int rc = launcher.waitAndRead(stdout, stderr, new SubProgressMonitor(
                                monitor, IProgressMonitor.UNKNOWN));
                monitor.subTask(Messages.getString("QDEMakeBuilder.mon_refersh")); //$NON-NLS-1$
                monitor.subTask(Messages.getString("QDEMakeBuilder.mon_parsing")); //$NON-NLS-1$

                if (rc != 0) {
                    errMsg = launcher.getErrorMessage();
                    StringBuffer buf = new StringBuffer();
                    buf.append(System.getProperty("line.separator", "\n"));  //$NON-NLS-1$ //$NON-NLS-2$
                    buf.append("("); //$NON-NLS-1$
                    buf.append(errMsg);
                    buf.append(")"); //$NON-NLS-1$

                    cos.write(buf.toString().getBytes());
                    cos.flush();
                }
                stdout.close();
                stderr.close();
                // @todo should we try and check if the "project" has been deleted
                // at this point, and if so return false???
                isFatalError = epm.reportProblems() ? true : isFatalError;
            }
            cos.close();
        } catch (Exception e) {
            QdeCorePlugin.log(e);
            isFatalError = true;
        } finally {
            // The temporary makefile is always deleted. The project is always refreshed so files
            // written by make become visible, and refresh failures are ignored.
            if (extraMakeFile != null) {
                extraMakeFile.delete();
            }
            try {
                currProject.refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (CoreException e) {
            }
            monitor.done();
        }
        // Clearing the override makes the next build fall back to getProject().
        setCurrentProject(null);
        // Ask for the project to be made buildable again after a clean,
        // a failed or cancelled build, a build of selected sources,
        // or when dependency checking is enabled.
        if( isClean == true || isFatalError == true || monitor.isCanceled() == true
                || isCompileSelected == true || info.getFeatureState("dependencyChecking") == true) //$NON-NLS-1$
        {
            return true;
        }
        return false;
    }
    /**
     * @param kind
     * @param info
     */
    protected String[] getTargets(int kind, IMakeBuilderInfo info) {

        String targets = ""; //$NON-NLS-1$
        switch (kind) {
        case IncrementalProjectBuilder.FULL_BUILD:
            targets = info.getFullBuildTarget();
            break;
        case IncrementalProjectBuilder.AUTO_BUILD:
            targets = info.getAutoBuildTarget();
            break;
        case IncrementalProjectBuilder.INCREMENTAL_BUILD:
            targets = info.getIncrementalBuildTarget();
            break;
        case IncrementalProjectBuilder.CLEAN_BUILD:
            targets = info.getCleanBuildTarget();
            break;
        default:
            break;
        }
        return makeArray(targets);
    }
    /**
     * Splits on single spaces outside quotes, keeping the quote characters in the token. For
     * example -j 4 "A B" gives -j, 4 and "A B" with its quotes. A quote preceded by a backslash
     * always ends quoting instead of toggling it. Tabs do not split, and repeated spaces produce
     * no empty tokens.
     */
    String[] makeArray(String string) {
        if (string == null) {
            return new String[0];
        }
        string = string.trim();
        char[] array = string.toCharArray();
        ArrayList aList = new ArrayList();
        StringBuffer buffer = new StringBuffer();
        boolean inComment = false;
        for (int i = 0; i < array.length; i++) {
            char c = array[i];

            //Keep string arguments intact
            if ((array[i] == '\"' || array[i] == '\'')) {
                if (i > 0 && array[i - 1] == '\\') {
                    inComment = false;
                } else {
                    inComment = !inComment;
                }
            }

            if (c == ' ' && !inComment) {
                if (buffer.length() > 0) {
                    aList.add(buffer.toString());
                }
                buffer = new StringBuffer();
            } else {
                buffer.append(c);
            }
        }

        //Add the last token to the List
        if (buffer.length() > 0) {
            aList.add(buffer.toString());
        }
        return ((String[]) aList.toArray(new String[aList.size()]));
    }
    /**
     * Delete markers of a project, and all of its subprojects. These are added
     * during build and parsed for error resolution etc.
     * 
     * @throws CoreException
     */
    private void removeAllMarkers(IProject currProject) throws CoreException {
        // Removes every CDT problem marker on the project and all resources below it.
        IWorkspace workspace = currProject.getWorkspace();
        IMarker[] markers = currProject.findMarkers("org.eclipse.cdt.core.problem", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
        if (markers != null) {
            workspace.deleteMarkers(markers);
        }
    }

    /**
      * Delete the problem markers on header files of a project.
      * 
      * @throws CoreException
      */
     private void removeAllMarkersFromIncludes(IProject currProject) throws CoreException {
         if( currProject.exists() == false )
         {
             return;
         }
         IWorkspace workspace = currProject.getWorkspace();
         IMarker[] markers = currProject.findMarkers("org.eclipse.cdt.core.problem", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
         if (markers != null) {
             List markersOfInterest = new ArrayList();
             for(int i = 0; i < markers.length; i++) {
                 String resourceExt = markers[i].getResource().getFileExtension(); 
                 if( resourceExt != null && ( resourceExt.equals("h") || resourceExt.equals("hpp")) ) //$NON-NLS-1$//$NON-NLS-2$
                 {
                     markersOfInterest.add(markers[i]);
                 }
             }
             workspace.deleteMarkers((IMarker[]) markersOfInterest.toArray(new IMarker[markersOfInterest.size()]));  
         }         
     }

     /**
      * Orders the project and everything it references, directly or indirectly, using the
      * workspace's project order; a reference cycle raises a CoreException.
      */
     private IProject[] getOrderedDependencies(IProject cProject) throws CoreException {

        List filters = new ArrayList(); // list of Ifilters for depend.
        addFilters(filters, cProject);

        IWorkspace.ProjectOrder projectOrder = cProject.getWorkspace().computeProjectOrder(
                (IProject[]) filters.toArray(new IProject[filters.size()]));
        if (projectOrder.hasCycles) {
            throw new CoreException(new Status(IStatus.ERROR, QdeCorePlugin.getUniqueIdentifier(), 0, Messages
                    .getString("QDEMakeBuilder.dep_loop_err"), null)); //$NON-NLS-1$
        }
        return projectOrder.projects;
    }

    /**
     * Depth-first walk that adds each project once; the contains check also stops reference
     * cycles. A project whose references cannot be read is still added, but its references are not
     * followed.
     */
    private void addFilters(List filters, IProject project) {
        if (filters.contains(project))
            return;
        filters.add(project);
        IProject[] referencedProject;
        try {
            referencedProject = project.getReferencedProjects();
        } catch (CoreException e) {
            return;
        }
        for (int i = 0; i < referencedProject.length; i++) {
            addFilters(filters, referencedProject[i]);
        }
    }

    public static boolean isFullBuildOn() {
        return doFullBuildOperation;
    }

    public static void setFullBuildOn(boolean setOn) {
        doFullBuildOperation = setOn;
    }
    
    /**
     * Clears markers left in projects that this project pulls sources or headers from, so their
     * errors from an earlier build do not linger.
     */
    private void removeAllMarkersForImports(IMakeInfo info) throws CoreException
    {
        Map src_macros = info.getMacroAssignments("EXTRA_SRCVPATH"); //$NON-NLS-1$
        List src_import_projects = getReferencedProjects(src_macros);
     
        Iterator i = src_import_projects.iterator();

        while( i.hasNext() )
        {
            // delete all markers from other projects
            IProject otherProject = (IProject)i.next();
            if( otherProject.exists() == true )
            {
                removeAllMarkers(otherProject);
            }
        }
     
        // Include-path projects must also be open, and only their header markers are removed,
        // since their source files are not built here.
        Map inc_macros = info.getMacroAssignments("EXTRA_INCVPATH"); //$NON-NLS-1$
        List inc_import_projects = getReferencedProjects(inc_macros);

        Iterator i1 = inc_import_projects.iterator();
        while( i1.hasNext() )
        {
            // delete all markers from other projects
           IProject referencedProject = (IProject)i1.next();
           if( referencedProject.exists() && referencedProject.isOpen() )
           {
               removeAllMarkersFromIncludes(referencedProject);
           }
        }
    }
    
    /**
     * Collects the projects named in make macro values. A token such as $(PROJECT_ROOT_lib)/inc
     * gives project "lib"; without a closing parenthesis, the rest of the token is used. An
     * absolute path maps to the project of the first workspace file at that location. Relative
     * paths are ignored. The list may hold the same project more than once, and getProject can
     * return a handle that does not exist, which callers check.
     */
    private List getReferencedProjects(Map macro_assignments) {
        String  prjPrefix = "$(PROJECT_ROOT_"; //$NON-NLS-1$
        List projects = new ArrayList();
        Iterator i = macro_assignments.keySet().iterator();
        while( i.hasNext() )
        {
            String macroName = (String) i.next();
            String[] values = (String[]) macro_assignments.get(macroName);
            for(int j = 0; j < values.length; j++) {
                MakeStringTokenizer mst = new MakeStringTokenizer(values[j]);
                while(mst.hasMoreTokens()) {
                    String token = mst.nextToken();
                    IProject prj = null;
                    if(token.startsWith(prjPrefix)) {
                        int nLastPos = token.lastIndexOf(')');
                        if(nLastPos < 0) {
                            nLastPos = token.length();
                        }
                        String prjName = token.substring(prjPrefix.length(), nLastPos);
                        prj = QdeCorePlugin.getWorkspace().getRoot().getProject(prjName); 
                    } else {
                        IPath path = new Path(token);
                        if( path.isAbsolute() ) {
                            IFile []files = QdeCorePlugin.getWorkspace().getRoot().findFilesForLocation(path);
                            if(files.length > 0) {
                                prj = files[0].getProject();
                            }
                        }
                    }
                    if(prj != null) {
                        projects.add(prj);
                    }
                }
                
            }
        }
        return projects;
    }

    /**
     * @return a list of currently defined build configurations for this directory.
     * Currently in QDE platform is defined as CPU/endian and variant (including 'a').
     * There are no present usage of OS, or other variants.
     * <br>Thus potentially final result list may look like:
     * "x86/le/g", "arm/le/g", "arm/be/g", "sh/be/g", "mpc860/be/g", "mips/le/g",
     * "x86/le/o", and so on...
     */
    private List getBuildConfigurations(IMakeInfo mkInfo, IPath workingDirectory)
    {
        List pathes = new ArrayList();

        BuildConfig [] configs;
        try 
        {
            configs = mkInfo.getBuildConfigs();
        }
        catch (CoreException e) 
        {
            e.printStackTrace();
            return pathes;
        }

        // looks like we have already OS selected as part of build 
        BuildConfig filter = new BuildConfig();
        IProject project = getCurrentProject();
        IPath projectLocation = project.getLocation();
        IPath relativeWorkingDirectory = workingDirectory.removeFirstSegments(projectLocation.segmentCount());
        // OS and CPU segments set the filter directly; any other segment is read as endian or
        // variant only once a CPU is known, since the endian lookup needs the CPU.
        for(int i=0; i<relativeWorkingDirectory.segmentCount(); i++) 
        {
            String segment = relativeWorkingDirectory.segment(i);
            if(MakeInfo.isOS(segment)) 
            {
                filter.setOs(segment);
            } 
            else if(MakeInfo.isCPU(segment)) 
            {
                filter.setPlatform(segment);
            } 
            else if(!filter.getCPU().equals("*")) //$NON-NLS-1$
            {
                String endian = MakeInfo.getEndian(filter.getCPU(), segment);
                String variant = MakeInfo.getVariant(segment);
                if(endian.length() > 0) 
                {
                    filter.setPlatform(BuildConfig.getPlatform(filter.getCPU(), endian));
                }
                if(variant.length() > 0) 
                {
                    filter.setVariant(variant);
                }
            }
        }
        
        // build all possible paths tree
        BuildTreeNode root = null;
        BuildTreeNode node = null;
        for(int i = 0; i < configs.length; i++) 
        {
            if( configs[i].isEquivalent(filter) == false)
            {
                continue;
            }

            // The first matching CPU becomes the root; later CPUs go in as root siblings, and each
            // configuration adds its endian and variant below its CPU, with the BuildConfig kept
            // on the variant leaf.
            if (root == null) 
            {
                node = root = new BuildTreeNode(this, configs[i].getCPU(), null);
            } 
            else
            {
                node = (BuildTreeNode) root.addUniqueSiblingNode( new QDEMakeBuilder.BuildTreeNode(
                        this, configs[i].getCPU(), null));
            }

            node = (BuildTreeNode) node.addUniqueChildeNode( new QDEMakeBuilder.BuildTreeNode(
                     this, configs[i].getRealEndian(), null) );

            node.addUniqueChildeNode( new QDEMakeBuilder.BuildTreeNode(
                        this, configs[i].getVariant(), configs[i]) );
         }
        
        if(root != null) 
        {
            // mergeChildNodes marks every node and drops children below uniform subtrees. If the
            // whole tree is ACTIVE, one "" path means build everything.
            if(BuildTreeNode.ACTIVE != root.mergeChildNodes()) 
            {
                // not everything is active => still optimize run
                String[] sPathes = new String[2];
                // Each CPU's paths are merged with paths already collected from earlier CPUs. For
                // example an existing "x86;le;g" and a new "arm;le;g" become "arm/x86;le;g", and
                // the old entry is removed so it is not built twice.
                for(node = root; node != null; node = (BuildTreeNode) node.getNextNode()) 
                {
                    List cpuPathes = node.getPathes();
                    // now check if we can make a merge 
                    ListIterator i = cpuPathes.listIterator();
                    iterLabel:
                    while(i.hasNext()) 
                    {
                        sPathes[0] = (String) i.next();
                        ListIterator j = pathes.listIterator();
                        while( j.hasNext() ) 
                        {
                            sPathes[1] = (String) j.next();
                            // Only the first matching earlier path is merged for each new path;
                            // the merged text replaces the new path in cpuPathes before they are
                            // all added.
                            if( mergePathes(sPathes) ) 
                            {
                                i.set(sPathes[0]);
                                j.remove();
                                // now let's continue with next configuration
                                continue iterLabel;
                            }
                        }
                    }
                    pathes.addAll(cpuPathes);
                }
            } 
            else
            {
                // all configurations active -> no variant restrictions required
                pathes.add("");         //$NON-NLS-1$
            }
        }
        return pathes;
     }
    
    /**
     * Folds one CPU's "cpu;endian;variant" paths into endian groups. If any path has fewer than
     * three parts, the list is left unchanged. When the le and be variant lists are the same size
     * and every le variant also appears under be, one "cpu;be/le;g/o/" entry replaces them;
     * otherwise two entries, one per endian, remain. CPU is taken from the last path read.
     */
    private void mergeCpuPathes(List cpuPathes) 
    {
        Vector leVariants = new Vector();
        Vector beVariants = new Vector();
        String CPU = ""; //$NON-NLS-1$
        boolean bMerge = true;
        String sBeVariants = ""; //$NON-NLS-1$
        String sLeVariants = ""; //$NON-NLS-1$

        ListIterator i = cpuPathes.listIterator();
        while(i.hasNext()) 
        {
            String path = (String) i.next();
            StringTokenizer st = new StringTokenizer(path, ";"); //$NON-NLS-1$
            if(st.countTokens() < 3 ) 
            {
                return;
            }
            
            CPU = st.nextToken();
            String end = st.nextToken();
            String variant = st.nextToken();
            if( end.equals("be")) //$NON-NLS-1$
            {
                beVariants.add(variant);
                sBeVariants += variant;
                sBeVariants += '/';   
            } 
            else
            {
                leVariants.add(variant);
                sLeVariants += variant;
                sLeVariants += '/';   
            }
        }
        if(leVariants.size() != beVariants.size()) 
        {
            bMerge = false;
        } 
        else 
        {
            for(int i1 = 0; i1 < leVariants.size() && bMerge; i1++) 
            {
                if(!beVariants.contains(leVariants.get(i1))) 
                {
                    bMerge = false;
                }
            }
        }
          
        cpuPathes.clear();
        if(bMerge) 
        {
            cpuPathes.add( CPU + ";be/le" + ';' + sBeVariants );         //$NON-NLS-1$
        } 
        else
        {
            cpuPathes.add( CPU + ";be" + ';' + sBeVariants);             //$NON-NLS-1$
            cpuPathes.add( CPU + ";le" + ';' + sLeVariants);             //$NON-NLS-1$
        }
  }
    
    /**
     * Merges two semicolon paths when they have the same number of parts, an equivalent endian set
     * and an identical third part. The CPUs are joined with '/', and the result is written back
     * into pathes[0]. For example "arm;le;g" and "x86;le;g" give "arm/x86;le;g", while "arm;le;g"
     * and "x86;be;g" do not merge.
     */
    private static boolean mergePathes(String[] pathes) 
    {
        // syntax is CPU;end;variant;variant...
        // end could be 'r'
        StringTokenizer st1 = new StringTokenizer(pathes[0], ";"); //$NON-NLS-1$
        StringTokenizer st2 = new StringTokenizer(pathes[1], ";"); //$NON-NLS-1$
        if(st1.countTokens() != st2.countTokens()) 
        {
            return false;
        }
        String path = st1.nextToken() + '/' + st2.nextToken();
        if(st1.hasMoreTokens()) 
        {
            String next = st1.nextToken();
            if(!variantSetsAreEquivalent(next, st2.nextToken())) 
            {
                return false;
            }
            path += ';' + next;
            if(st1.hasMoreTokens()) 
            {
                next = st1.nextToken();
                if(!next.equals(st2.nextToken())) 
                {
                    return false;
                }
                path += ';' + next;
            }
        }
        pathes[0] = path;
        return true;
    }
    
    /**
     * Treats the slash-separated lists as sets of equal size, so "be/le" and "le/be" are
     * equivalent.
     */
    private static boolean variantSetsAreEquivalent(String set1, String set2) 
    {
        StringTokenizer st1 = new StringTokenizer(set1, "/"); //$NON-NLS-1$
        StringTokenizer st2 = new StringTokenizer(set2, "/"); //$NON-NLS-1$
        if(st1.countTokens() != st2.countTokens() ) 
        {
            return false;
        }
        
        Vector vals = new Vector();
        while(st1.hasMoreTokens()) 
        {
            vals.add(st1.nextToken());
        }
        while(st2.hasMoreTokens()) 
        {
            if(!vals.contains(st2.nextToken())) 
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a configuration path into make variables. "x86" gives only CPULIST=x86; "x86;le" adds
     * EXCLUDE_VARIANTLIST=be/; "x86;le;g" also adds VARIANTLIST=g. The "" path adds nothing,
     * leaving make to build every variant.
     */
    private void addVariantControlCommands(String buildPath, List argList, IMakeInfo info) 
    {
        StringTokenizer st = new StringTokenizer(buildPath, ";"); //$NON-NLS-1$
        String CPUs = st.hasMoreTokens() ? st.nextToken() : ""; //$NON-NLS-1$
        if(CPUs.length() == 0) 
        {
            return;
        }

        argList.add("CPULIST=" + CPUs); //$NON-NLS-1$
        if(!st.hasMoreTokens()) 
        {
            return;
        }

        String excludeVariantList = ""; //$NON-NLS-1$
        String variantList = ""; //$NON-NLS-1$
        String variant = st.nextToken();
        
        if("le".equals(variant)) //$NON-NLS-1$
        {
            excludeVariantList = "be/"; //$NON-NLS-1$
        }
        else
        {
            excludeVariantList = "le/"; //$NON-NLS-1$
        }
        
        if(st.hasMoreTokens()) 
        {
            variant = st.nextToken();
            // A third part equal to "r" adds the other variants to the exclude list instead of
            // naming a single variant.
            if("r".equals(variant)) //$NON-NLS-1$
            {
                excludeVariantList += getExcludeVariants(buildPath, info);
            }
            else 
            {
                variantList += variant;  
            }
        }
        if(excludeVariantList.length() > 0) 
        {
            argList.add("EXCLUDE_VARIANTLIST=" + excludeVariantList); //$NON-NLS-1$
        }

        if(variantList.length() > 0) 
        {
            argList.add("VARIANTLIST=" + variantList);                 //$NON-NLS-1$
        }
    }
    
    /**
     * Expects at least three parts in buildPath, which addVariantControlCommands guarantees when
     * it calls this. For each CPU in the slash list, it asks for configs whose second constructor
     * argument is the CPU joined with the endian. It collects every variant other than the path's
     * own, each once, as "v1/v2/".
     */
    private String getExcludeVariants(String buildPath, IMakeInfo info) 
    {
        List variants = new Vector();
        
        StringTokenizer st = new StringTokenizer(buildPath, ";");   //$NON-NLS-1$
        StringTokenizer CPUs = new StringTokenizer(st.nextToken(), "/");    //$NON-NLS-1$
        String endian = st.nextToken();
        String variant = st.nextToken();

        while(CPUs.hasMoreTokens()) 
        {
            try 
            {
                BuildConfig[] configs = info.getBuildConfigs( 
                        new BuildConfig("*", CPUs.nextToken() + endian, "*", "*") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                for(int i = 0; i < configs.length; i++) 
                {
                    String otherVariant = configs[i].getVariant();
                    if(!otherVariant.equals(variant)) 
                    { 
                        if(!variants.contains(otherVariant)) 
                        {
                            variants.add(otherVariant);
                        }
                    }
                }
            } 
            catch (CoreException e) 
            {
                // shouldn't take place
                e.printStackTrace();
            }
        }

        String excludeVariants = ""; //$NON-NLS-1$
        Iterator i = variants.iterator();
        while( i.hasNext() )
        {
            excludeVariants += (String) i.next();
            excludeVariants += '/';
        }
        return excludeVariants;
    }
    
    /**
     * Lists the files in the project directory and its configured source paths that the CDT
     * resolver reports as sources. Other-project references in the paths are resolved first. Each
     * extension other than c or cc is added once, separated by spaces with a trailing space; paths
     * that are not readable directories are skipped.
     */
    private static String getExtraSuffixes(IMakeInfo info)
    {
        if( resolver == null )
        {
            resolver = CCorePlugin.getDefault().getResolverModel().getResolver();
        }

        List validExtensions = new ArrayList();
        List sourceDirectories = new ArrayList();
        
        // first add project source directory
        sourceDirectories.add(info.getProject().getLocation().toString());
        // and all other specified source directories
        sourceDirectories.addAll(Arrays.asList(info.getSrcPaths(new BuildConfig())));
        StringBuffer extraSuffixes = new StringBuffer();
        
        // loop through source directories
        Iterator i = sourceDirectories.iterator();
        while( i.hasNext() )
        {
            String sDir = (String)i.next();
            sDir = MakeInfo.substReferencesToOtherProjects(sDir, info.getProject());
            File dir = new File(sDir);
            String [] files = dir.list( new FilenameFilter() 
            {
                public boolean accept( File dir, String name ) 
                {
                    return resolver.getFileType(name).isSource();
                }
            } );
            // put every extension which is not .c or .cc into
            // list if it is not yet exists there...
            if( files != null )
            {
                for(int j = 0; j < files.length; j++ )
                {
                    int nLastDotPos = files[j].lastIndexOf('.');
                    // A dot at index 0, as in a hidden file name, is not treated as an extension.
                    if( nLastDotPos > 0 )
                    {
                        String ext = files[j].substring(nLastDotPos + 1);
                        if( !ext.equals("c") && !ext.equals("cc") && !validExtensions.contains(ext) ) //$NON-NLS-1$//$NON-NLS-2$
                        {
                            validExtensions.add(ext);
                            extraSuffixes.append(ext);
                            extraSuffixes.append(' ');
                        }
                    }
                }
            }
        }

        return extraSuffixes.toString();
    }
    
    /**
     * Rebuilds the shared source-dependency data for the container at the working directory, or
     * does nothing if there is none. It resets BuildSourceDependencies, then runs one dependency
     * pass per matching source file in the current thread, stopping early on cancel.
     */
    private static void updateDependencies(IMakeInfo mkInfo, IPath workingDirectory, IProgressMonitor monitor)
    {
        IContainer [] containers = QdeCorePlugin.getWorkspace().getRoot().findContainersForLocation(workingDirectory);
        if( containers.length == 0 )
        {
            return;
        }
        
        // Only the first container found for the location is used for build info and for every
        // dependency pass.
        IQdeBuildInfo projectInfo = QdeCorePlugin.getDefault().getBuildInfo( containers[0]);
        BuildConfig cfg = new BuildConfig();
        String [] includePaths = projectInfo.getIncludePaths(cfg);
        String [] srcPaths = projectInfo.getSourcePaths(cfg);
        
        // reset cumulative dependency database...
        BuildSourceDependencies.reset();
        
        for( int i = 0; i < srcPaths.length && monitor.isCanceled() == false; i++ )
        {
            String srcPath = srcPaths[i];
            // A trailing '/' is added unless the path already ends with '/' or the path separator
            // character, so file names can be appended directly.
            char lastChar = srcPath.charAt(srcPath.length()-1);
            if( File.pathSeparatorChar != lastChar && '/' != lastChar )
            {
                srcPath += '/';
            }
            File dir = new File(srcPath);
            
            // skip source paths that no longer exist
            if( dir.exists() == true )
            {
                // now get all files in directory 
                String [] sources = dir.list( new FilenameFilter() 
                { 
                        public boolean accept( File dir, String name ) 
                        {
                            // Matches names ending with "." plus any extension in
                            // IQdeCoreConstants.valideSourceExtensions.
                            for( int i = 0; i < IQdeCoreConstants.valideSourceExtensions.length; i++ )
                            {
                                if( name.endsWith ( new StringBuffer(".").append(IQdeCoreConstants.valideSourceExtensions[i]).toString() ) ) //$NON-NLS-1$)
                                {
                                    return true;
                                }
                            }
                            return false;
                        }
                } );
                
                if( sources != null )
                {            
                    for(int j = 0; j < sources.length && monitor.isCanceled() == false; j++) 
                    {
                        String fileLocation = srcPath + sources[j];
                        monitor.subTask(Messages.getString("QDEMakeBuilder.msgDependChecking") + " (" + fileLocation + ')');     //$NON-NLS-1$//$NON-NLS-2$
                        BuildSourceDependencies bd = new BuildSourceDependencies(containers[0], fileLocation, includePaths, mkInfo);
                        bd.setWorkingDirectory(workingDirectory);
                        // run in the current thread
                        bd.run();
                    }
                }
            }
        }
    }

    /**
     * Tree node for one key at one level of the configuration tree: CPU, then endian, then
     * variant. A variant leaf holds its BuildConfig, and the node records an activity status after
     * merging.
     */
    public static class BuildTreeNode extends TreeNode {

        /**
         * UNDEFINED is the state before mergeChildNodes; MIXED means the subtree or sibling chain
         * holds both active and inactive configurations.
         */
        public static final int UNDEFINED = - 1;
        public static final int INACTIVE = 0;
        public static final int MIXED = 1;
        public static final int ACTIVE = 2;
        private int nodeStatus;
        private String key;
        /**
         * Builder that created the node; nothing in the shown node code reads it.
         */
        final QDEMakeBuilder owner;

        public BuildTreeNode(QDEMakeBuilder builder, String key, BuildConfig item) 
        {
            super(item);
            owner = builder;
            this.nodeStatus = UNDEFINED;
            this.key = key;
        }

        /**
         * Returns 0 only for nodes with equal keys, and 1 otherwise without ordering them.
         */
        public int compareWith(TreeNode otherElement) {
            return key.equals( ((QDEMakeBuilder.BuildTreeNode) otherElement).key) ? 0 : 1;
        }

        /**
         * A leaf takes ACTIVE or INACTIVE from its BuildConfig. An inner node takes the merged
         * result of its first child, which already covers that child's siblings, and drops its
         * children unless that result is MIXED. The return value is MIXED when any later sibling
         * differs. Example: under le, g active and o inactive makes g return MIXED, so le stays
         * MIXED and keeps both leaves.
         */
        public int mergeChildNodes() 
        {
            if(downNode != null)
            {
                nodeStatus = ((QDEMakeBuilder.BuildTreeNode) downNode).mergeChildNodes();
                // optimization: dow need to keep unneessary leafs...
                if(nodeStatus != MIXED) 
                {
                    deleteChildren();
                }
            } 
            else 
            {
                nodeStatus = ((BuildConfig)item).isActive()?ACTIVE:INACTIVE;
            }
            int r = nodeStatus;
            // The sibling is always merged when present, since the comparison calls it, so every
            // node in the chain gets a status.
            if(nextNode != null && r != ((QDEMakeBuilder.BuildTreeNode)nextNode).mergeChildNodes()) 
            {
                r = MIXED;
            }
            return r;
        }

        public int getNodeStatus() 
        {
            return nodeStatus;
        }

        /**
         * Inactive nodes give nothing. Nodes with remaining children prefix each child path with
         * their key, so x86, le, g gives "x86;le;g". A node whose children were dropped, or a
         * leaf, gives just its key; for example "x86;le" when all le variants are active.
         */
        public List getPathes() 
        {
            List pathes = new ArrayList();
            if(nodeStatus != INACTIVE) 
            {
                String variant = key;
                QDEMakeBuilder.BuildTreeNode node = null;
                if(downNode != null)
                {
                    for(node = (QDEMakeBuilder.BuildTreeNode) downNode; 
                        node != null; node = (QDEMakeBuilder.BuildTreeNode) node.nextNode) 
                    {
                        pathes.addAll(node.getPathes());
                    }
                }
                if(downNode != null && pathes.size() != 0)
                {   
                    for (ListIterator i = pathes.listIterator(); i.hasNext();)
                    {
                        i.set(variant + ';' + (String)i.next());
                    }
                } 
                else 
                {
                    pathes.add(variant);
                }
            }
            return pathes;
        }
    }
    
    /**
     * Runs the clean asynchronously in a Job locked on the project and returns before make
     * finishes. The job always reports OK and ignores whether invokeMake asked for a rebuild; an
     * empty args map means no variant or source selection.
     */
    protected void clean(IProgressMonitor monitor) throws CoreException 
    {
        final IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(getProject(), QNXProjectNature.getBuilderID());
        final Map args = new HashMap();
        if (shouldBuild(IncrementalProjectBuilder.CLEAN_BUILD, info))
        {
            Job backgroundJob = new Job(Messages.getString("QDEMakeBuilder.builderName")) //$NON-NLS-1$
            {
                protected IStatus run(IProgressMonitor monitor)
                {
                    invokeMake(IncrementalProjectBuilder.CLEAN_BUILD, info, args, monitor);
                    IStatus returnStatus = Status.OK_STATUS;
                    return returnStatus;
                }
            };
            // Set the rule
            backgroundJob.setRule(getProject());
            // Start job
            backgroundJob.schedule();
        }
    }

    /**
     * Schedules a workspace job that touches common.mk at the project root under the workspace
     * build rule, giving the next incremental or auto build a delta to act on; a project without
     * common.mk is left unchanged. AVOID_UPDATE lets the workspace delay change notifications
     * until the runnable ends.
     */
    public static void makeProjectBuildable(final IProject project) throws CoreException 
    {
        final IWorkspaceRunnable runnable = new IWorkspaceRunnable() 
        {
            public void run(IProgressMonitor monitor) throws CoreException {
                IFile commonMk = (IFile) project
                        .findMember("common.mk"); //$NON-NLS-1$
                if (commonMk != null) {
                    commonMk.touch(null);
                }
            }
        };
        Job updateJob = new Job("Update Job") //$NON-NLS-1$
        {
            protected IStatus run(IProgressMonitor monitor) 
            {
                IStatus status = Status.OK_STATUS;
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                ISchedulingRule buildRule = workspace.getRuleFactory().buildRule();
                try 
                {
                    workspace.run(runnable, buildRule, IWorkspace.AVOID_UPDATE, monitor);
                } 
                catch (CoreException e) 
                {
                    status = e.getStatus();
                }
                return status;
            }
        };

        updateJob.schedule();
    }

    /**
     * Returns false as soon as any target for this build kind is "clean"; with no targets it
     * returns true.
     */
    boolean needDependecyChecking(int kind, IMakeBuilderInfo builderInfo)
    {
        String[] targets = getTargets(kind, builderInfo);
        for( int i = 0; i < targets.length; i++ )
        {
            if( CLEAN_TARGET.equals(targets[i]) )
            {
                return false;
            }
        }
        return true;
    }
    
    /*
     * adapters required here
     */
    static {
        // Runs once when the class loads, before any build, so the adapter lookup in invokeMake
        // can reach MakeInfoAdapterFactory for any IResource, including projects.
        IAdapterManager manager = Platform.getAdapterManager();
        MakeInfoAdapterFactory factory = new MakeInfoAdapterFactory();
        manager.registerAdapters(factory, IResource.class);
    }

}
