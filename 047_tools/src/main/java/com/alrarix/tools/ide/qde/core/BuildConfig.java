package com.alrarix.tools.ide.qde.core;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;

import java.util.StringTokenizer;

/**
 * 
 * Key class for storing target specific values
 *
 */
public class BuildConfig implements Cloneable 
{
	public static final String WILDCARD = "*";
	public static final String MODE_DEBUG = "g";
	public static final String MODE_RELEASE = "r";
	public static final String BIG_ENDIAN = "be";
	public static final String LITTLE_ENDIAN = "le";
	public static final char FILENAME_PREFIX = '@';
	int hc = 0;
	boolean bActive = true;
	
	private String os;
	private String platform;
	private String variant; // r|g or target name
	private String customVariant;
	private String file;
	
	/**
	 * Cached CPU and OS types
	 */
	static String[] CPUs;
	static String[] OSs;
	
	/**
	 * Class initialization
	 */
	static {
		try	{
			ICompilerInfoProvider compilerProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null));
			CPUs = compilerProvider.getCPUs();
			OSs  = compilerProvider.getOSs();
		} catch (CompInfoException e){
			// CPU and OS lists stay empty when no compiler info is available
			CPUs = new String[0];
			OSs  = new String[0];
		}
	}
	/**
	 * Constructor for *
	 */
	public BuildConfig() 
	{
		this(WILDCARD, WILDCARD, WILDCARD, WILDCARD);
	}
	/**
	 * Constructor for rapid hash map access.
	 * @param os
	 * @param platform
	 * @param variant
	 * @param file
	 */
	public BuildConfig(String os, String platform, String variant, String file) 
	{
		this.os = os;
		this.platform = platform;
		this.file = file;
		this.variant = variant;
		this.customVariant = "";
	}
	
	public BuildConfig(BuildConfig key)
	{
		this.os = key.os;
		this.platform = key.platform;
		this.file = key.file;
		this.variant = key.variant;
		this.customVariant = key.customVariant;
		this.bActive = key.bActive;
	}
	
	/**
	 * Constructor for creates a BuildConfig out of a stringfied version.
	 * @param subKey
	 */
	public BuildConfig(String subKey) {

		os = WILDCARD;
		platform = WILDCARD;
		file = WILDCARD;
		variant = WILDCARD;
		customVariant = "";
		
		for (StringTokenizer st = new StringTokenizer (subKey, "_" ); st.hasMoreTokens();) {
		
			String element = st.nextToken();
				
			// '@' marks a file name
			if (element.charAt(0) == FILENAME_PREFIX) {
				file = element.substring(1);
				continue;
			} 
			
			int i;
			// Test if it is a platform
			for (i = 0; i < CPUs.length; ++i) {
				
				if (element.startsWith(CPUs[i])) {
					platform = element;
					break;
				}
			}
			if (i < CPUs.length) 
				continue;
			
			// Test if it is a os
			for (i = 0; i < OSs.length; ++i) {
			
				if (element.equals(OSs[i])) {
					os = element;
					break;
				}
			}
			if (i < OSs.length) 
				continue;
			
			// Assume the only thing left is variant
			if(MODE_DEBUG.equals(element) || MODE_RELEASE.equals(element) || !st.hasMoreTokens()) {	
				//assume it is type of variant "g" or "r"
				variant = element;
			}
			else {
				//custom variant name, followed by further tokens e.g. "customName_g"
				customVariant = element;
			}
		}	
	}
	
	/**
	 * @param os The os to set.
	 */
	public void setOs(String os) {
		this.os = os;
	}
	/**
	 * @return Returns the os.
	 */
	public String getOs() {
		return os;
	}
	/**
	 * @param platform The platform (CPUe.g. x86) to set.
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	/**
	 * Create the platform specific search tag
	 * @param cpu CPU type
	 * @param endian Endian type
	 * @return Platform string
	 */
	public static String getPlatform(String cpu, String endian)
	{
		return cpu + endian;
	}
	
	/**
	 * @return Returns the platform (e.g. x86).
	 */
	public String getPlatform() {
		return platform;
	}
	/**
	 * @return Returns the cpu for this BuildInfo
	 */
	public String getCPU() {
		
		if (platform.equals(WILDCARD)) 
			return WILDCARD;
			
		return getCPU(platform);
	}
	/**
	 * @param platform
	 *            The platform name
	 * @return The cpu part of the platform name
	 */
	public static String getCPU(String platform) {
		
		String cpu;
		if (!(platform.endsWith(LITTLE_ENDIAN) || platform.endsWith(BIG_ENDIAN))) {
			cpu = platform;
		} else {
			cpu = platform.substring(0, platform.length() - 2);
		}
		return cpu;
	}	
	
	/**
	 * @return Returns the endian type for this BuildInfo
	 */
	public String getEndian() {
		
		if (platform.equals(WILDCARD)) 
			return WILDCARD;
				
		return getEndian(platform);
	}
	
	public String getRealEndian() {
		if (platform.equals("x86")) // we use x86 to make it default. But endian should be le
			return LITTLE_ENDIAN;
		else 
			return getEndian();		
	}
	/**
	 * Returns the endian part in the platform name
	 * @param platform The platform string 
	 * @return Endian as string
	 */
	public static String getEndian(String platform) {
		
		String token;
		int nLen = platform.length();
		
		// Get the endian from the platform
		if (nLen > 2)
			token = platform.substring( nLen - 2, nLen);
		else
			token =  "";
		
		// Make sure the default value is valid
		if (!isItEndian(token)) 
			token = "";
		
		return  token;
	}
	
	public static boolean isItEndian(String token) {
		// Make sure the default value is valid
		if (token.equals(BIG_ENDIAN) || token.equals(LITTLE_ENDIAN)) 
			return true;
		else
			return false;
	}
	/**
	 * @param file The file to set.
	 */
	public void setFile(String file) {
		this.file = file;
	}
	/**
	 * @return Returns the file.
	 */
	public String getFile() {
		return file;
	}
	
	/**
	 * @return Returns the variant.
	 */
	public String getVariant() {
		return variant;
	}
	/**
	 * @param variant The variant to set.
	 */
	public void setVariant(String variant) {
		this.variant = variant;
	}
	
	/**
	 * @return Returns the customVariant.
	 */
	public String getCustomVariant() {
		return customVariant;
	}
	/**
	 * @param customVariant The customVariant to set.
	 */
	public void setCustomVariant(String customVariant) {
		this.customVariant = customVariant;
	}
	public Object clone() 
	{
		try {
			return super.clone(); 
		} catch(CloneNotSupportedException e) {
			// we can't get here.
			throw new Error("Assertion failure");
		}
	}
	
	public boolean equals(Object o) 
	{
		if (!(o instanceof BuildConfig))
				return false;
			if (super.equals(o))
				return true;
			
		BuildConfig key = (BuildConfig)o;
		if (!key.getOs().equals(this.os)) 
			return false;
		if (!key.getPlatform().equals(this.platform))
			return false;
		if (!key.getFile().equals(this.file))
			return false;
		if (!key.getVariant().equals(this.variant))
			return false;
		if (!key.getCustomVariant().equals(this.customVariant))
			return false;
		if (this.bActive != key.bActive)
			return false;
		return true;
	}
	
	public boolean isEquivalent(BuildConfig b) {
		String sOs = b.getOs();
		String sPlatform = b.getPlatform();
		String sFile = b.getFile();
		String sVariant = b.getVariant();
	
		try {
			boolean eq = WILDCARD.equals(sOs) || WILDCARD.equals(this.os) || sOs.equals(this.os);
			eq &= WILDCARD.equals(sPlatform) || WILDCARD.equals(this.platform) || sPlatform.startsWith(this.platform) || this.platform.startsWith(sPlatform);
			eq &= WILDCARD.equals(sFile) || WILDCARD.equals(this.file) || sFile.equals(this.file);
			eq &= WILDCARD.equals(sVariant) || WILDCARD.equals(this.variant) || sVariant.equals(this.variant);
			return eq;
		} catch (NullPointerException e) {
			return false;
		}
	}	

	public boolean equivalence(String sOs, String sPlatform, String sVariant, String sFile)
	{
		BuildConfig cfg = new BuildConfig(sOs, sPlatform, sVariant, sFile);
		return isEquivalent(cfg);
	}	

	public String getMacroKey() 
	{
		StringBuffer buffer = new StringBuffer("");
		if ((os.length() > 0) && !os.equals(WILDCARD)) {
			buffer.append(os);
		}
		if ((platform.length() > 0) && !platform.equals(WILDCARD)) {
			buffer.append("_");
			buffer.append(platform);
		}
		if ((file.length() > 0) && !file.equals(WILDCARD)) {
			buffer.append("_");
			buffer.append(FILENAME_PREFIX);
			buffer.append(file);
		}
		if ((customVariant.length() > 0) && !customVariant.equals(WILDCARD)) {
			buffer.append("_");
			buffer.append(customVariant);
		}
		if ((variant.length() > 0) && !variant.equals(WILDCARD)) {
			buffer.append("_");
			buffer.append(variant);
		}

		return buffer.toString();
	}

	public int hashCode()
	{
		int result;
		if (this.hc == 0) {
			result = 17;
		if (file != null)
			result = 37 * result + file.hashCode();
		if (os != null)
			result = 37 * result + os.hashCode();
		if (platform != null)
			result = 37 * result + platform.hashCode();
		if (variant != null)
			result = 37 * result + variant.hashCode();
		}
		return hc;
	}
	/**
	 * is build config active.
	 * @return
	 */
	public boolean isActive() {
		return bActive;
	}
	public void setActive(boolean b) {
		bActive = b;		
	}
	
	public String toString() 
	{
		return getMacroKey();
	}
}
