/*
 * CompilerInfo holds one compiler description as package-visible string fields that
 * CompilerInfoProvider fills in, and exposes them through ICompilerInfo. The id-with-details
 * string, platform, configuration id, configuration text and configuration directory are each
 * built on first request and cached. After that, later field changes do not reach them. equals and
 * hashCode cover every descriptive field but not the name, the caches or the provider.
 */
package com.alrarix.tools.utils.compilers;

import com.alrarix.tools.utils.Messages;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

public class CompilerInfo implements ICompilerInfo
{
    String fName                        = ""; //$NON-NLS-1$
    
    String compilerID                   = ""; //$NON-NLS-1$
    String compilerIDText               = ""; //$NON-NLS-1$
    String vendor                       = ""; //$NON-NLS-1$
    String version                      = ""; //$NON-NLS-1$
    String os                           = ""; //$NON-NLS-1$
    String osText                       = ""; //$NON-NLS-1$
    String cpu                          = ""; //$NON-NLS-1$
    String cpuText                      = ""; //$NON-NLS-1$
    String endian                       = ""; //$NON-NLS-1$
    String endianText                   = ""; //$NON-NLS-1$
    /**
     * variant, variantText, compilerDefs and compilerIncludes all start as the same empty array,
     * so each getter returns an empty array, never null, until the field is reassigned.
     */
    String []variant      = new String [0];
    String []variantText  = variant;
    String language                     = ""; //$NON-NLS-1$
    String languageText                 = ""; //$NON-NLS-1$
    String library                      = ""; //$NON-NLS-1$
    String libraryText                  = ""; //$NON-NLS-1$

    String[] compilerDefs     = variant;
    String[] compilerIncludes = variant;

    private String idFineString;
    private String platform;
    private String configurationID;
    private String configurationText;
    private IPath dirConf;
    CompilerInfoProvider provider;

    /**
     * The cast throws ClassCastException for any other ICompilerInfoProvider implementation;
     * getDirConf needs the concrete class for getCompConfDir.
     */
    CompilerInfo(ICompilerInfoProvider provider)
    {
        this.provider = (CompilerInfoProvider)provider;
    }

    public String getId()
    {
        return compilerID;
    }

    public String getIdFineString()
    {
        if( idFineString == null) {
            StringBuilder sb = new StringBuilder();
            sb.append (getId());
            sb.append (' ').append(getVersion());
            sb.append (", ").append(getCPUText()); //$NON-NLS-1$
            for( String text : getCPUVariantText()) {
                sb.append(' ').append(text);
            }
            sb.append (' ').append(getEndianText());
            idFineString = sb.toString();
        }
        return idFineString;
    }

