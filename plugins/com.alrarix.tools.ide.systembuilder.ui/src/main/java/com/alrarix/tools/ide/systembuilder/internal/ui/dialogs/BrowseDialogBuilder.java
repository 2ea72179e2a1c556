/*
 * Builds a JFace tree dialog for choosing workspace files or containers through a chain of setters
 * started by on(Shell). Each setter records state in fields and returns the builder; build() reads
 * every field once to make either a file or a folder selection dialog. Restrictions are predicates
 * over resources that are ANDed into a single viewer filter, and a recursive restriction also
 * keeps any container with a matching descendant. Unset title and prompt get default text when the
 * dialog is built.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.dialogs;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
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
 * Awful simple interface for building workspace browser dialogs
 * 
 */
public class BrowseDialogBuilder {

    private final Shell parent;
    /**
     * Tree root handed to the dialog as its input; without a call to scope() the whole workspace
     * root is shown.
     */
    private IContainer scope = ResourcesPlugin.getWorkspace().getRoot();
    /**
     * Every entry must accept a resource for it to stay visible; an empty list adds no filter at
     * all.
     */
    private List<Predicate<? super IResource>> restrictions = Lists.newArrayList();
    private List<IResource> initialSelections = Lists.newArrayList();
    private boolean browseFile = true;
    private boolean multipleSelection = false;
    private String title;
    private String message;

   private BrowseDialogBuilder(Shell parent) {
       this.parent = parent;
   }
   
   public static BrowseDialogBuilder on(Shell parent) {
       return new BrowseDialogBuilder(parent);
   }
   
   public BrowseDialogBuilder scope(IContainer scope) {
       this.scope = scope;
       return this;
   }

   /**
    * Keeps the restriction container itself, everything inside it, and every ancestor of it, so
    * the tree can still be expanded down to it. For a restriction of /p/src, /p passes (it
    * contains /p/src) and /p/src/a.c passes, but /p/doc does not.
    */
   public BrowseDialogBuilder restrictTo(final IContainer restriction) {
       return restrictTo(new Predicate<IResource>() {
           public boolean apply(IResource input) {
               boolean result = true;
               result = restriction.contains(input)
                           || input.contains(restriction)
                           || input.equals(restriction);
               return result;
           }
       }, false);
   }

   /**
    * With recursive set, a resource passes if the predicate accepts it or, for a container, any
    * resource at any depth below it. Files are only tested directly.
    */
   public BrowseDialogBuilder restrictTo(Predicate<? super IResource> restriction, boolean recursive) {
       Predicate<? super IResource> pred = restriction;
       // browse tree to see if predicate is true for any of our descendants
       if(recursive) {
           pred = new Predicate<IResource>() {
               // Holds one result per container for the life of this predicate, so each subtree is
               // searched at most once however often the viewer asks.
               private Map<IContainer, Boolean> cache = Maps.newHashMap();
               public boolean apply(IResource input) {
                   if(restriction.apply(input)) {
                       return true;
                   } else if(input.getType() == IResource.FILE) {
                       return false;
                   } else {
                       return contains((IContainer) input);
                   }
               }
            private boolean contains(IContainer res) {
               Boolean result =  cache.get(res);
               if(result == null) {
                   // Starts as false, so a container whose members() throws is logged, cached and
                   // treated as having no match.
                   result = Boolean.FALSE;
                   try {
                       for(IResource next: res.members()) {
                           // Recurses through apply, so nested containers are checked and cached
                           // on the way down; the loop stops at the first match.
                           if(apply(next)) {
                               result = Boolean.TRUE;
                               break;
                           }
                       }
                   } catch (CoreException e) {
                       UIPlugin.log(e.getStatus());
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
   
   public BrowseDialogBuilder browseFile() {
       this.browseFile = true;
       return this;
   }

   public BrowseDialogBuilder browseContainer() {
       this.browseFile = false;
       return this;
   }

   public BrowseDialogBuilder single() {
       this.multipleSelection = false;
       return this;
   }

   public BrowseDialogBuilder multi() {
       this.multipleSelection = true;
       return this;
   }

   public BrowseDialogBuilder title(String title) {
       this.title = title;
       return this;
   }

   public BrowseDialogBuilder prompt(String prompt) {
       this.message = prompt;
       return this;
   }

   public BrowseDialogBuilder select(IResource initialSelection) {
       this.initialSelections.add(initialSelection);
       return this;
   }
   
   public ElementTreeSelectionDialog build() {
       ElementTreeSelectionDialog dialog = 
           browseFile
           ? new WorkspaceFileSelectionDialog(parent, true)
           : new WorkspaceFolderSelectionDialog(parent);
       // The default is written back into the field, so later build() calls reuse it even after
       // switching between file and container mode.
       if(title == null) {
           title = NLS.bind("Browse {0}", browseFile ? "Files" : "Containers");
       }
       dialog.setTitle(title);
       if(message == null) {
           message = NLS.bind("Select {0} in the workspace.", browseFile ? "a file" : "a container");
       }
       dialog.setMessage(message);
       dialog.setAllowMultiple(multipleSelection);
       dialog.setInput(scope);
       dialog.setInitialElementSelections(initialSelections);
       if(!restrictions.isEmpty()) {
           dialog.addFilter(new ViewerFilter() {
               // All restrictions are combined into one AND predicate when the dialog is built.
               private final Predicate<? super IResource> predicate = Predicates.and(restrictions);
               public boolean select(Viewer viewer, Object parentElement, Object element) {
                   // Elements that are not resources are always filtered out.
                   if((element instanceof IResource) && predicate.apply((IResource) element)) {
                       return true;
                   } else {
                       return false;
                   }
               }
           });
       }
       return dialog;
   }
}
