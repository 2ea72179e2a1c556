/*
 * Base for profiler tables. Subclasses provide size, iteration, item type, copying and lookup of a
 * stored item matching a given one. This class keeps a read-only flag and manages property-change
 * listeners through the Eclipse EventManager. rebuildIndex is an empty hook that PTableArray.copy
 * calls after replacing its contents.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import com.alrarix.tools.ide.profiler2.core.Activator;

import java.util.Iterator;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public abstract class PTable extends EventManager {
    public static final String EVENT_ADD = "add";
    public static final String EVENT_DELTE = "delete";
    public static final String EVENT_UPDATE = "update";
    /**
     * Transient flag that this class only stores and returns.
     */
    protected transient boolean isReadOnly= false;
    /** 
     * @return Returns the isReadOnly.
     */
    public boolean isReadOnly() {
        return isReadOnly;
    }
    /**
     * @param isReadOnly The isReadOnly to set.
     */
    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    abstract int size();

    public abstract Iterator iterator();
    
    public abstract Class getItemType();
    
    protected void fireNodeChangedEvent(final PropertyChangeEvent event) {
        // Listeners are fetched as an array before the loop. Each one runs under SafeRunner, so an
        // exception from one listener is logged through the plugin activator and the remaining
        // listeners still receive the event.
        Object[] listeners = getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            final IPropertyChangeListener li = (IPropertyChangeListener) listeners[i];
            SafeRunner.run(new ISafeRunnable(){
                public void run() throws Exception {
                    li.propertyChange(event);
                }
                public void handleException(Throwable exception) {
                    Activator.getDefault().log(exception);
                }
            });
        }

    }
    public void addChangeListener(IPropertyChangeListener li) {
        addListenerObject(li);
    }
    public void removeChangeListener(IPropertyChangeListener li) {
        removeListenerObject(li);
    }

    public abstract void copy(PTable source);
    public void rebuildIndex() {
    }
    
    public abstract PTableItem getItem(PTableItem item);
}