    /**
     * Removes the last four characters of the id, so "abc_wxyz" gives "abc"; the default id
     * "gcc_qcc" gives an empty string instead.
     */
    public String getShortId()
    {
        if( "gcc_qcc".equals(compilerID)) { //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }
        return compilerID.substring(0,compilerID.length()-4);
    }

    public String getIdText()
    {
        return compilerIDText;
    }

    public String getVendor()
    {
        return vendor;
    }

    public String getVersion()
    {
        return version;
    }

    public String getOS()
    {
        return os;
    }

    public String getOSText()
    {
        return osText;
    }

    public String getCPU()
    {
        return cpu;
    }
    
    /**
     * Appends cpu and endian with no separator, then each variant after a dash: cpu "arm", endian
     * "le" and variants {"v7"} give "armle-v7".
     */
    public String getPlatform()
    {
        if( platform == null ) {
            StringBuilder result = new StringBuilder();
            result.append(cpu)
                  .append(endian);
            for( String next : variant ) {
                result.append('-').append(next);
            }
            platform= result.toString();
        }
        return platform;
    }

    public String getCPUText()
    {
        return cpuText;
    }

    public String getEndian()
    {
        return endian;
    }

    public String getEndianText()
    {
        return endianText;
    }

    public String[] getCPUVariant()
    {
        return variant;
    }

    public String[] getCPUVariantText()
    {
        return variantText;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getLanguageText()
    {
        return languageText;
    }

    public String getLibrary()
    {
        return library;
    }

    public String getLibraryText()
    {
        return libraryText;
    }

    public String[] getDefines() {
        return compilerDefs;
    }

    public String[] getIncludes() {
        return compilerIncludes;
    }

    /**
     * Compares against any ICompilerInfo through its getters, so another implementation with the
     * same values is equal.
     */
    @Override public boolean equals(Object obj) {
        if ( obj == this) return true;
        if ( !(obj instanceof ICompilerInfo)) {
            return false;
        }
        ICompilerInfo other = (ICompilerInfo)obj;
     
        if (   compilerID.equals( other.getId() )
            && compilerIDText.equals( other.getIdText() )
            && vendor.equals( other.getVendor() )
            && version.equals( other.getVersion() )
            && os.equals( other.getOS() )
            && osText.equals( other.getOSText() )
            && cpu.equals( other.getCPU() )
            && cpuText.equals( other.getCPUText() )
            && endian.equals( other.getEndian() )
            && endianText.equals( other.getEndianText() )
            && Arrays.equals( variant, other.getCPUVariant() )
            && Arrays.equals( variantText, other.getCPUVariantText() )
            && language.equals( other.getLanguage() )
            && languageText.equals( other.getLanguageText() )
            && library.equals( other.getLibrary() )
            && libraryText.equals( other.getLibraryText() )
            && Arrays.equals( compilerDefs, other.getDefines())
            && Arrays.equals( compilerIncludes, other.getIncludes())
           ) {
            return true;
        }
        return false;
    }
    
    @Override public int hashCode() {
        
            // Combines the same fields equals compares, so equal objects of this class hash alike.
            int result = Arrays.hashCode(new Object[] {compilerID, compilerIDText, vendor,version, os, osText,
                cpu, cpuText, endian, endianText,language, languageText, library, libraryText});

        result = 31 * result + Arrays.hashCode(variant);
        result = 31 * result + Arrays.hashCode(variantText);
        result = 31 * result + Arrays.hashCode(compilerDefs);
        result = 31 * result + Arrays.hashCode(compilerIncludes);
        return result;
    }    

    /**
     * Cuts the id at its first underscore only when it sits past the first character, then adds
     * the version unless the shortened id already ends with it. For example, "abc_x" with version
     * "4.2" gives <conf>/abc/4.2, while "abc42" with version "42" gives <conf>/abc42.
     */
    public IPath getDirConf() {
        if (dirConf == null) {
            IPath dir = provider.getCompConfDir();
            String id = compilerID;
            int nPos = id.indexOf('_');
            if ( nPos > 0) {
                id = id.substring(0, nPos);
            }
            dir = dir.append(id);
            if ( ! id.endsWith(version)) {
                dir = dir.append(version);
            }
            dirConf = dir;
        }
        return dirConf;        
    }

    /**
     * Like getPlatform but with no separators: "arm", "le" and {"v7"} give "armlev7".
     */
    public String getConfigurationID()
    {
        if( configurationID == null) {
            StringBuilder buf = new StringBuilder();
            buf.append (getCPU());
            buf.append(getEndian());
            for( String variant : getCPUVariant()) {
                buf.append(variant);
            }
            configurationID = buf.toString();
        }
        return configurationID;
    }
    public String getConfigurationText()
    {
        // The variant part is left empty when there are no variants; otherwise each variant text
        // is prefixed by a space before it fills the second placeholder of the
        // "CompilerInfo.configText" message.
        if( configurationText == null ) {
            String variants="";  //$NON-NLS-1$
            if( getCPUVariant().length > 0 ) {
                StringBuilder buf = new StringBuilder();
                for( String variant : getCPUVariantText()) {
                    buf.append(' ').append(variant);
                }
                variants = buf.toString();
            }
            configurationText = NLS.bind( Messages.getString("CompilerInfo.configText"), new Object[] {getCPUText(),variants,getEndianText()}); //$NON-NLS-1$
        }
        return configurationText;
    }

	public String getName() {
		return fName;
	}

	/**
	 * A description counts as valid only when its id, cpu and os are all non-empty; the other
	 * fields may stay at their empty defaults.
	 */
	public boolean isValid() {
		if (compilerID.length() == 0 || cpu.length() == 0 || os.length() == 0) {
		    return false;
		}
		return true;
	}

	public String toString() {
	    return getIdFineString();
	}
}
