/*
 * Stand-in for CDT's make builder (CDT is not served): runs the build command (make) with the
 * target of the build kind in the build location, echoing output to the build console and turning
 * problems into markers through the contributed error parsers.
 */
package org.eclipse.cdt.make.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class MakeBuilder extends ACBuilder {
	public static final String BUILDER_ID = MakeCorePlugin.PLUGIN_ID + ".makeBuilder"; //$NON-NLS-1$

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(args, BUILDER_ID);
		// a change of the workspace builds a make project only when its "build on resource save" is on;
		// the next build that runs sees every change since the last one that did
		if (kind == AUTO_BUILD && !info.isAutoBuildEnable()) {
			forgetLastBuiltState();
			return null;
		}
		String target = kind == AUTO_BUILD ? info.getAutoBuildTarget() : kind == FULL_BUILD ? info.getFullBuildTarget() : info.getIncrementalBuildTarget();
		runMake(getProject(), info, null, target, null, this, monitor);
		return null;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(getProject(), BUILDER_ID);
		if (info.isCleanBuildEnabled())
			runMake(getProject(), info, null, info.getCleanBuildTarget(), null, this, monitor);
	}

	/**
	 * Runs the build command of info with the given targets in dir (null: info's build location),
	 * with extra environment entries; true when it ran to the end.
	 */
	protected static boolean runMake(IProject project, IMakeCommonBuildInfo info, IPath buildDir, String targets, List<String> extraEnv, ACBuilder markers,
			IProgressMonitor monitor) throws CoreException {
		IConsole console = CCorePlugin.getDefault().getConsole();
		console.start(project);
		ConsoleOutputStream cos = console.getOutputStream();
		IPath location = info.getBuildLocation();
		IPath dir = buildDir != null ? buildDir : location == null || location.isEmpty() ? project.getLocation()
				: location.isAbsolute() && location.toFile().exists() ? location : project.getLocation().append(location.makeRelative());
		List<String> args = new ArrayList<>();
		// words, or "quoted words" as one argument
		Matcher words = Pattern.compile("\"([^\"]*)\"|\\S+") //$NON-NLS-1$
				.matcher(info.getBuildArguments() + " " + (targets == null ? "" : targets)); //$NON-NLS-1$ //$NON-NLS-2$
		while (words.find())
			args.add(words.group(1) != null ? words.group(1) : words.group());
		if (info.isStopOnError() == false && !args.contains("-k")) //$NON-NLS-1$
			args.add(0, "-k"); //$NON-NLS-1$
		List<String> env = new ArrayList<>();
		Map<String, String> extra = info.getExpandedEnvironment();
		if (info.appendEnvironment())
			System.getenv().forEach((k, v) -> env.add(k + "=" + v)); //$NON-NLS-1$
		extra.forEach((k, v) -> env.add(k + "=" + v)); //$NON-NLS-1$
		if (extraEnv != null)
			env.addAll(extraEnv);
		dir.toFile().mkdirs();
		ErrorParserManager epm = new ErrorParserManager(project, dir, markers, info.getErrorParsers().length == 0 ? null : info.getErrorParsers());
		epm.setOutputStream(cos);
		CommandLauncher launcher = new CommandLauncher();
		launcher.showCommand(true);
		boolean done = false;
		if (markers != null)
			project.deleteMarkers(ACBuilder.PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		if (launcher.execute(info.getBuildCommand(), args.toArray(new String[0]), env.toArray(new String[0]), dir) != null) {
			done = launcher.waitAndRead(epm.getOutputStream(), epm.getOutputStream(), monitor) == CommandLauncher.OK;
		} else {
			try {
				cos.write((launcher.getErrorMessage() + System.lineSeparator()).getBytes());
			} catch (java.io.IOException e) {
				// console gone
			}
		}
		try {
			epm.close();
			cos.close();
		} catch (java.io.IOException e) {
			// console gone
		}
		if (markers != null)
			epm.reportProblems();
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return done;
	}
}
