/*
 * Presents libraries supplied by the SDK, grouped into categories, as a checkable tree on the
 * shared library-selection page, and mirrors each check into the wizard model's list of library
 * descriptors. The top-level categories come from the dependency manager for the model's project
 * and its native SDK; empty categories are dropped and the rest are sorted by a category ordering.
 * Libraries that are already referenced are drawn in the qualifier colour while the
 * current-libraries filter is off, and hidden by filterElement while it is on. A text filter
 * matches a library by its name, then by each of its library names, then by its description, and a
 * category stays visible while at least one of its libraries passes.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import static com.google.common.collect.Iterables.filter;
import static com.alrarix.tools.ide.bbt.core.libraries.LibraryCategory.uncategorizedPredicate;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.ide.bbt.core.BBTNativeSDK;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryCategory;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDependencyManager;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDescriptor;
import com.alrarix.tools.ide.bbt.ui.datasources.LibraryCategoriesDataSource;
import com.alrarix.tools.ide.bbt.ui.datasources.LibraryCategoryOrdering;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.ui.jface.CheckState;
import com.alrarix.tools.utils.ui.jface.IDataSource;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;

/**
 * A page that allows the user to select one or more libraries. Unlike the
 * {@link AddLibraryProjectOriginPage workspace page} the libraries presented as
 * options come from the SDK.
 *  
 */
public class AddLibraryNDKOriginPage extends AbstractAddLibrarySelectionPage {

    
    /**
     * The constructor, needs a back reference (just like all other pages) to the
     * model.
     * @param model
     */
    public AddLibraryNDKOriginPage(AddLibraryWizardModel model) {
        // The first argument is the page name the wizard uses to tell this page apart from its
        // other pages.
        super( "ndk-library", Messages.AddLibraryNDKOriginPage_pageTitle, model); //$NON-NLS-1$        
    }
    
    @Override
    protected void initDescription() {
        setDescription(Messages.AddLibraryNDKOriginPage_pageBlurb);
    }
    
    @Override
    protected String getTreeLabel() {
        return Messages.AddLibraryNDKOriginPage_libsLabel;
    }
    
    @Override
    IDataSource.Tree<Object> createSelectionTreeDataSource() {
        // The data source is restricted with the uncategorized predicate, and the anonymous
        // subclass changes only the foreground colour.
        return new LibraryCategoriesDataSource(uncategorizedPredicate()) {
            @Override
            public Object getForegroundColor(Object element) {
                Object result;  
                // Greying applies only to library descriptors, and only while the
                // current-libraries filter is off, because with the filter on filterElement
                // already hides those libraries.
                if ((element instanceof LibraryDescriptor) && !isFilterCurrentLibs() && isAlreadyReferenced((LibraryDescriptor) element)) {
                    result = JFaceResources.getColorRegistry().get(JFacePreferences.QUALIFIER_COLOR);
                } else {
                    result = super.getForegroundColor(element);
                }
                return result;
            }
        };
    }

    @Override
    Collection<?> getTopLevelElements() {
        final IProject project = getModel().getProject();
        // The SDK is looked up by the native SDK kind for the model's project, and the same
        // project selects the dependency manager instance on the next line.
        final IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(BBTNativeSDK.KIND, project);
        // Categories without libraries are filtered out before sorting, so a category never shows
        // in the tree with nothing under it.
        return new LibraryCategoryOrdering().sortedCopy(filter(LibraryDependencyManager.getInstance(project).getCategories(sdk), LibraryCategory.hasLibrariesPredicate()));
    }
    
    @Override
    protected Iterable<?> getCheckedObjects() {
    	// The checked state is read back from the model's descriptors, so libraries picked earlier
    	// show as checked.
    	return getModel().getLibraryDescriptors();
    }

    @Override
    void nodeChecked(Object node, CheckState state) {
        if (node instanceof LibraryDescriptor) {
            // Only CHECKED and UNCHECKED change the model; any other check state leaves it
            // untouched.
            switch (state) {
                case UNCHECKED:
                    getModel().removeLibraryDescriptor((LibraryDescriptor) node);
                    break;
                case CHECKED:
                    getModel().addLibraryDescriptor((LibraryDescriptor) node);
                    break;
                default:
                    break;
            }
        }
    }
    
    boolean isAlreadyReferenced(final LibraryDescriptor library) {
    	// A library counts as referenced only when every one of its library names is already in
    	// use: with names {a, b} and only a in use it is not referenced, and with no names at all
    	// containsAll is true, so it is.
    	return getCurrentLibnames().containsAll(library.getLibnames());
    }

    boolean filterElement(LibraryDescriptor library, Pattern filterPattern) {
        boolean result;
        
    	// With the current-libraries filter on, a referenced library is hidden whatever the
    	// pattern is.
    	if (this.isFilterCurrentLibs() && isAlreadyReferenced(library)) {
    		result = false;
    	} else {
	        // A null pattern means there is no filter text, so every library passes.
	        if (filterPattern == null) {
	            result = true;
	        } else {
	            // find() looks for the pattern anywhere in the text, so the pattern "png" matches
	            // the name "libpng".
	            Matcher m = filterPattern.matcher(library.getName());
	            result = m.find();
	            if (!result) {
	                for (String next : library.getLibnames()) {
	                    // The one matcher is reset onto each library name in turn, and the loop
	                    // stops at the first name that matches.
	                    m.reset(next);
	                    if ((result = m.find())) {
	                        break;
	                    }
	                }
	            }
	            // The description is only tried when it is not blank and neither the name nor any
	            // library name matched.
	            if (!result && StringUtil.isNonBlank(library.getDescription())) {
	                m.reset(library.getDescription());
	                result = m.find();
	            }
	        }
    	}
        return result;
    }

    boolean filterElement(LibraryCategory category, Pattern filterPattern) {
        boolean result = false;
        // A category passes as soon as one of its libraries passes, and a category with no
        // libraries returns false.
        for (LibraryDescriptor next : category.getLibraries()) {
            result = filterElement(next, filterPattern);
            if (result) break;
        }
        return result;
    }
}
