/*
 * Stand-in for CDT's EnvironmentReader (CDT is not served): the IDE process's environment.
 */
package org.eclipse.cdt.utils.spawner;

import java.util.Properties;

public class EnvironmentReader {
	public static Properties getEnvVars() {
		Properties p = new Properties();
		p.putAll(System.getenv());
		return p;
	}

	public static String getEnvVar(String name) {
		return System.getenv(name);
	}
}
