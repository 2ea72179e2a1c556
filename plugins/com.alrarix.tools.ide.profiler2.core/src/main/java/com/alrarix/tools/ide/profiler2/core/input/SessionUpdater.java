/*
 * Mirrors binary objects added to the profiler database into a session as model nodes. When a
 * BinaryObjectTable reports an "add" property change, the new value may be a single BinaryObject
 * or a whole table. Each object is turned into a shared-library or binary node for the session
 * given at construction and added to that session. Other events and other kinds of values are
 * ignored.
 */
package com.alrarix.tools.ide.profiler2.core.input;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QModelFactory;
import com.alrarix.tools.ide.profiler2.core.db.BinaryObject;
import com.alrarix.tools.ide.profiler2.core.db.BinaryObjectTable;

import java.util.Iterator;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Adds binaries and shared libraries to the session as they are added
 * to the profiler database.
 */
public class SessionUpdater implements IPropertyChangeListener {

    private IQSession session;
    
    public SessionUpdater(IQSession ses) {
        this.session = ses;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getProperty() == "add"
                && event.getSource() instanceof BinaryObjectTable) 
        {
            Object newValue = event.getNewValue();
            if (newValue instanceof BinaryObject) {
                
                BinaryObject loc = (BinaryObject) newValue;
                processObject(loc);
                
            } else if (newValue instanceof BinaryObjectTable) {
                BinaryObjectTable bot = (BinaryObjectTable) newValue;
                for (Iterator iterator = bot.iterator(); iterator.hasNext();) {
                    BinaryObject obj = (BinaryObject) iterator.next();
                    processObject(obj);
                }
            } else {
                return;
            }
        }

    }

    private void processObject(BinaryObject loc) {
        String element = loc.getName();
        Object o;
        // A name counts as a shared library when ".so" appears after its first character, so
        // "libc.so.1" becomes a shared-library node while "app" becomes a binary node.
        if (element.indexOf(".so") > 0) { //$NON-NLS-1$
            o = QModelFactory.createQSharedLib(element, session);
        } else {
            o = QModelFactory.createQBinary(element, session);
        }
        session.addElement((IQModelNode) o);
    }


}
