/*
 * Holds one compiler configuration as string attributes, where id, OS, CPU, endian, language and
 * library each pair a value with a readable text form, plus arrays of defines and includes.
 * Getters return the fields as stored. getShortId, getPlatform and getDirConf derive values from
 * them, and getDirConf also asks the owning provider for the configuration root. isValid checks
 * only that id, CPU and OS are non-empty.
 */
package com.alrarix.tools.utils.compilers;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;

public class CompilerInfo implements ICompilerInfo {

	/**
	 * The owning provider, held as the concrete CompilerInfoProvider; getDirConf reads its
	 * configuration directory.
	 */
	CompilerInfoProvider provider;	
	/**
	 * Every attribute starts as an empty string or empty array, so a fresh instance gives getters
	 * and equals no null; isValid reads an empty id, cpu or os as unset.
	 */
	String fName = new String();
	String compilerID = new String();
	String compilerIDText = new String();
	String vendor = new String();
	String version = new String();
	String os = new String();
	String osText = new String();
	String cpu = new String();
	String cpuText = new String();
	String endian = new String();
	String endianText = new String();
	String language = new String();
	String languageText = new String();
	String library = new String();
	String libraryText = new String();

	String[] compilerDefs = new String[0];
	String[] compilerIncludes = new String[0];
	
	/**
	 * The cast makes any ICompilerInfoProvider that is not a CompilerInfoProvider fail here with
	 * ClassCastException.
	 */
	CompilerInfo(ICompilerInfoProvider provider) {
		this.provider = (CompilerInfoProvider)provider;
	}



	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getId()
	 */
	public String getId() {
		return compilerID;
	}

	/**
	 * Drops the last four characters of the id: "gcc_ntoarmv7le" (14 characters) gives
	 * "gcc_ntoarm" (10).
	 */
	public String getShortId() {
		// The default id "gcc_qcc" maps to an empty short id instead of being trimmed to "gcc".
		if(DEFAULT_COMPILER_ID.equals(compilerID)) {
			return "";
		}
		return compilerID.substring(0, compilerID.length()-4);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getIdText()
	 */
	public String getIdText() {
		return compilerIDText;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getVendor()
	 */
	public String getVendor() {
		return vendor;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getVersion()
	 */
	public String getVersion() {
		return version;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getOS()
	 */
	public String getOS() {
		return os;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getOSText()
	 */
	public String getOSText() {
		return osText;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getCPU()
	 */
	public String getCPU() {
		return cpu;
	}

	/**
	 * Plain concatenation with no separator, e.g. cpu "armv7" and endian "le" give "armv7le".
	 */
	public String getPlatform() {
		return cpu + endian;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getCPUText()
	 */
	public String getCPUText() {
		return cpuText;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getEndian()
	 */
	public String getEndian() {
		return endian;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getEndianText()
	 */
	public String getEndianText() {
		return endianText;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getLanguage()
	 */
	public String getLanguage() {
		return language;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getLanguageText()
	 */
	public String getLanguageText() {
		return languageText;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getLibrary()
	 */
	public String getLibrary() {
		return library;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getLibraryText()
	 */
	public String getLibraryText() {
		return libraryText;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getDefines()
	 */
	public String[] getDefines() {
		return compilerDefs;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getIncludes()
	 */
	public String[] getIncludes() {
		return compilerIncludes;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)  {
		// Compares all sixteen descriptive attributes against any ICompilerInfo through its
		// getters, with defines and includes compared element by element in order; fName and
		// provider are ignored, and null fails the instanceof test.
		if(obj == this) return true;

		if(!(obj instanceof ICompilerInfo)) return false;
		
		ICompilerInfo other = (ICompilerInfo)obj;

		if(compilerID.equals(other.getId())
		&& compilerIDText.equals(other.getIdText())
		&& vendor.equals(other.getVendor())
		&& version.equals(other.getVersion())
		&& os.equals(other.getOS())
		&& osText.equals(other.getOSText())
		&& cpu.equals(other.getCPU())
		&& cpuText.equals(other.getCPUText())
		&& endian.equals(other.getEndian())
		&& endianText.equals(other.getEndianText())
		&& language.equals(other.getLanguage())
		&& languageText.equals(other.getLanguageText())
		&& library.equals(other.getLibrary())
		&& libraryText.equals(other.getLibraryText())
		&& Arrays.equals(compilerDefs, other.getDefines())
		&& Arrays.equals(compilerIncludes, other.getIncludes())) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Uses only attributes that equals() compares, so equal configurations hash alike.
		return Arrays.hashCode(new Object[] { compilerID, version, os, cpu, endian, language, library });
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.compilers.ICompilerInfo#getDirConf()
	 */
	public IPath getDirConf() {
		// Result is confDir/idPrefix/version, e.g. id "gcc_ntoarmv7le" with version v gives
		// confDir/gcc/v.
		IPath dir = provider.getCompConfDir();
		String id = compilerID;
		// only the part before the first '_' names the directory
		int nPos = id.indexOf('_');
		// nPos > 0 keeps the whole id both when it has no '_' (-1) and when it starts with one
		// (0).
		if(nPos > 0) {
			id = id.substring(0, nPos);
		}
		return dir.append(id).append(version);
	}
	
	public String getName() {
		return fName;
	}
	
	/**
	 * Vendor, version, language, library and the text forms may stay empty and still pass.
	 */
	public boolean isValid() {
		if(compilerID.length() == 0) return false;
		if(cpu.length() == 0) return false;
		if(os.length() == 0) return false;
		return true;
	}

}
