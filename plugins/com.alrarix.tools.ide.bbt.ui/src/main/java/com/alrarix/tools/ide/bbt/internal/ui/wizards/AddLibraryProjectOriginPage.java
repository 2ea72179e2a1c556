/*
 * Workspace version of the library-selection page: the tree lists the compatible library projects
 * of the current workspace, with their include folders under them shown flat or nested as the
 * model says. Checking a project or folder adds it to the model's library projects or include
 * directories, and checking a folder also checks the nearest project above it. Projects whose
 * build artifact is already linked, and include folders already in use, are greyed while the
 * current-libraries filter is off; referenced projects are hidden while it is on. A text filter is
 * matched against a project's or folder's workspace path and then against its location on disk.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import static com.google.common.collect.Iterables.concat;
import static com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil.getActiveConfiguration;
import static com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil.getResolvedArtifactName;
import static com.alrarix.tools.utils.PathUtil.workspaceLoc;
import static com.alrarix.tools.utils.Reflector.tryCast;
import static com.alrarix.tools.utils.ui.jface.UIFactory.callback;
import static com.alrarix.tools.utils.ui.jface.UIFactory.span;

import com.google.common.collect.ImmutableList;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDependencyManager;
import com.alrarix.tools.ide.bbt.ui.datasources.ProjectsAndIncludeFoldersDataSource;
import com.alrarix.tools.ide.bbt.ui.datasources.ProjectsAndIncludeFoldersDataSource.FolderPresentationKind;
import com.alrarix.tools.utils.ui.jface.CheckState;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;

/**
 * A page that allows the user to select one or more libraries that are
 * compatible library projects in the current workspace, along with their
 * include folders.
 *  
 */
public class AddLibraryProjectOriginPage extends AbstractAddLibrarySelectionPage {
        
    /**
     * Set by createSelectionTreeDataSource; nodeChecked and toggleFlatFolders use it, so the tree
     * data source must be created before either is called.
     */
    private ProjectsAndIncludeFoldersDataSource treeData;
    
    /**
     * Used by filterElement to turn a workspace path into a resource and then into its location on
     * disk.
     */
    private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    
    /**
     * The constructor, needs a back reference (just like all other pages) to the
     * model.
     * @param model
     */
    public AddLibraryProjectOriginPage(final AddLibraryWizardModel model) {
        super( "library-project", Messages.AddLibraryProjectOriginPage_pageTitle, model); //$NON-NLS-1$        
    }
    
    @Override
    protected void initDescription() {
        setDescription(Messages.AddLibraryProjectOriginPage_pageBlurb);
    }
    
    /**
     * Tells the base page that tree elements have no descriptions to show.
     */
    @Override
	protected boolean hasElementDescriptions() {
		return false;
	}
    
    /**
     * Tells the base page that this tree does not need grey check states.
     */
    @Override
	protected boolean needsGreyStates() {
		return false;
	}
    
    @Override
    protected String getTreeLabel() {
        return Messages.AddLibraryProjectOriginPage_projLabel;
    }
    
    @Override
	IDataSource.Tree<Object> createSelectionTreeDataSource() {
        this.treeData = new ProjectsAndIncludeFoldersDataSource() {
        	
        	// Returns null unless the project is already referenced and referenced items are not
        	// being hidden.
        	Object getForegroundColor0(final IProject project) {
                Object result = null;  
                if (!isFilterCurrentLibs() && isAlreadyReferenced(project)) {
                    result = JFaceResources.getColorRegistry().get(JFacePreferences.QUALIFIER_COLOR);
                } 
                return result;
            }
        	
        	Object getForegroundColor0(final IPath includeDir) {
                Object result = null;  
                // The include folder's path is passed through workspaceLoc before it is compared,
                // so it is in the same form as the current include directories.
                if (!isFilterCurrentLibs() && AddLibraryProjectOriginPage.this.getCurrentIncludeDirs().contains(workspaceLoc(includeDir.toString()))) {
                    result = JFaceResources.getColorRegistry().get(JFacePreferences.QUALIFIER_COLOR);
                } 
                return result;
            }
        };
        
        // The presentation starts from the model so the tree matches the state of the flat-folders
        // checkbox.
        this.treeData.setFolderPresentation(getModel().getIncludeDirsPresentation());
        return this.treeData;
    }
    
