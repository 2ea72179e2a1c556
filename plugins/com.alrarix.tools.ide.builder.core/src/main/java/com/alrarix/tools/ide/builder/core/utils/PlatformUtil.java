package com.alrarix.tools.ide.builder.core.utils;

/**
 * Class used to return meta information which is embedded in a platform string.
 * Platform strings begin as <i>armle-v7</i> or <i>x86</i>. The former has a CPU
 * architecture of armv7. The later has a CPU architecture of x86.
 * The metadata can be obtained from this string or specific parts. In addition the
 * extra metadata can be removed.
 */
public class PlatformUtil {
	private PlatformUtil() { }
	
	/**
	 * Remove the extra metadata from platform strings such that:
	 * <table>
	 * <tr><td><b>Given</b></td><td><b>Output</b></td></tr>
	 * <tr><td>x86</td><td>x86</td></tr>
	 * <tr><td>armle-v7</td><td>armle</td></tr> 
	 * <tr><td>armle-v7-vfp</td><td>armle</td></tr> 
	 * </table>
	 * @param platform a platform string potentially having metadata embedded
	 * @return a string without any meta data
	 */
	public static String stripCPUVariants(String platform) {
		// Cuts at the first dash: "armle-v7-vfp" gives "armle".
		int variant = platform.indexOf('-');
		return (variant >= 0) ? platform.substring(0,variant) : platform;
	}
	
	/**
	 * Return the base CPU name in a platform string
	 * @param platform full platform string including potential meta data
	 * @return the base CPU name (without endian or other information)
	 */
	public static String getCPU(String platform) {
		String result = stripCPUVariants(platform);
		// "armle-v7" gives "arm"; "x86" is returned unchanged.
		if (result.endsWith("le") || result.endsWith("be")) {
			result = result.substring(0,result.length()-2);
		}
		return result;
	}
	/**
	 * Return the endianness information provided by the platform string
	 * @param platform the platform string to test
	 * @return "be" if this platform is big endian, "le" if little endian, null if indeterminate
	 */
	public static String getEndian(String platform) {
		String result = null;
		String cpuArch = stripCPUVariants(platform);
		if (cpuArch.endsWith("le")) {
			result = "le";
		} else if (cpuArch.endsWith("be")) {
			result = "be";
		} else if (cpuArch.equals("x86")) {
			result = "le";
		}
		return result;
	}

	/**
	 * Return the compiler ID for the given platform
	 * @param platform	the platform string
	 * @return	the ID for the compiler (figured out by stripping the '-' out) 
	 */
	public static String getCompilerConfigurationID(String platform) {
		// Removes every dash: "armle-v7-vfp" gives "armlev7vfp".
		return platform.replace("-", "");
	}
}
