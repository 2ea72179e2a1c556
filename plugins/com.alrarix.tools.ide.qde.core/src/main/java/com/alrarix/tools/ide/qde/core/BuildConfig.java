package com.alrarix.tools.ide.qde.core;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.internal.Messages;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A build configuration key defines a specific configuration. A
 * build configuration is separated into four logical parts: operating system,
 * platform, file, and variant.
 *
 */
public class BuildConfig implements Cloneable {
	public static final String WILDCARD = "*"; //$NON-NLS-1$
    
    public static final String MODE_DEBUG = "g"; //$NON-NLS-1$
	public static final String MODE_RELEASE = "r"; //$NON-NLS-1$

    public static final String BIG_ENDIAN = "be"; //$NON-NLS-1$
    public static final String LITTLE_ENDIAN = "le"; //$NON-NLS-1$
    
    public static final String OUTPUT_ARCHIVE = "a"; //$NON-NLS-1$
    public static final String OUTPUT_EXECUTABLE = "o"; //$NON-NLS-1$
    public static final String OUTPUT_DLL = "dll"; //$NON-NLS-1$
    public static final String OUTPUT_SHARED = "shared"; //$NON-NLS-1$
    public static final String OUTPUT_SOLIB = "so"; //$NON-NLS-1$
    private static Set<String> outputTypes = new HashSet<String>(Arrays.asList(new String[]{
    	OUTPUT_ARCHIVE, OUTPUT_DLL, OUTPUT_EXECUTABLE, OUTPUT_SHARED, OUTPUT_SOLIB
    }));

    private static final Set<String> KNOWN_PLATFORMS = new HashSet<String>(Arrays.asList(new String[]{
    	"armbe", "armle", "armle-v7", "ppcle", "ppcbe", "ppcbe-spe", "shle", "mipsbe", "mipsle", "x86", "x86le",
    }));
    private static Set<String> platforms;

    public static final char FILENAME_PREFIX = '@';
	int hc = 0;
	boolean bActive = true;

    private static Set<String> CPUs;
    private static Map<String, Set<String>> cpuVariants;
    static {
    	try {
	    final ICompilerInfoProvider compilerProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null));
	    CPUs = new HashSet<String>(Arrays.asList(compilerProvider.getCPUs()));
	    OSs = new HashSet<String>(Arrays.asList(compilerProvider.getOSs()));
	    platforms  = new HashSet<String>(Arrays.asList(compilerProvider.getPlatforms()));
	    
