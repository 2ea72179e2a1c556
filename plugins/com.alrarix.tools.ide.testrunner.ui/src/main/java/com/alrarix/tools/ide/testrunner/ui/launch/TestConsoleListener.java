/*
 * Feeds a launched process's standard output into a CDT testing session through a pipe. The
 * constructor starts a Terminator that shares the output end, opens the results view
 * asynchronously, and starts a reader thread that runs the session over the input end.
 * streamAppended() writes each chunk into the pipe up to and including the first closing TestCase
 * tag. It then closes the pipe and ignores all later text.
 */
package com.alrarix.tools.ide.testrunner.ui.launch;

import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.testrunner.ui.Activator;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.eclipse.cdt.testsrunner.internal.model.TestingSession;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class TestConsoleListener implements IStreamListener {

	private final TestingSession testingSession;
	private final PipedOutputStream postream;
	private final Terminator terminator;

	/**
	 * Marks the end of the XML report; anything after it in the same chunk is dropped.
	 */
	private static final String UNIT_TEST_XML_ENDING_STRING = "</TestCase>"; //$NON-NLS-1$
	/**
	 * Set once the closing tag is seen and never reset, so every later chunk is ignored.
	 */
	private boolean isEOF = false;

	public TestConsoleListener(final TestingSession testingSession, final IQDELaunch qLaunch) {
        this.testingSession = testingSession;
		postream = new PipedOutputStream();

        // The Terminator closes the same pipe when a launch process terminates, which ends the
        // reader's input even if no closing tag arrived.
        terminator = new Terminator(testingSession, qLaunch, postream);
        terminator.start();
        openTestView();

		try {
			// If connecting fails, the error is logged and no reader runs, so later writes to the
			// unconnected pipe throw and are logged too.
			final PipedInputStream pistream = new PipedInputStream(postream);
			// A separate thread is needed because reading the pipe blocks until data arrives or
			// the pipe closes, while writes come from the stream monitor thread.
			Thread reader = new Thread("Test Runner Reader") { //$NON-NLS-1$
				@Override
				public void run() {
		            // Begin processing of XML stream
		            testingSession.run(pistream);
				}
			};
			reader.start();
		}
		catch (final IOException e) {
			Activator.log(e);
		}
    }

	public void streamAppended(String text, IStreamMonitor monitor) {
        // Tell the results view that we have new content
        try {
        	if (isEOF)
        		return;
        	// Example: "a</TestCase>b" gives index 1, and substring(0, 1+11) keeps "a</TestCase>"
        	// and drops "b".
        	int index = text.indexOf(UNIT_TEST_XML_ENDING_STRING);
        	if (index > -1) {
        		isEOF = true;
        		text = text.substring(0, index+UNIT_TEST_XML_ENDING_STRING.length());
            }
            // getBytes() uses the platform default charset.
            postream.write(text.toString().getBytes());
            postream.flush();
            if (isEOF) {
            	// Closing tells the reader the stream has ended, so testingSession.run can finish.
            	postream.close();
            }
        }
        catch (IOException e) {
        	Activator.log(e);
        }
        // Runs even when the write failed, but not after EOF because of the early return, so the
        // terminator's quiet period counts from the last accepted chunk.
        terminator.touch();
	}

    protected void openTestView() {
        // Workbench calls must run on the UI thread, so asyncExec is used since the constructor
        // may be called from another thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                try {
                    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().
                                   getActiveWorkbenchWindow();
                    IViewPart cUnitView =
                           workbenchWindow.getActivePage().showView("org.eclipse.cdt.testsrunner.resultsview"); //$NON-NLS-1$
                    workbenchWindow.getActivePage().activate(cUnitView);
                }
                catch (Exception e) {
                    MessageDialog.openError(
                           Display.getDefault().getActiveShell(),
                           "Error opening C/C++ Unit Testing View", //$NON-NLS-1$
                           e.getMessage());
                }
            }
        });
    }

}
