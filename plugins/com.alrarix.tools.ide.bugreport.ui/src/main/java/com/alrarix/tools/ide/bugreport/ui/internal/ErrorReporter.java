package com.alrarix.tools.ide.bugreport.ui.internal;

import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter;
import com.alrarix.tools.ide.bugreport.internal.adapters.BugReportAdapterRegistry;
import com.alrarix.tools.ide.bugreport.ui.adapters.AbstractAdapterConfiguration;
import com.alrarix.tools.ide.bugreport.util.BugReportSender;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;
import com.alrarix.tools.ide.bugreport.util.ErrorCache;
import com.alrarix.tools.ide.bugreport.util.ReportOnError;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

/**
 * Turns the internal errors logged on the platform log into bug reports. For an error whose
 * message the error filters of the adapter registry accept and that ErrorCache has not seen, a
 * report is built and sent through the active adapter: after asking in PROMPT mode, without
 * asking in BACKGROUND mode, and not at all in NEVER mode (BugReportUtil.getReportOnError). The
 * outcome of the adapter's send is shown once it ends.
 */
public class ErrorReporter implements ILogListener {

	/**
	 * Reports are made one at a time, so an error logged again while it is reported is then known
	 * to ErrorCache, and one question is asked at a time.
	 */
	private static final ISchedulingRule ONE_AT_A_TIME = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	public void logging(IStatus status, String plugin) {
		// the rest is left to the job: what it reads may log errors itself
		if (status.getSeverity() != IStatus.ERROR)
			return;
		Job job = new ReportJob(status);
		job.setRule(ONE_AT_A_TIME);
		job.schedule();
	}

	private static class ReportJob extends Job {
		private final IStatus status;

		ReportJob(IStatus status) {
			super(Messages.ErrorReporter_jobName);
			this.status = status;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				return report(monitor);
			} catch (RuntimeException e) {
				// a warning is logged but not reported, where an error would be reported in turn
				return new Status(IStatus.WARNING, BugReportUIPlugin.PLUGIN_ID, Messages.ErrorReporter_jobName, e);
			}
		}

		private IStatus report(IProgressMonitor monitor) {
			if (!BugReportUtil.isGenReportEnabled() || !PlatformUI.isWorkbenchRunning())
				return Status.OK_STATUS;
			BugReportAdapterRegistry registry = BugReportAdapterRegistry.getInstance();
			IBugReportAdapter.Descriptor descriptor = registry.getActiveAdapterDescriptor();
			ReportOnError mode = BugReportUtil.getReportOnError();
			if (descriptor == null || !registry.accept(status.getMessage()))
				return Status.OK_STATUS;
			Report report = BugReportUtil.createReport();
			report.setSummary(status.getMessage());
			report.setError(errorText(status));
			if (ErrorCache.INSTANCE.match(report))
				return Status.OK_STATUS;

			// the settings the preference page checks for this mode, e.g. a login the adapter
			// cannot ask for in the background
			AbstractAdapterConfiguration configuration = AbstractAdapterConfiguration.create(descriptor.getAdapter());
			if (configuration != null) {
				configuration.setReportOnError(mode);
				if (!configuration.isValid()) {
					show(MessageDialog.ERROR, NLS.bind(Messages.ErrorReporter_failed, descriptor.getName(), configuration.getErrorMessage()));
					return Status.OK_STATUS;
				}
			}

			if (mode == ReportOnError.PROMPT && !ask(NLS.bind(Messages.ErrorReporter_ask, status.getMessage(), descriptor.getName()))) {
				// seen and declined: not asked again while ErrorCache keeps it
				ErrorCache.INSTANCE.cache(report);
				return Status.OK_STATUS;
			}
			try {
				BugReportSender.INSTANCE.send(descriptor, report, monitor);
			} catch (OperationCanceledException e) {
				return Status.CANCEL_STATUS;
			} catch (Exception e) {
				// shown, not logged: a logged failure would be reported in turn
				show(MessageDialog.ERROR, NLS.bind(Messages.ErrorReporter_failed, descriptor.getName(),
						e.getMessage() != null ? e.getMessage() : e.toString()));
				return Status.OK_STATUS;
			}
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			show(MessageDialog.INFORMATION, NLS.bind(Messages.ErrorReporter_sent, descriptor.getName()));
			return Status.OK_STATUS;
		}
	}

	/**
	 * The error of the report: the status's message and exception, and its children's, as the
	 * log shows them; the same error gives the same text.
	 */
	private static String errorText(IStatus status) {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		printStatus(status, out);
		out.flush();
		return text.toString();
	}

	private static void printStatus(IStatus status, PrintWriter out) {
		out.println(status.getMessage());
		if (status.getException() != null)
			status.getException().printStackTrace(out);
		for (IStatus child : status.getChildren())
			printStatus(child, out);
	}

	private static boolean ask(final String question) {
		final boolean[] answer = { false };
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				answer[0] = MessageDialog.openQuestion(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
						Messages.ErrorReporter_title, question);
			}
		});
		return answer[0];
	}

	/** Shows the message and waits until it is closed, so that one report's dialogs are open at a time. */
	private static void show(final int kind, final String message) {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.open(kind, PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
						Messages.ErrorReporter_title, message, SWT.NONE);
			}
		});
	}
}
