/*
 * Saves an edited text document back to a file resource. The text is turned into bytes and passed
 * through a filter that rewrites carriage returns as line feeds. It is then copied in 1024-byte
 * chunks to an FsysOutputStream while a progress monitor ticks once per chunk. Elements that are
 * not FsysStorageInput are not written.
 */
package com.alrarix.tools.ide.fsys.edit;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysOutputStream;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.editors.text.StorageDocumentProvider;

public class FsysDocumentProvider extends StorageDocumentProvider {
	
	/*
	 * Handles specifics of different text. Currently only '\r' char is handled. 
	 */
	private static class CRFilterInputStream extends FilterInputStream {
       /**
        * Holds the byte read ahead after a '\r' that was not part of a "\r\n" pair; -1 means
        * nothing is pending.
        */
       private int pushBack = -1;
	            
		public CRFilterInputStream(InputStream in) {
			super(in);
		}

		public int read() throws IOException {
			int c = pushBack;
			if (c != -1) {
				pushBack = -1;
			} else {
				c = in.read();
			}

			// Both "\r\n" and a lone '\r' come out as one '\n', so "a\r\nb\rc" reads as "a\nb\nc".
			switch (c) {
			case '\n':
				return '\n';

			case '\r':
				// Peeks one byte: a following '\n' is consumed, and anything else is kept for the
				// next call.
				pushBack = in.read();
				if (pushBack == '\n') {
					pushBack = -1;
				}
				return '\n';

			default:
				return c;
			}
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (b == null) {
				throw new NullPointerException();
			} else if ((off < 0) || (off > b.length) || (len < 0)
					|| ((off + len) > b.length) || ((off + len) < 0)) {
				throw new IndexOutOfBoundsException();
			} else if (len == 0) {
				return 0;
			}

			// Returns -1 only when the stream ends before the first byte. An IOException after the
			// first byte ends the loop, and the count read so far is returned.
			int c = read();
			if (c == -1) {
				return -1;
			}
			b[off] = (byte) c;

			int i = 1;
			try {
				for (; i < len; i++) {
					c = read();
					if (c == -1) {
						break;
					}
					if (b != null) {
						b[off + i] = (byte) c;
					}
				}
			} catch (IOException ee) {
			}
			return i;
		}		
	}

	protected void doSaveDocument(IProgressMonitor monitor, Object element,
			IDocument document, boolean overwrite) throws CoreException {
		
		if (element instanceof FsysStorageInput) {
			FsysOutputStream outStream = null;
			FsysStorageInput input = (FsysStorageInput) element;
			// getBytes uses the platform default charset.
			InputStream inStream = new ByteArrayInputStream(document.get()
					.getBytes());
			FilterInputStream lInStream = new CRFilterInputStream(inStream);
			FsysFileResource file = (FsysFileResource)input.getResource();
			int bufSize = 1024;
			int readLen = 0;
			byte[] buffer = new byte[1024];
			
			try {
				outStream = new FsysOutputStream(file, 1024);
				// One progress step per 1024 characters, at least one: 500 characters give 1 step,
				// and 3000 give 2.
				int nSteps = Math.max( document.getLength() / bufSize, 1 );
				monitor.beginTask(Messages.getString("FsysDocumentProvider.save_document"), nSteps );
				// Through FilterInputStream, read(buffer) calls the filtering read(byte[], int,
				// int). The loop also ends when the user cancels.
				while ((readLen = lInStream.read(buffer)) > 0 && !monitor.isCanceled()) {
					outStream.write(buffer, 0, readLen);
					monitor.worked( 1 );
				}
				outStream.close();
				// Cleared so the finally block does not close the stream a second time.
				outStream = null;
			} catch (IOException e) {				
				// Errors are shown in a dialog and then thrown, so the save is not treated as done.
				MessageDialog.openError(   
						FsysPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),  
						Messages.getString("FsysDocumentProvider.save_err_title"),   
						e.getMessage());
				throw new CoreException(new Status(IStatus.ERROR,
						FsysPlugin.getDefault().getBundle().getSymbolicName(),
						IStatus.OK, String.valueOf(e.getMessage()), e));
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException ignored) {
					}
				}
				monitor.done();
			}
		}
	}
	
	public boolean isDeleted(Object element) {
		return super.isDeleted(element);
	}

}
