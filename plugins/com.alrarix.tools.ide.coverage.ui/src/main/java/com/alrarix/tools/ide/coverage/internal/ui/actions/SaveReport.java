/*
 * Saves the selected element's coverage session as an XML report, together with the static files
 * that display it. run asks for a target through queryFile, which refuses hidden or unwritable
 * files and asks before replacing one, then passes a SaveOperation to the inherited run helper.
 * SaveOperation builds the DOM with DOMBuilderThread, puts an xml-stylesheet instruction pointing
 * at cov-html.xsl before the root, writes indented UTF-8 XML, and copies the stylesheet, CSS and
 * images from the plugin's /webapp folder into the report's folder so the relative href resolves.
 * I/O and transform failures leave run wrapped in InvocationTargetException.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.DOMBuilderThread;
import com.alrarix.tools.ide.coverage.ui.CoverageAction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.w3c.dom.Document;
import org.w3c.dom.ProcessingInstruction;

public class SaveReport extends CoverageAction {

	public SaveReport() {
		super();
	}

	protected boolean isEnabled(IAction action) {
		return true;
	}

	protected boolean isChecked(IAction action) {
		return false;
	}

	public class SaveOperation implements IRunnableWithProgress {
		private final ICoverageSession fSession;
		private final File fFile;
		// Plugin files copied next to the saved report
		private final IPath xslPath = new Path("cov-html.xsl");
		/**
		 * These relative paths are resolved twice: under /webapp in the plugin bundle and under
		 * the report's parent directory.
		 */
		private final IPath[] extras = { new Path("report.css"), xslPath, new Path("bar.gif"), new Path("blank.gif") };

		public SaveOperation(File f, ICoverageSession session) {
			fFile = f;
			fSession = session;
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			DOMBuilderThread t = new DOMBuilderThread(fSession, false);
			t.start(monitor);
			Document doc = t.getDocument();
			ProcessingInstruction pi = doc.createProcessingInstruction("xml-stylesheet", "href=\"" + xslPath.toString() + "\" type=\"text/xsl\"");
			// Inserting before the first child makes the processing instruction precede the root
			// element, which is where a browser looks for the stylesheet.
			doc.insertBefore(pi, doc.getFirstChild());
			try {
				FileOutputStream f = new FileOutputStream(fFile);
				try {
					serializeDocument(doc, f);
				} finally {
					// The report stream is closed in finally, so it is released even when
					// serialization throws, and before the extra files are copied.
					f.close();
				}
				for (int i = 0; i < extras.length; ++i) {
					URL furl = FileLocator.find(CoverageUIPlugin.getDefault().getBundle(), new Path("/webapp").append(extras[i]), null);
					if (furl == null) {
						// A missing resource stops the copy loop; the XML report and any files
						// copied so far stay on disk.
						throw new IOException("Missing extra files from plugin");
					}
					// For a report saved as /tmp/s.xml the files land at /tmp/report.css,
					// /tmp/cov-html.xsl and so on, replacing same-named files without asking.
					IPath target = new Path(fFile.getParent()).append(extras[i]);
					copyFile(furl.openStream(), target.toFile());
				}
			} catch (IOException e) {
				throw new InvocationTargetException(e);
			} catch (TransformerException e) {
				throw new InvocationTargetException(e);
			}
		}

		/**
		 * Copies the contents of the stream into the given file and closes both.
		 */
		private void copyFile(InputStream source, File dest) throws IOException {
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			try {
				in = new BufferedInputStream(source);
				out = new BufferedOutputStream(new FileOutputStream(dest));
				// The file is copied in 8192-byte chunks until read returns -1; only the nRead
				// bytes filled by each read are written.
				final byte[] buffer = new byte[8192];
				for (int nRead; (nRead = in.read(buffer, 0, buffer.length)) != -1;) {
					out.write(buffer, 0, nRead);
				}
			} finally {
				// Either stream may still be null if opening the destination failed, so each is
				// checked before it is closed.
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			}
		}
	}

	public void run(IAction action) {
		// The session is taken from the selected element, so any element of a session can start
		// the save.
		ICoverageSession session = getSelectedElement().getSession();
		File file = queryFile(session);
		if (file != null) {
			SaveOperation so = new SaveOperation(file, session);
			run(so, "Error saving report.", 1);
		}
	}

	private File queryFile(ICoverageSession session) {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText("Save Coverage Rreport");
		dialog.setFilterExtensions(new String[] { "*.xml" });
		// The suggested name is the session name plus .xml, for example nightly becomes
		// nightly.xml.
		String filename = session.getName() + ".xml";
		dialog.setFileName(filename);
		String path = dialog.open();
		// The dialog returns null when cancelled; a null or empty path ends the action without
		// saving.
		if (path == null || path.length() <= 0) {
			return null;
		}
		File file = new File(path);
		String title;
		String msg;
		if (file.isHidden()) {
			title = "Save Coverage Report";
			msg = MessageFormat.format("Save failed.\n{0} is a hidden file.", new Object[] { file.getAbsolutePath() });
			MessageDialog.openError(getShell(), title, msg);
			return null;
		}
		if (file.exists() && !file.canWrite()) {
			title = "Save Coverage Report";
			msg = MessageFormat.format("Save failed.\n{0} cannot be modified.", new Object[] { file.getAbsolutePath() });
			MessageDialog.openError(getShell(), title, msg);
			return null;
		}
		// Declining the overwrite prompt returns null, so nothing is written.
		if (file.exists() && !confirmOverwrite(file)) {
			return null;
		}
		return file;
	}

	private boolean confirmOverwrite(File file) {
		return MessageDialog.openQuestion(getShell(), "Save Coverage Report", MessageFormat.format("{0} already exists.\nDo you want to replace it?", new Object[] { file.getAbsolutePath() }));
	}

	/**
	 * Saves the "document" as xml.
	 * @param doc
	 *            The source of content for the document.
	 * @param os
	 *            The output stream to serialize the document to.
	 */
	void serializeDocument(Document doc, OutputStream os) throws TransformerException {
		StreamResult result = null;
		try {
			final TransformerFactory factory = TransformerFactory.newInstance();
			Transformer xformer = factory.newTransformer();
			xformer.setOutputProperty(OutputKeys.METHOD, "xml");
			xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			final DOMSource source = new DOMSource(doc);
			result = new StreamResult(os);
			xformer.transform(source, result);
		} finally {
			if (result != null) {
				// Only the result's reference to the stream is cleared; the stream stays open and
				// the caller closes it.
				result.setOutputStream(null);
			}
		}
	}

}
