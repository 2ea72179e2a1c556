/*
 * Base form of a make macro: a key, an override flag, and deleted, updated and mandatory flags,
 * with subclasses holding the values. The static factories pick MakeMacroDefinition when the key's
 * major name is listed in defs and MakeMacroVariable otherwise, or build a macro from a parsed
 * document element. Static helpers parse "key op value" text and classify keys as system, special
 * or non-chunked by exact or prefix matches against fixed name tables. The comments table pairs
 * each known macro name with a localized description and drives both major-name lookup and
 * generated header comments.
 */
package com.alrarix.tools.ide.qde.internal.model;

import com.alrarix.tools.ide.qde.core.internal.Messages;

import org.eclipse.jface.text.BadLocationException;

public abstract class MakeMacro {

	/**
	 * @uml.property  name="bDeleted"
	 */
	protected boolean bDeleted = false;
	protected String key;
	/**
	 * @uml.property  name="bUpdated"
	 */
    protected boolean bUpdated = false;

    public static final String CCFLAGS = "CCFLAGS"; //$NON-NLS-1$
	public static final String LDFLAGS = "LDFLAGS"; //$NON-NLS-1$
    public static final String LIBS = "LIBS"; //$NON-NLS-1$
	public static final String  EXTRA_INCVPATH = "EXTRA_INCVPATH"; //$NON-NLS-1$
    public static final String EXTRA_LIBVPATH = "EXTRA_LIBVPATH"; //$NON-NLS-1$
	public static final String EXTRA_SRCVPATH = "EXTRA_SRCVPATH"; //$NON-NLS-1$
    public static final String INSTALLDIR = "INSTALLDIR"; //$NON-NLS-1$
    public static final String INSTALL_DIRECTORY = "INSTALL_DIRECTORY"; //$NON-NLS-1$
    public static final String NAME = "NAME"; //$NON-NLS-1$
    public static final String USEFILE = "USEFILE"; //$NON-NLS-1$
    public static final String EXTRA_CCDEPS = "EXTRA_CCDEPS"; //$NON-NLS-1$
    public static final String SONAME_SO = "SONAME_SO"; //$NON-NLS-1$
    public static final String SONAME_DLL ="SONAME_DLL"; //$NON-NLS-1$
    public static final String SO_VERSION = "SO_VERSION"; //$NON-NLS-1$
    public static final String SO_VERSION_TAG_SO = "VERSION_TAG_SO"; //$NON-NLS-1$
    public static final String DEFCOMPILER_TYPE = "DEFCOMPILER_TYPE"; //$NON-NLS-1$
    public static final String GCC_VERSION = "GCC_VERSION"; //$NON-NLS-1$
    public static final String POST_BUILD = "POST_BUILD"; //$NON-NLS-1$
    public static final String BUILDNAME = "BUILDNAME"; //$NON-NLS-1$
    public static final String EXTRA_OBJS = "EXTRA_OBJS"; //$NON-NLS-1$
    public static final String EXTRA_SILENT_VARIANTS =  "EXTRA_SILENT_VARIANTS"; //$NON-NLS-1$

    
    /**
     * Messages are resolved when the class is initialized. Lookups scan this table in order, and
     * the first name that is a prefix of the key wins.
     */
    protected static final String[][] comments={

    	 {CCFLAGS,Messages.getString("MakeMacroVariable.ccflags_comment")},  //$NON-NLS-1$
    	{LDFLAGS,Messages.getString("MakeMacroVariable.ldflags_comment") },  //$NON-NLS-1$
        {LIBS,Messages.getString("MakeMacroVariable.libs_comment") }, //$NON-NLS-1$
    	{EXTRA_INCVPATH,Messages.getString("MakeMacroVariable.extra_incvpath_comment") }, //$NON-NLS-1$
        {EXTRA_LIBVPATH,Messages.getString("MakeMacroVariable.extra_libvpath_comment") }, //$NON-NLS-1$
        {EXTRA_SRCVPATH,Messages.getString("MakeMacroVariable.extra_srcvpath_comment") }, //$NON-NLS-1$
        {INSTALLDIR,Messages.getString("MakeMacroVariable.installdir_comment") }, //$NON-NLS-1$
        {INSTALL_DIRECTORY,Messages.getString("MakeMacroVariable.install_directory_comment")}, //$NON-NLS-1$
        {NAME,Messages.getString("MakeMacroVariable.name_comment") }, //$NON-NLS-1$
        {USEFILE,Messages.getString("MakeMacroVariable.usefile_comment") }, //$NON-NLS-1$
        {EXTRA_CCDEPS,Messages.getString("MakeMacroVariable.extra_ccdeps_comment")}, //$NON-NLS-1$
        {SONAME_SO,Messages.getString("MakeMacroVariable.soname_so_comment") }, //$NON-NLS-1$
        {SONAME_DLL,Messages.getString("MakeMacroVariable.soname_dll_comment") }, //$NON-NLS-1$
        {SO_VERSION,Messages.getString("MakeMacroVariable.so_version_comment")}, //$NON-NLS-1$
        {SO_VERSION_TAG_SO,Messages.getString("MakeMacroVariable.so_version_tag_so_comment")}, //$NON-NLS-1$
        {DEFCOMPILER_TYPE,Messages.getString("MakeMacroVariable.def_compiler_comment")}, //$NON-NLS-1$
        {GCC_VERSION, Messages.getString("MakeMacroVariable.gcc_version")}, //$NON-NLS-1$
        {POST_BUILD,Messages.getString("MakeMacroVariable.post_build")},  //$NON-NLS-1$
       	{BUILDNAME,Messages.getString("MakeMacroVariable.buildname")},  //$NON-NLS-1$
    	{EXTRA_OBJS,Messages.getString("MakeMacroVariable.extra_objs")},  //$NON-NLS-1$
    	{EXTRA_SILENT_VARIANTS,Messages.getString("MakeMacroVariable.extra_silent_variants")},  //$NON-NLS-1$
    };
    
      
	/**
	 * Names for which isSpecial matches exactly or with a '_' suffix.
	 */
	private static  String[]  specialVars= {BUILDNAME,EXTRA_OBJS,INSTALL_DIRECTORY };