    @Override
    protected void createAdditionalControls(final UIFactory factory, final int columns) {
    	// The checkbox spans all columns, starts checked when the model's presentation is FLAT,
    	// and calls toggleFlatFolders by name when clicked.
    	span(columns, factory.checkbox(Messages.AddLibraryProjectOriginPage_flatFolders, 
                getModel().getIncludeDirsPresentation() == FolderPresentationKind.FLAT, 
                callback(this, "toggleFlatFolders", Boolean.class))); //$NON-NLS-1$
    }

    @Override
    Collection<?> getTopLevelElements() {
        // An immutable copy is taken, so the tree works on a snapshot of the compatible projects.
        return ImmutableList.copyOf(LibraryDependencyManager.getInstance(getModel().getProject()).getCompatibleLibraryProjects());
    }
        
    @Override
    protected Iterable<?> getCheckedObjects() {
    	// Projects and include folders are checked from one combined list, since the tree holds
    	// both kinds.
    	return concat(getModel().getLibraryProjects(), getModel().getIncludeDirectories());
    }

    @Override
    void nodeChecked(final Object node, CheckState state) {
    	if (node instanceof IProject) {
    		if (state.isChecked()) {
                getModel().addLibraryProject((IProject)node);
            } else {
                getModel().removeLibraryProject((IProject)node);
            }
    	} else if (node instanceof IPath) {
    		if (state.isChecked()) {
    			final IPath path = (IPath) node;
    			getModel().addIncludeDirectory(path);
    			// Walks up from the folder until it reaches the first enclosing project and checks
    			// that project, so a folder is never left selected without its project; unchecking
    			// a folder does not touch the project.
    			for(Object parent = treeData.getParent(path); parent != null; parent = treeData.getParent(parent)) {
    				final IProject project = tryCast(parent, IProject.class);
    				if (project != null) {    				
    					check(parent, CheckState.CHECKED);
    					break;
    				}
    			}
            } else {
                getModel().removeIncludeDirectory((IPath)node);                	
            }    		
    	}
    }
    
    /**
     * The new presentation is set both on the data source and in the model before the tree is
     * rebuilt, so the tree and the stored setting agree.
     */
    void toggleFlatFolders(final boolean on) {
    	final FolderPresentationKind kind = on ? 
    			FolderPresentationKind.FLAT : FolderPresentationKind.NESTED;
		this.treeData.setFolderPresentation(kind);
		this.getModel().setIncludeDirsPresentation(kind);
		updateTree();
    }
    
    boolean filterElement(IPath path, Pattern filterPattern) {
        boolean result;
        
        // A null pattern means there is no filter text, so every path passes.
        if (filterPattern == null) {
            result = true;
        } else {
            Matcher m = filterPattern.matcher(path.toString());
            result = m.find();
            if (!result) {
            	// look at the location if it exists.
            	final IResource res = this.root.findMember(path);
            	if (res != null) {
            		final IPath location = res.getLocation();
            		if (location != null) {
            			m.reset(location.toString());
            			result = m.find();
            		}
            	}
            }
        }
        return result;
    }
    
    private boolean isAlreadyReferenced(IProject project) {
    	// A project is referenced when the resolved artifact name of its active build
    	// configuration is one of the libraries already in use.
    	return getCurrentLibnames().contains(getResolvedArtifactName(getActiveConfiguration(project)));
    }

    boolean filterElement(IProject project, Pattern filterPattern) {
        boolean result;
        
    	// With the current-libraries filter on, a referenced project is hidden whatever the
    	// pattern is.
    	if (isFilterCurrentLibs() && isAlreadyReferenced(project)) {

    		result = false;
    	} else  {
    		// Otherwise the project is matched by its full workspace path, for example "/mylib"
    		// for a project named mylib.
    		result = filterElement(project.getFullPath(), filterPattern);
    	}
        return result;
    }
}
