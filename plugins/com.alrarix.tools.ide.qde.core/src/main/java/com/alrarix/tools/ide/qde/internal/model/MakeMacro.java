/*
 * Models one makefile macro and holds the static rules that classify macro names and parse
 * assignment lines. The two create factories choose the subclass. A name whose major name is in
 * defs, or a MakeDefineElement, becomes a MakeMacroDefinition. Any other name, or a
 * MakeMacroElement, becomes a MakeMacroVariable. Name checks compare prefixes against the tables
 * below, so a suffixed name such as LIBS_x86 is handled like LIBS, and subclasses keep and render
 * the values.
 */
package com.alrarix.tools.ide.qde.internal.model;

import com.alrarix.tools.ide.qde.core.internal.Messages;

import org.eclipse.jface.text.BadLocationException;

public abstract class MakeMacro {
	
	/**
	 * Full macro name, which may carry a suffix after one of the known names, for example
	 * CCFLAGS_debug.
	 */
	protected String key;
	/**
	 * In MakeMacroDefinition, set by the first addNewString after a resetNew so later calls append
	 * instead of clearing again.
	 */
	protected boolean bUpdated = false;
	/**
	 * Set by markAsDeleted; nothing in this class clears it again.
	 */
	protected boolean bDeleted = false;
	
	/********************************************
	 * Common Vars (categorized)
	 ********************************************/
	public static final String CCFLAGS = "CCFLAGS"; //$NON-NLS-1$
	public static final String LDFLAGS = "LDFLAGS"; //$NON-NLS-1$
	public static final String LIBS = "LIBS";					//$NON-NLS-1$
	public static final String EXTRA_INCVPATH = "EXTRA_INCVPATH"; //$NON-NLS-1$
	public static final String EXTRA_LIBVPATH = "EXTRA_LIBVPATH"; //$NON-NLS-1$
	public static final String EXTRA_SRCVPATH = "EXTRA_SRCVPATH"; //$NON-NLS-1$
	public static final String INSTALLDIR = "INSTALLDIR"; //$NON-NLS-1$
	public static final String INSTALL_DIRECTORY = "INSTALL_DIRECTORY"; //$NON-NLS-1$
	public static final String NAME = "NAME"; //$NON-NLS-1$
	public static final String USEFILE = "USEFILE"; //$NON-NLS-1$
	public static final String EXTRA_CCDEPS = "EXTRA_CCDEPS"; //$NON-NLS-1$
	public static final String SONAME_SO = "SONAME_SO"; //$NON-NLS-1$
	public static final String SONAME_DLL = "SONAME_DLL"; //$NON-NLS-1$
	public static final String SO_VERSION = "SO_VERSION"; //$NON-NLS-1$
	public static final String SO_VERSION_TAG_SO = "VERSION_TAG_SO"; //$NON-NLS-1$
	public static final String DEFCOMPILER_TYPE = "DEFCOMPILER_TYPE"; //$NON-NLS-1$
	public static final String GCC_VERSION = "GCC_VERSION"; //$NON-NLS-1$
	public static final String POST_BUILD = "POST_BUILD"; //$NON-NLS-1$
	public static final String BUILDNAME = "BUILDNAME"; //$NON-NLS-1$
	public static final String EXTRA_OBJS = "EXTRA_OBJS"; //$NON-NLS-1$
	public static final String EXTRA_SILENT_VARIANTS = "EXTRA_SILENT_VARIANTS"; //$NON-NLS-1$
	public static final String EXTRA_CLEAN = "EXTRA_CLEAN"; //$NON-NLS-1$

