/*
 * Declares process launching as a service: the exec overloads take a command either as an argument
 * array or as a single string, optionally with environment entries and a working directory.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.systembuilder.internal.core.services.IServiceRegistry;

import java.io.File;
import java.io.IOException;

public interface IProcessFactory {
	
	/**
	 * Looked up from the service registry once, when the interface is first initialized.
	 */
	public static final IProcessFactory INSTANCE = IServiceRegistry.INSTANCE.getService(IProcessFactory.class);
	
	Process exec(String[] cmdarray, String[] envp, File dir) throws IOException;
	
	Process exec(String[] cmdarray, String[] envp) throws IOException;
	
	Process exec(String[] cmdarray) throws IOException;
	
	Process exec(String cmd, String[] envp, File dir) throws IOException;
	
	Process exec(String cmd, String[] envp) throws IOException;
	
	Process exec(String cmd) throws IOException;

}
