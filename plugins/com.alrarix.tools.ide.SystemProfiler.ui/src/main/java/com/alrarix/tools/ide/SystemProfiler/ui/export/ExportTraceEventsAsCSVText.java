/*
 * Writes trace events as comma-separated text, one line per event, with the columns chosen through
 * a TraceEventLabelProvider. promptAndDump asks for an output file, opens it for overwrite or
 * append, runs export inside a cancellable progress dialog, and closes the stream. export walks
 * either the whole trace or one cycle range, skips events the filter rejects, and writes text in
 * chunks. writeHeader must run before any row, because it sets the column indices that
 * appendFormattedData reads from the same labeler.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.export;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceProgress;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ExportTraceEventsAsCSVText
{
	/**
	 * Every line ends with CR LF, whatever the platform.
	 */
	final String LINE_TERMINATOR = "\r\n"; //$NON-NLS-1$
	
	ITraceEventProvider fEventProvider;
	
	public ExportTraceEventsAsCSVText(ITraceEventProvider provider) {
		fEventProvider = provider;
	}
	
	public void promptAndDump(final ITimeRangeSelection range, final ITraceFilter filter) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		FileSelectionPrompter.FileSelection fs;
	
		try {
			// Flags 0 leave Append available, and a null postFix checks the chosen path itself. A
			// null result means the user cancelled the file dialog or the overwrite prompt.
			fs = FileSelectionPrompter.getOutputPath(shell, 0, null);
			if (fs == null) {
				return;
			}
		}
		catch (Exception e) {
			MessageDialog.openError(shell, "Hmm", "Something went wrong"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
	
		final OutputStream output;
		try {
			// Appends to the end of an existing file when the user chose Append; otherwise the
			// file is truncated.
			output = new FileOutputStream(fs.path.toOSString(), fs.append);
		}
		catch (Exception e) {
			MessageDialog.openError(shell, "Hmm", "Something went wrong"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				export(output, range, filter, monitor);
			}
		};

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		try {
			// Exceptions from export, including write errors rethrown as RuntimeException, end in
			// the generic error dialog. The finally block closes the stream on success and on
			// failure, and ignores errors while closing.
			dialog.run(false, true, runnable);
		}
		catch (Exception e) {
			MessageDialog.openError(shell, "Hmm", "Something went wrong");
		}
		finally {
			try {
				output.close();
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * The caller owns the stream; export never closes it. A null monitor is replaced so that the
	 * progress calls need no null checks.
	 */
	public void export(OutputStream output, ITimeRangeSelection range, ITraceFilter filter, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		TraceEventLabelProvider labeler = new TraceEventLabelProvider();
		Iterator<?> it;
		TraceProgress progress;
		// With no range, the whole trace is iterated and progress covers all of it. With a range,
		// both the iterator and the progress are limited to the start and end cycles.
		if (range == null) {
			it = fEventProvider.iterator();
			progress = new TraceProgress(fEventProvider, monitor);
		}
		else {
			it = fEventProvider.iterator(range.getStartCycle(), range.getEndCycle());
			progress = new TraceProgress(fEventProvider, range.getStartCycle(), range.getEndCycle(), monitor);
		}
		progress.beginTask("Exporting events to CSV"); //$NON-NLS-1$
		writeHeader(output, labeler);

		StringBuffer buf = new StringBuffer();
		while (it.hasNext()) {
			TraceEvent ev = (TraceEvent) it.next();

			// A true result from progress.update stops the loop early; rows already buffered are
			// still written after the loop.
			if (progress.update(ev))
				break;
			
			// A null filter keeps every event.
			if ((filter != null) && !filter.select(ev))
				continue;
			
			appendFormattedData(buf, labeler, ev);
			
			// The buffer is written once it holds more than 500 characters. Because this check
			// follows a complete row, each write ends on a line boundary.
			if (buf.length() > 500) {
				writeBuffer(output, buf);
			}
		}
		
		// Writes whatever is left after the loop, including after an early stop.
		if (buf.length() > 0) {
			writeBuffer(output, buf);
		}
		monitor.done();
		labeler.dispose();
	}
	
	/**
	 * Sets the labeler's column order and writes one header line with the column names joined by
	 * ", ". An empty line is written first so that the output starts on a new line, which matters
	 * when appending to an existing file.
	 */
	protected void writeHeader(OutputStream out, TraceEventLabelProvider labeler) {
		StringBuffer buf = new StringBuffer();
		
		String sep = ", "; //$NON-NLS-1$
		// column order of the exported rows
		int[] indicies = { 1, 2, 8, 7, 3, 4, 5, 6 };
		
		// appendFormattedData reads this same array back through getColumnIndices, so the header
		// and the rows list the columns in the same order.
		labeler.setColumnIndices(indicies);
		
		String[] headers = labeler.getColumnHeaders();
		for (int i = 0; i < headers.length; ++i) {
			if (i != 0) {
				buf.append(sep);
			}
			buf.append(headers[i]);
		}
		buf.append(LINE_TERMINATOR);
		
		try {	
			// getBytes() without arguments encodes with the platform's default charset; the rows
			// are encoded the same way.
			out.write(LINE_TERMINATOR.getBytes()); // make sure we start on a new line
			out.write(buf.toString().getBytes());
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Builds one row: the label for each column index in order, separated by ", ", then CR LF.
	 */
	private void appendFormattedData(StringBuffer buf, TraceEventLabelProvider labeler, TraceEvent ev) {
		String sep = ", "; //$NON-NLS-1$
		
		int[] indices = labeler.getColumnIndices();
		for (int i = 0; i < indices.length; ++i) {
			if (i != 0) {
				buf.append(sep);
			}
			buf.append(labeler.getEventLabel(ev, indices[i]));
		}
		
		buf.append(LINE_TERMINATOR);
	}
	
	/**
	 * Write errors are rethrown as unchecked exceptions, and the buffer is cleared after a successful write.
	 */
	private void writeBuffer(OutputStream out, StringBuffer buf) {
		try {
			out.write(buf.toString().getBytes());
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The buffer is cleared only after a successful write; a failed write throws before it is
		// cleared.
		buf.setLength(0);
	}
}
