/*
 * Reads a comma-separated source list file and turns its entries into checked containers in a
 * cached selection tree; it can also build such entries from a local workspace folder. canParse
 * only looks at the first non-comment line. parse reads every dir or file line into
 * SourceListEntry objects, then resolvePaths finds or creates each entry's container in the
 * ICachedTree passed under CACHED_TREE_PARAM and marks it checked. generateSourceListEntries walks
 * local folders against their SVN children and collapses a folder to one dir entry when nothing
 * below it is missing.
 */
package com.alrarix.tools.svn.core.internal.parsing.sourcelist;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.svn.core.internal.QNXToolsSvnPlugin;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;
import com.alrarix.tools.svn.core.internal.parsing.ICachedTree;
import com.alrarix.tools.svn.core.parsing.ISelectionListParser;
import com.alrarix.tools.svn.core.parsing.SelectionListParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.operation.file.SVNFileStorage;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryResource;

public class SourceListParser implements ISelectionListParser {

    /**
     * A line counts as an entry when it starts with one of these prefixes; the prefix sits in
     * column 0.
     */
    private static String DIR_LINE_PREFIX = "dir";
    private static String FILE_LINE_PREFIX = "file";

    private static int LIST_COLUMN_SVN_ADDRESS = 1;
    private static int LIST_COLUMN_PATH = 2;
    private static int LIST_COLUMN_SUFFIX = 3;
    /**
     * Four columns: prefix, repository address, path and suffix. String.split drops trailing empty
     * strings, so a line like "dir,R,src/a," yields only three columns and is rejected; the suffix
     * must be non-empty.
     */
    private static int LIST_COLUMN_NUM = LIST_COLUMN_SUFFIX + 1;

    private static String LIST_COLUMN_DELIMITER = ",";
    
    private static String COMMENT = "#";

    @Override
    public String getName() {
        return "Source List Parser";
    }

    @Override
    public boolean canParse(Object parseObject) {
        if (parseObject instanceof String) {
            File file = new File((String) parseObject);

            // We only accept files
            if (file.exists()) {
                BufferedReader reader = null;
                try {
                    // Any read failure is swallowed by the catch below, and the method then falls
                    // through to return false.
                    reader = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        String trimmed = line.trim();
                        
                        // Skip empty lines or comments
                        if (!trimmed.startsWith(COMMENT) && trimmed.length() > 0) {
                            // The first line that is neither blank nor a comment decides the
                            // result: four columns accept the file, and anything else rejects it
                            // without reading further.
                            String[] columns = line.split(LIST_COLUMN_DELIMITER);

                            if (columns.length == LIST_COLUMN_NUM) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e2) {}
                    }
                }
            }
        }

