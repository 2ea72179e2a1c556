/*
 * Presents any IDataSource as a flat tree. Root elements, labels and images come from the wrapped
 * source, while every element reports no children, a count of 0 and a null parent. The element
 * type is copied from the delegate when the adapter is built.
 */
package com.alrarix.tools.utils.ui.jface;

import java.util.Collections;

class TreeAdapter<T> extends IDataSource.Abstract<T> implements IDataSource.Tree<T> {
    
    
    TreeAdapter(IDataSource<T> delegate) {
        super(delegate.elementType());
        this.delegate = delegate;
    }
    

    @Override
    public Iterable<? extends T> getElements(Object inputElement) {
        return delegate.getElements(inputElement);
    }
    

    /**
     * Every element is a leaf, so a viewer never expands below the roots.
     */
    @Override
    public Iterable<? extends T> getChildren(T parent) {
        return Collections.emptyList();
    }

    @Override
    public int getChildCount(T parent) {
        return 0;
    }
    
    @Override
    public T getParent(T element) {
        return null;
    }
    

    @Override
    public boolean isTree() {
        return true;
    }
    

    @Override
    public String getLabel(T element) {
        return delegate.getLabel(element);
    }
    
    @Override
    public Object getImage(T element) {
        return delegate.getImage(element);
    }

    
    private final IDataSource<T> delegate;
}
