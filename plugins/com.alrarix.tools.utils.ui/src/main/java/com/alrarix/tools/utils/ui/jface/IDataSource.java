/*
 * Describes where a viewer gets its elements, labels and images, with optional Table, Tree, style
 * and color extensions. Abstract holds the element type, labels each element by toString and gives
 * no image. It reports isTable or isTree by checking which sub-interface the concrete class
 * implements. Array turns an input that is an iterable, an array, an iterator, a single object or
 * null into an element sequence filtered to the element type. AbstractTable answers the label and
 * image calls that take no column by using column 0.
 */
package com.alrarix.tools.utils.ui.jface;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;

public interface IDataSource<T> {
    
    Class<? extends T> elementType();
    
    Iterable<? extends T> getElements(Object inputElement);
    
    String getLabel(T element);
    
    Object getImage(T element);    
    
    boolean isTable();
    
    boolean isTree();
    
    public static abstract class Abstract<T> implements IDataSource<T> {
    
        
        /**
         * Fixed at construction. Array filters by it in getElements, and TreeAdapter copies it
         * from the source it wraps.
         */
        private final Class<? extends T> elementType;


        protected Abstract(Class<? extends T> elementType) {
            this.elementType = elementType;
        }
        

        @Override
        public Class<? extends T> elementType() {
            return elementType;
        }
        
        @Override
        public String getLabel(T element) {
            // A null element yields an empty label rather than failing.
            return element == null ? "" : element.toString(); //$NON-NLS-1$
        }
        
        @Override
        public Object getImage(T element) {
            return null;
        }
        
        @Override
        public boolean isTable() {
            // True only when the runtime class also implements Table; AbstractTable overrides this
            // as a final true.
            return this instanceof Table<?>;
        }
        
        @Override
        public boolean isTree() {
            return this instanceof Tree<?>;
        }
    }
    
    public static class Array<T> extends IDataSource.Abstract<T> {    
    
        
        public Array(Class<? extends T> elementType) {
            super(elementType);
        }


        public static <T> Array<T> ofType(Class<? extends T> elementType) {
            return new Array<T>(elementType);
        }

        
        @Override
        public Iterable<? extends T> getElements(Object inputElement) {
            // Keeps only instances of the element type, so nulls and other types are dropped: with
            // type String, input {"a", 1, "b"} yields "a" and "b". The filter is lazy and runs
            // again on each iteration.
            return Iterables.filter(getIterable(inputElement), elementType());
        }
        

        protected Iterable<?> getIterable(Object inputElement) {            
            Iterable<?> result;
            // An Iterable or array is viewed in place, but an Iterator is drained into a list at
            // once, so the caller's iterator is consumed here. Any other non-null object,
            // including a Map or a String, becomes a one-element set, and null gives an empty set.
            if (inputElement instanceof Iterable) {
                result = (Iterable<?>) inputElement;
            } else if (inputElement instanceof Object[]) {
                result = Arrays.asList((Object[]) inputElement);
            } else if (inputElement instanceof Iterator) {
                result = Lists.newArrayList((Iterator<?>) inputElement);
            } else if (inputElement != null) {
                result = Collections.singleton(inputElement);
            } else {
                
                result = Collections.emptySet();
            }
            return result;
        }
    }

    
    public static interface Tree<T> extends IDataSource<T> {
        
        Iterable<? extends T> getChildren(T parent);
        
        int getChildCount(T parent);
        
        T getParent(T element);
    }

    public static interface Table<T> extends IDataSource<T> {
        
        List<String> getColumnProperties();
        
        String getColumnLabel(int index);
        
        String getLabel(T element, int index);        
        
        Object getImage(T element, int index);
    }
    
    public static interface StyleSource<T> extends IDataSource<T> {
        
        StyledString getStyledText(T element);
    }
    
    public static interface ColorSource<T> extends IDataSource<T> {
        
        Object getForegroundColor(T element);
        
        Object getBackgroundColor(T element);
    }

    
    static interface Disposable {
        
        void dispose();
    }



    
    abstract static class AbstractTable<T> extends Abstract<T> implements Table<T> {
        
        
        protected AbstractTable(Class<T> elementType) {
            super(elementType);
        }
        

        /**
         * Column 0 stands for the element when a viewer asks without a column index.
         */
        @Override
        public String getLabel(T element) {
            return getLabel(element, 0);
        }
        
        @Override
        public Object getImage(T element) {
            return getImage(element, 0);
        }
        

        @Override
        public final boolean isTable() {
            return true;
        }
    }
}
