/*
 * Holds one repository node of a checkout selection tree: the repository root address, a path
 * relative to it, the backing IRepositoryContainer and how much of it is selected for checkout.
 * Equality and hashing use the two path strings alone, and ordering uses only the relative path.
 * The container and the state can therefore change without affecting either.
 */
package com.alrarix.tools.svn.core.internal.parsing;

import org.eclipse.team.svn.core.resource.IRepositoryContainer;

public class EnhancedRepositoryContainer implements Comparable<EnhancedRepositoryContainer> {
    /**
     * In SourceListParser, dir entries are checked as ALL, file entries as FILES, and newly added
     * containers start as NONE.
     */
    public enum CheckoutState {
        NONE, FILES, ALL;
    }
    
    private IRepositoryContainer container;
    private String repositoryPath;
    private String repositoryRelativePath;
    private CheckoutState state;

    public EnhancedRepositoryContainer(IRepositoryContainer container, String repositoryPath, String repositoryRelativePath, CheckoutState state) {
        // Only one leading slash is removed, so "/src/a" is stored as "src/a"; the argument must
        // not be null.
        if(repositoryRelativePath.startsWith("/")) {
            repositoryRelativePath = repositoryRelativePath.substring(1);
        }
        
        this.container = container;
        this.repositoryPath = repositoryPath;
        this.repositoryRelativePath = repositoryRelativePath;
        this.state = state;
    }

    public IRepositoryContainer getContainer() {
        return container;
    }

    public String getRepositoryPath() {
        return repositoryPath;
    }

    public String getRepositoryRelativePath() {
        return repositoryRelativePath;
    }
    
    /**
     * Joins the two parts with one slash: repository path "R" and relative path "src/a" give
     * "R/src/a".
     */
    public String getPath() {
        return repositoryPath + "/" + repositoryRelativePath;
    }

    /**
     * repositoryPath feeds equals and hashCode, so changing it on an instance already held in a
     * HashSet leaves that instance filed under its old hash.
     */
    public void setRepositoryPath(String repositoryPath) {
        this.repositoryPath = repositoryPath;
    }

    public void setContainer(IRepositoryContainer container) {
        this.container = container;
    }

    public CheckoutState getState() {
        return state;
    }

    public void setState(CheckoutState state) {
        this.state = state;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((repositoryPath == null) ? 0 : repositoryPath.hashCode());
        result = prime * result + ((repositoryRelativePath == null) ? 0 : repositoryRelativePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EnhancedRepositoryContainer other = (EnhancedRepositoryContainer) obj;
        
        if (repositoryPath == null) {
            if (other.repositoryPath != null)
                return false;
        } else if (!repositoryPath.equals(other.repositoryPath))
            return false;
        if (repositoryRelativePath == null) {
            if (other.repositoryRelativePath != null)
                return false;
        } else if (!repositoryRelativePath.equals(other.repositoryRelativePath))
            return false;
        return true;
    }

    /**
     * Compares relative paths only, so containers with the same relative path in different
     * repositories compare as 0 while equals returns false.
     */
    @Override
    public int compareTo(EnhancedRepositoryContainer o) {
        return getRepositoryRelativePath().compareTo(o.getRepositoryRelativePath());
    }
    
    public String toString() {
        return repositoryRelativePath;
    }
}
