/*
 * Holds one parsed line of a source list: the repository address, the path relative to it, and
 * whether the path is a dir entry or a file entry.
 */
package com.alrarix.tools.svn.core.internal.parsing.sourcelist;

/**
 * A entry parsed from a source list
 *
 */
public class SourceListEntry {
    private String svnAddress;
    private String path;
    private boolean dir;

    public SourceListEntry(String svnAddress, String path, boolean dir) {
        this.svnAddress = svnAddress;
        this.path = path;
        this.dir = dir;
    }

    public String getSvnAddress() {
        return svnAddress;
    }

    public String getPath() {
        return path;
    }

    public boolean isDir() {
        return dir;
    }
    
    /**
     * Address "R" and path "src/a" give "R/src/a".
     */
    public String getFullPath() {
        return svnAddress + "/" + path; 
    }
}