	public static final String OVERRIDE = "override"; //$NON-NLS-1$
	
	        
    public MakeMacro(String key) {
    	this.key=key;
    }

    /**
     * For example, "POST_BUILD_debug" has major name POST_BUILD, which is in defs, so a definition
     * is made. "CCFLAGS" or any unknown key maps to itself and becomes a variable.
     */
    public static MakeMacro create(String key){
    	String sMajorKey = getMajorName( key );
    	for( int i = 0; i < defs.length; i++ ) {
			if( defs[i].equals( sMajorKey ) ) {
				return new MakeMacroDefinition(key);
			}
		}
    	return new MakeMacroVariable(key);
    }
    
	/**
	 * @param element
	 * @return
	 * @throws BadLocationException
	 */
	public static MakeMacro create( IMakeFileElement element ) throws BadLocationException {
		// Returns null for any element that is neither a macro element nor a define element.
		MakeMacro macro = null;
		if( element instanceof MakeMacroElement ) {
			macro = new MakeMacroVariable( (MakeMacroElement) element );
			macro.setOverriding( ( (MakeMacroElement) element ).isOverride() );
		} else if( element instanceof MakeDefineElement ) {
			macro = new MakeMacroDefinition( (MakeDefineElement) element );
		    macro.setOverriding( ( (MakeDefineElement) element ).isOverride() );
		}
		return macro;
	}
    
	public String getKey() {
		return key;
	}

	/**
	 * Defaults to false until a factory or constructor copies the element's override state.
	 */
	private boolean override = false; 

	/**
	 * @param override
	 */
	public void setOverriding(boolean override) {
		this.override  = override;
	}

	/**
	 * @return
	 */
	public boolean isOverriding() {
		return override;
	}

	abstract public void addString(String newString);
	abstract public void addNewString(String newString);
	abstract public void reset();
	abstract public void resetNew();
	abstract public void fixUpdates();
	abstract public String[] getLines(boolean bUseComment);
	abstract public String[] getValues();
	
	/**
	 * Clears the values before flagging, so a deleted macro holds no values.
	 */
	public void markAsDeleted(){
		reset();
		bDeleted=true;
	}
	
	public boolean isDeleted(){
	  return bDeleted;	
	}
   
