package com.alrarix.tools.bbt.internal.ui.editor.bar;

import com.alrarix.tools.bbt.internal.core.packaging.BARManifest;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.Futures;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IComputer;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Future;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;

/**
 * Handles the tracking of manifest mime files.
 * 
 */
public class BARManifestStorage extends PlatformObject implements IStorage {

	/**
	 * Wrapper for an editor input and requisite parts of the file structure.
	 * 
	 * 
	 */
	public class EditorInput extends PlatformObject implements IStorageEditorInput {

		/**
		 * Hands back the enclosing storage, so an editor opened on this input reads the manifest
		 * text loaded for that storage's locale.
		 */
		public IStorage getStorage() throws CoreException {
			return BARManifestStorage.this;
		}

		public boolean exists() {
			return input.exists();
		}

		public ImageDescriptor getImageDescriptor() {
			return input.getImageDescriptor();
		}

		public String getName() {
			return input.getName();
		}

		public IPersistableElement getPersistable() {
			return input.getPersistable();
		}

		public String getToolTipText() {
			return input.getToolTipText();
		}

		public Object getAdapter(Class adapter) {
			// An IFile is resolved from the storage's full path, which loadManifest sets or the
			// EditorInput-based constructor copies.
			if (adapter.isAssignableFrom(IFile.class)) {
				return ResourcesPlugin.getWorkspace().getRoot().getFile(getFullPath());
			}
			return super.getAdapter(adapter);
		}
	}

	// underlying resource
	private final IEditorInput input;
	private IPath fullPath;
	
	/**
	 * The file manifest.mf contents based upon the locale string.
	 * 
	 */
	private Future<String> contents;
	private final String locale;
	
	/**
	 * The root node for this file structure.
	 * 
	 */
	private BARManifestStorage root;
	
	/**
	 * Callable routine for getting the contents of the requested manifest.mf
	 * file.
	 * 
	 */
	private class ManifestLoader implements IComputer<String> {
		
		private final ZipInputStream contents;
		
		/**
		 * Constructs a new loader.
		 * 
		 * @param contents
		 * 		The contents of the manifest stream.
		 * @throws IOException
		 * 		If an I/O error occurs.
		 */
		ManifestLoader(ZipInputStream contents) throws IOException {
			// The locale entry is located here, in the constructor, so an IOException reaches
			// loadManifest at once rather than surfacing later in the background job.
			this.contents = BARManifest.getManifestInputStream(contents, locale);
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.bbt.internal.core.utils.concurrent.IComputer#compute(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public String compute(IProgressMonitor monitor) throws Exception {
			monitor = SubMonitor.convert(monitor);
			// The starting capacity matches the 2048-char read buffer; larger manifests simply
			// grow the builder.
			StringBuilder result = new StringBuilder(2048);
			InputStreamReader contents = new InputStreamReader(this.contents, Charset.forName("UTF-8"));
			try {
				CharBuffer buf = CharBuffer.allocate(2048);
				// The loop ends on -1 at end of stream. A zero count cannot occur because the
				// buffer is cleared before each read.
				for(int read = contents.read(buf); read > 0; read = contents.read(buf)) {
					// Flip so only the chars just read are appended, then clear so the next read
					// refills the whole buffer.
					buf.flip();
					result.append(buf);
					buf.clear();
				}
			} finally {
				contents.close();
				this.contents.close();
				// Runs in finally, so progress is reported finished even when reading fails.
				monitor.done();
			}
			return result.toString();
		}
		
	}
	
	/**
	 * Creates a storage for the contents of the root file system contents.
	 * 
	 * @param storage
	 * 		The root element.
	 * @param locale
	 * 		The manifest file locale or null for default.
	 * @throws CoreException
	 * 		If storage creation fails.
	 */
	public BARManifestStorage(BARManifestStorage storage, String locale) throws CoreException {
		// Every derived storage shares the root's input and reloads the manifest for its own
		// locale.
		root = storage.root;
		input = root.input;
		this.locale = locale;
		contents = loadManifest(input);
	}

	/**
	 * Creates a storage backed by the editors input.
	 * 
	 * @param input
	 * 		The editor input.
	 * @throws CoreException
	 * 		If storage creation fails.
	 */
	public BARManifestStorage(EditorInput input) throws CoreException {
		// The cast holds because EditorInput.getStorage always returns its enclosing
		// BARManifestStorage. This copies the existing Future, so nothing is reloaded.
		BARManifestStorage storage = (BARManifestStorage) input.getStorage();
		this.input = storage.input;
		this.fullPath = storage.fullPath;
		this.contents = storage.contents;
		this.locale = storage.locale;
        this.root = storage.root;
	}
	
	/**
	 * Creates a storage backed by the manifest with the given locale extracted 
	 * from the given input.
	 * 
	 * @param input
	 * 		The editor input.
	 * @param locale
	 * 		The locale or null for default.
	 * @throws CoreException
	 * 		If storage creation fails.
	 */
	public BARManifestStorage(EditorInput input, String locale) throws CoreException {
		// Unlike the single-argument form, this rereads the root input for the requested locale.
		root = ((BARManifestStorage) input.getStorage()).root;
		this.input = root.input;
		this.locale = locale;
		this.contents = loadManifest(this.input);
	}