	/********************************************
	 * Comments, description
	 ********************************************/
	protected static final String[][] comments = {	{CCFLAGS, Messages.getString("MakeMacroVariable.ccflags_comment")},	//$NON-NLS-1$
													{LDFLAGS, Messages.getString("MakeMacroVariable.ldflags_comment")},	//$NON-NLS-1$
													{LIBS, Messages.getString("MakeMacroVariable.libs_comment")},		//$NON-NLS-1$
													{EXTRA_INCVPATH, Messages.getString("MakeMacroVariable.extra_incvpath_comment")},	//$NON-NLS-1$
													{EXTRA_LIBVPATH, Messages.getString("MakeMacroVariable.extra_libvpath_comment")},//$NON-NLS-1$
													{EXTRA_SRCVPATH, Messages.getString("MakeMacroVariable.extra_srcvpath_comment")},//$NON-NLS-1$
													{INSTALLDIR, Messages.getString("MakeMacroVariable.installdir_comment")},//$NON-NLS-1$
													{INSTALL_DIRECTORY, Messages.getString("MakeMacroVariable.install_directory_comment")},	//$NON-NLS-1$
													{NAME, Messages.getString("MakeMacroVariable.name_comment")},	 //$NON-NLS-1$
													{USEFILE, Messages.getString("MakeMacroVariable.usefile_comment")},	 //$NON-NLS-1$
													{EXTRA_CCDEPS, Messages.getString("MakeMacroVariable.extra_ccdeps_comment")},	 //$NON-NLS-1$
													{SONAME_SO, Messages.getString("MakeMacroVariable.soname_so_comment")},	 //$NON-NLS-1$
													{SONAME_DLL, Messages.getString("MakeMacroVariable.soname_dll_comment")},	 //$NON-NLS-1$			
													{SO_VERSION, Messages.getString("MakeMacroVariable.so_version_comment")},	 //$NON-NLS-1$			
													{SO_VERSION_TAG_SO, Messages.getString("MakeMacroVariable.so_version_tag_so_comment")},	 //$NON-NLS-1$			
													{DEFCOMPILER_TYPE, Messages.getString("MakeMacroVariable.def_compiler_comment")},	 //$NON-NLS-1$			
													{GCC_VERSION, Messages.getString("MakeMacroVariable.gcc_version")},	 //$NON-NLS-1$
													{POST_BUILD, Messages.getString("MakeMacroVariable.post_build")},	 //$NON-NLS-1$
													{BUILDNAME, Messages.getString("MakeMacroVariable.buildname")},	 //$NON-NLS-1$
													{EXTRA_OBJS, Messages.getString("MakeMacroVariable.extra_objs")},	 //$NON-NLS-1$
													{EXTRA_SILENT_VARIANTS, Messages.getString("MakeMacroVariable.extra_silent_variants")},	 //$NON-NLS-1$													
													{EXTRA_CLEAN, Messages.getString("MakeMacroVariable.extra_clean")},	 //$NON-NLS-1$													
													};
	
	
	/**
	 * isSpecial matches these names exactly or followed by an underscore suffix.
	 */
	private static String[] specialVars = {
			BUILDNAME,
			EXTRA_OBJS,
			INSTALL_DIRECTORY,
	};

	/**********************************************
	 * constants
	 **********************************************/
	public static final String OVERRIDE = "override"; //$NON-NLS-1$
	
	/**
	 * Major names written as define ... endef blocks; create(String) turns matching keys into
	 * MakeMacroDefinition.
	 */
	private static final String[] defs = {POST_BUILD};							
	/**
	 * doChunk returns false for any key starting with one of these, using a plain prefix test, so
	 * NAMESPACE matches NAME as well.
	 */
	private static final String[] noChunk = {
			INSTALLDIR,
			INSTALL_DIRECTORY,
			NAME,
			USEFILE,
			SONAME_SO, SO_VERSION, DEFCOMPILER_TYPE,
			GCC_VERSION,
			POST_BUILD,
	}; 	
	
	/**
	 * Written as an "override " prefix when MakeMacroDefinition renders its define line.
	 */
	private boolean override = false;
	protected boolean bMandatory =  false;
	
	public MakeMacro( String key ) {
		this.key = key;
	}

	/**
	 * Compares the major name, not the full key, so POST_BUILD_x86 maps to POST_BUILD and yields a
	 * MakeMacroDefinition, while CCFLAGS yields a MakeMacroVariable.
	 */
	public static MakeMacro create( String key ) {
		String sMajorKey = getMajorName(key);
		for( int i = 0; i < defs.length; ++i ) {
			if( defs[ i ].equals( sMajorKey ) ) return new MakeMacroDefinition( key );
		}
			
		return new MakeMacroVariable( key );
	}

	/**
	 * Returns null when the element is neither a macro assignment nor a define block, so callers
	 * must check the result.
	 */
	public static MakeMacro create(IMakeFileElement element) throws BadLocationException {
		MakeMacro macro = null;
		if (element instanceof MakeMacroElement) {
			macro = new MakeMacroVariable((MakeMacroElement) element);
			macro.setOverriding(((MakeMacroElement) element).isOverride());
		} else if (element instanceof MakeDefineElement) {
			macro = new MakeMacroDefinition((MakeDefineElement) element);
			macro.setOverriding(((MakeDefineElement) element).isOverride());
		}
		return macro;
	}

	public String getKey() {
		return key;
	}
	
	public void setOverriding(boolean override) {
		this.override = override;
	}
	
	public boolean isOverriding(){
		return override;
	}
	
