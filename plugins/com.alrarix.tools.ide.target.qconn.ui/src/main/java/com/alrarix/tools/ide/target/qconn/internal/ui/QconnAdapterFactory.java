/*
 * Adapts target data elements to the qconn connection interface for the platform's adapter
 * manager. getAdapter returns the object itself when it already has the requested type. Otherwise
 * it returns the element's target model connection when that is a qconn connection, and null in
 * every other case.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;

import org.eclipse.core.runtime.IAdapterFactory;

public class QconnAdapterFactory implements IAdapterFactory {

    private static final Class[] ADAPTER_LIST = new Class[] { IQconnConnection.class };

    public Object getAdapter(Object o, Class adapterType) {
        // check if we can adapt this data object
        if (adapterType.isInstance(o)) {
            return o;
        }
        if (adapterType == IQconnConnection.class) {
            if (o instanceof ITargetDataElement) {
                ITargetConnection connection = ((ITargetDataElement)o).getTargetModel().getConnection();
                if (connection instanceof IQconnConnection) {
                    return connection;
                }
            }
        }

        return null;
    }

    public Class[] getAdapterList() {
        return ADAPTER_LIST;
    }

}