   /**
    * Returns null when there is no '=' or it is the first character; otherwise returns {key,
    * value, operator}. For example, "override CCFLAGS += -O2 \\\n -g" gives value "-O2  -g",
    * operator "+=" and key "CCFLAGS".
    */
   public static  String[] extractKeyAndValue(String s) {
   		String[] result=(String[])null;
   		
   		int pos = s.indexOf("="); //$NON-NLS-1$
		if (pos > 0) {
			result= new String[3];   	  
			StringBuffer sb = new StringBuffer();
			result[1] = s.substring(pos+1).trim();
			int nPos;
			int nStartPos = 0;
			// Removes each backslash-newline pair (LF, CR, or CR followed by LF) and joins the
			// pieces with no added space; the value is already trimmed, so no pair can sit at the
			// very end.
			while ((( nPos = result[1].indexOf("\\\n",nStartPos ))>=0 )
				|| (( nPos = result[1].indexOf("\\\r",nStartPos ))>=0 )){
				sb.append( result[1].substring( nStartPos, nPos ));
				nStartPos = nPos + 2; 
				if ('\n' == result[1].charAt( nStartPos)){
					nStartPos++;
				}
			}
			sb.append( result[1].substring( nStartPos ));
			result[1] = sb.toString();
			// A '+' or ':' just before '=' is kept in the operator, and the key end moves back one
			// so it excludes that character.
			if (s.charAt(pos-1) == '+'
				|| s.charAt(pos-1) == ':'){
				result[2] = s.substring(pos-1,pos+1); 
				--pos; 
			} else {
			    result[2] = "=";                   //$NON-NLS-1$
			}
			result[0] = s.substring(0,pos).trim();
			// The override prefix is stripped only when a space follows it.
			if (result[0].startsWith( OVERRIDE+" ")) { //$NON-NLS-1$
				result[0] = result[0].substring(OVERRIDE.length()).trim();
			}
		}
		return result;
   }
	/**
	 * Returns the first table name that prefixes the argument, or the argument itself; for
	 * example, "CCFLAGS_release" gives "CCFLAGS".
	 */
	public static String getMajorName( String name) {
	    		
	 for(int i=0;i<comments.length;i++){
		 if (name.startsWith(comments[i][0])) { 		
		   return comments[i][0]; 		   
	    }
	 }
	 return name;
	}
	                             
	/**
	 * Major names that create turns into define-block macros.
	 */
	private static final String[] defs = {POST_BUILD};
	private static final String[] noChunk = {INSTALLDIR,INSTALL_DIRECTORY,NAME,USEFILE,SONAME_SO, SO_VERSION,DEFCOMPILER_TYPE,GCC_VERSION,POST_BUILD};
		

	/**
	 * Returns false when the key starts with any noChunk name, even without a '_' separator (for
	 * example "NAME_x" or "NAMES"); returns true otherwise.
	 */
	public static boolean doChunk( String key){
		for(int i=0;i<noChunk.length;i++){
			if(key.startsWith(noChunk[i])){
				return false;
			}
		}
		return true;
	}

	/**
	 * @uml.property  name="bMandatory"
	 */
	protected boolean bMandatory = false;

	/**
	 * Getter of the property <tt>bMandatory</tt>
	 * @return  Returns the bMandatory.
	 * @uml.property  name="bMandatory"
	 */
	public boolean isMandatory() {
		return bMandatory;
	}
	
	/**
	 * True for an exact match or a name followed by '_'; for example, "BUILDNAME_debug" matches
	 * but "BUILDNAMES" does not.
	 */
	public static boolean isSpecial(String keyVar){
		for(int i=0;i<specialVars.length;i++){
			if(specialVars[i].equals(keyVar)){
				return true;
			}
			if (keyVar.startsWith(specialVars[i]+'_'))
				return true;
		}
		return false		;
	}
	
	/**
	 * Same matching rule as isSpecial, applied to every name in the comments table.
	 */
	public static boolean isSystemVar(String keyVar){
		for(int i=0;i<comments.length;i++){
			if(comments[i][0].equals(keyVar)){
				return true;
			}
			if (keyVar.startsWith(comments[i][0]+'_'))
				return true;
		}
		return false		;
	}
	
	public boolean isSpecial(){	
		return isSpecial(getKey());
	}
	
	 /**
		 * @param bMandatory
		 */
		public void setMandatory(boolean bMandatory) {
			this.bMandatory=bMandatory;
		}
}
