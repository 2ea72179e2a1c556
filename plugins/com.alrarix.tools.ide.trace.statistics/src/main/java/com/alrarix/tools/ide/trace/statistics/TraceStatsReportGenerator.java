/*
 * Exports the rows of a structured content provider as comma-separated text, with one line per
 * element and one cell per header, taking cell text from the label provider. The interactive entry
 * asks for a file and what to do if it already exists, then runs the export under a progress
 * dialog. The other entries write directly with a monitor supplied by the caller.
 */
package com.alrarix.tools.ide.trace.statistics;

import java.io.File;
import java.io.RandomAccessFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/*
 * This class is used to generate a report for a specified content provider
 * and label provider. It outputs a file in the format of
 * column1,column2,column3,
 * row1col1,row1col2,row1col3,
 * etc.
 */
public class TraceStatsReportGenerator 
{
	/**
	 * Button indexes match the prompts order, giving OVERWRITE, APPEND and NEW_CANCEL; Overwrite
	 * is the default button.
	 */
	public static class OverwriteDialog extends MessageDialog
	{
		public static final int OVERWRITE = 0;
		public static final int APPEND = 1;
		public static final int NEW_CANCEL = 2;

		private static String[] prompts = new String[] {"Overwrite", "Append", "Cancel"};
		
		public OverwriteDialog(Shell parent)
		{
			super(parent, "File exists", null, "The specified file exists, what would you like to do?",
										  MessageDialog.QUESTION, prompts, 0);
		}
	}
	
	/**
	 * Returns null when either the file dialog or the overwrite prompt is cancelled, otherwise the
	 * chosen path.
	 */
	public IPath generateReport(final Shell parent, final String[] headers, final Object input,
								final IStructuredContentProvider contentProvider,
								final ITableLabelProvider labelProvider) throws Exception
	{
		FileDialog fileDialog = new FileDialog(parent, SWT.SAVE);
		String filename = fileDialog.open();
		if(filename == null)
		{
			return null;
		}
		IPath outputPath = new Path(filename);
		final boolean append;
		File file = new File(filename);
		if(file.exists())
		{
			OverwriteDialog dialog = new OverwriteDialog(parent);
			int ret = dialog.open();
			switch(ret)
			{
				case TraceStatsReportGenerator.OverwriteDialog.OVERWRITE:
					append = false;
					break;
					
				case TraceStatsReportGenerator.OverwriteDialog.APPEND:
					append = true;
					break;
					
				// Cancel, or closing the prompt in any other way, ends without writing anything.
				default:
					append = false;
					return null;
			}
		}
		else
		{
			append =false;
		}
		IRunnableWithProgress runnable = 
			new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
				{
					try
					{
						generateReport(filename, append, headers, input, contentProvider, labelProvider, monitor);
					}
					catch(Exception ex)
					{
						MessageDialog.openError(parent, "Error generating report", ex.getMessage());
					}
				}
			};
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(parent);
		try
		{
			// Runs on the UI thread (fork false) with cancel enabled; export errors are reported
			// by the runnable's own error dialog.
			progressDialog.run(false, true, runnable);
		}
		catch(Exception ex)
		{
		}
		// The path is returned whether or not the export finished.
		return outputPath;
	}
	
	public void generateReport(String outputPath, String[] headers,
							   final Object input,
							   IStructuredContentProvider contentprovider,
							   ITableLabelProvider labelprovider,
							   IProgressMonitor monitor) throws Exception
	{
		generateReport(outputPath, false, headers, input, contentprovider, labelprovider, monitor);
	}
	
	public void generateReport(String outputPath, boolean append, String[] headers,
							   final Object input,
							   IStructuredContentProvider contentprovider,
							   ITableLabelProvider labelprovider,
							   IProgressMonitor monitor) throws Exception
	{
		// Mode "rw" creates the file if it is absent; the existing content is then either extended
		// or truncated.
		RandomAccessFile output = new RandomAccessFile(outputPath, "rw");
		try
		{
		if(append)
		{
			output.seek(output.length());
			// A line break separates the appended report from the text already in the file.
			output.write("\r\n".getBytes());
		}
		else
		{
			output.setLength(0);	
		}		
		// The input is handed to the provider before getElements; for the statistics provider this
		// is the step that sets its gatherer.
		contentprovider.inputChanged(null, null, input);
		Object[] elements = contentprovider.getElements(input);
		// One unit for the header line plus one per element row.
		monitor.beginTask("Starting data export", elements.length + 1);

		// Each cell, the last included, is followed by a comma, so headers a, b, c produce
		// "a,b,c," and then CRLF.
		for(int i = 0;i < headers.length; i++)
		{
			output.write(headers[i].getBytes());
			output.write(",".getBytes());
		}
		output.write("\r\n".getBytes());
		monitor.worked(1);
		for(int r = 0; r < elements.length; r++)
		{
			for(int c = 0;c < headers.length; c++)
			{
				String itemText = labelprovider.getColumnText(elements[r], c);
				if(itemText != null)
				{
					output.write(itemText.getBytes());
				}
				else
				{
					// Null cell text becomes one space, keeping later cells in their columns.
					output.write(" ".getBytes());
				}
				output.write(",".getBytes());
			}
			output.write("\r\n".getBytes());
			// Cancellation is checked only after a whole row is written, so the file never ends in
			// a partial row.
			if(monitor.isCanceled())
			{
				break;
			}
			monitor.worked(1);
		}
		}
		finally
		{
			output.close();
		}
		// Not reached if writing throws, since it comes after the finally block.
		monitor.done();
	}

}
