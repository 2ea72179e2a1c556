/*
 * Exposes the META-INF/MANIFEST.MF entry of a zip archive as a read-only IStorage, opened from a
 * storage, URI or file-path editor input. The constructor opens the stream, and ManifestLoader
 * immediately positions it on the manifest entry, so a missing manifest fails early. Reading the
 * entry's text is wrapped as a Future through Futures. getContents waits on that Future and
 * re-encodes the text as UTF-8 bytes. The nested EditorInput lets a storage-based document
 * provider use this storage, while the name, image, tooltip and existence still come from the
 * original input.
 */
package com.alrarix.tools.bbt.internal.ui.editor.bar;

import com.alrarix.tools.bbt.core.utils.concurrent.Futures;
import com.alrarix.tools.bbt.core.utils.concurrent.IComputer;
import com.alrarix.tools.bbt.ui.Activator;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IStorage;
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

public class BARManifestStorage extends PlatformObject implements IStorage {

    private final IEditorInput input;
    
    /**
     * Filled in by loadManifest alongside the stream, from the storage's path, the URI's path or
     * the file path, depending on the kind of input.
     */
    private IPath fullPath;

    /**
     * Resolves to the manifest text, and getContents blocks on it.
     */
    private Future<String> contents;
    
    private class ManifestLoader implements IComputer<String> {
        
        private final ZipInputStream contents;

        /**
         * Scans the entries in order and stops at the first one whose path equals
         * META-INF/MANIFEST.MF, leaving the stream positioned at that entry's data. If no entry
         * matches, the stream is closed here and an IOException is thrown, so no loader ever
         * exists without a manifest.
         */
        ManifestLoader(final ZipInputStream contents) throws IOException {
            ZipEntry manifest = null;
            IPath manifestPath = new Path("META-INF/MANIFEST.MF"); //$NON-NLS-1$
            for (ZipEntry next = contents.getNextEntry(); next != null; next = contents.getNextEntry()) {
                if (manifestPath.equals(new Path(next.getName()))) {
                    manifest = next;
                    break;
                }
                // Skips the rest of a non-matching entry before the next getNextEntry call.
                contents.closeEntry();
            }
                
            if (manifest == null) {
                contents.close();
                throw new IOException(Messages.BAREditor_noManifest);
            }
            
            this.contents = contents;
        }
        
        @Override
        public String compute(IProgressMonitor monitor) throws Exception {
            monitor = SubMonitor.convert(monitor);
            StringBuilder result = new StringBuilder(2048);
            // Decodes the entry as UTF-8. ZipInputStream reports end of stream at the end of the
            // current entry, so the loop reads only the manifest.
            InputStreamReader contents = new InputStreamReader(this.contents, Charset.forName("UTF-8")); //$NON-NLS-1$
            try {
                CharBuffer buf = CharBuffer.allocate(2048);
                for (int read = contents.read(buf); read > 0; read = contents.read(buf)) {
                    // flip limits the buffer to the chars just read so append copies only those,
                    // and clear readies it for the next read. For example, a 3000-char manifest
                    // arrives in chunks of at most 2048 chars.
                    buf.flip();
                    result.append(buf);
                    buf.clear();
                }
            } finally {
                // The reader and the underlying zip stream are both closed whether decoding
                // succeeds or fails, so a loader can be computed only once.
                contents.close();
                this.contents.close();
                monitor.done();
            }
            return result.toString();
        }
    }

    public BARManifestStorage(IEditorInput input) throws CoreException {
        this.input = input;
        this.contents = loadManifest(input);
    }

    @Override
    public InputStream getContents() throws CoreException {
        try {
            // Blocks until loading finishes. Any failure, including an exception thrown inside
            // compute, surfaces as an input-failed CoreException.
            return new ByteArrayInputStream(this.contents.get().getBytes("UTF-8")); //$NON-NLS-1$
        } catch (Exception e) {
            throw new CoreException(Activator.createStatus(Messages.BAREditor_inputFailed, e));
        }
    }

    @Override
    public IPath getFullPath() {
        return this.fullPath;
    }

    @Override
    public String getName() {
        return this.input.getName();
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
    
    /**
     * Input kinds are checked in the order storage, URI, path, so an input implementing several of
     * them is read through its storage. Any other input leaves contents null and gets a bad-input
     * error, and an I/O failure while opening becomes an input-failed error.
     */
    Future<String> loadManifest(IEditorInput input) throws CoreException {
        InputStream contents = null;
        try {
            if (input instanceof IStorageEditorInput) {
                IStorageEditorInput storageInput = (IStorageEditorInput)input;
                contents = storageInput.getStorage().getContents();
                this.fullPath = storageInput.getStorage().getFullPath();
            } else if (input instanceof IURIEditorInput) {
                IURIEditorInput uriInput = (IURIEditorInput)input;
                contents = uriInput.getURI().toURL().openStream();
                this.fullPath = new Path(uriInput.getURI().getPath());
            } else if (input instanceof IPathEditorInput) {
                IPathEditorInput pathInput = (IPathEditorInput)input;
                contents = new FileInputStream(pathInput.getPath().toFile());
                this.fullPath = pathInput.getPath();
            }
        }
        catch (IOException io) {
            throw new CoreException(Activator.createStatus(Messages.BAREditor_inputFailed));
        }
        
        if (contents == null) {
            throw new CoreException(Activator.createStatus(Messages.BAREditor_badInput));
        }
        try {
            // Constructing ManifestLoader already scans to the manifest, so a missing manifest or
            // an unreadable zip is reported here rather than when the Future is read.
            return Futures.on(new ManifestLoader(new ZipInputStream(contents))).named(Messages.BAREditor_loadingJob).singleton();
        }
        catch (IOException io) {
            // Closes the stream for a failure during the scan as well; the loader itself closes it
            // only when no manifest is found.
            try {
                contents.close();
            } catch (IOException ignored) {
                // the original error is reported below
            }
            throw new PartInitException(Messages.BAREditor_inputFailed, io);
        }
    }
    
    /**
     * A non-static inner class, so each instance is bound to its enclosing storage. This is how
     * BAREditor's document provider receives the manifest text instead of the archive.
     */
    public class EditorInput extends PlatformObject implements IStorageEditorInput {

        @Override
        public IStorage getStorage() throws CoreException {
            return BARManifestStorage.this;
        }

        @Override
        public boolean exists() {
            return BARManifestStorage.this.input.exists();
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return BARManifestStorage.this.input.getImageDescriptor();
        }

        @Override
        public String getName() {
            return BARManifestStorage.this.input.getName();
        }

        @Override
        public IPersistableElement getPersistable() {
            return BARManifestStorage.this.input.getPersistable();
        }

        @Override
        public String getToolTipText() {
            return BARManifestStorage.this.input.getToolTipText();
        }
        
    }
}
