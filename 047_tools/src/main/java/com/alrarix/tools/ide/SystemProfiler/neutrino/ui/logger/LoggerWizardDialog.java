/*
 * Runs the two-page logging configuration wizard and, when it is confirmed, starts a logging
 * session. The constructor fetches the shared logger and events property sets, clones both and
 * calls runWizard at once, so constructing the object blocks until the dialog closes. The pages
 * edit only the clones. On OK the clones are copied back into the shared sets, which are then
 * saved, and a SystemProfilerLogger runs under a progress dialog. Afterwards the local result
 * files are refreshed in the workspace, and results are reported through the message helpers,
 * which post their dialogs to the UI thread.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.ListEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.ListListener;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QWizard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LoggerWizardDialog {
	protected String Filename = null;
	
	protected LoggerProperties loggerProperties = null;
	/**
	 * The clones receive all edits, so cancelling the wizard leaves the shared properties
	 * unchanged.
	 */
	protected LoggerProperties loggerPropertiesClone = null;

	protected EventPropertiesContainer eventsProperties = null;
	protected EventPropertiesContainer eventsPropertiesClone = null;
	
	protected LoggerWizardPage loggerPage = null;
	protected EventsWizardPage eventsPage = null;
	
	public WizardDialog wizardDialog;
	
	protected IPath resourcePath = null;
	
	public LoggerWizardDialog(IPath path) throws CoreException {

		loggerProperties = (LoggerProperties) SystemProfilerProperties.getProperties( LoggerProperties.PROPERTIES_ID );
		loggerPropertiesClone = (LoggerProperties) loggerProperties.clone();
		
		eventsProperties = (EventPropertiesContainer) SystemProfilerProperties.getProperties( "com.alrarix.tools.ide.SystemProfiler.core.properties.events" );
		eventsPropertiesClone = (EventPropertiesContainer) eventsProperties.clone();
		
		resourcePath = path;
		
		// The whole wizard runs from inside the constructor, and its boolean result is dropped
		// here, so callers cannot learn whether logging succeeded.
		runWizard();
	}	

	public boolean runWizard(){
		LoggerWizardPage loggerPage = new LoggerWizardPage("New Log Page", loggerPropertiesClone, resourcePath);
		// The title uses the alias already held in the shared properties, so an alias edited on
		// the first page does not change it.
		loggerPage.setTitle("Logging Configuration for " + (String) loggerProperties.getPropertyData(LoggerProperties.TARGET_ALIAS));		
		
		EventsWizardPage eventsPage = new EventsWizardPage("Event Page", eventsPropertiesClone);
		eventsPage.setTitle("Logging Configuration for " + (String) loggerProperties.getPropertyData(LoggerProperties.TARGET_ALIAS));		
		
		
		QWizard wizard = new QWizard();
		wizard.setWindowTitle("System Profiler Configuration");				
		wizardDialog = new WizardDialog(new Shell(), wizard);
		wizardDialog.setMinimumPageSize(550, 300);
		wizard.addPage(loggerPage);
		wizard.addPage(eventsPage);
		// Any list change in the wizard re-evaluates the dialog's button enablement.
		wizard.addListListener(new ListListener(){
			public void listChanged(ListEvent e) {
				wizardDialog.updateButtons();
			}
		});
		// open blocks until the dialog closes; any result other than Window.OK, such as cancel,
		// goes straight to return false.
		int result = wizardDialog.open();
		if (result == Window.OK) {
			
			// transfert all the data			
			loggerProperties.transfert(loggerPropertiesClone);
			eventsProperties.transfert(eventsPropertiesClone);
			try {
				loggerProperties.save(false);
				eventsProperties.save(false);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (FactoryConfigurationError e1) {
				e1.printStackTrace();
			}

			SystemProfilerLogger logger = new SystemProfilerLogger(loggerProperties, eventsProperties);
			ProgressMonitorDialog progress = new ProgressMonitorDialog(new Shell());
			try {
				// With fork true the logger runs off the UI thread, and with cancelable true the
				// user can stop it; an InterruptedException from the run ends in false with no
				// message.
				progress.run(true, true, logger);
				try {
					// refresh
					IPath location = new Path((String)loggerProperties.getPropertyData(LoggerProperties.LOCAL_LOG_FILENAME));
					// getFileForLocation maps the absolute local path back to a workspace file, so
					// that the refresh makes the new log visible in the workspace.
					IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
					// A file outside the workspace has no resource to refresh.
					if (newFile != null)
						newFile.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());			
					
					int mode = loggerProperties.getPropertyDataInt(LoggerProperties.INFO_FILE_MODE);
					// Only mode 2, save then upload, brings an info file to the local side; with
					// mode 1 the info file stays on the target and nothing is refreshed.
					if (mode == LoggerProperties.INFO_FILE_MODE_SAVE_THEN_UPLOAD) {
						location = new Path((String)loggerProperties.getPropertyData(LoggerProperties.LOCAL_INFO_FILENAME));
						newFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
						if (newFile != null)
							newFile.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());			
					}
					
					// buffersLost is read after the run has finished; a value of 3, for example,
					// gives the message "3 buffers were lost", queued while true is returned.
					if (logger.buffersLost > 0)
						informationMessage(new StringBuffer(String.valueOf(logger.buffersLost)).append(" buffers were lost").toString());

					return true;
				} catch (CoreException e) {
					errorMessage(e.getMessage());
				}
				
			} catch (InvocationTargetException e) {
				// The logger's own failure arrives wrapped in this exception, and the wrapper's
				// message becomes the dialog text.
				errorMessage(e.getMessage());
			} catch (InterruptedException e) {
			}
		}
		
		return false;
	}
	
	public void errorMessage(final String message, final Exception e) {
		// asyncExec queues the dialog on the UI thread, so these helpers can be called from a
		// worker thread and return before the dialog appears.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// In this overload the message becomes the dialog title and the exception's
				// message becomes its body.
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						message, e.getMessage());
			}
		});
	}

	public void errorMessage(final String message) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						"Error", message);
			}
		});
	}
	
	public void informationMessage(final String message) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						"Information", message);
			}
		});
	}

}
