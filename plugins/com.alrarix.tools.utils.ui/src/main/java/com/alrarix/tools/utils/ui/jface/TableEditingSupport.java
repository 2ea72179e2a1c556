/*
 * Builds one JFace EditingSupport per table column, whose four callbacks forward to abstract
 * methods that also take the column index. A subclass therefore implements editing for all columns
 * in one place. Dynamic implements those methods by handing the column's name to MultiMethod
 * dispatchers created on an owner object. The dispatchers are created from the name patterns
 * get(.+)Value, set(.+)Value, get(.+)CellEditor and canEdit(.+), each with an argument count.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.MultiMethod;
import com.alrarix.tools.utils.StringUtil;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

public abstract class TableEditingSupport {

    /**
     * Each call creates a new EditingSupport bound to this object's viewer, with columnIndex
     * captured. Calling it once per column, for example 0 and 1, gives two supports that route to
     * the same methods with different indexes.
     */
    public EditingSupport forColumn(final int columnIndex) {
        return new EditingSupport(getTableViewer()) {
            @Override
            protected void setValue(Object element, Object value) {
                TableEditingSupport.this.setValue(element, columnIndex, value);                
            }
            
            @Override
            protected Object getValue(Object element) {
                return TableEditingSupport.this.getValue(element, columnIndex);
            }
            
            @Override
            protected CellEditor getCellEditor(Object element) {
                return TableEditingSupport.this.getCellEditor(element, columnIndex);
            }
            
            @Override
            protected boolean canEdit(Object element) {
                return TableEditingSupport.this.canEdit(element, columnIndex);
            }
        };
    }
    
    
    protected final TableViewer getTableViewer() {
        return viewer;
    }
    
    
    /**
     * Each abstract method receives the column index that was given to forColumn.
     */
    protected abstract CellEditor getCellEditor(Object element, int column);
    
    protected abstract boolean canEdit(Object element, int column);
    
    protected abstract Object getValue(Object element, int column);
    
    protected abstract void setValue(Object element, int column, Object value);

    
    public TableEditingSupport(TableViewer viewer) {
        this.viewer = viewer;
    }
    
    private final TableViewer viewer;
    
    
    public static class Dynamic extends TableEditingSupport {
        
        
        public Dynamic(TableViewer tableViewer, String[] columns) {
            this(tableViewer, columns, null);
        }


        public Dynamic(TableViewer tableViewer, String[] columns, Object owner) {
            super(tableViewer);
            // With no owner given, the Dynamic object itself is searched, so a subclass can
            // declare the handler methods directly.
            this.owner = (owner == null) ? this : owner;
            // The counts match the forwarded arguments: one element for get, element plus value
            // for set.
            this.getValueDispatcher = MultiMethod.on(this.owner, "get(.+)Value", 1); //$NON-NLS-1$
            this.setValueDispatcher = MultiMethod.on(this.owner, "set(.+)Value", 2); //$NON-NLS-1$
            this.getCellEditorDispatcher = MultiMethod.on(this.owner, "get(.+)CellEditor", 1); //$NON-NLS-1$
            this.canEditDispatcher = MultiMethod.on(this.owner, "canEdit(.+)", 1, false); //$NON-NLS-1$
            // Names are copied and passed through StringUtil.toFirstUpper, so the caller's array
            // is left untouched. Index i of the array is the key used for table column i.
            this.columns = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                this.columns[i] = StringUtil.toFirstUpper(columns[i]);
            }
        }
        
        
        private final MultiMethod<Object> getValueDispatcher;
        private final MultiMethod<Void> setValueDispatcher;
        private final MultiMethod<CellEditor> getCellEditorDispatcher;
        private final MultiMethod<Boolean> canEditDispatcher;        
        private final String[] columns;
        private final Object owner;
        


        @Override
        protected boolean canEdit(Object element, int column) {
            // The column index must be below the length of the columns array given at
            // construction; a larger index fails with an array index error.
            return canEditDispatcher.invoke(columns[column], owner, element);
        }


        @Override
        protected CellEditor getCellEditor(Object element, int column) {
            return getCellEditorDispatcher.invoke(columns[column], owner, element);
        }


        @Override
        protected Object getValue(Object element, int column) {
            return getValueDispatcher.invoke(columns[column], owner, element);
        }


        @Override
        protected void setValue(Object element, int column, Object value) {
            // The value from the cell editor is passed to the dispatcher after the element.
            setValueDispatcher.invoke(columns[column], owner, element, value);
        }
    }
}
