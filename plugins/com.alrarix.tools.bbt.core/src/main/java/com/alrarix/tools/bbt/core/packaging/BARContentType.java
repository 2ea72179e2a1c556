package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.internal.core.utils.FileFinder;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.FutureIterable;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.Futures;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IConsumer;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IProducer;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Content type identifier for BAR files.
 */
public class BARContentType {

    // *** Public Static Constants ***
    // -------------------------------------------------------------------------

    public static final String CONTENT_TYPE_ID = "com.alrarix.tools.bbt.core.bar"; //$NON-NLS-1$
    /**
     * Signed BAR files have their own content type, so they can be searched for apart from
     * unsigned ones.
     */
    public static final String SIGNED_CONTENT_TYPE_ID = "com.alrarix.tools.bbt.core.bar.signed"; //$NON-NLS-1$

    // *** Private Constructor ***
    // -------------------------------------------------------------------------

    /**
     * Disable the constructor for this static-only class.
     */
    private BARContentType() {
        // Do nothing
    }

    // *** Public Static Methods ***
    // -------------------------------------------------------------------------

    /**
     * Returns a lazy iterable that finds BAR files under the given container.
     * 
     * @param scope
     *            the scope under which to search for BAR files. May be a
     *            project, folder or workspace-root resource. The best
     *            performance will be achieved if the scope is as small as
     *            possible.
     * @return a lazy iterable object that asynchronously retrieves the matching
     *         BAR files.
     */
    public static FutureIterable<IFile> findBARFiles(final IContainer scope) {
        return findBARFiles(scope, CONTENT_TYPE_ID);
    }

    /**
     * Returns a lazy iterable that finds signed BAR files under the given
     * container.
     * 
     * @param scope
     *            the scope under which to search for signed BAR files. May be
     *            a project, folder or workspace-root resource. The best
     *            performance will be achieved if the scope is as small as
     *            possible.
     * @return a lazy iterable object that asynchronously retrieves the matching
     *         signed BAR files.
     */
    public static FutureIterable<IFile> findSignedBARFiles(
            final IContainer scope) {
        // This shares the search with unsigned BAR files; only the content type id differs.
        return findBARFiles(scope, SIGNED_CONTENT_TYPE_ID);
    }

    /**
     * Returns a lazy iterable that finds BAR-like files under the given
     * container.
     * 
     * @param scope
     *            the scope under which to search for BAR-like files. May be a
     *            project, folder or workspace-root resource. The best
     *            performance will be achieved if the scope is as small as
     *            possible.
     * @param contentTypeID
     *            the identifier of the content type to find.
     * @return a lazy iterable object that asynchronously retrieves the matching
     *         BAR-like files.
     */
    private static FutureIterable<IFile> findBARFiles(
            final IContainer scope, final String contentTypeID) {
        // The producer walks the scope and hands each file of the given content type to the
        // consumer.
        final IProducer<IFile> producer = new IProducer<IFile>() {
            public void produce(final IConsumer<? super IFile> consumer,
                    IProgressMonitor monitor) throws Exception {
                // The amount of work is unknown because the number of resources to visit is not
                // known in advance.
                monitor = SubMonitor.convert(monitor,
                        IProgressMonitor.UNKNOWN);
                try {
                    scope.accept(new FileFinder(
                            Platform.getContentTypeManager().getContentType(
                                    contentTypeID), consumer));
                } catch (final CoreException e) {
                    /*
                     * Necessary because the IResourceVisitor used by the finder
                     * can only throw CoreExceptions and we want this job to
                     * terminate exceptionally.
                     */
                    throw new ExecutionException(e);
                } finally {
                    // Both calls are in finally, so the consumer is told the search has ended
                    // whether the walk finished or threw.
                    monitor.done();
                    consumer.done();
                }
            }
        };

        // The search runs as a job whose name includes the scope's full path. The iterable is
        // handed back without waiting and is filled as files are found.
        return Futures
                .on(producer)
                .named(
                        NLS.bind(Messages.BARContentType_finderJobName,
                                scope.getFullPath())).scheduledWithin(scope)
                .iterable();
    }

    /**
     * Test whether or not the given file matches the content-type of BAR
     * files.
     * 
     * @param file
     *            the file in question.
     * @return <code>true</code> if the file is a BAR file.
     * @throws CoreException
     *             if the file is inaccessible.
     */
    public static boolean isBARFile(final IFile file) throws CoreException {
        // Only the plain BAR content type is checked here; signed BAR files are tested by
        // isSignedBARFile.
        return FileFinder.contentTypeMatches(Platform.getContentTypeManager()
                .getContentType(CONTENT_TYPE_ID), file);
    }

    /**
     * Test whether or not the given file matches the content-type of signed
     * BAR files.
     * 
     * @param file
     *            the file in question.
     * @return <code>true</code> if the file is a signed BAR file.
     * @throws CoreException
     *             if the file is inaccessible.
     */
    public static boolean isSignedBARFile(final IFile file)
            throws CoreException {
        return FileFinder.contentTypeMatches(Platform.getContentTypeManager()
                .getContentType(SIGNED_CONTENT_TYPE_ID), file);
    }
}
