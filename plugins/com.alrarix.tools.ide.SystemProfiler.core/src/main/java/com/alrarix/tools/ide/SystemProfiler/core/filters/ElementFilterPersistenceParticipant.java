/*
 * Saves and restores the rejections of a DynamicElementFilter in an IMemento tree, one child per
 * rejected element holding its name, id, parent name and parent id. Serializing merges the
 * filter's stored records with records built from its currently rejected elements; parsing puts
 * them back only into the persisted set, so live rejections appear after updateProvider matches
 * records to a provider's elements. dataMatches performs that matching, and
 * ElementFilterPersistData is the provider-independent record both classes keep in hash sets.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.ui.IMemento;

/**
 * Element filter persistence.
 * 
 */
public class ElementFilterPersistenceParticipant implements ITraceFilterPersistenceParticipant {

    /**
     * Child element type in the memento; the four constants after it are the attribute keys of
     * each child.
     */
    private static final String FILTERED_ELEMENT_ELEMENT = "filteredElement"; //$NON-NLS-1$
    private static final String FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
    private static final String FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_ID = "id"; //$NON-NLS-1$
    private static final String FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_PARENT_NAME = "parentName"; //$NON-NLS-1$
    private static final String FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_PARENT_ID = "parentId"; //$NON-NLS-1$

    public ElementFilterPersistenceParticipant() {
    }

    /*
     * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterPersistenceParticipant#getDefaultFilter()
     */
    public ITraceFilter getDefaultFilter() {
        // An empty filter, which rejects nothing.
        return new DynamicElementFilter();
    }

    /*
     * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterPersistenceParticipant#getFilteringScope()
     */
    public int getFilteringScope() {
        return ITraceFilterApplier.FILTER_APPLIER_ELEMENTS;
    }

    /*
     * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterPersistenceParticipant#parse(org.eclipse.ui.IMemento)
     */
    public ITraceFilter parse(IMemento data) {
        DynamicElementFilter filter = new DynamicElementFilter();
        // A memento with no such children yields an empty filter.
        IMemento[] children = data.getChildren(FILTERED_ELEMENT_ELEMENT);
        Set filterData = new HashSet(children.length);
        for(int i = 0; i < children.length; i++) {
            // Every child must carry both integer attributes, since intValue is called on what
            // getInteger returns; identical children collapse into one set entry.
            filterData.add(new ElementFilterPersistData(children[i].getString(FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_NAME),
                    children[i].getInteger(FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_ID).intValue(),
                    children[i].getString(FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_PARENT_NAME),
                    children[i].getInteger(FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_PARENT_ID).intValue()));
        }
        // Only the persist key is set; the live set stays empty until updateProvider runs.
        filter.setFilterData(DynamicElementFilter.ELEMENT_PERSIST_DATA_KEY, filterData.toArray());
        return filter;
    }

    /*
     * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterPersistenceParticipant#serialize(com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData,
     *      org.eclipse.ui.IMemento)
     */
    public void serialize(ITraceFilterWithData filter, IMemento root) {

        Object[] persistDataArray = filter.getFilterData(DynamicElementFilter.ELEMENT_PERSIST_DATA_KEY);
        // A null result is taken as no stored records.
        Set persistData = persistDataArray == null ? new HashSet() : new HashSet(Arrays.asList(persistDataArray));
        Object[] currentDataArray = filter.getFilterData(DynamicElementFilter.ELEMENT_DATA_KEY);
        if(currentDataArray != null) {
            for(int i = 0; i < currentDataArray.length; i++) {
                // Every live entry must be an ITraceElement; a record equal to a stored one merges
                // into it instead of writing a second child.
                persistData.add(new ElementFilterPersistData((ITraceElement)currentDataArray[i]));
            }
        }
        // Children are written in HashSet order, so their order in the memento is not fixed.
        for(Iterator it = persistData.iterator(); it.hasNext();) {
            ElementFilterPersistData data = (ElementFilterPersistData)it.next();
            IMemento child = root.createChild(FILTERED_ELEMENT_ELEMENT);
            child.putString(FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_NAME, data.getName());
            child.putInteger(FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_ID, data.getId());
            child.putString(FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_PARENT_NAME, data.getParentName());
            child.putInteger(FILTERED_ELEMENT_ELEMENT_ATTRIBUTE_PARENT_ID, data.getParentId());
        }
    }

