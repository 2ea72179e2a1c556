/*
 * Presents library categories and their libraries as a two-level tree with labels and styled text.
 * The root elements come from the array base class. getElements also picks out the category that
 * the isUncategorized predicate accepts and remembers it, so a library without its own category
 * can report that category as its parent. The public tree and label methods forward, through
 * MultiMethod objects bound by name, to package-private overloads of getChildren0, getParent0,
 * getLabel0 and getStyledText0.
 */
package com.alrarix.tools.ide.bbt.ui.datasources;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryCategory;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDescriptor;
import com.alrarix.tools.utils.MultiMethod;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.ui.jface.IDataSource;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.osgi.util.NLS;

public class LibraryCategoriesDataSource extends IDataSource.Array<Object>
    implements IDataSource.Tree<Object>, IDataSource.ColorSource<Object>, IDataSource.StyleSource<Object> {

    /**
     * Each MultiMethod is created from the name of a method on this object taking one argument, so
     * renaming those overloads breaks the string lookup.
     */
    private final MultiMethod<Collection<?>> getChildren0 = MultiMethod.on(this, "getChildren0", 1);
    private final MultiMethod<?> getParent0 = MultiMethod.on(this, "getParent0", 1);
    private final MultiMethod<String> getLabel0 = MultiMethod.on(this, "getLabel0", 1);
    private final MultiMethod<StyledString> getStyledText0 = MultiMethod.on(this, "getStyledText0", 1);
    
    private Predicate<? super LibraryCategory> isUncategorized;
    private LibraryCategory uncategorized;
    
    public LibraryCategoriesDataSource(Predicate<? super LibraryCategory> isUncategorized) { 
        super(Object.class);
        this.isUncategorized = isUncategorized;
    }

    @Override
    public Iterable<?> getElements(Object input) {
        Iterable<?> result = super.getElements(input);
        // Must run before getParent is asked about a library without a category; with a null
        // predicate the remembered category is left as it was.
        if (isUncategorized != null)
            uncategorized = Iterables2.any(
                Iterables.filter(result, LibraryCategory.class),
                isUncategorized
            );
        return result;
    }
    
    @Override
    public Collection<?> getChildren(Object parent) {
        Collection<?> result = getChildren0.invoke(this, parent);
        // A null from dispatch becomes an empty list, so getChildCount can always call size.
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
    public StyledString getStyledText(Object element) { return getStyledText0.invoke(this, element); }

    Collection<LibraryDescriptor> getChildren0(LibraryCategory category) { return category.getLibraries(); }
    
    LibraryCategory getParent0(LibraryDescriptor library) {
        LibraryCategory result = library.getCategory();
        // Falls back to the category remembered by getElements, which stays null until getElements
        // finds one.
        return result != null ? result : uncategorized;
    }
    
    String getLabel0(LibraryCategory category) { return category.getName(); }
    String getLabel0(LibraryDescriptor library) {
        // Takes the first libname, if any, and formats it together with the library name through
        // the libLabel message; without a libname the label is just the library name.
        String firstLibname = Iterables2.any(library.getLibnames(), Predicates.<String>alwaysTrue());
        return firstLibname != null
            ? NLS.bind(Messages.LibraryCategoriesDataSource_libLabel, library.getName(), firstLibname)
            : library.getName();
    }
    
    /**
     * Elements other than libraries, such as categories, get null styled text.
     */
    StyledString getStyledText0(Object element) { return null; }
    StyledString getStyledText0(LibraryDescriptor library) {
        StyledString result = new StyledString(library.getName());
        String firstLibname = Iterables2.any(library.getLibnames(), Predicates.<String>alwaysTrue());
        // For a library named Math with libname m, the text is "Math - libm", with the suffix
        // drawn in the qualifier style; a blank libname adds no suffix.
        if (!StringUtil.isBlank(firstLibname)) {
            result.append(" - lib", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
            result.append(firstLibname, StyledString.QUALIFIER_STYLER);
        }
        return result;
    }

    @Override
    public Object getBackgroundColor(Object element) {
        return null;
    }

    @Override
    public Object getForegroundColor(Object element) {
        return null;
    }
}
