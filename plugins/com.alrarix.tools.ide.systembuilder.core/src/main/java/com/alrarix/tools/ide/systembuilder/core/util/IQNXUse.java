/*
 * Declares a service for reading a command's use message and its per-option details, with a nested
 * factory, found through the service registry, that creates one instance per command string.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.systembuilder.internal.core.services.IServiceRegistry;

import java.io.IOException;

public interface IQNXUse {
	
	String getUseMessage();
	
	String getUseInfo(String option);
	
	InfoPair[] getAllUseInfo();
	
	final static class InfoPair {
		public final String name, value;

		public InfoPair(String n, String v) {name = n; value=v;}
		
		@Override
		public String toString() {
			return name+" = "+ value;
		}
	}
	
	interface Factory {
		public static final Factory INSTANCE = IServiceRegistry.INSTANCE.getService(Factory.class);

		IQNXUse createQNXUse(String command) throws IOException;
	}
}
