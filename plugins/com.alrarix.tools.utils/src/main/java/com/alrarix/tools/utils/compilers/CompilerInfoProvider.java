/*
 * Builds a catalog of compiler configurations from the .conf files in the configuration directory
 * under a host directory, and answers queries over it. The constructor walks that tree. It
 * descends only into directories that hold a file named default, parses the information block of
 * each .conf file into a CompilerInfo, and records which compiler each directory's default file
 * selects, so getDefaultCompilerInfo can follow those choices from the root. Parsed compilers also
 * feed per id/version tables of includes and defines, which are lists while parsing and arrays
 * afterwards. The query methods filter the same compilers list, most treating "*" as a wildcard.
 * getCompilers either matches exactly or, under the best-fit policy, retries with the default
 * compiler's version and library. Instances are cached per host directory and policy by the static
 * factory.
 */
package com.alrarix.tools.utils.compilers;

import com.alrarix.tools.utils.LockableExceptionProvider;
import com.alrarix.tools.utils.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Holds the compilers parsed at construction and serves them through the query methods. The
 * compilers list, the default tree and the define/include tables are filled while the constructor
 * runs. The unfiltered OS, CPU, platform and ID arrays are cached on their first query.
 */
public class CompilerInfoProvider 
extends LockableExceptionProvider
implements ICompilerInfoProvider 
{

    /**
     * Only files ending in this extension are collected as compiler configurations, and a CONF=
     * choice in a default file has it appended to name the chosen file.
     */
    private static final String CONF_EXTENSION = ".conf"; //$NON-NLS-1$
    /**
     * A directory is scanned, and its subdirectories visited, only when it contains a file with
     * exactly this name.
     */
    private static final String DEF_FILE_NAME = "default"; //$NON-NLS-1$    	
    /**
     * Removed from the end of a COMPILER value only, so cc_qcc is stored as cc and a value without
     * this ending is kept whole.
     */
    private static final String SUFFIX = "_qcc"; //$NON-NLS-1$

    // Information block markers.
    private static final String INFO_BLOCK_START = "# %START_INFORMATION_BLOCK%"; //$NON-NLS-1$
    /**
     * Both markers must equal a whole line exactly, with no extra spaces. Lines before the start
     * marker are skipped, and parsing stops at the end marker.
     */
    private static final String INFO_BLOCK_END   = "# %END_INFORMATION_BLOCK%";   //$NON-NLS-1$

    /**
     * Keys are matched case-insensitively against these names; a well-formed line whose key is not
     * listed here is read and dropped.
     */
    private static final String INFO_COMPILER = "COMPILER";                 //$NON-NLS-1$
    private static final String INFO_COMPILER_TEXT = "COMPILER_TEXT";       //$NON-NLS-1$
    private static final String INFO_VENDOR = "COMPILER_VENDOR";            //$NON-NLS-1$
    private static final String INFO_VERSION = "COMPILER_VERSION";          //$NON-NLS-1$
    private static final String INFO_OS = "OS";                             //$NON-NLS-1$
    private static final String INFO_OS_TEXT = "OS_TEXT";                   //$NON-NLS-1$
    private static final String INFO_CPU = "CPU";                           //$NON-NLS-1$
    private static final String INFO_CPU_TEXT = "CPU_TEXT";                 //$NON-NLS-1$
    private static final String INFO_ENDIAN = "ENDIAN";                     //$NON-NLS-1$
    private static final String INFO_ENDIAN_TEXT = "ENDIAN_TEXT";           //$NON-NLS-1$
    
    private static final String INFO_VARIANT = "VARIANT";                   //$NON-NLS-1$
    private static final String INFO_VARIANT_TEXT = "VARIANT_TEXT";         //$NON-NLS-1$
    
    private static final String INFO_LANGUAGE = "LANGUAGE";                 //$NON-NLS-1$
    private static final String INFO_LANGUAGE_TEXT = "LANGUAGE_TEXT";       //$NON-NLS-1$
    private static final String INFO_LIBRARY = "LIBRARY";                   //$NON-NLS-1$
    private static final String INFO_LIBRARY_TEXT = "LIBRARY_TEXT";         //$NON-NLS-1$
    private static final String INFO_COMPILER_DEFINES = "COMPILER_DEFINES"; //$NON-NLS-1$
    private static final String INFO_COMPILER_INCLUDES = "COMPILER_INCLUDES"; //$NON-NLS-1$


    /**
     * Prefixes of the text in a default file: DIR= names a subdirectory to follow, and CONF= names
     * a .conf file in the same directory, without its extension.
     */
    private static final String DIR = "DIR=";   //$NON-NLS-1$
    private static final String CONF = "CONF="; //$NON-NLS-1$
    /**
     * Characters the info-block parser treats as blanks when it looks for the key, the separator
     * and the value.
     */
    private static final String whiteSpaceChars =" \t\r\n\f"; //$NON-NLS-1$

    /**
     * Matches ppcspe only when no letter touches it on either side, so x-ppcspe and ppcspe2 match
     * but ppcspev does not; handleLegacyPlatformIDs replaces each match.
     */
    private static final Pattern PPCSPE  = Pattern.compile( "(?<!\\p{Alpha})ppcspe(?!\\p{Alpha})" ); //$NON-NLS-1$
    private static final String PPCBE_SPE = "ppcbe-spe";                                       //$NON-NLS-1$

    /**
      * A list of compiler file info.
      */
    private List<ICompilerInfo> compilers = new ArrayList<ICompilerInfo>();
    /**
     * Keys are directory paths relative to the configuration root, with / separators, and the root
     * itself is the empty string. A value is a String from DIR=, a File from CONF= before parsing,
     * or the parsed CompilerInfo after it.
     */
    private Map defCompilerTree;//Holds default compiler tree.

    /**
     * Cached unfiltered results of getOSs, getCPUs, getPlatforms and getIDs. Each is null until
     * its first wildcard call and is then reused, so it does not reflect compilers added after
     * that call.
     */
    private String[] OSs;
    private String[] CPUs;
	private String[] platforms;
	private String[] IDs;
    /**
     * Keyed by getFullKey of id and version. While the constructor parses files, each value is a
     * List that addDefaults appends to. The constructor then replaces it with a String[] for
     * defines or an IPath[] for includes, which the getters cast to.
     */
    Map defaultDefines;
    Map defaultIncludes;

    /**
     * Absolute path of the configuration root. Its segment count is stripped from directory paths
     * to form the relative keys of the default tree.
     */
    private IPath compConfDir;

    /**
     * True sends getCompilers through getBestFitCompilers, false through the exact-match
     * getCompilersInternal. The constructor sets true and the factory then stores the caller's
     * choice.
     */
    private boolean fPolicyBestFit;
	/**
	 * Initialization method
	 */
	protected CompilerInfoProvider(String hostDir, Object requestor) 
	throws CompInfoException
	{
		// Order matters here. Collecting the files also fills the default tree with DIR strings
		// and CONF files, then each file is parsed and its File value replaced, and only then are
		// the define and include lists converted to arrays. The requestor is set first because the
		// walk may need it to raise an error.
		fRequestor = requestor;
		
        File dir;
        List lFiles;
        defaultDefines = new HashMap();
        defaultIncludes = new HashMap();
        defCompilerTree = new HashMap();
        
		// Read in compiler information from data files.
        // .../etc/qcc directory contains ALL compilers, with default files
        // indicating which of them belong to which version of the tools. 
        compConfDir = new Path(hostDir).append("/etc/qcc");  //$NON-NLS-1$
        dir = new File( compConfDir.toOSString() );
		lFiles = new ArrayList();
		// The walk starts at the configuration root, so the root itself must hold a default file
		// or nothing at all is collected.
		collectConfigFiles( dir, lFiles );
		// File sorts by path name, so compilers are parsed, and later listed by the queries, in
		// path order. Of two equal infos, the one parsed first is kept in the list.
		Collections.sort( lFiles );
		// With no files found, the exception from getLockableException is thrown. If getting it is
		// interrupted, the stack trace is printed and construction goes on with an empty compiler
		// list.
		if( lFiles.size() == 0 )
		{
		    try {
                throw (CompInfoException)getLockableException( CompInfoException.class, fRequestor );
            } catch( InterruptedException information ) {
                information.printStackTrace();
            }
		}
		// Parsed compiler infos replace the File values that collectConfigFiles put into the
		// default tree. A file that parses to null leaves its File entry in place, which the
		// lookup reads as no default.
		Iterator i = lFiles.iterator();
		while( i.hasNext() )
		{
		    File file = (File)i.next();
		    CompilerInfo compInfo = addCompilerData( file );
		    if( compInfo != null )
		    {
		        // A File value is the one a CONF= line chose, so comparing it with the parsed file
		        // finds the directory key it belongs to.
		        Iterator j = defCompilerTree.keySet().iterator();
		        while( j.hasNext() )
		        {
		            String key = (String)j.next();
		            Object o = defCompilerTree.get( key );
                    if( file.equals( o ))
		            {
		                defCompilerTree.put( key, compInfo );
		            }
		        }
		    }
		}
		
		// addDefaults collected these as Lists, but the getters cast to arrays, so both maps are
		// converted once every file is parsed. Example: key cc/1.0 holding a list of two defines
		// becomes a String[2].
		Iterator i1 = defaultDefines.keySet().iterator();
		while( i1.hasNext() )
		{
		    String sCompType = (String)i1.next();
		    List lstDefines = (List)defaultDefines.get( sCompType );
		    if( lstDefines != null )
		    {
		        // A put on a key that already exists only replaces its value and is not a
		        // structural change, so it is allowed while iterating the key set.
		        defaultDefines.put( sCompType, lstDefines.toArray( new String[lstDefines.size()] ));
		    }
		}
		Iterator i2 = defaultIncludes.keySet().iterator();
		while( i2.hasNext() )
		{
		    String sCompType = (String)i2.next();
		    List lstIncludes = (List)defaultIncludes.get( sCompType );
		    if( lstIncludes != null )
		    {
		        defaultIncludes.put( sCompType, lstIncludes.toArray( new IPath[lstIncludes.size()] ));
		    }
		}
        // The factory overwrites this with the caller's policy right after construction.
        fPolicyBestFit = true;
	}

	/**
	 * Recursive method that looks for the default file
	 * and, if it's there, attaches its sibling .conf files
	 * to the list of configuration files.
	 */
	private void collectConfigFiles( File directory, final List lFiles) throws CompInfoException {
	    
	    // Stays null unless the default file names a .conf file with CONF=.
	    String confFileName = null;
	    IPath thisDir = new Path( directory.getAbsolutePath() );
        File defFile = new File( thisDir.append( DEF_FILE_NAME).toString() ); 
	    // A directory without a default file contributes no files, and its subdirectories are not
	    // visited.
	    if( !defFile.exists() )
	    {
	        return;
	    }
	    // The directory's key relative to the root, such as sub1/sub2, or the empty string for the
	    // root itself. A device prefix that the path keeps, such as a drive letter, is removed so
	    // the key matches the slash-joined keys that getDefaultCompilerInfo builds.
	    String dirKey = thisDir.removeFirstSegments( compConfDir.segmentCount() ).toString();
	    String deviceId = thisDir.getDevice();
	    if (deviceId != null && dirKey.startsWith(deviceId)) {
	        dirKey = dirKey.substring(deviceId.length());
	    }
	    if( defFile.exists())
        {
            try {
                FileReader defFileReader = new FileReader( defFile );
                char[] cBuffer = new char[100];
                int readLen;
                try {
                    readLen = Math.max( 0, defFileReader.read( cBuffer ));// assumption: the whole line fits in a buffer
                } finally {
                    defFileReader.close();
                }
                while( readLen > 0 && Character.isWhitespace( cBuffer[readLen-1] ) ) readLen--;
                String s = new String( cBuffer, 0, readLen );
                // Text that starts with neither prefix gives this directory no default entry.
                if( s.startsWith( DIR ))
                {
                    // Make subdir default entry in the default tree.
                    defCompilerTree.put( dirKey, s.substring(DIR.length()) );
                }
                else if( s.startsWith( CONF ))
                {
                    // Make file default entry in the default tree.
                    confFileName = s.substring(CONF.length()  ) + CONF_EXTENSION;
                }
            } catch( FileNotFoundException information ) {
                // A failed read stops this directory: its .conf files are not added and its
                // subdirectories are not visited.
                information.printStackTrace();
                return;
            } catch( IOException information ) {
                information.printStackTrace();
                return;
            }
        }
        else
        {
            // Look for a default file that starts with default_
            // (default_x86, default_mips, etc.).
            File[] defCompilerFiles = 
            new File( thisDir.toString() ).listFiles( 
                    new FilenameFilter() 
                    {
                        public boolean accept( File dir, String name ) 
                        {
                            return name.startsWith("default_"); //$NON-NLS-1$
                        }
                    }
            );
            if( defCompilerFiles != null )
            {
                if( defCompilerFiles.length != 1 )
                {
                    try {
                        throw (CompInfoException) getLockableException(CompInfoException.class, fRequestor, Messages.getString("CompilerInfoProvider.errDefComp")); //$NON-NLS-1$
                    } catch( InterruptedException information ) {
                        information.printStackTrace();
                    }
                }
                try {
                    FileReader defFileReader = new FileReader( defCompilerFiles[0] );
                    char[] cName = new char[100];
                    int readLen;
                    try {
                        readLen = Math.max( 0, defFileReader.read( cName ));// assumption: the whole line fits in a buffer
                    } finally {
                        defFileReader.close();
                    }
                    while( readLen > 0 && Character.isWhitespace( cName[readLen-1] ) ) readLen--;
                    confFileName = new String(cName,0,readLen)+CONF_EXTENSION;
                } catch( FileNotFoundException information ) {
                } catch( IOException information ) {
                    try {
                        throw (CompInfoException) getLockableException(CompInfoException.class, fRequestor, Messages.getString("CompilerInfoProvider.errIO")+information.getMessage() ); //$NON-NLS-1$
                    } catch( InterruptedException e ) {
                        e.printStackTrace();
                    }
                }
            }
        }

	    // Traverse files in current directory
	    
	    File[] files;
        // Lists only the files directly in this directory whose names end in .conf.
        files = directory.listFiles( new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith( CONF_EXTENSION );
            }
        });
        if( files != null )
        {
            // Every one of them is collected for parsing, whether or not the default file chose
            // one; the default choice only marks one of them in the tree.
            lFiles.addAll( Arrays.asList( files ));
            
            // Select the compiler files associated with default.
            if( confFileName != null )
            {
                // A CONF= name that matches no file leaves no entry for this key, so a default
                // lookup that reaches this key ends with null.
                for( int i = 0; i < files.length; i++ )
                {
                    if(  files[i].getName().equals( confFileName ))
                    {
                        defCompilerTree.put( dirKey, files[i] );
                        break;
                    }
                }
            }
        }
        
		// Of the files traversed, establish those that are directories
		// for further recursive traversal.
        files = directory.listFiles(new FileFilter() {
          // Keeps only subdirectories, which are walked next.
          public boolean accept( File file )
          { return file.isDirectory(); }
        });
        // Subdirectories are visited depth-first after this directory's own files are added; the
        // later sort reorders the whole list anyway.
        if( files != null )
        {
    		for( int i = 0; i < files.length; i++ )
                collectConfigFiles( files[i], lFiles );
        }
	}


	/**
	 * Reads the compiler data file, parse it & save the data in
	 * an object of type <code>CompilerInfo</code>.
	 */
	protected CompilerInfo addCompilerData( File file )
	{
		CompilerInfo compInfo = new CompilerInfo(this);
        IPath relFilePath = new Path( file.getAbsolutePath() ).removeFirstSegments( compConfDir.segmentCount() );
        // The name is the file name without its extension, so dir/cc.conf is named cc, and it is
        // set before the file is opened.
        compInfo.fName =  relFilePath.removeFileExtension().lastSegment();
        relFilePath = relFilePath.removeLastSegments( 1 );
		BufferedReader inData = null;
		try {

			FileReader configFile = new FileReader( file );
			inData = new BufferedReader( configFile );

			// Scan for the information block start.  Skip everything else.
            String line;
			// Reads line by line until a line equals the start marker exactly; a marker with
			// leading or trailing spaces is missed and the file yields null.
			while( (line = inData.readLine()) != null )
			{
				if( INFO_BLOCK_START.equals( line ))
					break;
			}
		
			// Didn't find a start?  That's ok.  There may be nothing of
			// interest in this file.
			if( line == null )
				return null;

			
			// ok, we have some information, grab it.
			while( (line = inData.readLine()) != null )
			{
				// Look for '# KEY = value'
				// any data that does not conform to this rule is simply ignored.
				
				if( INFO_BLOCK_END.equals( line ))
					break;
				// Only lines starting with # inside the block are examined. Worked example: '#
				// COMPILER = "cc_qcc"' gives the key COMPILER and the raw value "cc_qcc", which
				// the quote and suffix steps turn into cc.
				if( line.startsWith( "#" )) //$NON-NLS-1$
				{
				    int nLen = line.length();
					int nKeyStart = 1; // 1 - skip "#"
					// Scan past leading whitespace.
					while( nKeyStart < nLen && whiteSpaceChars.indexOf( line.charAt(nKeyStart)) != -1 )
					    ++nKeyStart;
					// A line holding only # and blanks has no key.
					if( nKeyStart == nLen )
					    continue;

					int nSeparatorIndex = nKeyStart;
					// Scan up to an '=' or whitespace index.
					while( nSeparatorIndex < nLen )
					{
					    char currentChar = line.charAt(nSeparatorIndex);
						if( currentChar == '=' || whiteSpaceChars.indexOf( currentChar ) != -1 )
							break;
						++nSeparatorIndex;
					}
					// A key that runs to the end of the line has no separator or value after it,
					// so the line is skipped.
					if( nSeparatorIndex == nLen )
					    continue;

					String key = line.substring( nKeyStart, nSeparatorIndex );
					int nValueStart = nSeparatorIndex;

					// Walk to the beginning of the value.
					boolean bHasEqual = false;
					// Runs of blanks and '=' are skipped alike, so '# A = = b' and '# A=b' both
					// give b, while '# A b' with no '=' is dropped.
					while( nValueStart < nLen )
					{
					    char currentChar = line.charAt( nValueStart );
						if( currentChar == '=' )
							bHasEqual = true;
						else
						if( whiteSpaceChars.indexOf( currentChar ) == -1 )
							break;
						++nValueStart;
					}
					// Both a missing '=' and an empty value, as in '# A =', skip the line.
					if( !bHasEqual || nValueStart == nLen )
					    continue;
					
					// Extract the value
					String value = line.substring( nValueStart ).trim();
					// One pair of surrounding double quotes is removed; quotes inside the value
					// are kept.
					if( value.charAt(0) == '"' && value.charAt(value.length()-1) == '"')
					{
					    value = value.substring( 1, value.length() - 1 );
					}

					// Keys are tested in this order and the first match is used; a later line with
					// the same key overwrites the earlier value.
					if( key.equalsIgnoreCase( INFO_COMPILER ))
					{
					    if( value.endsWith( SUFFIX ))
					        value = value.substring( 0, value.length() - SUFFIX.length() );
						compInfo.compilerID = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_COMPILER_TEXT ))
					{
						compInfo.compilerIDText = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_VENDOR ))
                    {
                        compInfo.vendor = value;
                    }
                    else
                    if( key.equalsIgnoreCase( INFO_VERSION ))
                    {
                        compInfo.version = value;
                    }
                    else
					if( key.equalsIgnoreCase( INFO_OS ))
					{
						compInfo.os = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_OS_TEXT ))
					{
						compInfo.osText = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_CPU ))
					{
						compInfo.cpu = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_CPU_TEXT ))
					{
						compInfo.cpuText = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_ENDIAN ))
					{
					    // Older files put a variant in the endian field: spe becomes endian be
					    // with variant spe, and v7 becomes le with variant v7. Because this writes
					    // the variant, whichever of the ENDIAN and VARIANT lines comes later in
					    // the file decides the variant.
					    if( !handleOldStlyeEndianVariant( compInfo, value ))
  					        compInfo.endian = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_ENDIAN_TEXT ))
					{
					    // Likewise, an endian text ending in ' (SPE)' or ' (v7)' loses that suffix
					    // and sets the variant text.
					    if( !handleOldStlyeEndianVariantText( compInfo, value ))
					        compInfo.endianText = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_LIBRARY ))
					{
						compInfo.library = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_LIBRARY_TEXT ))
					{
						compInfo.libraryText = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_LANGUAGE ))
					{
						compInfo.language = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_LANGUAGE_TEXT ))
					{
						compInfo.languageText = value;
					}
					else
					if( key.equalsIgnoreCase( INFO_COMPILER_DEFINES ))
					{					    
					    // Tokens are split on whitespace. A token starting with '-' loses its
					    // first two characters, so -DFOO=1 is stored as FOO=1, while a token
					    // without '-' is kept whole. The array is sized by countTokens, so every
					    // slot is filled.
					    StringTokenizer st = new StringTokenizer( value );
						compInfo.compilerDefs = new String[st.countTokens()];
						int i = 0;
						while( st.hasMoreTokens() )
						{
							String define = st.nextToken();
							if( define.charAt(0) == '-' )
								define = define.substring(2); 	// -D
							compInfo.compilerDefs[i] = define;
							i++;
						}
					}
					else
					if( key.equalsIgnoreCase( INFO_COMPILER_INCLUDES ))
					{					    
					    // Entries are split at every ';' and ':' and kept as written; they become
					    // IPath objects only in addDefaults.
					    StringTokenizer st = new StringTokenizer( value, ";:" ); //$NON-NLS-1$
						compInfo.compilerIncludes = new String[st.countTokens()];
						int i = 0;
						while( st.hasMoreTokens() )
						{
							String include = st.nextToken();
							compInfo.compilerIncludes[i] = include;
							i++;
						}
					}
					else
					    if( key.equalsIgnoreCase( INFO_VARIANT ))
                        {                                           
                            // Each comma-separated item is trimmed and empty items are dropped, so
                            // 'a, ,b' gives {a, b}.
                            compInfo.variant = parseCommaList( value );
                        }
                        else
                            if( key.equalsIgnoreCase( INFO_VARIANT_TEXT ))
                            {
                                compInfo.variantText = parseCommaList( value );
                            }

				} 
			}
		} catch( FileNotFoundException information ) {
			// A missing file is not treated as a read error: parsing stops and the info, which has
			// little more than its name, goes on to the validity check below.
			;
		} catch( IOException information ) {
			// Any other read error discards the file; the finally block still closes the reader.
			return null;
		} finally {
			if( inData != null )
			{
				try {
					inData.close();
				} catch( IOException information ) {
				}
			}
		}
		// A read error returns null above. Validity of whatever was parsed decides the outcome. A
		// duplicate is not added to the list again but is still returned, so the default tree
		// points at it.
		if( compInfo.isValid() )
		{
			if( !compilers.contains( compInfo ))
			{
				compilers.add( compInfo );
				// addDefaults runs only for infos that were newly added, so a duplicate
				// contributes no defines or includes.
				addDefaults( compInfo );
			}
		}
		else
		{
		    // An invalid file is reported on standard output by name and yields null.
		    System.out.println("Bad conf file: "+compInfo.getName());//$NON-NLS-1$
			compInfo = null;
		}
		
		return compInfo;
	}
	
    /**
     * Returns true once it has set both endian and variant from an old-style value, telling the
     * caller not to store the value as the endian itself. Any other value returns false and
     * changes nothing.
     */
    private boolean handleOldStlyeEndianVariant( CompilerInfo info, String endian )
    {
        boolean result = false;
        if ( "spe".equals( endian )) //$NON-NLS-1$
        {
            result = true;
            info.endian = "be"; //$NON-NLS-1$
            info.variant = new String[]{ endian }; 
        }
        else if ( "v7".equals( endian )) //$NON-NLS-1$
        {
            result = true;
            info.endian = "le"; //$NON-NLS-1$
            info.variant = new String[]{ endian }; 
        }
        return result;
    }

    /**
     * Strips the suffix by its length: ' (SPE)' is 6 characters and ' (v7)' is 5, so 'Big Endian
     * (SPE)' becomes 'Big Endian' with variant text SPE.
     */
    private boolean handleOldStlyeEndianVariantText( CompilerInfo info, String text )
    {
        boolean result = false;
        if( text.endsWith( " (SPE)"))//$NON-NLS-1$
        {
             result = true;
             info.endianText = text.substring( 0, text.length() - 6 );
             info.variantText = new String[]{ "SPE" };//$NON-NLS-1$
        }
        else if( text.endsWith( " (v7)" ))//$NON-NLS-1$
        {
             result = true;
             info.endianText = text.substring( 0, text.length() - 5 );
             info.variantText = new String[]{ "v7" };//$NON-NLS-1$
        }
        return result;
    }

    /**
     * Splits at commas, trims each piece and drops empty ones; a value with no non-blank piece
     * yields an empty array.
     */
    private String[] parseCommaList( String list )
    {
        StringTokenizer tokens = new StringTokenizer( list, "," );//$NON-NLS-1$
        List<String> result = new ArrayList<String>( tokens.countTokens() );
        while( tokens.hasMoreTokens() )
        {
            String next = tokens.nextToken().trim();
            if( next.length() > 0 )
            {
                result.add( next );
            }
        }        
        return result.toArray( new String[result.size()] );
    }
    
    /**
     * Factory cache of providers, keyed by a list of the host directory and the policy flag; the
     * code never removes entries.
     */
    private static Map compInfoProviders = new HashMap();
    /**
     * Passed to getLockableException whenever construction raises an error.
     */
    private Object fRequestor;
    
    public static ICompilerInfoProvider getCompInfoProvider( final String hostDir, boolean policyBestFit, Object requestor ) 
	throws CompInfoException
	{
	    // Providers are cached per host directory and best-fit policy for the life of the class. A
	    // later call gets the cached instance, built with the first caller's requestor.
	    Object cacheKey = Arrays.asList( hostDir, Boolean.valueOf( policyBestFit ) );
	    ICompilerInfoProvider compInfoProvider = (ICompilerInfoProvider)compInfoProviders.get( cacheKey );
	    if( compInfoProvider == null )
	    {
		    // If the constructor throws, nothing is cached and the next call for the same key
		    // tries again.
		    CompilerInfoProvider provider = new CompilerInfoProvider(hostDir, requestor);
		    provider.fPolicyBestFit = policyBestFit;
		    compInfoProvider = provider;
		    compInfoProviders.put( cacheKey, compInfoProvider );
	    }
	    return compInfoProvider; 
	}
    
    /**
     * Uses the best-fit policy.
     */
    public static ICompilerInfoProvider getCompInfoProvider( final String hostDir, Object requestor ) 
	throws CompInfoException
	{
		return getCompInfoProvider(hostDir, true, requestor);
	}
    
	/**
	 * The wildcard form, answered from the OSs cache after the first call.
	 */
	public String[] getOSs() 
	{ return getOSs( "*", "*" ); }   //$NON-NLS-1$ //$NON-NLS-2$

	public String[] getOSs( String compID, String compVersion ) 
	{
		// The unfiltered array is computed once and kept, while a filtered call computes its own
		// array. The same holds for CPUs and platforms.
		String[] result = OSs;
		if (result == null || !"*".equals( compID ) || !"*".equals( compVersion )) //$NON-NLS-1$ //$NON-NLS-2$
		{
			HashSet table = new HashSet();
			
			Iterator i = compilers.iterator();
			while (i.hasNext())
			{
			    ICompilerInfo compInfo = (ICompilerInfo)i.next();
			    
			    // compValid treats '*' as any id or version, but an empty string must match
			    // exactly.
			    if( !compValid( compInfo, compID, compVersion ))
			        continue;
			    
				if (table.contains(compInfo.getOS()))
					continue;
				table.add(compInfo.getOS());
			}
			
			// Order comes from the HashSet and is unspecified, unlike getPlatforms and getIDs,
			// which keep first-seen order.
			result = (String[])table.toArray(new String[table.size()]);
			if ("*".equals( compID ) && "*".equals( compVersion )) //$NON-NLS-1$ //$NON-NLS-2$
				OSs = result;
		}
		return result;
	}

	public String[] getCPUs() 
	{ return getCPUs( "*", "*" ); }  //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Same scheme as getOSs, applied to each compiler's CPU, with the same caching and unspecified
	 * order.
	 */
	public String[] getCPUs( String compID, String compVersion ) 
	{
		String[] result = CPUs;
		if (result == null || !"*".equals( compID ) || !"*".equals( compVersion )) //$NON-NLS-1$ //$NON-NLS-2$
		{
			HashSet table = new HashSet();

			Iterator i = compilers.iterator();
			while (i.hasNext())
			{
				ICompilerInfo compInfo = (ICompilerInfo)i.next();
				
				if( !compValid( compInfo, compID, compVersion ))
				    continue;
				
				if (table.contains(compInfo.getCPU()))
					continue;
				table.add(compInfo.getCPU());
			}

			result = (String[])table.toArray(new String[table.size()]);
			if ("*".equals( compID ) && "*".equals( compVersion )) //$NON-NLS-1$ //$NON-NLS-2$
				CPUs = result;
		}
		return result;
	}

    public String[] getEndians( String cpu )
    { return getEndians( "*", "*", cpu ); }  //$NON-NLS-1$ //$NON-NLS-2$
    
	/**
	 * Not cached. Collects the distinct endians of compilers whose CPU equals cpu exactly; '*' is
	 * not a wildcard for cpu here.
	 */
	public String[] getEndians( String compID, String compVersion, String cpu )
	{
		HashSet table = new HashSet();
		
		Iterator i = compilers.iterator();
		
		while (i.hasNext())
		{
		    ICompilerInfo compInfo = (ICompilerInfo)i.next();
            
            if( !compValid( compInfo, compID, compVersion ))
                continue;
			
			if (compInfo.getCPU().equals(cpu))
			{
				if (table.contains(compInfo.getEndian()))
					continue;
				table.add(compInfo.getEndian());
			}
		}
		
		return (String[])table.toArray(new String[table.size()]);
	}


	public String[][] getVariants( String cpu )
	{ return getVariants( "*", "*", cpu );}//$NON-NLS-1$//$NON-NLS-2$
	
	public String[][] getVariants( String compID, String compVersion, String cpu )
    {
        // Arrays hash by identity, so result alone would keep equal variant arrays twice. seen
        // holds each variant as a List, whose equality is by content, and its add result decides
        // what enters result.
        Set<String[]> result = new HashSet<String[]>();
        Set<List<String>> seen = new HashSet<List<String>>();
        
        for( ICompilerInfo next : compilers )
        {
           
           if( compValid( next, compID, compVersion ) && next.getCPU().equals( cpu )
                   && seen.add( Arrays.asList( next.getCPUVariant() )))
           {
               // Each variant list is added once, compared by content. The clone gives callers an
               // array they can change without reaching what getCPUVariant returned.
               result.add( next.getCPUVariant().clone() );
           }
        }
        return result.toArray( new String[result.size()][] );
    }
	
    public String[] getPlatforms()
    { return getPlatforms("*", "*"); } //$NON-NLS-1$ //$NON-NLS-2$

    public String[] getPlatforms( String compID, String compVersion )
    {
		// An ArrayList keeps platforms in the order their first compiler appears; the unfiltered
		// result is cached in platforms.
		String[] result = platforms;
		if (result == null || !"*".equals( compID ) || !"*".equals( compVersion )) //$NON-NLS-1$ //$NON-NLS-2$
		{
			List table = new ArrayList();
			
			Iterator i = compilers.iterator();
			while (i.hasNext())
			{
			    ICompilerInfo compInfo = (ICompilerInfo)i.next();
			    
			    if( !compValid( compInfo, compID, compVersion ))
			        continue;
			    
				String key = compInfo.getPlatform();
				if (!table.contains(key))
					table.add(key);
			}
			
			result = (String[])table.toArray(new String[table.size()]);
			if ("*".equals( compID ) && "*".equals( compVersion )) //$NON-NLS-1$ //$NON-NLS-2$
				platforms = result;
		}
		return result;
    }

	/**
	 * Not filterable, and cached after the first call. Each entry is the id, with /version
	 * appended when the version is non-empty, so id cc with version 1.0 gives cc/1.0 and id cc
	 * with an empty version gives cc.
	 */
	public String[] getIDs()
	{
		if (IDs == null)
		{
			List table = new ArrayList();

			Iterator i = compilers.iterator();
			while (i.hasNext())
			{
				ICompilerInfo compInfo = (ICompilerInfo)i.next();
				String key = compInfo.getId();
				
				String version = compInfo.getVersion();
				if (version.length() > 0)
					key += '/' + version;
				
				if (!table.contains(key))
					table.add(key);
			}

			this.IDs = (String[])table.toArray(new String[table.size()]);
		}
		return IDs;
	}

    
	public String[] getCPPLibraries() 
	{ return getCPPLibraries("*","*"); } //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Collects, in first-seen order, the distinct libraries of compilers whose language is exactly
	 * c++ and that pass compValid.
	 */
	public String[] getCPPLibraries( String compID, String compVersion ) 
	{
		List libs = new ArrayList();

		Iterator i = compilers.iterator();
		while (i.hasNext())
		{
		    ICompilerInfo compInfo = (ICompilerInfo)i.next();
		    
		    if( !compValid( compInfo, compID, compVersion ))
		        continue;
		    
			if (compInfo.getLanguage().equals("c++")) //$NON-NLS-1$
			{
				String lib = compInfo.getLibrary();
				if (!libs.contains(lib))
				{
					libs.add(lib);
				}
			}
		}

		return (String[])libs.toArray(new String[libs.size()]);
	}
	
    /**
     * Null arguments make getFullKey return the empty key, so the walk starts at the root
     * directory's default.
     */
    public ICompilerInfo getDefaultCompilerInfo()
    {
        return getDefaultCompilerInfo( null, null );
    }
	
	public ICompilerInfo getDefaultCompilerInfo( final String compilerID, final String compilerVer )
	{
		// Example: if the root default says DIR=cc and the default in cc says DIR=1.0, the key
		// grows from the empty string to cc and then to cc/1.0, where a CONF= choice holds the
		// CompilerInfo. Passing an id and version starts the walk at that subtree instead.
		String key = getFullKey( compilerID, compilerVer );
	    Object o = null; 
	    // Follow DIR= entries down the default tree until a compiler is reached.
	    while( (o = defCompilerTree.get( key )) instanceof String )
        {
            if( key.length() > 0 )
                key += '/';
            key += (String)o;
        }
    	// A File left by a file that failed to parse, or a missing key, ends the walk and gives
    	// null.
    	return (o instanceof ICompilerInfo) ? (ICompilerInfo)o : null;
	}

	/**
	 * Lists all compilers by passing os, cpu and endian as wildcards, with the defaults of the
	 * three-argument form.
	 */
	public ICompilerInfo[] getCompilers()
	{
		return getCompilers("*", "*", "*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

/**
 * Defaults: no variant filter, any id and version, and libID '*' so compilers of any language and
 * library match.
 */
public ICompilerInfo[] getCompilers( String os, String cpu, String endian )
	{ return getCompilers( os, cpu, endian, null, "", "", "*" ); } //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public ICompilerInfo[] getCompilers( String os, String cpu, String endian, String[] variant )
    { return getCompilers( os, cpu, endian, variant, "", "", "*" ); } //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Dispatches on the provider's policy; both paths share the filtering in getCompilersInternal.
     */
    public ICompilerInfo[] getCompilers( String os, String cpu, String endian, String[] variant, String compID, 
            String compVersion, String libID )
    {
    	if (fPolicyBestFit)
    	{
    		return getBestFitCompilers(os, cpu, endian, variant, compID, compVersion, libID);
    	}
    	return getCompilersInternal(os, cpu, endian, variant, compID, compVersion, libID);
    }
    
    /**
     * Each argument narrows the match. os null, empty or '*' matches any; cpu and endian match any
     * only as '*', and a compiler with an empty endian matches every endian. variant null or {'*'}
     * matches any, otherwise the arrays must be equal. An empty compID or compVersion matches any;
     * libID null keeps only language c, '*' keeps any library, empty means _cpp, and any other
     * value must equal the library.
     */
    private ICompilerInfo[] getCompilersInternal( String os,
                                          String cpu,
                                          String endian,
                                          String[] variant,
                                          String compID,
                                          String compVersion,
                                          String libID )
    {
        // A version is compared only together with an id, so an empty id drops the version filter.
        if( compID.length() == 0 )
            compVersion = ""; //$NON-NLS-1$
        if( libID != null && libID.length() == 0 )
            libID = "_cpp"; //$NON-NLS-1$
        List aCompilers = new ArrayList();
        Iterator i = compilers.iterator();
        while (i.hasNext())
        {
            ICompilerInfo compInfo = (ICompilerInfo)i.next();
            
            if (((os != null)
                    && (os.length() > 0)
                    && !"*".equals(os)
                    && !compInfo.getOS().equals(os)) //$NON-NLS-1$
                    || (!"*".equals(cpu) && !compInfo.getCPU().equals(cpu)) //$NON-NLS-1$
                    || (!"*".equals(endian) && (compInfo.getEndian().length() != 0) && !compInfo.getEndian().equals(endian))//$NON-NLS-1$
                    || (!isWildcard(variant) && !Arrays.equals( compInfo.getCPUVariant(), variant ))
                    || (compID.length() != 0 && !compID.equals(compInfo.getId()))
                    || (compVersion.length() != 0 && !compVersion.equals( compInfo.getVersion()))
                    || (libID == null && !compInfo.getLanguage().equals("c")) //$NON-NLS-1$
                    || (libID != null && !"*".equals( libID )&& !compInfo.getLibrary().equals( libID )) //$NON-NLS-1$
               )
            continue;

            // Example: os a, cpu b, endian le, no variant, id and version empty and libID '*' keep
            // every compiler for a on b whose endian is le or empty.
            aCompilers.add(compInfo);
        }
                
        return (ICompilerInfo[])aCompilers.toArray(new ICompilerInfo[aCompilers.size()]);
    }
    
    /**
     * Null or a single '*' element matches any variant; an empty array is not a wildcard and only
     * equals an empty variant.
     */
    private static boolean isWildcard(String[] compilerDetail)
    {
        if (compilerDetail == null
                || (compilerDetail.length == 1 
                        && "*".equals(compilerDetail[0])))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns a list of compilers that can handle
     * the given parameters. If such compilers cannot be found,
     * then it uses the default compiler's version instead. If such compilers still
     * cannot be found, it also uses the default compiler's library.
     * @param os
     * @param cpu
     * @param endian
     * @param variant
     * @param compId
     * @param compVersion
     * @param libId
     * @return List of compilers.
     */
    public ICompilerInfo[] getBestFitCompilers(String os, 
                                               String cpu, 
                                               String endian, 
                                               String[] variant, 
                                               String compId,
                                               String compVersion, 
                                               String libId)
    {
        // Each retry relaxes one more argument: first the request as given, then with the default
        // compiler's version in place of compVersion, then with its library as well. When compId
        // is empty the version is ignored, so the second try repeats the first.
        ICompilerInfo[] compilerInfos = getCompilersInternal(os, cpu, endian, variant, compId, 
                                                         compVersion, libId);
        if (compilerInfos.length > 0)
        {
            // This means wanted compiler version is available.
            return compilerInfos;            
        }
        // With no default compiler there is nothing to fall back to, and the empty result is
        // returned.
        ICompilerInfo defaultCompilerInfo = getDefaultCompilerInfo();
        if (defaultCompilerInfo == null)
        {
            return compilerInfos;
        }
        compilerInfos = getCompilersInternal(os, cpu, endian, variant,
                                                 compId, defaultCompilerInfo.getVersion(), libId);
        
        if (compilerInfos.length > 0)
        {
            // This means wanted compilerID is available with another version. 
            // Use that instead of returning empty.
            return compilerInfos;  
        }
        compilerInfos = getCompilersInternal(os, cpu, endian, variant,
                compId, 
                defaultCompilerInfo.getVersion(),
                defaultCompilerInfo.getLibrary());            
        if (compilerInfos.length > 0)
        {
            // Wanted library is not available; use the default compiler's library.
            return compilerInfos;  
        }
        // Still empty here, so the caller gets a zero-length array rather than null.
        return compilerInfos;        
    }

	public ICompilerInfo[] getCPPCompilers( String lib )
	{ return getCPPCompilers("*", "*", lib );} //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Keeps compilers that pass compValid, have language exactly c++ and use library lib; an empty
	 * lib accepts any library. lib must not be null, since its length is read.
	 */
	public ICompilerInfo[] getCPPCompilers( String compID, String compVersion, String lib )
	{
		List cppComps = new ArrayList();

		Iterator i = compilers.iterator();
		while (i.hasNext())
		{
		    ICompilerInfo compInfo = (ICompilerInfo)i.next();
		    
		    if( !compValid( compInfo, compID, compVersion ))
		        continue;
		    
			if( !compInfo.getLanguage().equals("c++")) //$NON-NLS-1$
			    continue;
			if( lib.length() == 0 || compInfo.getLibrary().equals(lib) ) 
			    cppComps.add(compInfo);
		}

		return (ICompilerInfo[])cppComps.toArray(new ICompilerInfo[cppComps.size()]);
	}

	public boolean doesCompilerExist( String os, String cpu, String endian )
	{ return doesCompilerExist( os, cpu, endian, null ); }

	/**
	 * Returns at the first compiler matching every argument. Each of os, cpu and endian matches
	 * any value when it is null or '*'. Unlike getCompilersInternal, a compiler with an empty
	 * endian does not match a specific endian here.
	 */
	public boolean doesCompilerExist( String os, String cpu, String endian, String[] variant )
	{
		boolean result = false;
	    Iterator i = compilers.iterator();	
	    while( i.hasNext() )
	    {
	        final ICompilerInfo next = (ICompilerInfo)i.next();
	        if( (isWildcard(os) || os.equals( next.getOS()) ) 
	                && ( isWildcard(cpu) || cpu.equals( next.getCPU())) 
	                && (isWildcard(endian) || endian.equals( next.getEndian()))
	                && ( isWildcard(variant) || Arrays.equals( variant, next.getCPUVariant())))
	        {
	            result = true;
	            break;
	        }
	    }		
	    return result;
	}
	
	/**
	 * String counterpart used by doesCompilerExist; the empty string is not a wildcard.
	 */
	private static boolean isWildcard(String compilerDetail)
    {
        if (compilerDetail == null || "*".equals(compilerDetail))
        {
            return true;
        }
        return false;
    }


    /**
     * Exposes the configuration root to subclasses.
     */
    protected IPath getCompConfDir()
	{
	    return compConfDir;
	}
	
    /**
     * Returns the IPath[] built for this id and version, or a new empty array when none was
     * recorded. The key follows getFullKey, so a null version looks up the entry stored under the
     * id alone, which exists only for compilers whose version is empty.
     */
    public IPath[] getDefaultIncludePath( String compilerID, String compilerVer )
    {
        String key = getFullKey( compilerID, compilerVer );
		IPath[] aIncludes = (IPath[])defaultIncludes.get( key );
		if( aIncludes == null )
		    aIncludes = new IPath[0];
		return aIncludes;
	}
    
	/**
	 * Same lookup as getDefaultIncludePath, over the merged defines.
	 */
	public String[] getDefaultInternalDefines( String compilerID, String compilerVer )
	{
	    String key = getFullKey( compilerID, compilerVer );
		String[] asDefines = (String[])defaultDefines.get( key );
		if( asDefines == null )
		    asDefines = new String[0];
		return asDefines;
	}

    /**
     * Joins id and version with '/' only when both are non-empty. cc and 1.0 give cc/1.0, cc and
     * null give cc, and null with 1.0 gives the empty key because the id is returned alone.
     */
    private static String getFullKey( String compilerID, String compilerVer )
    {
        if( compilerID == null )
            compilerID = ""; //$NON-NLS-1$
        if( compilerVer == null )
            compilerVer = ""; //$NON-NLS-1$
        if( compilerVer.length() > 0 && compilerID.length() > 0 )
            return compilerID + '/' + compilerVer;
        return compilerID;
    }
	
	/**
	 * Merges this compiler's includes and defines into the lists for its id/version key, skipping
	 * entries already present, so several .conf files of the same id and version share one list.
	 * It casts the stored values to List, which holds only until the constructor converts them to
	 * arrays.
	 */
	private void addDefaults( ICompilerInfo compInfo )
	{
        String sCompType = getFullKey( compInfo.getId(), compInfo.getVersion() );
		List lstDefines = (List)defaultDefines.get( sCompType );
		if( lstDefines == null )
		{
		    defaultDefines.put( sCompType, lstDefines = new ArrayList() );
		}
		List lstIncludes = (List)defaultIncludes.get( sCompType );
		if( lstIncludes == null )
		{
		    defaultIncludes.put( sCompType, lstIncludes = new ArrayList() );
		}
		String[] saIncludes = compInfo.getIncludes();
		for( int i = 0; i < saIncludes.length; i++ )
		{
		    IPath path = new Path( saIncludes[i] );
		    if( !lstIncludes.contains( path ))
		        lstIncludes.add( path );
		}
		String[] saDefines = compInfo.getDefines();
		for( int i = 0; i < saDefines.length; i++ )
		{
		    if( !lstDefines.contains( saDefines[i] ))
		        lstDefines.add( saDefines[i] );
		}		
	}

    /**
     * Returns false when compID is not '*' and differs from the compiler's id, or when compVersion
     * is not '*' and differs from its version; no other value acts as a wildcard.
     */
    private static boolean compValid( ICompilerInfo compInfo, String compID, String compVersion )
    {
        boolean bRC = true;
        if( !"*".equals( compID ) && !compInfo.getId().equals( compID ))//$NON-NLS-1$
            bRC = false;
        else if( !"*".equals( compVersion ) && !compInfo.getVersion().equals( compVersion )) //$NON-NLS-1$
            bRC = false;
        
        return bRC;
    }

	/**
	 * Lists each distinct id/version pair as a row {id/version, 'IdText (version)'}; the key
	 * always has the slash, so an empty version gives cc/. With checkPlatforms exactly {'*'} every
	 * pair is listed. Otherwise a pair is kept only if every requested platform has some compiler
	 * of that pair, and an empty array keeps every pair. Row order comes from a HashMap and is
	 * unspecified.
	 */
	public String[][] getAvailableCompilerTypes(String[] checkPlatforms) 
	{
		Map mCompTypes = new HashMap();
		for( int i = 0; i < compilers.size(); i++ )
		{
		    ICompilerInfo compilerInfo = compilers.get(i);
		    String sID = compilerInfo.getId();
		    String sVersion = compilerInfo.getVersion();
		    String sKey = sID + '/' + sVersion;
		    
		    if( !mCompTypes.containsKey( sKey ))
		    {
		        boolean bValid = false;
		        // put compilers avail for ANY platform/cpu
	            if( checkPlatforms.length == 1 && "*".equals( checkPlatforms[0] ))
		        {
		            bValid = true;
		        }
		        else
		        {
		            // provide compilers that are avail for all specified platforms/cpus. 
		            bValid = true;
		            for( int j = 0; j < checkPlatforms.length && bValid; j++ )
		            {
    		            // The inner scan marks the pair invalid when it reaches the last compiler
    		            // without a match; a match on the last compiler breaks out before that
    		            // check.
    		            for( int k = 0; k < compilers.size(); k++ )
    		            {
    	                    ICompilerInfo otherCompilerInfo = compilers.get(k);
    	                    if( sID.equals( otherCompilerInfo.getId()) && sVersion.equals( otherCompilerInfo.getVersion()))
    	                    {
    	                        if( checkPlatforms[j].equals( otherCompilerInfo.getPlatform() ))
    	                        {
     	                            break;
    	                        }
    	                    }
    	                    if( k == compilers.size() - 1 )
    	                        bValid = false;
    		            }
		            }
		        }
                if( bValid )
		            mCompTypes.put( sKey, 
		   					         compilerInfo.getIdText() + " (" + //$NON-NLS-1$
		   					         compilerInfo.getVersion() + ')' );
		    }
		}
		// Row i holds the key in column 0 and the display text in column 1.
		String[][] aCompTypes = new String[mCompTypes.size()][2];
		int i = 0;
		Iterator iterator = mCompTypes.keySet().iterator();
		while ( iterator.hasNext())
		{
		    String key = (String)iterator.next();
		    aCompTypes[i][0] = key;
		    aCompTypes[i][1] = (String)mCompTypes.get( key );
		    i++;
		}
		return aCompTypes;
	}


	/**
	 * Rewrites each standalone ppcspe in s to ppcbe-spe, so x-ppcspe becomes x-ppcbe-spe and other
	 * text is returned unchanged.
	 */
	public static String handleLegacyPlatformIDs( String s )
    {
        return PPCSPE.matcher( s ).replaceAll( PPCBE_SPE );
    }

}
