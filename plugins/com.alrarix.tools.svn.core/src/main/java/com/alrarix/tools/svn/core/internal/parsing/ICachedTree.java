/*
 * Declares the in-memory tree of repository containers that parsers read and update. It also
 * carries the ChangedRepositoryPath value that tells updateContent to move a relative path to
 * another repository.
 */
package com.alrarix.tools.svn.core.internal.parsing;

import java.util.Collection;
import java.util.List;

import org.eclipse.team.svn.core.resource.IRepositoryContainer;

public interface ICachedTree {
    /**
     * SourceListParser reads the tree from its params map under this key and throws if it is
     * absent.
     */
    public static final String CACHED_TREE_PARAM = "cachedTree";

    public class ChangedRepositoryPath {
        private String path;
        private String newRepository;
        private IRepositoryContainer newContainer;
        
        /**
         * Strips one leading slash so the path matches the slash-free relative paths kept by
         * EnhancedRepositoryContainer.
         */
        public ChangedRepositoryPath(String path, String newRepository, IRepositoryContainer newContainer) {
            if(path.startsWith("/")) {
                path = path.substring(1);
            }
            
            this.path = path;
            this.newRepository = newRepository;
            this.newContainer = newContainer;
        }

        public String getPath() {
            return path;
        }

        public String getNewRepository() {
            return newRepository;
        }

        public IRepositoryContainer getNewContainer() {
            return newContainer;
        }
        
    }
    public Object getParent(Object element);

    public Object[] getChildren(Object element);

    public void updateContent(List<ChangedRepositoryPath> paths, boolean refresh);

    /**
     * SourceListParser calls this with a null root and refresh set to false.
     */
    public void addContent(EnhancedRepositoryContainer root, EnhancedRepositoryContainer toAdd, boolean refresh);

    public EnhancedRepositoryContainer getRoot();

    public Collection<? extends EnhancedRepositoryContainer> setChecked(EnhancedRepositoryContainer ele, EnhancedRepositoryContainer.CheckoutState checked);

    public EnhancedRepositoryContainer findContainer(String path);
}