	public abstract void addString(String newStr);
	public abstract void addNewString(String newStr);
	public abstract void reset();
	public abstract void resetNew();
	public abstract void fixUpdates();
	public abstract String[] getLines(boolean bUseComment);
	public abstract String[] getValues();
	
	/**
	 * Clears the stored values before setting the flag, so a deleted macro reports no values.
	 */
	public void markAsDeleted() {
		reset();
		bDeleted = true;
	}

	public boolean isDeleted() {
		return bDeleted;	
	}

	/**
	 * Splits an assignment into key, value and operator: "override CCFLAGS += -O2" gives
	 * {"CCFLAGS", "-O2", "+="}. Returns null when there is no '=' or it is the first character.
	 */
	public static String[] extractKeyAndValue(String s) {
		String[] result = null;
		int pos = s.indexOf("="); //$NON-NLS-1$
		// Because pos is at least 1 here, the operator check below can read the character before
		// '='.
		if (pos > 0) {
			result = new String[3];
			StringBuffer sb = new StringBuffer();
			result[1] = s.substring(pos + 1).trim();

			// Remove the line continuations \\\n & \\\r
			int nEndPos;
			int nStartPos = 0;
			// Can be \\\n or \\\r\n
			while (((nEndPos = result[1].indexOf("\\\n", nStartPos)) >= 0) //$NON-NLS-1$
					|| ((nEndPos = result[1].indexOf("\\\r", nStartPos)) >= 0) //$NON-NLS-1$
			) { //$NON-NLS-1$
				sb.append(result[1].substring(nStartPos, nEndPos));

				// Skip the backslash and the line break
				nStartPos = nEndPos + 2;

				// If \\\r\n then process also the \n
				if ('\n' == result[1].charAt(nStartPos)) {
					nStartPos++;
				}
			}

			// Add the end of the buffer
			sb.append(result[1].substring(nStartPos));

			// replace the value by the one without \\\r or \\\n
			result[1] = sb.toString();

			// A '+' or ':' just before '=' gives a two-character operator, and pos moves back so
			// that character is not kept in the key.
			if ((s.charAt(pos - 1) == '+') || (s.charAt(pos - 1) == ':')) {
				result[2] = s.substring(pos - 1, pos + 1);
				pos--;
			} else {
				result[2] = "="; //$NON-NLS-1$
			}
			result[0] = s.substring(0, pos).trim();
			//remove override ends with space
			if(result[0].startsWith("override ")){ //$NON-NLS-1$
				result[0] = result[0].substring(OVERRIDE.length()).trim();
			}
			return result;
		}
		return result;
	}
	

	/**
	 * Returns the first table name the argument starts with, else the argument itself: LIBS_x86
	 * gives LIBS, and LIBSFOO also gives LIBS.
	 */
	public static String getMajorName(String name) {
			for( int i = 0; i < comments.length; ++i ) {
				if( name.startsWith( comments[ i ][ 0 ] ) ) return comments[ i ][ 0 ];
			}
			
			return name;
	}

	/**
	 * True unless the key starts with a noChunk prefix: CCFLAGS gives true, NAME_x gives false.
	 */
	public static boolean doChunk(String key) {
		for( int i = 0; i < noChunk.length; ++i ) {
			if( key.startsWith( noChunk[ i ] ) ) return false;
		}
		
		return true;
	}

	public boolean isMandatory() {
		return bMandatory;
	}
	
	/**
	 * BUILDNAME and BUILDNAME_debug match, but BUILDNAMES does not, since a suffix must follow an
	 * underscore.
	 */
	public static boolean isSpecial(String keyVar) {
		for( int i=0; i<specialVars.length; i++ ){
			if(specialVars[i].equals(keyVar)
					||  keyVar.startsWith(specialVars[i] + '_')){
				return true;
			}
		}		
		return false;
	}

	/**
	 * Same exact-or-underscore rule as isSpecial, applied to every name in the comments table, so
	 * LIBSFOO is not a system variable even though getMajorName maps it to LIBS.
	 */
	public static boolean isSystemVar(String keyVar) {
		for( int i=0; i<comments.length; i++ ){
			if(comments[i][0].equals(keyVar)
					||  keyVar.startsWith(comments[i][0] + '_')){
				return true;
			}
		}		
		return false;
	}		
	
	public boolean isSpecial() {
		return isSpecial(getKey());
	}

	public void setMandatory(boolean bMandatory) {
		this.bMandatory = bMandatory;
	}
	
	public String toString() {
		return getKey();
	}

}
