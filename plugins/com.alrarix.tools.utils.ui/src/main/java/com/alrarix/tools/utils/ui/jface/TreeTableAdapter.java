/*
 * Extends the flat-tree adapter to table sources by forwarding column properties, column labels
 * and per-column labels and images to the wrapped Table. The same delegate is also held by
 * TreeAdapter as a plain IDataSource, which serves the calls that take no column.
 */
package com.alrarix.tools.utils.ui.jface;

import java.util.List;

class TreeTableAdapter<T> extends TreeAdapter<T> implements IDataSource.Table<T> {
    

    TreeTableAdapter(IDataSource.Table<T> delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    
    @Override
    public List<String> getColumnProperties() {
        return delegate.getColumnProperties();
    }


    @Override
    public String getColumnLabel(int index) {
        return delegate.getColumnLabel(index);
    }


    @Override
    public String getLabel(T element, int index) {
        return delegate.getLabel(element, index);
    }


    @Override
    public Object getImage(T element, int index) {
        return delegate.getImage(element, index);
    }


    @Override
    public boolean isTable() {
        return true;
    }
    
    
    /**
     * Typed as Table, unlike the superclass copy, so the column calls can be forwarded.
     */
    private IDataSource.Table<T> delegate;
}
