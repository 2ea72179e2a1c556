package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.internal.core.utils.FileFinder;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.FutureIterable;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.Futures;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IConsumer;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IProducer;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.ProducerCapture;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Content type identifier for BAR descriptor files.
 */
public class BBTXMLContentType {

    // *** Public Static Constants ***
    // -------------------------------------------------------------------------

    public static final String CONTENT_TYPE_ID = "com.alrarix.tools.bbt.core.bbtxml"; //$NON-NLS-1$

    // *** Private Constructor ***
    // -------------------------------------------------------------------------

    /**
     * Disable the constructor for this static-only class.
     */
    private BBTXMLContentType() {
        // Do nothing
    }

    // *** Public Static Methods ***
    // -------------------------------------------------------------------------

    /**
     * Returns a lazy asynchronous iterable that finds BAR descriptor files
     * under the given container.
     * 
     * @param scope
     *            the scope under which to search for BAR descriptor files. May
     *            be a project, folder or workspace-root resource. The best
     *            performance will be achieved if the scope is as small as
     *            possible.
     * @return a lazy iterable object that asynchronously retrieves the matching
     *         BAR descriptor files.
     */
    public static FutureIterable<IFile> findBBTXMLFiles(
            final IContainer scope) {
        // Defaults to the asynchronous search.
        return findBBTXMLFiles(scope, false);
    }

    /**
     * Returns a lazy iterable that finds BAR descriptor files under the given
     * container.
     * 
     * @param scope
     *            the scope under which to search for BAR descriptor files. May
     *            be a project, folder or workspace-root resource. The best
     *            performance will be achieved if the scope is as small as
     *            possible.
     * @param synchronous
     *            true to make the find operation synchronous, false to make the
     *            find operation asynchronous (default).
     * @return a lazy iterable object that retrieves the matching BAR descriptor
     *         files, either at request if the find operation is synchronous or
     *         as the files are found otherwise.
     */
    public static FutureIterable<IFile> findBBTXMLFiles(
            final IContainer scope, boolean synchronous) {
        // This is the same walk as the BAR file search, but over the BAR descriptor content type.
        final IProducer<IFile> producer = new IProducer<IFile>() {
            @Override
            public void produce(final IConsumer<? super IFile> consumer,
                    IProgressMonitor monitor) throws Exception {
                // The amount of work is unknown because the number of resources is not known in
                // advance.
                monitor = SubMonitor.convert(monitor,
                        IProgressMonitor.UNKNOWN);
                try {
                    scope.accept(new FileFinder(
                            Platform.getContentTypeManager().getContentType(
                                    CONTENT_TYPE_ID), consumer));
                } catch (final CoreException e) {
                    /*
                     * Necessary because the IResourceVisitor used by the finder
                     * can only throw CoreExceptions and we want this job to
                     * terminate exceptionally.
                     */
                    throw new ExecutionException(e);
                } finally {
                    // Both calls are in finally, so the consumer is marked done even on failure.
                    // In synchronous mode this completes the capture before it is returned.
                    monitor.done();
                    consumer.done();
                }
            }
        };
        final FutureIterable<IFile> result;
        // In synchronous mode the walk runs on the calling thread before returning, with a
        // NullProgressMonitor because no caller monitor is taken. A failure is logged, not thrown,
        // and the capture is still returned.
        if (synchronous) {
            final ProducerCapture<IFile> capture = new ProducerCapture<IFile>();
            result = capture;
            try {
                producer.produce(capture, new NullProgressMonitor());
            } catch (Exception e) {
                BlackBerryTabletCorePlugin.error(
                        "Synchronous BAR descriptor find operation failed.", e); //$NON-NLS-1$
            }
        } else {
            // In asynchronous mode the walk runs as a job named after the scope's full path.
            result = Futures
                    .on(producer)
                    .named(
                            NLS.bind(Messages.BARContentType_finderJobName,
                                    scope.getFullPath()))
                    .scheduledWithin(scope).iterable();
        }

        return result;
    }

    /**
     * Tests whether or not the given file matches the BAR descriptor
     * content-type.
     * 
     * @param file
     *            the file in question.
     * @return <code>true</code> if the file is a BAR descriptor file.
     * @throws CoreException
     *             if the file's contents are inaccessible or the file is not
     *             accessible via the workspace.
     */
    public static boolean isBBTXMLFile(final IFile file) throws CoreException {
        return FileFinder.contentTypeMatches(Platform.getContentTypeManager()
                .getContentType(CONTENT_TYPE_ID), file);
    }
}