    /**
     * Check whether currently considered trace element is present in
     * persistently stored list of persist objects.
     * 
     * @param traceElement
     *            the trace element to check
     * @param allElements
     *            all currently known trace elements
     * @param persistRejects
     *            set of ElementFilterPersistData
     * @return <code>true</code> if current trace element present in the list of
     *         persist objects; <code>false</code> otherwise.
     */
    public static boolean dataMatches(ITraceElement traceElement, ITraceElement[] allElements, Set persistRejects) {
        for(Iterator it = persistRejects.iterator(); it.hasNext();) {
            ElementFilterPersistData data = (ElementFilterPersistData)it.next();
            // Find a trace element with matching name and parent.
            if(data.nameMatches(traceElement)) {
                // If matching name and parent, check for id match.
                if(data.idMatches(traceElement))
                    return true;
                // Need to map by name. Verify element uniqueness.
                boolean anotherMatch = false;
                for(int i = 0; i < allElements.length; i++) {
                    // Compared by reference so the element being checked does not count as its own
                    // duplicate.
                    if(allElements[i] != traceElement && data.nameMatches(allElements[i])) {
                        anotherMatch = true;
                        break;
                    }
                }
                if(!anotherMatch)
                    return true;
            }
        }
        // Also the result when persistRejects is empty.
        return false;
    }

    /**
     * Class to persist ITraceElement on multiple trace processors.
     *  
     */
    public static class ElementFilterPersistData {

        public final static String EMPTY_PARENT_NAME = ""; //$NON-NLS-1$
        public final static int EMPTY_PARENT_ID = -1;

        private String name;
        private int id;
        private String parentName;
        private int parentId;

        /**
         * Values may be null when read from a memento; equals and hashCode accept null name and
         * parent name.
         */
        public ElementFilterPersistData(String name, int id, String parentName, int parentId) {
            this.name = name;
            this.id = id;
            this.parentName = parentName;
            this.parentId = parentId;
        }

        /**
         * Only the element and its immediate parent are captured, not the rest of the ancestry.
         */
        public ElementFilterPersistData(ITraceElement element) {
            name = element.getName();
            id = element.getID();
            parentName = element.getParent() == null ? EMPTY_PARENT_NAME : element.getParent().getName();
            parentId = element.getParent() == null ? EMPTY_PARENT_ID : element.getParent().getID();
        }

        /**
         * Determines if this persist data matches an element exactly (identifier and name)
         * 
         * @param element
         * @return true if match, otherwise false
         */
        public boolean matches(ITraceElement element) {
            // Equality over all four fields, the same test the hash sets use.
            ElementFilterPersistData temp = new ElementFilterPersistData(element);
            return equals(temp);
        }

        /**
         * Determines if the names of this persist data and an element match
         * 
         * @param element
         * @return true if match, otherwise false
         */
        public boolean nameMatches(ITraceElement element) {
            // This record's name and parent name must be non-null here, since equals is called on
            // them.
            String parentName = element.getParent() == null ? EMPTY_PARENT_NAME : element.getParent().getName();

            if(getName().equals(element.getName()) && getParentName().equals(parentName)) {
                return true;
            }

            return false;
        }

        /**
         * Determines if this persist data matches the id aspect of an element.
         * 
         * @param element
         * @return true if match, otherwise false
         */
        public boolean idMatches(ITraceElement element) {

            int parentId = element.getParent() == null ? EMPTY_PARENT_ID : element.getParent().getID();

            // Only ids are compared; names are ignored.
            if(getId() == element.getID() && getParentId() == parentId) {
                return true;
            }

            return false;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public String getParentName() {
            return parentName;
        }

        public int getParentId() {
            return parentId;
        }

        /**
         * Built from the same four fields as equals, which keeps set lookups with freshly built
         * records consistent.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + id;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + parentId;
            result = prime * result + ((parentName == null) ? 0 : parentName.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if(this == obj)
                return true;
            if(obj == null)
                return false;
            // Exact class comparison, so a subclass instance is never equal to this class.
            if(getClass() != obj.getClass())
                return false;
            final ElementFilterPersistData other = (ElementFilterPersistData)obj;
            if(id != other.id)
                return false;
            if(name == null) {
                if(other.name != null)
                    return false;
            } else if(!name.equals(other.name))
                return false;
            if(parentId != other.parentId)
                return false;
            if(parentName == null) {
                if(other.parentName != null)
                    return false;
            } else if(!parentName.equals(other.parentName))
                return false;
            return true;
        }
    }
}
