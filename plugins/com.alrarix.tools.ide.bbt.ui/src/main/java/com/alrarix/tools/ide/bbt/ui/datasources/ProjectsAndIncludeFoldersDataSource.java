/*
 * Presents workspace projects, and the folders in them that hold C or C++ headers, as a tree for
 * picking include folders. Projects are the roots and come from the array base class. Every node
 * below a project is a full workspace IPath, and a one-segment path stands for the project's own
 * root. Folders are laid out NESTED, mirroring the folder hierarchy, or FLAT, listed directly
 * under their project. The public viewer methods forward to package-private overloads through
 * MultiMethod objects, while getSubfoldersContainingHeaders and hasHeaders scan the folders
 * recursively.
 */
package com.alrarix.tools.ide.bbt.ui.datasources;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.utils.MultiMethod;
import com.alrarix.tools.utils.PathUtil;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.ui.jface.IDataSource;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ProjectsAndIncludeFoldersDataSource extends IDataSource.Array<Object>
    implements IDataSource.Tree<Object>, IDataSource.ColorSource<Object>, IDataSource.Disposable {

    /**
     * FLAT lists each header folder as a direct child of its project; NESTED shows folders under
     * their parent folders.
     */
    public enum FolderPresentationKind {
        FLAT, NESTED
    }
    
    /**
     * Each MultiMethod is bound by name to the same-named overloads below, taking one argument;
     * renaming an overload breaks the lookup.
     */
    private final MultiMethod<Collection<?>> getChildren0 = MultiMethod.on(this, "getChildren0", 1); //$NON-NLS-1$
    private final MultiMethod<?> getParent0 = MultiMethod.on(this, "getParent0", 1); //$NON-NLS-1$
    private final MultiMethod<String> getLabel0 = MultiMethod.on(this, "getLabel0", 1); //$NON-NLS-1$
    private final MultiMethod<?> getImage0 = MultiMethod.on(this, "getImage0", 1); //$NON-NLS-1$
    private final MultiMethod<?> getBackgroundColor0 = MultiMethod.on(this, "getBackgroundColor0", 1); //$NON-NLS-1$
    private final MultiMethod<?> getForegroundColor0 = MultiMethod.on(this, "getForegroundColor0", 1); //$NON-NLS-1$
    
    /**
     * CDT's C and C++ header content types, looked up once; hasHeaders treats any file whose type
     * is a kind of either one as a header.
     */
    private final IContentType cHeaderType = Platform.getContentTypeManager().getContentType("org.eclipse.cdt.core.cHeader"); //$NON-NLS-1$
    private final IContentType cxxHeaderType = Platform.getContentTypeManager().getContentType("org.eclipse.cdt.core.cxxHeader"); //$NON-NLS-1$
    /**
     * Maps a resource to its full workspace path, e.g. folder inc in project proj becomes
     * /proj/inc.
     */
    private final Function<IResource, IPath> fullPathFunction = Functions2.forMethod(IResource.class, "getFullPath", null, IResource.class, IPath.class, Functions2.VARIABLE); //$NON-NLS-1$
    private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    /**
     * Decorating label provider used for images; dispose must be called to release it.
     */
    private final ILabelProvider wbLabels = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
    private FolderPresentationKind folderPresentation = FolderPresentationKind.NESTED;
    
    public ProjectsAndIncludeFoldersDataSource() { super(Object.class); }
    
    public void dispose() { wbLabels.dispose(); }

    public FolderPresentationKind getFolderPresentation() { return folderPresentation; }
    public void setFolderPresentation(FolderPresentationKind folderPresentation) {
        this.folderPresentation = folderPresentation;
    }
    
    @Override
    public Collection<?> getChildren(Object parent) {
        Collection<?> result = getChildren0.invoke(this, parent);
        return result != null
            ? result
            : Collections.emptyList();
    }

    @Override
    public int getChildCount(Object parent) { return getChildren(parent).size(); }

    @Override
    public Object getParent(Object element) { return getParent0.invoke(this, element); }
    
    @Override
    public String getLabel(Object element) { return getLabel0.invoke(this, element); }

    @Override
    public Object getImage(Object element) { return getImage0.invoke(this, element); }

    @Override
    public Object getBackgroundColor(Object element) { return getBackgroundColor0.invoke(this, element); }

    @Override
    public Object getForegroundColor(Object element) { return getForegroundColor0.invoke(this, element); }

    /**
     * With no active configuration the project has no children. With managed build on, each
     * existing source-entry folder is listed, plus every header folder beneath it in FLAT mode,
     * and the LinkedHashSet drops duplicates while keeping first-seen order. Otherwise the project
     * itself and its header subfolders are listed. Results are returned as full paths.
     */
    Collection<IPath> getChildren0(IProject project) {
        Collection<IContainer> result;
        IConfiguration active = MBSUtil.getActiveConfiguration(project);
        if (active == null) {
            result = Collections.emptyList();
        } else if (active.isManagedBuildOn()) { // we can use source entries
            result = Sets.newLinkedHashSet();
            for (ICSourceEntry next : active.getSourceEntries())
                if (next.isValueWorkspacePath() && !PathUtil.isEmpty(next.getFullPath())) {
                    IPath path = next.getFullPath();
                    IResource resource = PathUtil.isEmpty(path) ? (IContainer)project : project.getFolder(path);
                    if (resource != null && resource.exists()) {
                        result.add((IContainer) resource);
                        if (getFolderPresentation() == FolderPresentationKind.FLAT)
                            result.addAll(getSubfoldersContainingHeaders(((IContainer) resource)));
                    }
                }
        } else {
            result = Lists.newArrayList();
            result.add(project);
            result.addAll(getSubfoldersContainingHeaders(project));
        }
        // Collections2.transform is a lazy view, so getFullPath is applied again on each
        // iteration.
        return Collections2.transform(result, fullPathFunction);
    }

    /**
     * A one-segment path names a project, and root.getFolder needs at least two segments, so such
     * a path is resolved as a project.
     */
    private IContainer getContainer(IPath path) {
        return path.segmentCount() == 1
                ? root.getProject(path.segment(0))
                : root.getFolder(path);        
    }
    
    Collection<IPath> getChildren0(IPath path) { 
        Collection<IContainer> result;
        // In FLAT mode every header folder already sits under its project, so folder paths are
        // leaves.
        if (getFolderPresentation() == FolderPresentationKind.FLAT)
            result = Collections.emptyList();
        else {
            // The project-root node stays a leaf because its subfolders are already listed beside
            // it as the project's children.
            if (path.segmentCount() <= 1)
                result = Collections.emptyList();
            else 
                result = getSubfoldersContainingHeaders(getContainer(path));
        }
        return Collections2.transform(result, fullPathFunction);
    }
    
    // Get folders in a given container that may contain header files
    private Collection<IContainer> getSubfoldersContainingHeaders(IContainer container) {
        Collection<IContainer> result = Lists.newArrayList();        
        Iterable<IContainer> nested;
        try {
            // Only container members are kept; an inaccessible or missing container is logged and
            // treated as having none.
            nested = Iterables.filter(
                Arrays.asList(container.members()),
                IContainer.class
            );
        } catch (CoreException e) {
            // this means container is not accessible -or- nonexistent
            BBTUIPlugin.log(IStatus.ERROR,
                NLS.bind("Failed to access members of container \"{0}\".", container.getFullPath()), //$NON-NLS-1$
                e);
            nested = Collections.emptyList();
        }
        switch(getFolderPresentation()) {
        // FLAT adds a folder whose subtree holds a header and then recurses, so /proj/a with a
        // header only in /proj/a/b yields both /proj/a and /proj/a/b.
        case FLAT:
            // add nested folder if it contains headers, and its sub-folders that may contain headers
            for (IContainer next : nested) {
                if (hasHeaders(next))
                    result.add(next);
                // traverse all deeper
                result.addAll(getSubfoldersContainingHeaders(next));
            }
            break;
        // NESTED returns only direct subfolders, each kept when a header lies anywhere beneath it;
        // deeper levels are fetched when the viewer asks for that folder's children.
        case NESTED:
            // add nested folder only if it contains headers or its sub-folders may contain headers  
            for (IContainer next : nested) {
                if (hasHeaders(next) || !getSubfoldersContainingHeaders(next).isEmpty())
                    result.add(next);
            }
            break;
        }
        return result;
    }

    Object getParent0(IProject project) { return null; }
    Object getParent0(IPath path) {
        Object result;
        switch(getFolderPresentation()) {
        case FLAT:
            result = root.getProject(path.segment(0)); // all nested are top-level
            break;
        // In NESTED mode /proj/inc has the project as its parent, while /proj/inc/sys has the path
        // /proj/inc.
        case NESTED:
            if (path.segmentCount() <= 2)
                result = root.getProject(path.segment(0));
            else
                result = path.removeLastSegments(1);
            break;
        default:
            throw new IllegalStateException(
                "Unsupported folder presentation: " + getFolderPresentation()); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Walks the container's subtree with a resource visitor and reports whether any file's content
     * type, judged by its name within its project, is a C or C++ header. The one-element array
     * lets the anonymous visitor write the result.
     */
    private boolean hasHeaders(IContainer container) {
        final boolean[] result = new boolean[1];
        final IProject project = container.getProject();
        try {
            container.accept(new IResourceVisitor() {
                public boolean visit(IResource resource) throws CoreException {
                    if (!result[0] && resource.getType() == IResource.FILE) {
                        IContentType type = CCorePlugin.getContentType(project, resource.getName());
                        result[0] = type != null
                                    && (type.isKindOf(cHeaderType) || type.isKindOf(cxxHeaderType));
                    }                        
                    // Returning false once a header is found stops descent into the current
                    // resource's children, and the !result[0] guard skips the check for resources
                    // still visited.
                    return !result[0];
                }
            });
        } catch (CoreException e) {
            // A failed walk is logged, and whatever answer was found before the failure is
            // returned.
            BBTUIPlugin.log(e.getStatus());                
        }
        return result[0];
    }
    
    String getLabel0(IProject project) { return project.getName(); }
    String getLabel0(IPath path) {
        String result;
        // The one-segment project-root node is labeled "/"; for /proj/inc/sys, FLAT gives
        // "inc/sys" and NESTED gives "sys".
        if (path.segmentCount() <= 1) {
            result = "/"; //$NON-NLS-1$
        } else {
            switch(getFolderPresentation()) {
            case FLAT:
                result = path.removeFirstSegments(1).toString();
                break;
            case NESTED:
                result = path.lastSegment();
                break;
            default:
                throw new IllegalStateException(
                    "Unsupported folder presentation: " + getFolderPresentation()); //$NON-NLS-1$
            }
        }
        return result;
    }
    
    Object getImage0(IProject project) { return wbLabels.getImage(project); }
    /**
     * Folder paths are resolved back to containers so the workbench provider can choose their
     * icon.
     */
    Object getImage0(IPath path) { return wbLabels.getImage(getContainer(path)); }
    
    Object getBackgroundColor0(Object object) { return null; }
    Object getForegroundColor0(Object object) { return null; }
}
