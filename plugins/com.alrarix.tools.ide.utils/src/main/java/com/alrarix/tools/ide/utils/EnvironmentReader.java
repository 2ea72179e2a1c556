package com.alrarix.tools.ide.utils;

import java.util.Map;
import java.util.Properties;

/**
 * Reads the environment of the running process.
 */
public class EnvironmentReader {

	private EnvironmentReader() {
	}

	/**
	 * Returns a new copy of the process environment, which the caller may change.
	 */
	public static Properties getEnvironment() {
		Properties result = new Properties();
		for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
			result.setProperty(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Returns the value of the environment variable <code>name</code>, or <code>null</code> if it
	 * is not set.
	 */
	public static String get(String name) {
		return System.getenv(name);
	}
}
