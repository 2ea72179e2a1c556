/*
 * Keeps one TargetServiceFile per target connection name in a single instance created by
 * getDefault. getFileService returns the cached service while its socket is open. Otherwise it
 * finds the name in the target registry and builds a new service from a connected QConn
 * connection. QconnFileStore calls it for every operation and disposes the service on socket
 * errors, so the next call rebuilds it.
 */
package com.alrarix.tools.ide.target.qconn.internal.filesystem.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;

public class QconnFileManager {

    private static QconnFileManager manager;
    /**
     * Raw map from connection name to TargetServiceFile; only getFileService adds or removes
     * entries.
     */
    private HashMap serviceMap;

    public QconnFileManager() {
        serviceMap = new HashMap();
    }

    public static QconnFileManager getDefault() {
        // The first call creates the instance, and later calls return the same one.
        if(manager == null) {
            manager = new QconnFileManager();
        }
        return manager;
    }

    /**
     * A cached service with a closed socket (or none, once disposed) is disposed and dropped, then a new one is made.
     * Throws "No such target" when the connection is missing, not connected, or not of the QConn
     * type.
     */
    public TargetServiceFile getFileService(String target) throws IOException, CoreException {
        TargetServiceFile service = (TargetServiceFile)serviceMap.get(target);
        if(service != null) {
        	if(service.getQConnSocket() != null && !service.getQConnSocket().isClosed()) {
        		return service;
        	} else {
        		service.dispose();
        		serviceMap.remove(target);
        	}
        }

        ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target);

        if(connection != null && connection.isConnected()) {
        	ITargetConfiguration configuration = connection.getTargetConfiguration();
        	ITargetConnectionType type = configuration.getType();
        	if (IQconnConnection.QCONN_CONNECTION_TYPE.equals(type.getType())) {
	            // The new service is cached under the name, so later calls reuse it while its
	            // socket stays open.
	            service = new TargetServiceFile((IQConnDescriptor)type.getDelegate().createConnectionObject(connection));
	            serviceMap.put(target, service);
	            return service;
        	}
        } 
        throw new IOException("No such target");
    }

}
