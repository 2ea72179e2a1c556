/*
 * Holds one compiler configuration as package-private string fields that code in this package
 * fills in after construction; the getters hand them back directly. Several derived values (the
 * fine ID string, platform, configuration ID and text, and config directory) are built on first
 * request and cached, so every field they read must be set before they are first called. Later
 * field changes do not show up in them. Equality and hashing cover the descriptive fields and
 * arrays, but not the provider, name or cached values.
 */
package com.alrarix.tools.ide.utils.compilers;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

public class CompilerInfo implements ICompilerInfo {

	CompilerInfoProvider provider;

	String fName = ""; //$NON-NLS-1$

	String compilerID = ""; //$NON-NLS-1$

	String compilerIDText = ""; //$NON-NLS-1$

	String vendor = ""; //$NON-NLS-1$

	String version = ""; //$NON-NLS-1$

	String os = ""; //$NON-NLS-1$

	String osText = ""; //$NON-NLS-1$

	String cpu = ""; //$NON-NLS-1$

	String cpuText = ""; //$NON-NLS-1$

	String endian = ""; //$NON-NLS-1$

	String endianText = ""; //$NON-NLS-1$

	String variant[] = new String[0];

	/**
	 * The three arrays below start as the same empty array instance as variant; assigning a new
	 * array to one field leaves the others empty.
	 */
	String variantText[] = variant;

	String language = ""; //$NON-NLS-1$

	String languageText = ""; //$NON-NLS-1$

	String library = ""; //$NON-NLS-1$

	String libraryText = ""; //$NON-NLS-1$

	String compilerDefs[] = variant;

	String compilerIncludes[] = variant;

	private String idFineString;

	private String platform;

	private String configurationID;

	private String configurationText;

	private IPath dirConf;

    CompilerInfo(ICompilerInfoProvider provider) {
        // The provider must be the concrete CompilerInfoProvider, because getDirConf calls it; any
        // other ICompilerInfoProvider implementation makes this cast throw ClassCastException.
        this.provider = (CompilerInfoProvider) provider;
    }

    /* (non-Javadoc)
	 * @see com.alrarix.tools.ide.utils.compilers.ICompilerInfo#getId()
	 */
	public String getId() {
		return compilerID;
	}

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.utils.compilers.ICompilerInfo#getIdFineString()
     */
    public String getIdFineString() {
    	// With id "a", version "1", CPU text "X", variant texts ["v"] and endian text "E", the
    	// cached result is "a 1, X v E".
    	if (idFineString == null) {
	        StringBuilder sb = new StringBuilder();
	        sb.append(getId());
	        sb.append(' ').append(getVersion());
	        sb.append(", ").append(getCPUText()); //$NON-NLS-1$
	        for (String var : getCPUVariantText())
	            sb.append(' ').append(var);
	        sb.append(' ').append(getEndianText());
	        idFineString = sb.toString();
    	}
        return idFineString;
    }

    /**
     * @return id string without "-qcc"
     */
	@Override
	public String getShortId() {
		if (ICompilerInfo.DEFAULT_COMPILER_ID.equals(compilerID))
			return ""; //$NON-NLS-1$
        // Drops the last four characters, so "foo_qcc" gives "foo"; an ID shorter than four
        // characters makes substring throw.
        return compilerID.substring(0, compilerID.length() - 4);
	}

	public String getIdText() {
		return compilerIDText;
	}

	public String getVendor() {
		return vendor;
	}

	public String getVersion() {
		return version;
	}

	public String getOS() {
		return os;
	}

	public String getOSText() {
		return osText;
	}

	public String getCPU() {
		return cpu;
	}
    
    /**
     * Returns CPU-specific platform, for instance x86, x86-elf-qnx, armle-v5
     * @return CPU platform
     */
	@Override
    public String getPlatform() {
    	if (platform == null) {
	        StringBuilder result = new StringBuilder();
	        // No separator between CPU and endian, and a dash before each variant: cpu "arm",
	        // endian "le", variant ["v5"] gives "armle-v5".
	        result.append(cpu).append(endian);
			for (String next : variant) {
				result.append('-').append(next);
			}
	        platform = result.toString();
    	}
        return platform;
    }

	public String getCPUText() {
		return cpuText;
	}

	public String getEndian() {
		return endian;
	}

	public String getEndianText() {
		return endianText;
	}

	public String[] getCPUVariant() {
		return variant;
	}

	public String[] getCPUVariantText() {
		return variantText;
	}

	public String getLanguage() {
		return language;
	}

	public String getLanguageText() {
		return languageText;
	}

	public String getLibrary() {
		return library;
	}

	public String getLibraryText() {
		return libraryText;
	}

	public String[] getDefines() {
		return compilerDefs;
	}
	
