/*
 * Declares the qconn-specific view of a target connection: a type key that identifies qconn
 * connections, plus queries for attribute names, offered services, a service's version and an
 * out-of-date check.
 */
package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.QConnServiceVersion;

/**
 * Interface defining Qconn connection
 *
 */
public interface IQconnConnection extends ITargetConnection 
{
	/**
	 * QconnConnectionHelper compares a configuration type's key against this with equals to tell
	 * qconn connections apart from others.
	 */
	public static Object QCONN_CONNECTION_TYPE = initQconnConnectionType();
	
	static Object initQconnConnectionType() {
		return "com.alrarix.tools.ide.target.qconn";  //$NON-NLS-1$
	}

	public String[] getAttributeNames();
	public QConnServiceVersion getVersion(String service);
	public String[] getServices();
	public boolean isQconnOutofDate();
}
