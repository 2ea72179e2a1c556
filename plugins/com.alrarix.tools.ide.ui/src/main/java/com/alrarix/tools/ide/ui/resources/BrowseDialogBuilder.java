package com.alrarix.tools.ide.ui.resources;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.ui.QNXIdeUIPlugin;
import com.alrarix.tools.utils.ui.dialogs.WorkspaceFileSelectionDialog;
import com.alrarix.tools.utils.ui.dialogs.WorkspaceFolderSelectionDialog;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Builder for dialogs for choosing workspace resources.<br>
 * Usage:
 * <pre><code>
BrowseDialogBuilder
        .on(shell)
        .scope(project)
        .browseContainer()
        .restrictTo(openProjects)
        .multi()
        .title("Select Container with Source")
        .prompt("...")
        .build()
        .open();
 * </code></pre>
 */
public class BrowseDialogBuilder {

    private final Shell parent;

    /**
     * Defaults to the workspace root as it is when the builder is created.
     */
    private IContainer scope = ResourcesPlugin.getWorkspace().getRoot();
    /**
     * Every predicate here must accept a resource for it to be shown.
     */
    private List<Predicate<? super IResource>> restrictions = Lists.newArrayList();
    private List<IResource> initialSelections = Lists.newArrayList();

    private boolean browseFile = true;
    private boolean multipleSelection;
    private String title;
    private String message;

    private BrowseDialogBuilder(Shell parent) {
        this.parent = parent;
    }

    public static BrowseDialogBuilder on(Shell parent) {
        return new BrowseDialogBuilder(parent);
    }

    /**
     * Restrict displayed resources to children of {@code scope}. By default, this is the entire workspace.
     */
    public BrowseDialogBuilder scope(IContainer scope) {
        this.scope = scope;
        return this;
    }

    /**
     * Only display given {@code restriction} in the tree. Multiple restrictions are combined
     * with a logical {@code AND}.
     */
    public BrowseDialogBuilder restrictTo(final IContainer restriction) {
        return restrictTo(new Predicate<IResource>() {
            public boolean apply(IResource input) {
                boolean result = true;
                // contains() in one direction admits the restriction and what lies beneath it. In
                // the other direction it admits the restriction's ancestors, so the tree can be
                // expanded down to it. Recursion is off because those ancestors already pass.
                result = restriction.contains(input)
                        || input.contains(restriction)
                        || input.equals(restriction);
                return result;
            }
        }, false);
    }

    /**
     * If {@code requireRecursive} is set to {@code true}, folders are only shown if they
     * contain a (direct or indirect) child that matches {@code restriction}.
     */
    public BrowseDialogBuilder restrictTo(Predicate<? super IResource> restriction, boolean requireRecursive) {
        Predicate<? super IResource> pred = restriction;
        if (requireRecursive) {
            pred = new Predicate<IResource>() {
                private Map<IContainer, Boolean> cache = Maps.newHashMap();

                @Override
                public boolean apply(IResource input) {
                    // Files pass only on the restriction itself. Containers also pass when any
                    // descendant passes. Every non-file resource is an IContainer, so the cast
                    // holds.
                    if (restriction.apply(input) || input.getType() != IResource.FILE && contains((IContainer) input)) {
                        return true;
                    } else {
                        return false;
                    }
                }

                // Results are cached per predicate and never cleared, so a container keeps the
                // answer from its first check. This stops repeated viewer filtering from walking
                // the same subtree again.
                private boolean contains(IContainer res) {
                    Boolean result = cache.get(res);
                    if (result == null) {
                        // If members() fails, the error is logged and the container is treated,
                        // and cached, as holding no match.
                        result = Boolean.FALSE;
                        try {
                            for (IResource next : res.members()) {
                                // Recurses through apply and stops at the first matching member.
                                if (apply(next)) {
                                    result = Boolean.TRUE;
                                    break;
                                }
                            }
                        } catch (CoreException e) {
                            QNXIdeUIPlugin.getDefault().getLog().log(e.getStatus());
                        }
                        cache.put(res, result);
                    }
                    return result;
                }
            };
        }
        restrictions.add(pred);
        return this;
    }

    /**
     * Allow browsing for a single file. This action is the default.
     */
    public BrowseDialogBuilder browseFile() {
        browseFile = true;
        return this;
    }

    /**
     * Allow browsing for a directory.
     */
    public BrowseDialogBuilder browseContainer() {
        browseFile = false;
        return this;
    }

    /**
     * Allow only one selected resource.
     */
    public BrowseDialogBuilder single() {
        multipleSelection = false;
        return this;
    }

    /**
     * Allow navigating and choosing multiple resources.
     */
    public BrowseDialogBuilder multi() {
        multipleSelection = true;
        return this;
    }

    /**
     * Set the title of the window. If not specifed, a default title will be chosen.
     */
    public BrowseDialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Set the prompt text. If not specifed, a default message will be chosen.
     */
    public BrowseDialogBuilder prompt(String prompt) {
        this.message = prompt;
        return this;
    }

    /**
     * Set the initial selection. If not specified, the selection is empty.
     */
    public BrowseDialogBuilder select(IResource initialSelection) {
        // Selections accumulate, so each call adds one more, duplicates included.
        this.initialSelections.add(initialSelection);
        return this;
    }

    /**
     * Construct the dialog. The caller can use {@link org.eclipse.jface.dialogs.Dialog#open} to
     * display the dialog window.
     */
    public ElementTreeSelectionDialog build() {
        ElementTreeSelectionDialog dialog = browseFile ? new WorkspaceFileSelectionDialog(parent, true)
                : new WorkspaceFolderSelectionDialog(parent);

        // The defaults are written into the fields. A later build() keeps them even if
        // browseFile() or browseContainer() was called in between.
        if (title == null) {
            title = NLS.bind("Browse {0}", browseFile ? "Files" : "Containers");
        }
        dialog.setTitle(title);

        if (message == null) {
            message = NLS.bind("Select {0} in the workspace.", browseFile ? "a file" : "a container");
        }
        dialog.setMessage(message);

        dialog.setAllowMultiple(multipleSelection);
        dialog.setInput(scope);
        dialog.setInitialElementSelections(initialSelections);

        // With no restrictions, no filter is added and everything under the scope is shown.
        if (!restrictions.isEmpty()) {
            dialog.addFilter(new ViewerFilter() {
                // All restrictions are combined once, when the dialog is built.
                private final Predicate<? super IResource> predicate = Predicates.and(restrictions);

                @Override
                public boolean select(Viewer viewer, Object parentElement, Object element) {
                    // Elements that are not IResource are always hidden.
                    if (element instanceof IResource && predicate.apply((IResource) element)) {
                        return true;
                    }
                    return false;
                }
            });
        }

        return dialog;
    }
}
