/*
 * Orders library categories by name with String.compareTo, placing every uncategorized category
 * after all named ones and treating two uncategorized categories as equal.
 */
package com.alrarix.tools.ide.bbt.ui.datasources;

import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryCategory;

public class LibraryCategoryOrdering extends Ordering<LibraryCategory> {

    @Override
    public int compare(LibraryCategory o1, LibraryCategory o2) {
        int result;
        if (o1.isUncategorized())
            result = o2.isUncategorized() ? 0 : 1;
        else if (o2.isUncategorized())
            result = -1;
        else
            result = o1.getName().compareTo(o2.getName());
        return result;
    }
}