	    cpuVariants = new HashMap<String, Set<String>>();
	    for(String cpu: CPUs) {
	    	for(String[] variant: compilerProvider.getVariants(cpu)) {
		    	Set<String> set = cpuVariants.get(cpu);
		    	if(set == null) {
		    		set = new HashSet<String>();
		    		cpuVariants.put(cpu, set);
		    	}
	    		set.addAll(Arrays.asList(variant));
	    	}
	    }
    	} catch(CompInfoException e) {
    		CPUs = Collections.emptySet();
    		cpuVariants = Collections.emptyMap();
    		OSs = Collections.emptySet();
    		platforms = Collections.emptySet();
    	}
    }
    private static Set<String> OSs;

    private String os;
    private String platform;
    private String variant;
	private String customVariant; // not validated
    private String file;
	private int endWithUnderscores = 0;

    public BuildConfig() {
    	this(WILDCARD, WILDCARD, WILDCARD, WILDCARD); // default key
    }

    /**
     * Creates a build configuration.
     * @param os The build operating system.
     * @param platform The build platform.
     * @param variant 'r' for release mode, 'g' for debug mode.
     * @param file The created file (the output).
     */
    public BuildConfig(String os, String platform, String variant, String file) {
        this.os = os;
        this.platform = platform;
        this.file = file;
        this.variant = variant;
		customVariant = ""; //$NON-NLS-1$
    }

    /**
     * Creates a copy of a build configuration.
     * @param key The build configuration.
     */
    public BuildConfig(BuildConfig key) {
        this.os = key.os;
        this.platform = key.platform;
        this.file = key.file;
        this.variant = key.variant;
		this.customVariant = key.customVariant;
		this.bActive = key.bActive;
		this.endWithUnderscores = key.endWithUnderscores;
    }

    /**
     * Creates a build configuration from an old build str.  If str is ill
     * formed, the configuration will be used as much as it can then stop
     * the parsing.  Although this function is technically an heuristic, there
     * should be no ambigous build configuration; hence, the assertion here is
     * that a given str is valid for exactly one build configuration (not
     * counting the value of the file component).
     * @param subKey The old build configuration str.
     */
    public BuildConfig(String subKey) {
    	os = WILDCARD;
    	platform = WILDCARD;
        file = WILDCARD;
        variant = WILDCARD;
		customVariant = ""; //$NON-NLS-1$
        StringTokenizer st = new StringTokenizer(subKey, "_", true); //$NON-NLS-1$
        StringBuffer underscores = new StringBuffer();
        tokenLoop: while(st.hasMoreTokens()) {
            String element = st.nextToken();
            if("_".equals(element)) { //$NON-NLS-1$
            	underscores.append('_');
            	continue;
            }
            if(underscores.length() > 0) {
            	underscores.deleteCharAt(0);
            	underscores.append(element);
            	element = underscores.toString();
    			underscores.setLength(0);
            }

            if(element.charAt(0) == '@') {
                file = element.substring(1);
                continue tokenLoop;
            }

            for(String cpu: CPUs) {
            	if(element.startsWith(cpu) && isItPlatform(element)) {
					this.platform = element;
					continue tokenLoop;
				}
            }

            // a token may be a CPU variant that extends the platform already read
            if(this.platform != null) {
				final String cpuVariant = "-" + element; //$NON-NLS-1$
				for(String platform: KNOWN_PLATFORMS) {
					if(platform.contains(this.platform) && platform.contains(cpuVariant)) {
						this.platform += cpuVariant;
						continue tokenLoop;
					}
				}
			}

            for(String os: OSs) {
            	if(element.equals(os)) {
            		this.os = element;
            		continue tokenLoop;
            	}
            }

            if(!MODE_DEBUG.equals(element) && !MODE_RELEASE.equals(element) && st.hasMoreTokens()) {
            	if(customVariant.length() > 0) {
	            	customVariant = customVariant + '_';
            	}
            	customVariant = customVariant + element;
            } else {
	            this.variant = element;
            }
        }
        endWithUnderscores = underscores.length();
    }

	/**
	 * Retrieves the operating system of this configuration key.
	 * @return The operating system of this configuration key.
	 */
    public String getOs() {
        return os;
    }

	/**
	 * Changes the operating system of this configuration key.  Assume valid
	 * argument.
	 * @param os The new operating system of this configuration key.
	 */
    public void setOs(String os) {
        this.os = os;
        hc = 0;
    }

	/**
	 * Retrieves the platform of this configuration key.
	 * @return the platform of this configuration key.
	 */
    public String getPlatform() {
        return platform;
    }

	/**
	 * Changes the platform of this configuration key.  Assume valid argument.
	 * @param platform the new platform of this configuration key.
	 */
    public void setPlatform(String platform) {
        this.platform = platform;
        hc = 0;
    }
    
    /**
     * Returns the platform string.
     * @param cpu CPU.
     * @param endian Endian value.
     * @param cpuVariant CPU variant values.
     * @return Platform string in the form of "cpuendian-variant1-variant2, etc.".
     */
    public static String getPlatform(String cpu, String endian, String[] cpuVariant) {
    	StringBuilder result = new StringBuilder();
    	result.append(cpu).append(endian);
    	if(cpuVariant != null) {
    		for(String next: cpuVariant) {
    			result.append('-').append(next);
    		}
    	}
    	return result.toString();
    }

	/**
	 * Returns the CPU of the current platform or the wildcard value if the
	 * current platform is the wildcard value.
	 * @return The CPU of the current platform (or the wildcard value).
	 */
    public String getCPU() {
        if(platform.equals(WILDCARD)) {
            return WILDCARD;
        }
        return getCPU(platform);
    }

	/**
	 * Returns the CPU associated to a platform.  Assume the given platform is
	 * valid, and NOT the wildcard value.
	 * @param platform The platform of interest.
	 * @return The corresponding CPU.
	 */
    public static String getCPU(String platform) {
        /* Remove variant, if any. */
    	int hyphen = platform.indexOf('-');
    	if(hyphen >= 0) {
    		platform = platform.substring(0, hyphen);
    	}

        String endian = getEndian(platform);
        if(endian.length() > 0) {
            return platform.substring(0, platform.length() - endian.length()); // endian string is (known) suffix
        }
        return platform;
    }
    
    /**
     * Returns the localized text for the given CPU name. Returns the same name if no compilers installed.
     * @param cpu CPU name.
     * @return Localized name of the CPU.
     */
    public static String getCPUText(String cpu) {
        String result = cpu;
        try {
    	ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null));
    	ICompilerInfo[] info = provider.getCompilers("*", cpu, "*", null); // $NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	if(info.length > 0) {
    		result = info[0].getCPUText();
    	}
        } catch(CompInfoException e) {
        }
        return result;
    }

	/**
	 * Returns the endianness associated with a platform.  Assume the given
	 * platform is valid, and NOT the wildcard value.
	 * @param platform The platform of interest.
	 * @return The corresponding endianness.
	 */
    public static String getEndian(String platform) {
		// remove variant, if any
    	int hyphen = platform.indexOf('-');
    	if(hyphen >= 0) {
    		platform = platform.substring(0, hyphen);
    	}

    	if(platform.endsWith(BIG_ENDIAN)) {
    		return BIG_ENDIAN;
    	}
    	if(platform.endsWith(LITTLE_ENDIAN)) {
    		return LITTLE_ENDIAN;
    	}
    	return "";
    }

    /**
     * Returns the variant parts of the platform.  The platform must be valid, and NOT the
     * wildcard value.
     * @param platform The platform of interest.
     * @return The variants of the platform.
     */
    public static String[] getCPUVariant(String platform) {
    	int hyphen = platform.indexOf('-');
    	if(hyphen >= 0) {
    		List<String> variants = new ArrayList<String>(2);
    		hyphen++;
    		while(hyphen > 0) {
    			int endVariant = platform.indexOf('-', hyphen);
    			if(endVariant > hyphen) {
    				variants.add(platform.substring(hyphen, endVariant));
    			} else {
    				variants.add(platform.substring(hyphen));
    			}
    			hyphen = endVariant + 1;
    		}
    		return variants.toArray(new String[variants.size()]);
    	}
    	return new String[0];
    }
    
    /**
     * Returns the variant parts of the platform localized.  The platform must be valid, and NOT the
     * wildcard value.
     * @param cpu CPU name.
     * @param variant CPU variants array.
     * @return An array of localized identifiers for the given variants.
     * @see {@link ICompilerInfo#getCPUVariantText()}
     */
    public static String[] getCPUVariantText(String cpu, String[] variant) {
        String[] result = variant;
        try {
    	ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null));
    	ICompilerInfo[] info = provider.getCompilers("*", cpu, "*", variant); // $NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	if(info.length > 0) {
    		result = info[0].getCPUVariantText();
    	}
        } catch(CompInfoException e) {
        }
        return result;
    }
    
	/**
	 * Returns the endianness of the current platform or the wildcard value if
	 * the current platform is the wildcard value.
	 * @return The endianness of the current platform (or the wildcard value).
	 */
    public String getEndian() {
        if (platform.equals(WILDCARD)) {
            return WILDCARD;
        }else {
            return getEndian(platform);
        }
    }

    /**
	 * Operation similar to getEndian(), but takes into account x86
	 * pseudo-endianness.
	 * @return The endianness of the current platform, taking into account x86
	 * pseudo-endianness.
	 */
    public String getRealEndian() {
		// make x86 platform little-endian
    	if(platform.equals("x86")) {
    		return LITTLE_ENDIAN;
    	}
		return getEndian();
    }

    /**
     * Returns the CPU variant of the current platform or null if the
     * current platform is the wildcard value.
     * @return The CPU variant of the current platform (or null).
     */
    public String[] getCPUVariant() {
        if(platform.equals(WILDCARD)) {
            return null;
        }
        return getCPUVariant(platform);
    }

    /**
     * Ask whether token is an endian.
     * @param token The token of interest.
     * @return True if token is an endian.
     */
    public static boolean isItEndian(String token) {
        if (!token.equals("be") && !token.equals("le")) //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        else
            return true;
    }
    /**
     * Determines whether a given output type is a valid output type.  Output types include
     * executable, shared, solib, dll, and archive.
     * @param token Output type to check.
     * @return True if <code>token</code> is a valid output type, false otherwise.
     */
    public static boolean isItOutputType(String token) {
    	return outputTypes.contains(token);
    }
    /**
     * Ask whether token is a CPU.
     * @param token The token of interest.
     * @return True if token is a CPU.
     */
    public static boolean isItCPU(String token) {
    	return CPUs.contains(token);
    }
    /**
     * Determine whether token is a CPU variant.
     * @param token The token of interest.
     * @return True if token is a CPU variant.
     */
    public static boolean isItCPUVariant(String cpu, String token) {
    	Set<String> set = cpuVariants.get(cpu);
    	if(set != null && set.contains(token)) {
    		return true;
    	}
    	return false;
    }
    /**
     * Returns all supported platforms. 
     * @return platform keys.
     */
	public static String[] getPlatforms() {
		return platforms.toArray(new String[platforms.size()]);
	}
    /**
     * Ask whether token is an operating systems.
     * @param token The token of interest.
     * @return True if token is an operating systems.
     */
    public static boolean isItOS(String token) {
    	return OSs.contains(token);
    }
    /**
     * Ask whether token is a platform.
     * @param token The token of interest.
     * @return True if token is a platform.
     */
    public static boolean isItPlatform(String token) {
        /* Remove variant, it any. */
    	int hyphen = token.indexOf('-');
    	if(hyphen >= 0) {
    		token = token.substring(0, hyphen);
    	}

    	if("x86".equals(token)) {
    		return true;
    	}
		
		if(token.length() < 3)
			return false;
		String endian = getEndian(token);
		if(endian.length() == 0)
			return false;
		String cpu = token.substring(0, token.length() - endian.length());
		return isItCPU(cpu);
    }

	/**
	 * Retrieves the built file.
	 * @return The built file.
	 */
    public String getFile() {
        return file;
    }

	/**
	 * Changes the created built file.  Assume valid argument.
	 * @param file The new built file.
	 */
    public void setFile(String file) {
        this.file = file;
        hc = 0;
    }

	/**
	 * Retrieves the build variant.
	 * @return The build variant.
	 */
    public String getVariant() {
        return variant;
    }

	/**
	 * Changes the build variant of this configuration key.  Assume valid
	 * argument.
	 * @param variant The new build variant of this configuration key.
	 */
    public void setVariant(String variant) {
        this.variant = variant;
        hc = 0;
    }

	/**
	 * Retrieves the custom build variant.
	 * @return The custom build variant.
	 */
    public String getCustomVariant() {
        return customVariant;
    }

	/**
	 * Changes the custom build variant of this configuration key.  Assume valid
	 * argument.
	 * @param customVariant The new build custom variant of this configuration key.
	 */
    public void setCustomVariant(String customVariant) {
        this.customVariant = customVariant;
    }

	/**
	 * Creates a copy.
	 * @return A copy of this build configuration.
	 */
	public BuildConfig clone() {
    	try {
			return (BuildConfig) super.clone();
    	} catch(CloneNotSupportedException e) {
			throw new Error("Assertion failure"); //$NON-NLS-1$
    	}
	}

	/**
	 * Equality predicate.
	 * @param o The object to compare to.
	 * @return True if the object is equivalent, false otherwise.
	 */
	public boolean equals(Object o) {
            if (!(o instanceof BuildConfig)) return false;
            if (super.equals(o)) return true;
            BuildConfig key = (BuildConfig) o;
            if (!key.getOs().equals(os)) return false;
            if (!key.getPlatform().equals(platform)) return false;
            if (!key.getFile().equals(file)) return false;
            if (!key.getVariant().equals(variant)) return false;
            if (!key.getCustomVariant().equals(customVariant)) return false;
			if(bActive != key.bActive) {
				return false;
			}
			if(endWithUnderscores != key.endWithUnderscores) {
				return false;
			}
            return true;
    }

	/**
	 * Determines whether a given configuration is equivalent to this one.
	 * @param b The configuration of interest.
	 * @return True if this configuration is equivalent to b.
	 */
    public boolean isEquivalent(BuildConfig b) {
        String sOs = b.getOs();
        String sPlatform = b.getPlatform();
        String sFile = b.getFile();
        String sVariant = b.getVariant();
        try {
        	boolean eq = WILDCARD.equals(sOs) || WILDCARD.equals(os) || sOs.equals(os);
            eq &= WILDCARD.equals(sPlatform) || WILDCARD.equals(platform) || sPlatform.equals(platform);
            eq &= WILDCARD.equals(sFile) || WILDCARD.equals(file) || sFile.equals(file);
            eq &= WILDCARD.equals(sVariant) || WILDCARD.equals(variant) || sVariant.equals(variant);
			eq &= endWithUnderscores == b.endWithUnderscores;
            return eq;
        } catch(NullPointerException e) {  // assumed:  b != null
            return false;
        }
    }

    /**
     * Returns a zmake macro selector corresponding to this object.
     * @return A zmake macro selector corresponding to this object (not attached
     * to a subproject).
     */
    public String getMacroKey() {
    	return toString().replace('-', '_');  // replace '-' with '_'
    }

    /**
     * Hash code.
     * @return The hash code.
     */
	public int hashCode() {
		if(hc == 0) {
			hc = 17;
			if(file != null) {
				hc = 37 * hc + file.hashCode();
			}
			if(os != null) {
				hc = 37 * hc + os.hashCode();
			}
			if(platform != null) {
				hc = 37 * hc + platform.hashCode();
			}
			if(variant != null) {
				hc = 37 * hc + variant.hashCode();
			}
			hc = 37 * hc + endWithUnderscores;
		}
        return hc;
    }

	/**
	 * Determines whether this configuration is active.
	 * @return True if this configuration is active, false otherwise.
	 */
	public boolean isActive() {
		return bActive;
	}

	/**
	 * Sets whether this configuration is active.
	 * @param b True if this configuration is active, false otherwise.
	 */
	public void setActive(boolean b) {
		bActive = b;
	}
	
	/**
	 * @return build configuration string value.
	 */
    public String toString() {
        StringBuilder buffer = new StringBuilder(""); //$NON-NLS-1$
    	if (os.length() > 0 && !os.equals(WILDCARD))
            buffer.append(os);
    	if (platform.length() > 0 && !platform.equals(WILDCARD)) {
            buffer.append("_"); //$NON-NLS-1$
            buffer.append(platform);
        }
    	if (file.length() > 0 && !file.equals(WILDCARD)) {
            buffer.append("_"); //$NON-NLS-1$
            buffer.append(FILENAME_PREFIX);
            buffer.append(file);
        }
		if (customVariant.length() > 0 && !customVariant.equals(WILDCARD)) {
			buffer.append("_"); //$NON-NLS-1$
			buffer.append(customVariant);
		}
    	if (variant.length() > 0 && !variant.equals(WILDCARD)) {
			buffer.append("_").append(variant); //$NON-NLS-1$
        }
		for(int i = 0; i < endWithUnderscores; i++) {
			buffer.append('_');
		}
        return buffer.toString();
    }

	public static final String VAR_DEBUG = Messages.getString("BuildConfig.debugText"); //$NON-NLS-1$
	public static final String VAR_RELEASE = Messages.getString("BuildConfig.releaseText"); //$NON-NLS-1$

	/**
	 * Returns human-readable description of the configuration object.
	 * Non-specified values are represented by '*' sign.
	 * 
	 * @param cfg build configuration object
	 * @return configuration object as string in the following format: OS/CPU/VARIANT
	 */
	public static String toFineString(BuildConfig cfg) {
		StringBuffer sb = new StringBuffer();
		String s = cfg.getOs();
		if (s != null && s.length() > 0 && !WILDCARD.equals(s)) {
			sb.append(s);
		}
		s = cfg.getPlatform();
		if (s != null && s.length() > 0 && !WILDCARD.equals(s)) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(s);
		}
		s = cfg.getVariant(); //TODO custom variant not included!!!
		if (s != null && s.length() > 0 && !WILDCARD.equals(s)) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			if (MODE_DEBUG.equals(s)) {
				s = VAR_DEBUG;
			} else if (MODE_RELEASE.equals(s)) {
				s = VAR_RELEASE;
			}
			sb.append(s);
		}
		if (sb.length() == 0) {
			sb.append(WILDCARD);
		}
		return sb.toString();
	}
	
	/**
	 * Parses given string and creates configuration object.
	 * Reverse operation for {@link #toFineString(BuildConfig)}, however 
	 * generated object does not necessary equals to original one.
	 * 
	 * @param fineString string to parse
	 * @return parsed object
	 */
	public static BuildConfig parse(String fineString) {
		String os = WILDCARD;
		String platform = WILDCARD;
		String variant = WILDCARD;
		if (!WILDCARD.equals(fineString)) {
			StringTokenizer st = new StringTokenizer(fineString, "/");
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if (WILDCARD.equals(os) && BuildConfig.isItOS(s)) {
					os = s;
				} else if (WILDCARD.equals(platform) && BuildConfig.isItPlatform(s)) {
					platform = s;
				} else if (WILDCARD.equals(variant)) {
					if (VAR_DEBUG.equals(s)) {
						variant = MODE_DEBUG;
					} else if (VAR_RELEASE.equals(s)) {
						variant = MODE_RELEASE;
					} else {
						variant = s;
					}
				}
			}
		}
		return new BuildConfig(os, platform, variant, WILDCARD);
	} 
    
	/**
	 * @return number of underscores this build config ends with.
	 */
	public int hasEndWithUnderscores() {
		return endWithUnderscores;
	}
	
	/**
	 * Sets the number of underscores this build configuration ends with.
	 * @param s number of trailing underscores
	 */
	public void setEndWithUnderscore(int s) {
		endWithUnderscores = s;
		hc = 0;
	}
	
	/**
	 * Check if the combination of provided cpu, endian and cpu variant is valid.
	 * @param cpu CPU.
	 * @param endian Endian value.
	 * @param cpuVariant CPU variant values.
	 * @return true if there is such platform.
	 */
	public static boolean isPlatformDefined(String cpu, String endian, String[] cpuVariant) {
		return isPlatformDefined(getPlatform(cpu, endian, cpuVariant));
	}

	/**
	 * Check if the combination is valid platform.
	 * @param platform the tested platform.
	 * @return true if there is such platform.
	 */
	public static boolean isPlatformDefined(String platform) {
		return KNOWN_PLATFORMS.contains(platform);
	}
}
