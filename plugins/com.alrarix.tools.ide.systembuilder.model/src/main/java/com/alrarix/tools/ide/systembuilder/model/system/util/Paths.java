package com.alrarix.tools.ide.systembuilder.model.system.util;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.List;

/**
 * Useful paths and functions to help in working with paths.
 * 
 */
public class Paths {

	public static final String IMAGE = "IMAGE";

	public static final String IMAGE_VAR = variable(IMAGE);

	public static final String CWD = "CWD";

	public static final String CWD_VAR = variable(CWD);

	public static final String QNX_TARGET = "QNX_TARGET";

	public static final String QNX_TARGET_VAR = variable(QNX_TARGET);

	public static final String QNX_HOST = "QNX_HOST";

	public static final String QNX_HOST_VAR = variable(QNX_HOST);

	public static final String PROJECT = "PROJECT";

	public static final String PROJECT_VAR = variable(PROJECT);

	public static final String WORKSPACE = "WORKSPACE";

	public static final String WORKSPACE_VAR = variable(WORKSPACE);

	public static final String PROCESSOR = "PROCESSOR";

	public static final String PROCESSOR_VAR = variable(PROCESSOR);

	public static final String CPU = "CPU";

	public static final String CPU_VAR = variable(CPU);
	
	public static final String ENDIAN = "ENDIAN";
	
	public static final String ENDIAN_VAR = variable(ENDIAN);
	
	public static final String VARIANT = "VARIANT";
	
	public static final String VARIANT_VAR = variable(VARIANT);

	/**
	 * This is the platform list separator, ':' or ';', and it is used only when unparsing.
	 */
	private static final String PATH_SEPARATOR = System.getProperty("path.separator");

	private Paths() {
	}

	/**
	 * Generates a variable from a variable name.
	 * 
	 * @param name
	 *            the variable name to convert
	 * @return
	 *          the variable string for the name
	 */
	private static String variable(String name) {

		// The capacity is the name plus three characters for "${" and "}", so "CPU" gives
		// "${CPU}", six characters.
		StringBuilder result = new StringBuilder(name.length() + 3);
		result.append("${").append(name).append("}");
		return result.toString();
	}

	/**
	 * Parses a path string into a list of paths.
	 * <p>
	 * The path specification is in the form,
	 * 
	 * <pre>
	 * path ::= path_element (path_separator path_element)*
	 * </pre>
	 * 
	 * @param pathSpec
	 *            the path specification to parse
	 * @return a list of paths parsed from the path specification.
	 */
	public static List<Path> parse(String pathSpec, boolean isHostPath) {
		// Both ':' and ';' separate entries on every platform, except the colon of a drive
		// letter such as "C:\" or "C:/". Empty pieces are dropped, so
		// "a::b;" yields [a, b] and an empty string yields an empty list.
		String[] parts = pathSpec.split(";|(?<!(?:^|[:;])[A-Za-z]):|:(?![\\\\/])");
		List<Path> result = Lists.newArrayListWithExpectedSize(parts.length);
		for (String next : parts) {
			if (next.length() > 0) {
				result.add(new Path(next, isHostPath));
			}
		}
		return result;
	}

	/**
	 * Returns a path specification from a list of paths.
	 * 
	 * @param paths
	 *            the paths to convert to a path specification
	 * 
	 * @return the path specification
	 */
	public static String unparse(Iterable<Path> paths) {
		// Joins with the platform separator, which parse accepts either way.
		return Joiner.on(PATH_SEPARATOR).join(paths);
	}
	
	public static List<Path> getDefaultSearchPath(){
		return getDefaultSearchPath(QNX_TARGET_VAR);
	}
	
	public static List<Path> getDefaultSearchPath(String basePath){
		// Builds nine host paths in search order, leaving the variables in place for later
		// resolution. With the default base, the first is "${QNX_TARGET}/${PROCESSOR}/sbin".
		String result =
				String.format("%1$s/%2$s/sbin:%1$s/%2$s/usr/sbin:%1$s/%2$s/boot/sys:%1$s/%2$s/bin:%1$s/%2$s/usr/bin:%1$s/%2$s/lib:%1$s/%2$s/lib/dll:%1$s/%2$s/usr/lib:%1$s/%2$s/usr/photon/bin", basePath, PROCESSOR_VAR);
		return parse(result, true);
	}
}
