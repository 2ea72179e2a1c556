/*
 * Describes a QConn endpoint: target name, host and port, plus whether host and target are set.
 */
package com.alrarix.tools.utils.target;

public interface IQConnDescriptor {
    static final public int DEFAULT_PORT = 8000;

    String getTargetName();
    String getQConnHostName();
    int getQConnPort();
    boolean isBound();
    boolean isQConnTarget();
}
