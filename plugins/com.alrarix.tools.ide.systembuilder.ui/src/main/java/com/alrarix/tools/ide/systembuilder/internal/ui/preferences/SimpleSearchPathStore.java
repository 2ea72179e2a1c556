/*
 * Keeps search paths in memory as a saved list and a working copy, both starting empty.
 * setSearchPaths replaces only the working copy with an immutable copy. save promotes the working
 * copy, and revert points it back at the saved list. getDefaultSearchPaths returns the saved list,
 * and getSearchPaths returns the working copy. isDefaultSearchPaths is always false, so a project
 * block using this store starts enabled.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import com.google.common.collect.ImmutableList;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.Collections;
import java.util.List;

public class SimpleSearchPathStore implements SearchPathPreferencesBlock.ISearchPathStore {

    private List<Path> searchPaths = Collections.emptyList();
    private List<Path> searchPathsWorkingCopy = Collections.emptyList();

    public SimpleSearchPathStore() {
    }

    @Override
    public boolean isDefaultSearchPaths() {
        return false;
    }

    @Override
    public List<Path> getSearchPaths() {
        return searchPathsWorkingCopy;
    }

    @Override
    public List<Path> getDefaultSearchPaths() {
        return searchPaths;
    }

    @Override
    public void setSearchPaths(List<Path> searchPaths) {
        // Copying keeps later changes to the caller's list, such as a live transformed view, out
        // of the store.
        this.searchPathsWorkingCopy = ImmutableList.copyOf(searchPaths);
    }

    @Override
    public void revert() {
        this.searchPathsWorkingCopy = searchPaths;
    }

    @Override
    public void save() {
        this.searchPaths = this.searchPathsWorkingCopy;
    }
}
