/*
 * Saves the session of the selected coverage element as an XML report that a browser can render
 * through an XSL stylesheet. run asks queryFile for a target file, which rejects hidden or
 * unwritable files and asks before overwriting, and hands a SaveOperation to the inherited run
 * helper. The operation builds the DOM with a DOMBuilderThread and puts an xml-stylesheet
 * processing instruction ahead of the root. It writes the result with serializeDocument, then
 * copies the stylesheet, a CSS file and two images from the plugin's /webapp folder next to the
 * report so the relative references resolve. I/O and transformer failures leave it wrapped in
 * InvocationTargetException.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.DOMBuilderThread;
import com.alrarix.tools.ide.coverage.ui.CoverageAction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.w3c.dom.Document;
import org.w3c.dom.ProcessingInstruction;

public class SaveReport extends CoverageAction {

	/**
	 * Always enabled and, below, never shown as checked.
	 */
	protected boolean isEnabled(IAction action) {
		return true;
	}

	protected boolean isChecked(IAction action) {
		return false;
	}

	public class SaveOperation implements IRunnableWithProgress {
		private final ICoverageSession fSession;
		private final File fFile;
		/**
		 * This relative path is used both as the stylesheet href and as one of the copied files,
		 * so the report finds the stylesheet in its own directory.
		 */
		private final IPath xslPath = new Path("cov-html.xsl");
		private final IPath[] extras = { new Path("report.css"), xslPath, new Path("bar.gif"), new Path("blank.gif") };

		public SaveOperation(File file, ICoverageSession session) {
			fFile = file;
			fSession = session;
		}

		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {

			final DOMBuilderThread dbt = new DOMBuilderThread(fSession, false);
			// The monitor from the progress runner is passed to the builder so that building the
			// document reports progress there.
			dbt.setProgressMonitor(monitor);
			dbt.start();
			
			Document doc = dbt.getDocument();
			ProcessingInstruction pi = doc.createProcessingInstruction("xml-stylesheet", 
					new StringBuffer("href=\"")
					.append(xslPath.toString())
					.append("\" type=\"text/xsl\"").toString());
			// Inserting before the first child places the instruction ahead of the root element;
			// on a document with no children the null reference makes insertBefore append it
			// instead.
			doc.insertBefore(pi, doc.getFirstChild());
			
			try {
				// write the content into xml file
				FileOutputStream fos = new FileOutputStream(fFile);
				try {
					serializeDocument(doc, fos);
				} finally {
					// Closed even when serialization throws, since serializeDocument leaves the
					// stream open.
					fos.close();
				}

				/* copy extra files from plug-in into target directory */
				for (int i = 0; i < extras.length; ++i) {
					// access the source file
					URL src = CoverageUIPlugin.getDefault().find(
							new Path("/webapp").append(extras[i]));
					// A missing resource aborts the copy as an IOException, while the XML report,
					// already written, stays on disk.
					if (src == null)
						throw new IOException("Missing extra files from plugin");
					// Converts the plugin URL to a local file URL so that getFile yields a path
					// FileInputStream can open.
					src = Platform.asLocalURL(src);

					// access the destination file name
					IPath destPath = new Path(fFile.getParent())
							.append(extras[i]);
					// Each extra goes into the report's parent directory, replacing any file of
					// the same name there.
					copyFile(new File(src.getFile()), destPath.toFile());
				}
			} catch (IOException e) {
				throw new InvocationTargetException(e);
			} catch (TransformerException e) {
				throw new InvocationTargetException(e);
			}
		}

		// byte-wise copy so that binary files such as images stay intact
		private void copyFile(File sourceFile, File destFile)
				throws IOException {
			BufferedInputStream in = null;
			BufferedOutputStream out = null;

			try {
				in = new BufferedInputStream(new FileInputStream(sourceFile));
				out = new BufferedOutputStream(new FileOutputStream(destFile));

				// Each pass reads at most 8192 bytes and writes exactly the count read; for
				// example, a 20000-byte image can come in as 8192, 8192 and 3616 bytes before read
				// returns -1.
				byte[] buffer = new byte[8192];
				while (true) {
					int nRead = in.read(buffer, 0, buffer.length);
					if (nRead == -1)
						break;
					out.write(buffer, 0, nRead);

				}
			} finally {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			}
		}
	}

	public void run(IAction action) {
		ICoverageSession session = getSelectedElement().getSession();
		File file = queryFile(session);

		// Null from queryFile means the dialog was cancelled or the target was rejected, so
		// nothing is saved.
		if (file != null) {
			SaveOperation so = new SaveOperation(file, session);
			run(so, "Error saving report.", 1);
		}
	}

	private File queryFile(ICoverageSession session) {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);		
		dialog.setText("Save Coverage Rreport");
		dialog.setFilterExtensions(new String[] { "*.xml" });
		// Suggests the session name plus .xml, e.g. a session named Nightly gives Nightly.xml.
		String filename = new StringBuffer().append(session.getName()).append(".xml").toString();
		dialog.setFileName(filename);

		String path = dialog.open();

		// do nothing if dialog was cancelled
		if (path == null || path.length() <= 0)
			return null;

		// The checks run in order: hidden file, then existing file that cannot be written, then
		// overwrite confirmation; each failure shows a message or question and returns null.
		File file = new File(path);

		// check if file is hidden
		if (file.isHidden()) {
			String title = "Save Coverage Report";
			String message = MessageFormat.format(
					"Save failed.\n{0} is a hidden file.",
					new Object[] { file.getAbsolutePath() });
			MessageDialog.openError(getShell(), title, message);
			return null;
		}

		// check if exists and can't write it
		if (file.exists() && !file.canWrite()) {
			String title = "Save Coverage Report";
			String message = MessageFormat.format(
					"Save failed.\n{0} cannot be modified.",
					new Object[] { file.getAbsolutePath() });
			MessageDialog.openError(getShell(), title, message);
			return null;
		}

		// exists and can be overriden, need confirmation
		if (file.exists() && !confirmOverwrite(file))
			return null;

		return file;
	}

	private boolean confirmOverwrite(File file) {
		String title = "Save Coverage Report";
		String message = MessageFormat.format(
				"{0} already exists.\nDo you want to replace it?",
				new Object[] { file.getAbsolutePath() });
		// True only when the user answers yes.
		return MessageDialog.openQuestion(getShell(), title, message);
	}

	/**
	 * Serializes the DOM through an identity Transformer as indented UTF-8 XML; the finally block
	 * detaches the stream from the StreamResult without closing it, so the caller keeps ownership
	 * of os.
	 */
	void serializeDocument (Document doc, OutputStream os) 
	throws TransformerException {
		StreamResult outputTarget = null;
		try {
			TransformerFactory tf = TransformerFactory.newInstance ();
			Transformer transformer = tf.newTransformer ();
			transformer.setOutputProperty (OutputKeys.METHOD, "xml");
			transformer.setOutputProperty (OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty (OutputKeys.INDENT, "yes");

			DOMSource source = new DOMSource (doc);
			outputTarget = new StreamResult (os);
			transformer.transform (source, outputTarget);
		} finally {
			if (outputTarget != null)
				outputTarget.setOutputStream (null);
		}
	}
}