	/**
	 * Creates a new storage wrapped around the given input.
	 * 
	 * @param input
	 * 		The editors input.
	 * @throws CoreException
	 * 		If storage creation fails.
	 */
	public BARManifestStorage(IEditorInput input) throws CoreException {
        // This storage is its own root and uses the default manifest (null locale).
        root = this;
	    this.input = input;
		this.locale = null;
		this.contents = loadManifest(this.input);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#getContents()
	 */
	public InputStream getContents() throws CoreException {
		try {
			// get() blocks until the load job finishes. Any failure, interrupted or thrown by the
			// job, becomes a CoreException. The text is re-encoded as UTF-8 to match how it was
			// decoded.
			return new ByteArrayInputStream(contents.get().getBytes("UTF-8"));
		} catch (Exception e) {
			throw new CoreException(Activator.createStatus(Messages.BAREditor_inputFailed, e));
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#getFullPath()
	 */
	public IPath getFullPath() {
		return fullPath;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#getName()
	 */
	public String getName() {
		return input.getName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IStorage#isReadOnly()
	 */
	public boolean isReadOnly() {
		return true;
	}
	
	/**
	 * Returns this file systems BAR manifest.
	 * 
	 * @return Root BAR manifest.
	 * @throws CoreException
	 * 		If parsing the underlying resource fails.
	 */
	private BARManifest getRootBARManifest() throws CoreException {
		try {
			// Always parses the root's default-locale manifest, whatever this storage's locale is.
			return new BARManifest(root.getContents());
		} catch (IOException e) {
			throw new CoreException(Activator.createStatus(Messages.BARManifestStorage_parseManifestFailure, e));
		}
	}
	
	/**
	 * Returns the name of the application.
	 * 
	 * @return The name.
	 * @throws CoreException
	 * 		If parsing the underlying resource fails.
	 */
	public String getApplicationName() throws CoreException {
		return getRootBARManifest().getFirstAttribute("Application-Name"); //$NON-NLS-1$
	}
	
	/**
	 * Returns all of the locales that are in the requested  manifest file.
	 * 
	 * @return List of locales.
	 * @throws CoreException
	 * 		If parsing the underlying resource fails.
	 */
	public List<String> getLocales() throws CoreException {
		BARManifest mf = getRootBARManifest();
		List<String> locales = new ArrayList<String>();
		// The value is comma-separated, e.g. "en, fr_CA" gives [en, fr_CA]. StringTokenizer skips
		// empty tokens, so "en,,fr" gives [en, fr]. A missing or empty attribute yields an empty
		// list, never null.
		String value = mf.getFirstAttribute("Package-Locale"); //$NON-NLS-1$
		if(value != null && value.length() > 0) {
			StringTokenizer st = new StringTokenizer(value, ","); //$NON-NLS-1$
			while (st.hasMoreTokens()) {
				locales.add(st.nextToken().trim());
			}
			return locales;
		}
		return locales;
	}
	
	/**
	 * Loads and returns the contents of the desired storage object.
	 * 
	 * @param input
	 * 		The editor input to parse.
	 * @return The future object to return.
	 * @throws CoreException 
	 * 		If the input cannot be read.
	 */
	Future<String> loadManifest(IEditorInput input) throws CoreException {
		// Besides returning the Future, this sets fullPath as a side effect. The checks are tried
		// in order, so a storage input wins over URI and path views of the same input.
		InputStream contents = null;
		try {
			if(input instanceof IStorageEditorInput) {
				IStorageEditorInput storageInput = (IStorageEditorInput) input;
				contents = storageInput.getStorage().getContents();
				fullPath = storageInput.getStorage().getFullPath();
			} else if(input instanceof IURIEditorInput) {
				IURIEditorInput uriInput = (IURIEditorInput) input;
				contents = uriInput.getURI().toURL().openStream();
				fullPath = new Path(uriInput.getURI().getPath());
			} else if(input instanceof IPathEditorInput) {
				IPathEditorInput pathInput = (IPathEditorInput) input;
				contents = new FileInputStream(pathInput.getPath().toFile());
				fullPath = pathInput.getPath();
			}
		} catch (IOException e) {
			// I/O errors while opening the input are reported as inputFailed, without the cause
			// attached.
			throw new CoreException(Activator.createStatus(Messages.BAREditor_inputFailed));
		}
		// Reached when the input matches none of the three supported kinds.
		if(contents == null) {
			throw new CoreException(Activator.createStatus(Messages.BAREditor_badInput));
		}
		
		// parse the contents
		try {
			// The stream is treated as a zip archive. Only the locale entry is read, in a job
			// named loadingJob.
			return Futures.on(new ManifestLoader(new ZipInputStream(contents))).named(Messages.BAREditor_loadingJob).singleton();
		} catch (IOException e) {
			try {
				contents.close();
			} catch (IOException ignored) {
				// the original error is reported below
			}
			// PartInitException is a CoreException, so callers see one exception type.
			throw new PartInitException(Messages.BAREditor_inputFailed, e);
		}
	}
}