	public String[] getIncludes() {
		return compilerIncludes;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		// Accepts any ICompilerInfo implementation and compares through its getters, so instances
		// of different classes can be equal.
		if (!(obj instanceof ICompilerInfo))
			return false;
		ICompilerInfo other = (ICompilerInfo) obj;
		// Arrays are compared by content and order; the name and provider are not compared.
		if ( 
			compilerID.equals(other.getId()) &&
			compilerIDText.equals(other.getIdText()) &&
			vendor.equals(other.getVendor()) &&
			version.equals(other.getVersion()) &&		
			os.equals(other.getOS()) &&
			osText.equals(other.getOSText()) &&
			cpu.equals(other.getCPU()) &&
			cpuText.equals(other.getCPUText()) &&
			endian.equals(other.getEndian()) &&
			endianText.equals(other.getEndianText()) &&
			Arrays.equals(variant, other.getCPUVariant()) &&
			Arrays.equals(variantText, other.getCPUVariantText()) &&
			language.equals(other.getLanguage()) &&
			languageText.equals(other.getLanguageText()) &&
			library.equals(other.getLibrary()) &&
			libraryText.equals(other.getLibraryText()) &&
			Arrays.equals(compilerDefs, other.getDefines()) &&
			Arrays.equals(compilerIncludes, other.getIncludes()))
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, with arrays by content, which keeps equal
		// objects on equal hash codes.
		int result = Arrays.hashCode(new Object[]{compilerID, compilerIDText, vendor, version, os, osText, cpu, cpuText, 
				endian, endianText, language, languageText, library, libraryText});
	    result = 31 * result + Arrays.hashCode(variant);
	    result = 31 * result + Arrays.hashCode(variantText);
	    result = 31 * result + Arrays.hashCode(compilerDefs);
	    result = 31 * result + Arrays.hashCode(compilerIncludes);
		return result;
	}

	/**
	 * Get directory where all compiler definitions are located 
	 * @return path the configuration directory
	 */
	public IPath getDirConf() {
		if (dirConf == null) {
			IPath dir = provider.getCompConfDir();
			String id = compilerID;
			// The ID is cut at its first underscore unless that underscore is at index 0, so
			// "gcc_qcc" with version "4.2" gives confDir/gcc/4.2.
			int nPos = id.indexOf('_');
			if( nPos > 0 ) {
				id = id.substring(0,nPos);
			}
			dir  = dir.append( id);
			// The version directory is skipped when the ID already ends with it: id "gcc4.2" with
			// version "4.2" gives confDir/gcc4.2.
			if( !id.endsWith(version) ) dir = dir.append(version);
			dirConf = dir;
		}
		return dirConf;
	}

	/**
	 * Get compiler configuration ID
	 * 
	 * @return ID of the configuration based on the compiler information
	 */
	public String getConfigurationID() {
		if (configurationID == null) {
			StringBuilder buf = new StringBuilder();
			// False only for a ppc CPU that has an "spe" variant; then variants go after the
			// endian. Variants are joined with no separator.
			boolean isARMv7Ordering = !"ppc".equals(getCPU()) ||  //$NON-NLS-1$ 
				!Arrays.asList(getCPUVariant()).contains("spe"); //$NON-NLS-1$
			buf.append(getCPU());
			// arm, variant ["v7"], endian "le" gives "armv7le"; ppc, ["spe"], "be" gives
			// "ppcbespe".
			if (isARMv7Ordering) {
				for (String variant : getCPUVariant())
					buf.append(variant);
				}
			buf.append(getEndian());
			if (!isARMv7Ordering) {
				for (String variant : getCPUVariant())
					buf.append(variant);
				}
			configurationID  = buf.toString();
		}
		return configurationID;
	}

	/**
	 * Get compiler configuration text
	 * 
	 * @return text (for instance, Intel 80x86, Little-endian)
	 */
	public String getConfigurationText() {
		if (configurationText == null) {
			String variants = ""; //$NON-NLS-1$ 
			// The length check reads the variant IDs but the loop appends the variant texts, each
			// with a leading space; the result is the second argument of the message template.
			if (getCPUVariant().length > 0) {
				StringBuilder buf = new StringBuilder();
				for (String variant : getCPUVariantText())
					buf.append(' ').append(variant);
				variants = buf.toString();
			}
			configurationText = NLS.bind(Messages.getString("CompilerInfo.configText"), //$NON-NLS-1$ 
					new Object[] { getCPUText(), variants, getEndianText() });
		}
		return configurationText;
	}

	public String getName() {
		return fName;
	}

	/*
	 * A compiler entry is valid when it has an ID, a CPU and an OS
	 */
	public boolean isValid() {
		// An entry with an empty compiler ID, CPU or OS is invalid; vendor, version and the text
		// fields are not checked.
		if(compilerID.length()==0||cpu.length()==0||os.length()==0)			
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Returns the cached fine string, so it reflects the fields as they were at its first
		// call.
		return getIdFineString();
	}
}