        return false;
    }

    @Override
    public Collection<EnhancedRepositoryContainer> parse(Object parseObject, EnhancedRepositoryContainer rootContainer, Map<String, Object> params, IProgressMonitor monitor)
            throws SelectionListParserException {
        if (parseObject instanceof String) {
            File file = new File((String) parseObject);

            ICachedTree cache = null;

            if (params != null) {
                cache = (ICachedTree) params.get(ICachedTree.CACHED_TREE_PARAM);
            }
            
            // The cache is required even when the file does not exist; a missing file yields an
            // empty list only after this check.
            if(cache == null) {
                throw new SelectionListParserException("You must specify a cached tree");
            }

            // We only accept files
            if (file.exists()) {
                return parse(file, rootContainer, cache, monitor);
            }
        }

        return Collections.emptyList();
    }

    private Collection<EnhancedRepositoryContainer> parse(File file, EnhancedRepositoryContainer rootContainer, ICachedTree cache, IProgressMonitor monitor) throws SelectionListParserException {
        Collection<EnhancedRepositoryContainer> results = Lists.newArrayList();
        // 1100 units in all: 100 for reading the file and 1000 shared out across the entries in
        // resolvePaths.
        monitor.beginTask("Parsing source list and locating items in SVN", 1100);

        List<SourceListEntry> entries = Lists.newArrayList();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;

            while ((line = reader.readLine()) != null) {
                // The prefix test runs on the untrimmed line, so indented lines and # comments are
                // ignored here.
                boolean isFile = line.startsWith(FILE_LINE_PREFIX);
                boolean isDir = line.startsWith(DIR_LINE_PREFIX);

                if (isFile || isDir) {
                    // Split on the comma
                    String[] columns = line.split(LIST_COLUMN_DELIMITER);

                    // Check to make sure this is the expected format
                    if (columns.length == LIST_COLUMN_NUM) {
                        // An empty address column falls back to the root's repository path; for
                        // example, "file,,src/a,x" becomes a non-dir entry for src/a in the root
                        // repository.
                        String svnAddress = columns[LIST_COLUMN_SVN_ADDRESS].length() == 0 ? rootContainer.getRepositoryPath() : columns[LIST_COLUMN_SVN_ADDRESS];
                        entries.add(new SourceListEntry(svnAddress, columns[LIST_COLUMN_PATH], isDir));
                    } else {
                        // Malformed entry lines are logged and skipped instead of failing the
                        // whole parse.
                        QNXToolsSvnPlugin.getDefault().logWarning("Found " + columns.length + " in file " + file.getAbsolutePath() + " but was expecting " + LIST_COLUMN_NUM);
                    }
                }
            }

            reader.close();
        } catch (Exception e) {
            // On any failure while reading, the monitor is ended and the reader closed before the
            // error is rethrown as SelectionListParserException, so resolvePaths never runs on a
            // partial list.
            monitor.done();
            
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {}
            }

            throw new SelectionListParserException(e.getLocalizedMessage(), e);
        }

        monitor.worked(100);

        try {
            results.addAll(resolvePaths(rootContainer, entries, cache, monitor));
        } catch (SVNConnectorException e) {
            monitor.done();
            
            throw new SelectionListParserException(e.getLocalizedMessage(), e);
        }

        monitor.done();

        return results;
    }

    /**
     * <p>Go through each of the source list entries and:</p>
     * <ul>
     *  <li>Figure out the repository location we need to create for the entry or try to match an existing repository to the entry</li>
     *  <li>Add entry to the root tree</li>
     * </ul>
     * 
     * @param rootContainer The original container we started with (top-most container)
     * @param entries The entries to add
     * @param cache A container representing the tree in memory
     * @param monitor
     * @return A collection of items that should be checked
     * @throws SVNConnectorException 
     */
    private Collection<EnhancedRepositoryContainer> resolvePaths(EnhancedRepositoryContainer rootContainer, List<SourceListEntry> entries, ICachedTree cache, IProgressMonitor monitor)
            throws SVNConnectorException {
        // This is a collection of rebuilt entries and existing entries
        Collection<EnhancedRepositoryContainer> results = Sets.newHashSet();

        // With no entries there is nothing to divide, and the division below would fail on zero.
        if (entries.isEmpty()) {
            return Collections.emptySet();
        }

        // Each entry gets an integer share of the 1000 resolve units, and the remainder is
        // reported first so the total is exactly 1000; for example, 3 entries give 1 up front and
        // then 333 each.
        int unitWorked = 1000 / entries.size();

        monitor.worked(1000 % entries.size());

        for (SourceListEntry entry : entries) {
            monitor.subTask("Locating in SVN: " + entry.getFullPath());

            // Looked up by relative path alone; this is the container checked below unless the
            // entry comes from another repository and nothing exists at its path under the root.
            EnhancedRepositoryContainer container = cache.findContainer(entry.getPath());

            // Check to see if the entry matches the repository paths that we currently have
            if (!entry.getSvnAddress().equals(rootContainer.getRepositoryPath())) {
                // Check to see if we currently have a repository with this url
                IRepositoryContainer localContainer = rootContainer.getContainer().asRepositoryContainer(rootContainer.getRepositoryPath() + "/" + entry.getPath(), true);
                // localContainer is the entry's path under the root repository, and foundContainer
                // is the same path under the entry's own address.
                IRepositoryContainer foundContainer = rootContainer.getContainer().asRepositoryContainer(entry.getFullPath(), true);

                // If the path also exists under the root repository, the cached node is moved to
                // the entry's repository. Otherwise a new NONE-state node for it is added with a
                // null root.
                if (localContainer.exists()) {
                    cache.updateContent(Collections.singletonList(new ICachedTree.ChangedRepositoryPath(entry.getPath(), entry.getSvnAddress(), foundContainer)), false);
                } else {
                    container = new EnhancedRepositoryContainer(foundContainer, entry.getSvnAddress(), entry.getPath(), EnhancedRepositoryContainer.CheckoutState.NONE);
                    cache.addContent(null, container, false);
                }
            }

            // Directories are checked as ALL and file entries as FILES; the containers returned by
            // setChecked are reported along with the entry's own container.
            results.addAll(cache.setChecked(container, entry.isDir() ? EnhancedRepositoryContainer.CheckoutState.ALL : EnhancedRepositoryContainer.CheckoutState.FILES));
            results.add(container);

            monitor.worked(unitWorked);
        }

        return results;
    }

    /**
     * Recursively compares the local contents of a container with its SVN path<br>
     * If no local entries are omitted from SVN, then a parent container is used as an entry<br>
     * Otherwise sub entries are recursively built.
     * 
     * @param root The root container to parse
     * @return All entries for this container and any paths to sub containers that differ in content from SVN
     * @throws SVNConnectorException 
     * @throws CoreException
     */
    public static Collection<SourceListEntry> generateSourceListEntries(IContainer root, List<IResource> consideredResources, IProgressMonitor monitor) throws SVNConnectorException, CoreException {
        // Ordered and deduplicated by path only, so of two entries with the same relative path
        // only the first one added is kept.
        final TreeSet<SourceListEntry> results = Sets.newTreeSet(new Comparator<SourceListEntry>() {
            @Override
            public int compare(SourceListEntry first, SourceListEntry second) {
                return first.getPath().compareTo(second.getPath());
            }
        });
        // Maps the folder's file-system location to its SVN resource; when that resource does not
        // exist the result is empty, which isComplete treats as complete for the parent.
        IRepositoryContainer repositoryResource = (IRepositoryContainer) SVNFileStorage.instance().asRepositoryResource(root.getLocation().toFile(), true);

        if (repositoryResource.exists()) {

            IRepositoryResource[] children = repositoryResource.getChildren();
            boolean missingContent = false;
            List<IResource> checkedMembers = Lists.newArrayList();

            // Compare locally
            for (IRepositoryResource child : children) {
                // For containers, check recursively
                if (child instanceof IRepositoryContainer) {
                    // Cancellation is checked only before each remote child folder, and it returns
                    // an empty list, which the parent counts as complete.
                    if (monitor.isCanceled()) {
                        return Collections.emptyList();
                    }

                    IRepositoryContainer childContainer = (IRepositoryContainer) child;
                    monitor.setTaskName("Comparing local contents with: " + childContainer.getUrl());
                    
                    IFolder folder = root.getFolder(new Path(childContainer.getName()));
                    
                    // A remote folder that is absent locally or not among consideredResources
                    // marks this folder as missing content.
                    if(folder.exists() && consideredResources.contains(folder)) { 
                        Collection<SourceListEntry> childEntries = generateSourceListEntries(folder, consideredResources, monitor);
                        
                        // A child result with any non-dir entry means something below it is
                        // missing, so this folder is incomplete too; this is how missing content
                        // moves up the tree.
                        if (!isComplete(childEntries)) {
                            missingContent = true;
                        }
    
                        results.addAll(childEntries);
                        checkedMembers.add(folder);
                    } else {
                        missingContent = true;
                    }
                    
                    monitor.internalWorked(1);
                }
            }

            // Local folders not already handled above are still recursed into when they are
            // considered, and their completeness also affects this folder.
            for (IResource child : root.members()) {
                if (child instanceof IContainer && !checkedMembers.contains(child) && consideredResources.contains(child)) {
                    Collection<SourceListEntry> childEntries = generateSourceListEntries((IContainer) child, consideredResources, monitor);
                    
                    if (!isComplete(childEntries)) {
                        missingContent = true;
                    }

                    results.addAll(childEntries);
                }
            }
            
            String relativePath = root.getProjectRelativePath().toPortableString();
            // The address is the URL with the project-relative path cut off its end; for example,
            // URL "R/src/a" and relative path "src/a" give "R/".
            String svnAddress = repositoryResource.getUrl().substring(0, repositoryResource.getUrl().length() - relativePath.length());
            
            // If the folder is missing nothing, just add us.  Otherwise add our children and keep moving up
            if (!missingContent) {
                // A complete folder replaces everything gathered below it with one dir entry for
                // itself.
                results.clear();
                
                results.add(new SourceListEntry(svnAddress, relativePath, true));
            } else {
                // An incomplete folder keeps its children's entries and adds itself as a non-dir
                // entry, so every ancestor also sees it as incomplete.
                results.add(new SourceListEntry(svnAddress, relativePath, false));
            }
        }

        return results;

    }

    /**
     * Returns true when every entry is a dir entry, and also for an empty collection.
     */
    private static boolean isComplete(Collection<SourceListEntry> entries) {
        for (SourceListEntry entry : entries) {
            if (!entry.isDir()) {
                return false;
            }
        }

        return true;
    }

}
