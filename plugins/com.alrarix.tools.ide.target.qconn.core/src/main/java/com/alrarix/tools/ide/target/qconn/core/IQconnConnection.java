package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.QConnServiceVersion;

/**
 * QNX Connection to a remote environment over TCP/IP.
 *
 */
public interface IQconnConnection extends ITargetConnection {
	
	// Unique identifier of configuration type
	public static Object QCONN_CONNECTION_TYPE = getQconnConnectionType();
		
	/**
	 * The value is the same type id that QconnConnectionHelper.checkConnection matches against.
	 */
	static Object getQconnConnectionType()
	{
		return "com.alrarix.tools.ide.target.qconn";
	}

	/**
	 * Returns the names of the connection attributes
	 */
	public String[] getAttributeNames();
	
	/**
	 * Returns qconn service version
	 * @param service - qconn service name 
	 * @return {@link QConnServiceVersion}
	 */
	public QConnServiceVersion getVersion(String service);

	/**
	 * Returns qconn service names provided by qconnd daemon
	 */
	public String[] getServices();

	public boolean isQconnOutofDate();
}
