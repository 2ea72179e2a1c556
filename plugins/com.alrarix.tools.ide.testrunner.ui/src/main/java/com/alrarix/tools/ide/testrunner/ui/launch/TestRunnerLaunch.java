/*
 * Hooks test running into two launch stages. In PRE_LAUNCH, for the Qt Test runner (also the
 * default when none is set), it makes sure the program arguments contain -xml and -flush; gtest
 * gets no change. In PRE_RELEASE, for an IQDELaunch with processes, it creates a new testing
 * session and attaches a TestConsoleListener to the output of the first QNXProcess. isEnabled()
 * gates both stages and is protected, returning true here.
 */
package com.alrarix.tools.ide.testrunner.ui.launch;

import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;
import com.alrarix.tools.ide.qde.debug.internal.core.QNXProcess;

import org.eclipse.cdt.testsrunner.internal.TestsRunnerPlugin;
import org.eclipse.cdt.testsrunner.internal.model.TestingSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;

public class TestRunnerLaunch implements IQDELaunchToolDelegate {

	public void stageAction(final QDELaunchStage stage, final ILaunch launch, final ILaunchConfigurationWorkingCopy config, final QDELaunchInformation launchInfo, final IProgressMonitor monitor) throws CoreException {
		switch ( stage ) {
		case PRE_LAUNCH: {
			boolean enabled = isEnabled( config );
			if ( enabled ) {
				// Falls back to the Qt Test runner id when the attribute is absent.
				final String currentLib = config.getAttribute( "org.eclipse.cdt.testsrunner.launch.TESTS_RUNNER", "org.eclipse.cdt.testsrunner.qttest" ); //$NON-NLS-1$ //$NON-NLS-2$
				if ( currentLib.equals("org.eclipse.cdt.testsrunner.qttest") ) { //$NON-NLS-1$
					String programArguments = ""; //$NON-NLS-1$
					try {
						// If reading fails, the arguments stay empty, so only the two flags are
						// written back.
						programArguments = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch ( final CoreException e ) {}
					// Each flag must appear as a whole argument.
					if ( !hasArgument(programArguments, "-xml") ) //$NON-NLS-1$
						programArguments = programArguments + " -xml"; //$NON-NLS-1$
					// Example: "-xml -v" already has -xml, so it becomes "-xml -v -flush". An
					// empty string becomes " -xml -flush".
					if ( !hasArgument(programArguments, "-flush") ) //$NON-NLS-1$
						programArguments = programArguments + " -flush"; //$NON-NLS-1$
					// Written to the working copy during PRE_LAUNCH, so the program starts with
					// these flags.
					config.setAttribute( "org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", programArguments ); //$NON-NLS-1$
				}
				else if ( currentLib.equals("org.eclipse.cdt.testsrunner.gtest") ) { //$NON-NLS-1$
				}
			}
			// Stops PRE_LAUNCH from falling through into PRE_RELEASE.
			break;
		}
		case PRE_RELEASE: {
			if ( launch instanceof IQDELaunch ) {
				final IQDELaunch qLaunch = (IQDELaunch)launch;
				boolean enabled = isEnabled( config );
				if ( enabled ) {
					// The session is created before checking whether the launch has any processes.
					final TestingSession testingSession = TestsRunnerPlugin.getDefault().getTestingSessionsManager().newSession(qLaunch);
					IProcess [] processes = qLaunch.getProcesses();
					if ( processes.length > 0 ) {
						// We'll listen for stdout stream coming from the thread creating the
						// piped output stream.
						// We'll transmit this stream to the tests view.
						// A full pipe may cause a deadlock.
			            final TestConsoleListener consoleListener = new TestConsoleListener(testingSession, qLaunch);
			            // Only the first QNXProcess gets the listener; output from other processes
			            // is not piped.
			            for ( final IProcess iProcess : processes ) {
			            	if ( iProcess instanceof QNXProcess ) {
								iProcess.getStreamsProxy().getOutputStreamMonitor().addListener(consoleListener);
			            		break;
			            	}
			            }
					}
				}
			}
		}
		}
	}

	protected boolean isEnabled(final ILaunchConfigurationWorkingCopy config) {
		return true;
	}

	private static boolean hasArgument(final String arguments, final String flag) {
		// Trims, then splits on runs of whitespace and requires an exact match, so "-xmlfoo" does
		// not count. An empty string yields [""] and returns false.
		for ( final String arg : arguments.trim().split("\\s+") ) { //$NON-NLS-1$
			if ( arg.equals(flag) )
				return true;
		}
		return false;
	}

	public boolean needsRuntime() {
		return false;
	}

}
