package com.alrarix.tools.utils;

import java.util.Map;
import java.util.Properties;

/**
 * Reads the environment of the running IDE process.
 */
public final class EnvironmentReader {

	private static Properties envVars;

	private EnvironmentReader() {
	}

	/**
	 * Returns a copy of the process environment as properties (name to value).
	 */
	public static synchronized Properties initEnvVars() {
		Properties result = new Properties();
		for (Map.Entry<String, String> next : System.getenv().entrySet()) {
			result.setProperty(next.getKey(), next.getValue());
		}
		envVars = result;
		return (Properties) result.clone();
	}

	/**
	 * Returns the environment as properties, read once and then cached.
	 */
	public static synchronized Properties getEnvVars() {
		if (envVars == null)
			initEnvVars();
		return (Properties) envVars.clone();
	}

	/**
	 * Returns the value of an environment variable, or null when it is not set.
	 */
	public static String getEnvVar(String name) {
		if (name == null)
			return null;
		return System.getenv(name);
	}
}
